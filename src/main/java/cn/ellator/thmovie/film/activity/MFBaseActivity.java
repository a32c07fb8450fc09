/*
 * Base for activities that host a web page and send native results, mostly payment results, back
 * into it as JavaScript callbacks. A Handler receives messages by their what code: it loads a URL,
 * closes the loading view, refreshes the page, stores the payment key, turns a raw payment result
 * into a JSON reply, and answers a page's update check. Every reply reaches the page through
 * evaluateJs, which subclasses implement. payKey is the shared state: messages store it and later
 * results are delivered under it, falling back to "key0" when it is empty. On each resume
 * checkWxPayResult looks for a flag left in preferences and, when it is set, delivers the stored
 * WeChat result.
 */
package cn.ellator.thmovie.film.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.activity.dy.BaseActivity;
import cn.ellator.thmovie.film.bean.PayResult;
import cn.ellator.thmovie.film.util.UpdateHelper;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.WebBridgeScripts;

import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MFBaseActivity extends BaseActivity{

	public static final String TAG = "MFBaseActivity";

	/**
	 * Message codes for handler; for the load, key and result codes the payload string travels in
	 * msg.obj.
	 */
	public static final int MSG_LOAD_URL = 1;
	public static final int MSG_CLOSE_LOADING = 2;
	public static final int MSG_REFRESH = 3;
	protected static final int MSG_PAY_RESULT = 4;//支付宝支付
	
	public static final int MSG_PAY_KEY = 5;//支付宝支付后的key
	protected static final int MSG_WX_PAY_KEY = 6;//微信支付后的key
	protected static final int MSG_WX_PAY_ERROR = 7;//未安装微信或版本不支持

	protected Button reloadButton;
	protected long lastClickTime;
	protected boolean isFirstLoad;
	protected boolean inAppoinPagePath;// 页面在appoinPagePath中时为true，下拉刷新前先判断是否滑到顶部

	protected String topBarStyle;
	protected String backPressedKey;
	protected String controllerType;

	protected String pageUrl;// 页面加载url
	protected String payKey;// 支付回调key
	
	protected String middleTitle;
	protected String rightButtonText;
	protected String pageName;

	public long startTime;
	public long endTime;
	public long pauseTime;
	public long loadFinishedTime;
	public long stopTime;
	public long loadStartedTime;
	public boolean awaitingLoadStart;

	public long responseDuration;

	public long closeLoadDuration;
	public long lastRefreshTime;
	public long totalLoadTime;// 页面从开始加载到onLoadFinished的总耗时

	protected RelativeLayout titleBar;
	protected RelativeLayout loadingLayout;
	protected RelativeLayout loadBgLayout;// 加载动画布局(load_bg)
	protected PullToRefreshXwalkView refreshWebView;
	protected ViewGroup bigTopBarLayout;
	protected ViewGroup topBarColorLayout;
	protected LinearLayout backLayout;
	protected TextView topBarBackButton;
	protected TextView topBarTitle;
	protected TextView rightText;
	protected TextView loadFailText;
	protected LinearLayout commonHeader;
	protected LinearLayout loadFailLayout;
	protected ImageView topBarDivideLine;
	protected ImageView loadFailIcon;

	protected int topBarState = 0;
	protected String pagePath = "";

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, normally
	 * the main thread, so handleMessage may call evaluateJs and touch views directly.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLOSE_LOADING:// 关闭加载框
				Logger.log(TAG, "closeLoading。。。");
				closeLoading();
				break;
			case MSG_LOAD_URL:
				// The string is kept in pageUrl and handed unchanged to evaluateJs, the same call
				// the payment callbacks use for javascript: snippets.
				pageUrl = (String) msg.obj;
				evaluateJs(pageUrl);
				break;
			case MSG_REFRESH:// 刷新页面
				refreshPage();
				break;
			case MSG_PAY_KEY:
				// The key is only stored here; checkWxPayResult later delivers its result under
				// this key.
				payKey = (String) msg.obj;
				Logger.debug(TAG, "keyString:" + payKey);
				break;
			case MSG_WX_PAY_KEY:
				payKey = (String) msg.obj;
				Logger.debug(TAG, "wxPay key:" + payKey);
				break;
			case MSG_PAY_RESULT:
				// PayResult parses the raw result string, and its key replaces any stored payKey,
				// so an empty key here falls through to "key0" below.
				PayResult payResult = new PayResult((String) msg.obj);
				payKey = payResult.getKey();
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				Logger.log(TAG, "resultInfo:" + resultInfo);
				Logger.log(TAG, "resultStatus:" + resultStatus);
				
				// The page always receives code, msg and payResult; for example status 4000
				// matches neither 9000 nor 8000, so it yields code "-1" with "4000" in payResult.
				JSONObject dataObject = new JSONObject();
				// Success and pending both put code as the string "0"; a failure puts "-1".
				if (TextUtils.equals(resultStatus, "9000")) {
					//支付宝支付成功
					try {
						dataObject.put("code", "0");
						dataObject.put("msg", "success");
						dataObject.put("payResult", resultStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						try {
							dataObject.put("code", "0");
							dataObject.put("msg", StringUtil.getString2(R.string.ali_code_validation));
							dataObject.put("payResult", resultStatus);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						//支付失败
						try {
							dataObject.put("code", "-1");
							dataObject.put("msg", StringUtil.getString2(R.string.wx_code_fail));
							dataObject.put("payResult", resultStatus);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// A callback needs some key, so "key0" stands in when neither the message nor
				// PayResult supplied one.
				if(StringUtils.isEmpty(payKey)){
					payKey = "key0";
				}
				Logger.log(TAG, "SDK_PAY_FLAG->appCallback('" + payKey + "','" + dataObject+"')");
				
				// 通过key把支付结果回调给页面
				evaluateJs("javascript:webBridge.appCallback('" + payKey + "','" + dataObject+"')");
				break;
			case MSG_WX_PAY_ERROR:
				// Here obj carries the key, and with no key there is no callback to address, so
				// nothing is sent.
				payKey = (String) msg.obj;
				if (!StringUtils.isEmpty(payKey)) {
					evaluateJs(WebBridgeScripts.appCallbackScript(payKey, WebBridgeScripts.wxMissingResult()));
				}
				break;
			// The case label is a string resource id used as a message code; resource ids are
			// large values, so it does not clash with codes 1 to 7. The answer goes back to the
			// page under the key that UpdateHelper passes.
			case R.string.checkUpdate:// 网页检查更新，msg.obj为"key|body"
				UpdateHelper.checkUpdateForPage((String) msg.obj, new UpdateHelper.PageAnswer() {
					@Override
					public void answer(String key, JSONObject result) {
						evaluateJs(WebBridgeScripts.appCallbackScript(key, result));
					}
				});
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Runs a URL or a javascript: snippet in the hosted page; every callback in this class goes
	 * through it.
	 */
	public abstract void evaluateJs(String url);
	protected abstract void refreshPage();
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Passing 0, 0 right after each start or finish turns off the window transition animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	protected void loadUrl(String url) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a WeChat result saved while another screen was in front is
		// delivered when this page returns.
		checkWxPayResult();
	}
	
	/**
	 * The isWxPay flag and wxPayResult are both cleared before the callback, so a later resume
	 * does not deliver the same result twice. If the stored result is empty, the page gets code
	 * "-1" with payResult "-20" instead.
	 */
	public void checkWxPayResult() {
		boolean isWxpay = PreferenceUtil.getBoolean(
				getApplicationContext(), "isWxPay", false);
		if (isWxpay) {
			PreferenceUtil.putBoolean2(
					getApplicationContext(), "isWxPay", false);
			String payResult = PreferenceUtil.getString(
					MyAppApplication.getAppContext(), "wxPayResult", "");
			PreferenceUtil.putString2(MyAppApplication.getAppContext(),
					"wxPayResult", "");
			if (StringUtils.isEmpty(payResult)) {
				JSONObject dataObject = new JSONObject();
				try {
					dataObject.put("code", "-1");
					dataObject.put("msg",  StringUtil.getString2(R.string.wx_code_unknow));
					dataObject.put("payResult", "-20");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				payResult = dataObject.toString();
			}
			
			if(StringUtils.isEmpty(payKey)){
				payKey = "key0";
			}
			Logger.log(TAG, "WebPay->appCallback('" + payKey + "','" + payResult+"')");
			// 通过key把支付结果回调给页面
			evaluateJs("javascript:webBridge.appCallback('" + payKey+ "','" + payResult + "')");
		}

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// handler清除Callbacks
		handler.removeCallbacksAndMessages(null);
	}

	public void closeLoading() {

	}

}

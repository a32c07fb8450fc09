/*
 * Base activity for pages hosted in a WebView that exchange calls with native code. Bridge code
 * and SDK callbacks post Messages to messageHandler, which turns them into page loads,
 * loading-state changes, close requests or calls to webBridge.appCallback in the page. payKey is
 * the state shared across these paths: key messages store it, and payment results are sent back
 * under it. Subclasses supply loadUrl and onCloseRequested. Payment outcomes reach the page on
 * resume through checkWxPayResult or in onActivityResult.
 */
package cn.ellator.thmovie.film.activity.vas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.Constants;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.SonicClientImpl;
import cn.ellator.thmovie.film.activity.dy.BaseActivity;
import cn.ellator.thmovie.film.bean.PayResult;
import cn.ellator.thmovie.film.util.UpdateHelper;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
import cn.ellator.thmovie.film.widget.MyGifView;

import com.tencent.sonic.sdk.SonicSession;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VasBaseActivity extends BaseActivity{

	private static final String TAG = "VasBaseActivity";

	protected RelativeLayout contentLayout;
	protected TextView titleView;
	protected LinearLayout bottomLayout;
	protected TextView hintView;

	protected String pageTitle;
	protected String pageParams;
	protected String currentUrl;
	protected String pageTag;
	protected String pageStyle;
	protected Intent launchIntent;
	protected String pageSource;
	protected WebView webView;
	protected SonicSession sonicSession;

	public long startTimeMillis;
	public long endTimeMillis;
	public long memoryAtStart;
	public long commitDuration;
	public long finishTimeMillis;
	public long loadDuration;
	public long pageStartMillis;
	public boolean firstLoadPending;
	public long firstLoadDuration;
	public long visibleDuration;

	protected String pageType = "1";
	protected String payKey;
	protected String extraParams = "";

	protected ImageView closeIcon;
	protected Button reloadButton;

	protected RelativeLayout loadBg;
	protected MyGifView progressView;
	protected LinearLayout loadFailLayout;
	protected ImageView loadFailIcon;
	protected TextView loadFailText;
	protected LinearLayout footerLayout;
	protected SonicClientImpl sonicClient = null;

	/**
	 * Created without a Looper, so it binds to the thread that constructs the activity, normally
	 * the main thread; messages posted from JavaScript bridge threads are therefore handled where
	 * the WebView and views may be touched.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_URL:
					currentUrl = (String) msg.obj;
					loadUrl(currentUrl);
					break;
				case MSG_CLOSE_LOADING:
					Logger.log(TAG, "closeLoading\u3002\u3002\u3002");
					hideLoading();

					break;
				case MSG_ON_CLOSE:
					onCloseRequested();
					break;
				case MSG_PAY_RESULT:
					PayResult payResult = new PayResult((String) msg.obj);
					payKey = payResult.getKey();

					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					Logger.log(TAG, "resultInfo:" + resultInfo);
					Logger.log(TAG, "resultStatus:" +resultStatus);
					JSONObject dataObject = new JSONObject();
					// Status "9000" and "8000" both report code "0" to the page and differ only in
					// message; any other status, null included, reports code "-1". Example: status
					// "1234" yields {"code":"-1","msg":...,"payResult":"1234"}.
					if (TextUtils.equals(resultStatus, "9000")){
						try{
							dataObject.put("code", "0");
							dataObject.put("msg", "success");
							dataObject.put("payResult", resultStatus);
						} catch (JSONException e){
							e.printStackTrace();
						}
					} else if (TextUtils.equals(resultStatus, "8000")){
						try{
							dataObject.put("code", "0");
							dataObject.put("msg", StringUtil.getString2(R.string.ali_code_validation));
							dataObject.put("payResult", resultStatus);
						} catch (JSONException e){
							e.printStackTrace();
						}
					} else{
						try{
							dataObject.put("code", "-1");
							dataObject.put("msg", StringUtil.getString2(R.string.wx_code_fail));
							dataObject.put("payResult", resultStatus);
						} catch (JSONException e){
							e.printStackTrace();
						}
					}
					// Falls back to "key0" so the page still receives a callback key when no key
					// message came first.
					if (StringUtils.isEmpty(payKey)){
						payKey = "key0";
					}
					Logger.log(TAG, "SDK_PAY_FLAG->appCallback('" + payKey + "','" + dataObject + "')");
					loadUrl("javascript:webBridge.appCallback(" + toJsString(payKey) + "," + toJsString(dataObject.toString()) + ")");
					break;
				case MSG_KEY_STRING:
					// Only stores the key; the matching result arrives later, under MSG_PAY_RESULT
					// or through checkWxPayResult.
					payKey = (String) msg.obj;
					Logger.debug(TAG, "keyString:" + payKey);
					break;

				case MSG_WX_PAY_KEY:
					payKey = (String) msg.obj;
					Logger.debug(TAG, "wxPay key:" + payKey);
					break;

				case MSG_WX_PAY_ERROR:
					payKey = (String) msg.obj;
					JSONObject payObject = new JSONObject();
					try{
						// Unlike the other results, code is an integer here, and the callback is
						// skipped when the message carried no key, with no "key0" fallback.
						payObject.put("code", -1);
						payObject.put("msg", StringUtil.getString2(R.string.wx_error));
						payObject.put("payResult", "");
					} catch (JSONException e){
						e.printStackTrace();
					}
					if (!StringUtils.isEmpty(payKey)){
						Logger.log(TAG, "SDK_PAY_FLAG->appCallback('" + payKey + "','" + payObject + "')");
						loadUrl("javascript:webBridge.appCallback(" + toJsString(payKey) + "," + toJsString(payObject.toString()) + ")");
					}
					break;
				// Messages whose what equals this string resource id trigger an update check for
				// the page; the answer goes back through appCallback under the key that
				// UpdateHelper supplies.
				case R.string.checkUpdate:
					UpdateHelper.checkUpdateForPage((String) msg.obj, new UpdateHelper.PageAnswer() {
						@Override
						public void answer(String key, JSONObject result){
							loadUrl("javascript:webBridge.appCallback(" + toJsString(key) + "," + toJsString(result.toString()) + ")");
						}
					});
					break;
				default:
					break;
			}
		}
	};

	/**
	 * These codes share one switch with R.string.checkUpdate, so all of them must stay distinct or
	 * the switch will not compile.
	 */
	public static final int MSG_LOAD_URL = 1;
	public static final int MSG_CLOSE_LOADING = 2;
	public static final int MSG_ON_CLOSE = 3;
	protected static final int MSG_PAY_RESULT = 4;
	public static final int MSG_KEY_STRING = 5;
	protected static final int MSG_WX_PAY_KEY = 6;
	protected static final int MSG_WX_PAY_ERROR = 7;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState){
		super.onCreate(savedInstanceState, persistentState);
	}


	@Override
	public void startActivity(Intent intent){

		super.startActivity(intent);
		// Passing 0, 0 right after the start turns off the transition animations;
		// startActivityForResult and finish do the same.
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode){

		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(0, 0);
	}

	@Override
	public void finish(){

		super.finish();

		overridePendingTransition(0, 0);
	}

	/* 关闭请求。即从 js 调用 app 要求关闭当前 View */
	protected abstract void onCloseRequested();

	protected void onLoadUrl(String url){

	}

	/**
	 * 封装加载 Url 的实现
	 *
	 * @param url
	 */
	public abstract void loadUrl(String url);

	@Override
	protected void onResume(){
		// Every resume checks for a pending payment result, so the page learns the outcome when
		// the user comes back from another activity or app.
		super.onResume();
		checkWxPayResult();
	}

	/**
	 * Delivers a stored payment result at most once: the flag and the stored result are cleared
	 * before the callback, so a later resume finds isWxPay false and does nothing. If the flag is
	 * set but no result was stored, the page gets a failure object with payResult "-20".
	 */
	public void checkWxPayResult(){
		boolean isWxPay = PreferenceUtil.getBoolean(getApplicationContext(), "isWxPay", false);
		if (isWxPay){
			PreferenceUtil.putBoolean2(getApplicationContext(), "isWxPay", false);
			String payResult = PreferenceUtil.getString(MyAppApplication.getAppContext(), "wxPayResult", "");
			PreferenceUtil.putString2(MyAppApplication.getAppContext(), "wxPayResult", "");
			if (StringUtils.isEmpty(payResult)){
				JSONObject dataObject = new JSONObject();
				try{
					dataObject.put("code", "-1");
					dataObject.put("msg", StringUtil.getString2(R.string.wx_code_unknow));
					dataObject.put("payResult", "-20");
				} catch (JSONException e){
					e.printStackTrace();
				}
				payResult = dataObject.toString();
			}
			if (StringUtils.isEmpty(payKey)){
				payKey = "key0";
			}
			Logger.log(TAG, "WebPay->appCallback('" + payKey + "','" + payResult + "')");
			loadUrl("javascript:webBridge.appCallback(" + toJsString(payKey) + "," + toJsString(payResult) + ")");

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The result built from the returned Intent goes to the page under the current payKey,
		// with no "key0" fallback here.
		if (resultCode == Constants.PAY_REQUEST_CODE){// 网页支付页返回，结果回调给页面
			loadUrl("javascript:webBridge.appCallback(" + toJsString(payKey) + "," + toJsString(WebBridgeScripts.webPayResult(data).toString()) + ")");
		}
	}

	private static String toJsString(String value){
		return JSONObject.quote(value).replace("%", "\\u0025");
	}
	/**
	 * Empty by default; MSG_CLOSE_LOADING calls it, so a subclass overrides it to remove its
	 * loading indicator.
	 */
	public void hideLoading(){

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		return super.dispatchTouchEvent(ev);
	}


}

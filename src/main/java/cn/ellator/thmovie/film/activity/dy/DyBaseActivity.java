/*
 * Base for activities that host a page in an XWalkView and send native results back to it by
 * loading a javascript:webBridge.appCallback(key, data) URL. A main-thread Handler dispatches
 * messages by their what code. It stores the page's callback key in payKey, turns payment result
 * strings into JSON with code, msg and payResult, delegates URL loading and view switching to
 * subclasses, and toggles the loading overlay. payKey is state shared across calls: earlier
 * messages set it, and the handler, wxCallBack on resume and onActivityResult read it later.
 * Subclasses must assign webView before any callback path runs.
 */
package cn.ellator.thmovie.film.activity.dy;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.Constants;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.bean.PayResult;
import cn.ellator.thmovie.film.util.UpdateHelper;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
import cn.ellator.thmovie.film.widget.MyGifView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

/**
 * Subclasses implement loadUrl and switchToWebView, and may override onUrlChanged and
 * closeLoading, which do nothing here.
 */
public abstract class DyBaseActivity extends BaseActivity {

	/**
	 * Message what codes handled by handler; each case label must be distinct.
	 */
	public static final int CLOSELOADING = 2;
	public static final int CURRENTPAGE = 1;
	public static final int TRANSWEBVIEW = 3;
	public static final int KEYJSCALLBACK = 5;
	protected static final int PAY_RESULT_MSG = 4;
	protected static final int WX_PAY_KEY_MSG = 6;
	protected static final int WX_PAY_ERROR_MSG = 7;
	protected static final int SET_LOADING_VISIBLE_MSG = 8;

	public long startTime;

	public long endTime;

	public long loadTime;

	protected XWalkView webView;

	public boolean isStartResponseTime = false;

	public long startResponseTime;

	public long durationRespose;

	public long durationCloseLoad;

	protected TextView titleTextView;

	protected Button backButton;

	protected LinearLayout errorLayout;

	protected RelativeLayout loadingLayout;
	protected MyGifView loadingGifView;

	protected ImageView loadingImageView;

	protected ImageView errorImageView;

	protected LinearLayout bottomLayout;

	protected TextView messageTextView;

	protected TextView infoTextView;

	protected RelativeLayout rootLayout;
	protected LinearLayout footerLayout;

	protected Intent launchIntent;

	protected String url;

	private static final String TAG = "DyBaseActivity";

	protected String pageType = "1";

	protected String extraParams = "";

	/**
	 * Callback id that routes a result to the right page callback; later messages overwrite it, so
	 * only the latest key receives a result.
	 */
	protected String payKey;

	protected String navTitle;

	protected String actionType;

	protected String dataJson;

	protected String callbackUrl;

	protected String pageUrl;

	public long finishLoadTime;

	public long finishEndTime;

	public long loadUsedMemory;

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Zero animation resources remove the transition; the call must follow super so it applies
		// to the transition just started.
		overridePendingTransition(0, 0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// 禁用activity动画效果
		overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Built without a Looper argument, the handler binds to the thread that creates the activity,
	 * so its view changes run there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEYJSCALLBACK:
				payKey = (String) msg.obj;
				Logger.debug(TAG, "keyString:" + payKey);
				break;
			case PAY_RESULT_MSG:
				// The key parsed from the result replaces any payKey set by an earlier message.
				PayResult payResult = new PayResult((String) msg.obj);
				payKey = payResult.getKey();
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				Logger.log(TAG, "resultInfo:" + resultInfo);
				Logger.log(TAG, "resultStatus:" + resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功
				JSONObject dataObject = new JSONObject();
				// Only the two status strings checked here map to code "0"; any other status,
				// including null, maps to code "-1".
				if (TextUtils.equals(resultStatus, "9000")) {
					try {
						dataObject.put("code", "0");
						dataObject.put("msg", "success");
						dataObject.put("payResult", resultStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果还在等待确认
					try {
						dataObject.put("code", "0");
						dataObject.put("msg",
								StringUtil.getString2(R.string.ali_code_validation));
						dataObject.put("payResult", resultStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 其他值就可以判断为支付失败
					try {
						dataObject.put("code", "-1");
						dataObject.put("msg",
								StringUtil.getString2(R.string.wx_code_fail));
						dataObject.put("payResult", resultStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 防止回调id为空
				if (StringUtils.isEmpty(payKey)) {
					// Fallback so the page still receives a callback when no key was supplied.
					payKey = "key0";
				}
				// 调用JS回调方法通知网页支付结果
				Logger.log(TAG, "SDK_PAY_FLAG->appCallback('" + payKey + "','"
						+ dataObject + "')");
				webView.load(buildAppCallback(payKey, dataObject.toString()), "");
				break;
			case CURRENTPAGE:
				url = (String) msg.obj;
				loadUrl(url);
				break;
			case TRANSWEBVIEW:
				switchToWebView();
				break;
			case CLOSELOADING:
				Logger.log(TAG, "closeLoading。。。");
				closeLoading();
				break;
			case WX_PAY_KEY_MSG:
				payKey = (String) msg.obj;
				Logger.debug(TAG, "wxPay key:" + payKey);
				break;
			case WX_PAY_ERROR_MSG:
				payKey = (String) msg.obj;
				JSONObject payObject = new JSONObject();
				try {
					// Here code is the number -1 rather than the string "-1" used in the other
					// branches, so the page sees a numeric value.
					payObject.put("code", -1);
					payObject.put("msg",
							StringUtil.getString2(R.string.wx_error));
					payObject.put("payResult", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Unlike PAY_RESULT_MSG there is no "key0" fallback; with an empty key the error
				// is logged nowhere and no callback runs.
				if (!StringUtils.isEmpty(payKey)) {
					Logger.log(TAG, "SDK_PAY_FLAG->appCallback('" + payKey + "','"
							+ payObject + "')");
					webView.load(buildAppCallback(payKey, payObject.toString()), "");
				}
				break;
			// A string resource id doubles as the message code; the helper answers with its own
			// key and result, which go straight to the page.
			case R.string.checkUpdate:// 网页检查更新，msg.obj为"key|body"
				UpdateHelper.checkUpdateForPage((String) msg.obj, new UpdateHelper.PageAnswer() {
					@Override
					public void answer(String key, JSONObject result) {
						webView.load(buildAppCallback(key, result.toString()), "");
					}
				});
				break;
			case SET_LOADING_VISIBLE_MSG:
				// msg.obj must be a Boolean; unboxing a null obj throws NullPointerException.
				boolean isVisiable = (boolean) msg.obj;
				if (isVisiable) {
					// Checking the current visibility avoids redundant changes and keeps the gif
					// paused exactly while the overlay is hidden.
					if (loadingLayout.getVisibility() != View.VISIBLE) {
						loadingLayout.setVisibility(View.VISIBLE);
						loadingGifView.setPaused(false);
					}
				} else {
					if (loadingLayout.getVisibility() != View.GONE) {
						loadingLayout.setVisibility(View.GONE);
						loadingGifView.setPaused(true);
					}
				}
				break;
			}
		}

	};

	protected void onUrlChanged(String url) {

	}

	public abstract void loadUrl(String url);

	protected abstract void switchToWebView();

	@Override
	protected void onResume() {
		// 微信支付回调
		super.onResume();
		wxCallBack();
	}

	/**
	 * 将保存的微信支付结果回调给网页
	 */
	public void wxCallBack() {
		if (PreferenceUtil.getBoolean(getApplicationContext(), "isWxPay",
				false)) {
			// The flag is cleared before delivery, so a stored result reaches the page once even
			// if onResume runs again.
			PreferenceUtil.putBoolean2(getApplicationContext(), "isWxPay",
					false);
			String payResult = PreferenceUtil.getString(
					MyAppApplication.getAppContext(), "wxPayResult", "");
			PreferenceUtil.putString2(MyAppApplication.getAppContext(),
					"wxPayResult", "");
			// An empty stored result is replaced by a failure object with payResult "-20".
			if (StringUtils.isEmpty(payResult)) {
				JSONObject dataObject = new JSONObject();
				try {
					dataObject.put("code", "-1");
					dataObject.put("msg",
							StringUtil.getString2(R.string.wx_code_repay));
					dataObject.put("payResult", "-20");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				payResult = dataObject.toString();
			}
			if (StringUtils.isEmpty(payKey)) {
				payKey = "key0";
			}
			Logger.log(TAG, "WebPay->appCallback('" + payKey + "','" + payResult
					+ "')");
			webView.load(buildAppCallback(payKey, payResult), "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch depends on resultCode equalling Constants.PAY_REQUEST_CODE; payKey is passed
		// without the "key0" fallback.
		if (resultCode == Constants.PAY_REQUEST_CODE) {// 网页支付页返回，结果回调给页面
			webView.load(buildAppCallback(payKey, WebBridgeScripts.webPayResult(data).toString()), "");
		}
	}

	private static String buildAppCallback(String key, String data) {
		// JSONObject.quote wraps each value in double quotes and escapes quotes, backslashes and
		// control characters, so for example key a"b becomes "a\"b" and stays one JS string
		// literal.
		return "javascript:webBridge.appCallback(" + JSONObject.quote(key)
				+ "," + JSONObject.quote(data) + ")";
	}

	public void closeLoading() {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setLoadingVisiable(boolean isVisiable) {
		super.setLoadingVisiable(isVisiable);
		// The overlay change is posted rather than applied directly, so it runs on the handler's
		// thread; the boolean is autoboxed into msg.obj.
		handler.obtainMessage(SET_LOADING_VISIBLE_MSG, isVisiable)
				.sendToTarget();
	}
}

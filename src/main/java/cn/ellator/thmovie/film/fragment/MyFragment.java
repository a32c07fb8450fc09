/*
 * Shows a personal "My" tab as a web page in a Crosswalk XWalkView wrapped in a pull-to-refresh
 * container. initView finds the views and installs the resource client, UI client and script
 * bridge, and initData then builds homeUrl and loads it; initData depends on initView having set
 * webView. Pull-to-refresh, refreshNotify, the reload button path and the bridge's onReload all
 * return to the same homeUrl. JsBridge turns JSON messages from page script into activity
 * launches, tab changes, red dots or back navigation. WebResourceClient times each navigation,
 * estimates memory use and appends a load report to a log file.
 */
package cn.ellator.thmovie.film.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.MainActivity;
import cn.ellator.thmovie.film.activity.QiyuCustomActivity;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.widget.MyGifView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

/**
 * Listens for the reload button's clicks and for the pull-to-refresh gesture on the web view.
 */
public class MyFragment extends BaseFragment implements OnClickListener,
		OnRefreshListener<XWalkView> {
	/**
	 * Used as the log tag and also as the page name reported to MobclickAgent in onResume and
	 * onPause.
	 */
	private final static String TAG12 = "MyFragment";
	/**
	 * Request code for child web pages; their results reach onActivityResult, which passes them to
	 * the web view.
	 */
	private static final int FIRST_REQUEST_CODE = 1;

	/**
	 * Built by initData, so onRefresh, refreshNotify, onResume and onReload all need initData to
	 * have run first.
	 */
	private StringBuffer homeUrl;

	/**
	 * Time of the last ACTION_DOWN that was let through; it starts at 0, so the first touch always
	 * passes.
	 */
	private long lastTouchTime;

	@Override
	public int getLayoutResID() {
		return R.layout.common_fragment_activity_page;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		pullRefreshView = (PullToRefreshXwalkView) finView(R.id.pull_refresh_xwalkview);
		// The XWalkView is the refreshable child of the pull container, so both fields point into
		// the same widget tree.
		webView = (XWalkView) pullRefreshView.getRefreshableView();
		pullRefreshView = (PullToRefreshXwalkView) finView(R.id.pull_refresh_xwalkview);
		pullRefreshView.setOnRefreshListener(this);
		
		loadBgLayout = (RelativeLayout) finView(R.id.load_bg);
		loadingGifView = (MyGifView) finView(R.id.progressbar);
		loadingGifView.setMovieResource(R.drawable.bg_progress_bar);
		loadFailLayout = (LinearLayout) finView(R.id.load_fail_layout);
		loadFailIcon = (ImageView) finView(R.id.load_fail_iv);
		loadFailText = (TextView) finView(R.id.tv_load_fail);
		reloadButton = (Button) finView(R.id.reload_btn);
		reloadButton.setOnClickListener(this);

		commonHeader = (LinearLayout) finView(R.id.ll_common_header);
		commonHeader.setVisibility(View.GONE);

		// Must come after the lookups above, because the resource client and bridge are given the
		// loading and failure views.
		initWebView();
	}

	@Override
	public void initData() {
		Logger.info(TAG12, "initData");
		String userAgent = webView.getUserAgentString();
		// The contains check keeps the suffix from being added twice when initData runs again on
		// the same view.
		if (!userAgent.contains("AppVersion")) {
			webView.setUserAgentString(userAgent + " AppVersion/" + appVersion);
		}
		// A fresh buffer each time, so a repeated initData does not append onto an older URL.
		homeUrl = new StringBuffer();
		if (!HttpRequest2.MY_MENU_URL.startsWith("http")) {// 完整地址不拼HOST
			homeUrl.append(HttpRequest2.HOST);
		}
		// A relative menu path ends up as HOST followed by that path, while a value starting with
		// "http" or "https" is used unchanged.
		homeUrl.append(HttpRequest2.MY_MENU_URL);
		loadUrl(homeUrl.toString());
		Logger.info(TAG12, "utl:" + homeUrl.toString());
	}

	@Override
	public void initListener() {
		initTouchListener();
	}

	// 监听点击事件
	private void initTouchListener() {
		// 监听触屏事件
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Logger.debug(TAG12, "ACTION_DOWN");
					long curTime = System.currentTimeMillis();
					long elapseTime = curTime - lastTouchTime;
					// A second press within 500 ms is consumed and does not update lastTouchTime.
					// Example: presses at 1000, 1300 and 1600 ms give 1300 blocked (300 < 500) and
					// 1600 passed (600 since 1000).
					if (elapseTime < 500) {
						// 认为是双击，拦截掉
						return true;
					}
					lastTouchTime = curTime;
					break;
				case MotionEvent.ACTION_CANCEL:
					Logger.debug(TAG12, "ACTION_CANCEL");
					break;
				case MotionEvent.ACTION_UP:
					Logger.debug(TAG12, "ACTION_UP");
					break;
				case MotionEvent.ACTION_MOVE:
					// 判断webview是否已到顶部，否则继续向上滑动时就下拉了
					pullRefreshView.setWipeUp(v.canScrollVertically(-1));
					break;
				default:
					break;
				}
				// Every other event goes on to the XWalkView.
				return false;
			}
		});
	}

	@Override
	protected void openWebPage(String... args) {
		Intent intent = new Intent();
		intent.putExtra("url", args[0]);
		intent.putExtra("title", args[1]);
		intent.putExtra("topBarStyle", args[2]);
		intent.putExtra("controllerType", args[3]);

		// URLs containing "customerservice" open QiyuCustomActivity, and every other URL opens
		// FirstDegWebViewActivity.
		if (args[0] != null && args[0].contains("customerservice")) {
			intent.setClass(getActivity(), QiyuCustomActivity.class);
		} else {
			intent.setClass(getActivity(), FirstDegWebViewActivity.class);
		}

		// Started for a result so that onActivityResult can forward the outcome to the web view.
		startActivityForResult(intent, FIRST_REQUEST_CODE);
		Logger.info(TAG12, "startActivityForResult FIRST_REQUEST_CODE = "
				+ FIRST_REQUEST_CODE);
	}

	/**
	 * @Title: setTabRedDot
	 * @Description: 设置tab标签红点
	 * @return void
	 */
	private void setTabRedDot(int index, boolean show) {
		((MainActivity) activity).setTabRedDot(index, show);
	}
	
	/**
	 * Registers JsBridge under the name "appBridge", so page script calls its methods on that
	 * object with one JSON string argument.
	 */
	public void initWebView() {
		webView.setResourceClient(new WebResourceClient(webView, getActivity(), loadBgLayout, loadingGifView,
				loadFailLayout, loadFailIcon, loadFailText));
		webView.setUIClient(new BaseXWalkUIclient(webView));
		webAppBridge = new JsBridge(getActivity(),webView, handler, loadingGifView);
		webView.addJavascriptInterface(webAppBridge, "appBridge");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(TAG12, "onDestroy ");
		// Later null checks in onResume, onPause and onActivityResult depend on webView being
		// cleared here.
		if (webView != null){
			webView.removeAllViews();
			webView.onDestroy();
			webView = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info(TAG12, "onDestroyView");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void loadUrl(String url) {
		// Null or empty URLs are ignored.
		if (!StringUtils.isEmpty(url)) {
			webView.load(url, null);
			// The cookie store is flushed after the load is started, and only the presence of a
			// cookie for the URL is logged.
			XWalkCookieManager cookieManager = new XWalkCookieManager();
			cookieManager.flushCookieStore();
			// 不在日志中输出cookie内容
			Logger.info(TAG12, "loadUrl hasCookie = " + (cookieManager.getCookie(url) != null));
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<XWalkView> refreshView) {
		Logger.info(TAG12, "onRefresh");
		// Always reloads the home page, even after in-page navigation, and hides any earlier
		// failure view first.
		loadFailLayout.setVisibility(View.GONE);
		loadUrl(homeUrl.toString());
	}

	@Override
	public void refreshNotify() {
		super.refreshNotify();
		Logger.info(TAG12, "refreshNotify");
		loadFailLayout.setVisibility(View.GONE);
		// Unlike onRefresh, which has the pull header as its indicator, this shows the full
		// loading background and restarts the gif.
		loadBgLayout.setVisibility(View.VISIBLE);
		loadingGifView.setPaused(false);
		loadUrl(homeUrl.toString());
	}

	@Override
	public boolean canGoBack() {
		Logger.info(TAG12, "canGoBack");
		// Always reports no history, and goBack below only logs. Back navigation inside the page
		// happens only through JsBridge.close.
		return false;
	}

	@Override
	public void goBack() {
		Logger.info(TAG12, "goBack");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(TAG12, "onResume");
		if (webView != null) {
			// Drops the cached copy of the home page on every resume so the next load fetches it
			// again. resumeTimers pairs with pauseTimers in onPause.
			webView.clearCacheForSingleFile(homeUrl.toString());
			webView.resumeTimers();
		}
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart(TAG12); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(TAG12, "onPause");
		if (webView != null) {
			webView.pauseTimers();
		}
		MobclickAgent.onPageEnd(TAG12);
	}

	/**
	 * Messages have the form {"key":...,"data":{...}}. A missing "data" object throws
	 * JSONException from getJSONObject, while a missing optString field gives "". Bridge calls
	 * arrive off the UI thread, so the methods that touch the view post their work with
	 * runOnUiThread.
	 */
	public class JsBridge extends crosswalkWebAppBridge{

		protected final static String TAG = "MyFragment";
		protected JsBridge(Activity activity, XWalkView xWalkView, Handler handler, MyGifView progressView) {
			super(activity, xWalkView, handler, progressView);
		}
		
		@Override
		@JavascriptInterface
		public void popToSelectedController(String jsonString)
				throws JSONException {
			Logger.info(TAG, "popToSelectedController jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			// 获取对端key
			String key = jsonObject.optString("key");
			Logger.info(TAG, "key = " + key);
			// 解析data数据，获取我的数据字段
			JSONObject dataObject = jsonObject.getJSONObject("data");
			String indexTag = dataObject.optString("index");
			Logger.info(TAG, "indexTag = " + indexTag);
			Intent intent = new Intent();
			// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
			// above it. The index is passed as a string, so {"data":{"index":"2"}} puts the extra
			// "2".
			intent.setClass(MyFragment.this.activity, MainActivity.class);
			intent.putExtra("index", indexTag);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MyFragment.this.startActivity(intent);
		}
		
		@Override
		@JavascriptInterface
		public void close(String jsonString) throws JSONException {
			Logger.info(TAG, "close jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			// 获取对端key
			String key = jsonObject.optString("key");
			Logger.info(TAG, "key = " + key);
			// 解析data数据，获取我的数据字段
			JSONObject dataObject = jsonObject.getJSONObject("data");
			String isRoot = dataObject.optString("isRoot");
			// A missing isRoot reads as "", so only an explicit "1" stops the back step.
			if (!isRoot.equals("1")) {
				Logger.info(TAG, "返回上一个h5页面");
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Goes back exactly one history entry, and does nothing when there is no
						// history.
						if (xwalkView.getNavigationHistory().canGoBack()){
							xwalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD,1);
						}
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void openUrl(String jsonString) throws JSONException {
			Logger.info(TAG, "jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject.optString("key");

			/*
			 * 提取openUrl字段
			 */
			JSONObject jsonObjectData = jsonObject.getJSONObject("data");
			// Kept in the inherited interceptUrl field and also used for the routing below.
			interceptUrl = jsonObjectData.optString("url");
			String target = jsonObjectData.optString("target");
			String title = "";
			String topBarStyle = "";
			String controllerType = "";

			if (jsonObjectData.has("param")) {
				JSONObject param = jsonObjectData.getJSONObject("param");
				title = param.optString("title");
				topBarStyle = param.optString("style");
				controllerType = param.optString("controllerType");
			}

			// An absent param object or an empty style both give the default style "0".
			if (StringUtils.isEmpty(topBarStyle)) {
				topBarStyle = "0";
			}
			// For example, target "blank" opens a new page activity, while an empty target, a
			// missing target or "self" posts message 1 with the URL to the fragment's handler.
			if (target != null && !target.equals("") && !target.equals("self")) {
				MyFragment.this.openWebPage(interceptUrl, title, topBarStyle, controllerType);
			} else {
				Message message = MyFragment.this.handler.obtainMessage(1, interceptUrl);
				message.sendToTarget();
			}
		}
		
		@JavascriptInterface
		public void onReload(String jsonString) throws JSONException {
			// The JSON argument is ignored; the page always reloads homeUrl, on the UI thread.
			MyFragment.this.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MyFragment.this.loadUrl(homeUrl.toString());
				}
			});
		}
		
		/**
		 * @param jsonString
		 * @throws JSONException
		 *
		 * @Title: showRedDot
		 * @Description: 设置tab标签页红点位置及显示隐藏
		 *@return void
		 */
		@JavascriptInterface
		public void showRedDot(String jsonString) throws JSONException {
			Logger.info(TAG, "showRedDot = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject jsonObjectData = jsonObject.getJSONObject("data");
			// Defaults are 0 and false, so {"data":{}} hides the red dot on tab 0.
			int index = jsonObjectData.optInt("index");
			boolean show = jsonObjectData.optBoolean("show");
			// The host activity must be a MainActivity, or the cast in setTabRedDot throws
			// ClassCastException.
			setTabRedDot(index, show);
		}
	}

	@Override
	public void closeLoading() {
		// The fade-out animation starts first, and the view is then set to GONE.
		loadingGifView.startAnimation(AnimationHelper.fadeOut());
		loadingGifView.setVisibility(View.GONE);
	}

	/**
	 * The inherited timing fields are set at four points: startTime when a navigation is
	 * intercepted, startResponseTime at the next onLoadStarted, endTime when the document loads,
	 * and finishEndTime when loading finishes.
	 */
	public class WebResourceClient extends BaseXWalkResourceClient {

		public WebResourceClient(XWalkView view, Activity activity,
				RelativeLayout progressbar, MyGifView gifBar, LinearLayout loadFailLayout, ImageView ivLoadFail,
				TextView tvLoadFail) {
			super(view, activity, progressbar, gifBar,loadFailLayout,ivLoadFail,tvLoadFail);
		}

		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			boolean isOverride = true;
			Logger.info("shouldOverrideUrlLoading", "url==" + url);
			// Arms onLoadStarted so it records the response time once for this navigation.
			isStartResponseTime = true;
			startTime = System.currentTimeMillis();
			Logger.info(TAG12,
					"startTime = "
							+ StringUtils.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.info(
					TAG12,
					"总内存："
							+ MobileUtil
									.formatFileSize(MobileUtil
											.getTotalMemory(MyFragment.this.activity),
											false)
							+ ",可用内存:"
							+ MobileUtil
									.formatFileSize(MobileUtil
											.getAvailableMemory(MyFragment.this.activity),
											false));
			// Snapshot of available memory; onDocumentLoadedInFrame subtracts the new available
			// amount from it. For example, 800 MB before and 760 MB after gives 40 MB used.
			loadUsedMemory = MobileUtil.getAvailableMemory(MyFragment.this.activity);
			// Links carrying "_target=blank" open in a new activity with style "0", and returning
			// true stops the view from loading them itself.
			if (url.contains("_target=blank")) {
				openWebPage(url, "", "0", "");
				return true;
			}
			// The base class decides for https and for any non-empty URL other than "about:blank".
			// For "about:blank", isOverride stays true.
			if (url.contains("https")) {
				isOverride = super.shouldOverrideUrlLoading(view, url);
			}else if (url != null && !"".equals(url)&&!"about:blank".equals(url)){
				isOverride = super.shouldOverrideUrlLoading(view, url);
			}
			return isOverride;
		}

		@Override
		public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
			endTime = System.currentTimeMillis();
			Logger.info(TAG12,
					"endTime = "
							+ StringUtils
									.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			// Example: start 1000, response 1200 and document loaded at 1900 give loadTime 900 and
			// durationCloseLoad 700, with durationRespose 200.
			loadTime = endTime - startTime;
			durationCloseLoad = endTime - startResponseTime;

			loadUsedMemory = loadUsedMemory
					- MobileUtil.getAvailableMemory(MyFragment.this.activity);

			Logger.info(
					TAG12,
					"onDocumentLoadedInFrame" + "," + "耗时:" + loadTime + "ms"
							+ "\n" + "使用内存："
							+ MobileUtil.formatFileSize(loadUsedMemory, false));
			// A toast with the time and memory figures appears on every document load.
			DialogUtil.showToast(MyFragment.this.activity,
					"耗时:" + loadTime + "ms"+ ","
							+ "使用内存:"
							+ MobileUtil.formatFileSize(loadUsedMemory, false));
			pullRefreshView.f();
			super.onDocumentLoadedInFrame(view, frameId);
		}

		@Override
		public void onLoadStarted(XWalkView view, String url) {
			Logger.info(TAG12, "onLoadStarted url=" + url);
			Logger.info(TAG12, "onLoadStarted time = " + System.currentTimeMillis());
			// Only the first onLoadStarted after an intercepted navigation counts; later starts
			// leave startResponseTime as it is until the flag is armed again.
			if (isStartResponseTime) {
				startResponseTime = System.currentTimeMillis();
				durationRespose = startResponseTime - startTime;
				isStartResponseTime = false;
			}
			super.onLoadStarted(view, url);
		}

		@Override
		public void onLoadFinished(XWalkView view, String url) {
			super.onLoadFinished(view, url);
			// Each finished URL is removed from the cache as well.
			MyFragment.this.webView.clearCacheForSingleFile(url);
			finishEndTime = System.currentTimeMillis();
			Logger.info(TAG12,
					"finishEndTime = "
							+ StringUtils.formatTime(finishEndTime,
									"yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.info(TAG12, "finishEndTime = " + finishEndTime);
			// Continuing the example, a finish at 2100 gives finishLoadTime 1100. Every finished
			// load appends one report tagged "my" to monitorlog.txt.
			finishLoadTime = finishEndTime - startTime;
			Logger.info(TAG12, "onLoadFinished,耗时:" + finishLoadTime + "ms");
			final String info = SessionManager.buildPageLoadReport("my",
					startTime, durationRespose, durationCloseLoad, loadTime,
					finishLoadTime);
			CacheUtils.appendToLogFile("monitorlog.txt", info);
		}

		@Override
		public void onReceivedLoadError(XWalkView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedLoadError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.info(TAG12,
				"onActivityResult requestCode = " + requestCode + "");
		if (webView != null) {
			// Lets the XWalkView receive results from activities started for it.
			webView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			((MainActivity)getActivity()).refreshTabFragments();
			break;
		default:
			break;
		}
	}
	
	float startX = 0, startY = 0, lastX = 0, lastY = 0, moveX = 0, moveY = 0;
}

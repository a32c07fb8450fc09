/*
 * Hosts one page of a chain of Crosswalk web pages, each pushed as a new instance of this activity
 * with a URL, title and top-bar style passed in its intent. initView reads those extras and styles
 * the header, initWebView wires a resource client, a UI client and a JavaScript bridge registered
 * as "appBridge", and initData starts the first load once the view has been laid out. Back
 * presses, header taps and finished swipes are first handed to the page's own
 * webBridge.onBackPressed script, whose fallback calls the bridge's close method, which steps
 * back, finishes this screen or unwinds to the root. Pages ask to navigate through openUrl, which
 * loads in place through the handler or opens a child instance for result; a child returning
 * result 51 makes this page reload. The resource client stamps times across each load and appends
 * timing reports to a log file.
 */
package cn.ellator.thmovie.film.activity.dy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.widget.MyGifView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public class DySeventhDegWebViewActivity extends DyBaseActivity implements View.OnClickListener {
	private static final String TAG7 = "DySeventhDegWebViewActivity";
	// 进入下个页面的requestCode
	private static final int NEW_PAGE_REQUEST_CODE = 8;
	// 浏览器管理的第一个url
	String initialUrl;
	private String initialStyle = "0";
	private String emptyText = "";
	// 由h5页面的notbackpressed设置
	private boolean backPressHandled = false;
	/**
	 * Holds the isCancel value last sent by the page through isCancelMobilePay, and stays "-1"
	 * until the page sends one.
	 */
	private String cancelMobilePay = "-1";
	private int counter = 0;
	private String flag;
	private String targetUrl;
	private String pendingKey;
	private DyAppBridge jsBridge;
	/**
	 * Raw "enabled" string from the page's last backButtonEnabled call.
	 */
	private String backButtonEnabled;
	// notbackpressed中的key
	private String backPressedKey;
	/**
	 * Rebuilt on every clickBack call and inlined into the injected script as the fallback close
	 * payload.
	 */
	private JSONObject backParams;
	private JSONObject backParamsData;
	private DyResourceClient resourceClient;
	private String extraParam;
	private SwipeBackLayout swipeBackLayout;
	/**
	 * Last state reported by the swipe listener; a non-zero value makes the touch listener consume
	 * ACTION_CANCEL.
	 */
	private int swipeScrollState;
	/**
	 * Time of the last accepted ACTION_DOWN, used to drop repeated presses that come within 500
	 * ms.
	 */
	private long lastTouchDownTime;
	/**
	 * Set when a load begins, either on the first layout or in shouldOverrideUrlLoading, and used
	 * as the base for every duration below.
	 */
	private long loadStartTime;
	private long loadEndTime;
	/**
	 * loadEndTime minus loadStartTime, taken when the document has loaded in a frame.
	 */
	private long loadDuration;
	/**
	 * First holds available memory at load start, then is replaced by how much it dropped by the
	 * time the document loads; e.g. 800 at start and 750 later gives 50.
	 */
	private long memoryDelta;
	private ProgressDialog progressDialog;

	@Override
	public int getLayoutResID() {
		return R.layout.dy_common_activity_page;
	}

	@Override
	public void initView() {
		// Registering in the AppManager stack is what lets close() later finish the top activity
		// or all but the root.
		AppManager.getInstance().addActivity(this);
		Logger.debug(TAG7, "activity size = " + AppManager.getActivityStack().size());
		webView = findView(R.id.xwalkView);
		loadingLayout = findView(R.id.load_bg);
		loadingGifView = findView(R.id.progressbar);
		errorLayout = findView(R.id.load_fail_layout);
		errorImageView = findView(R.id.load_fail_iv);
		titleTextView = findView(R.id.tv_load_fail);
		footerLayout = findView(R.id.left_back_layout);
		messageTextView = findView(R.id.back_bt);
		backButton = findView(R.id.reload_btn);

		footerLayout.setOnClickListener(this);
		messageTextView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Only swipes from the left edge start a swipe-back.
		swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// initWebView uses the views found above, so it must run after them; it does not need the
		// intent extras read next.
		initWebView();
		// 得到上一个页面传递参数
		launchIntent = getIntent();
		flag = launchIntent.getStringExtra("flag");
		targetUrl = launchIntent.getStringExtra("url");
		navTitle = launchIntent.getStringExtra("title");
		pageType = launchIntent.getStringExtra("topBarStyle");
		// initTopBar reads navTitle and pageType, so it must follow the intent reads.
		initTopBar();
	}

	private void initTopBar() {
		bottomLayout = findView(R.id.ll_common_header);
		infoTextView = findView(R.id.header_title);
		footerLayout = findView(R.id.left_back_layout);
		messageTextView = findView(R.id.back_bt);
		if (!StringUtils.isEmpty(navTitle)) {
			infoTextView.setText(navTitle);
		}
		// A missing style falls back to "0"; then "2" shows the normal back icon, "0" the pressed
		// one, "3" a close icon and "1" hides the whole header, while any other value leaves the
		// header as laid out.
		if (StringUtils.isEmpty(pageType)) {
			pageType = "0";
		}
		if (pageType.equals("2")) {
			setBackIcon(R.drawable.ic_back_btn_nomal);
		} else if (pageType.equals("0")) {
			setBackIcon(R.drawable.ic_back_btn_press);
		} else if (pageType.equals("3")) { // 关闭图标
			setBackIcon(R.drawable.ic_close);
		} else if (pageType.equals("1")) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListener() {
		initTouchListeners();
		// Only the scroll state is kept; the other callbacks just log.
		swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
				Log.e("-->", "SwipeListener onScrollStateChange = " + state + ",scrollPercent = " + scrollPercent);
				swipeScrollState = state;
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
				Log.e("-->", "SwipeListener onEdgeTouch edgeFlag = " + edgeFlag);
			}

			@Override
			public void onScrollOverThreshold() {
				Log.e("-->", "SwipeListener onScrollOverThreshold");
			}
		});

		// When the swipe finishes, switchToWebView either steps back in page history or finishes
		// the activity.
		swipeBackLayout.setOnSwipeFinishListener(new SwipeBackLayout.a_2() {

			@Override
			public void a(float scrollPercent) {
				swipeBackLayout.b();
				switchToWebView();
			}
		});
	}

	@Override
	public void initData() {
		// The app marker is appended only when the agent has no "AppVersion" token yet, so it is
		// never added twice.
		String userAgent = webView.getUserAgentString();
		String agentSuffix = "AppVersion/" + appVersion+"_dyAPP_";
		if (!userAgent.contains("AppVersion")) {
			webView.setUserAgentString(userAgent + " " + agentSuffix);
		}
		Logger.debug(TAG7, "userAgent：" + webView.getUserAgentString());
		initialUrl = targetUrl;
		// The first load waits for a layout pass; the empty-URL check makes it fire only while
		// nothing has loaded, and the listener removes itself so later layouts do not reload.
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(StringUtils.isEmpty(webView.getUrl())){
					// Setting the flag lets onLoadStarted measure response time for this initial
					// load the same way as for later navigations.
					isStartResponseTime = true;
					loadStartTime = System.currentTimeMillis();
					loadUrl(initialUrl);
					webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		Logger.debug(TAG7, "initData url：" + initialUrl.toString());
	}

	@Override
	public void onBackPressed() {
		Logger.debug(TAG7, "onBackPressed");
		// System back does not close directly; it asks the page first, with isRoot "0".
		clickBack("0");
	}

	/**
	 * Hands the back action to the page: the injected script calls webBridge.onBackPressed, and if
	 * that throws it calls appBridge.close with {"data":{"from":"apptest","isRoot":...}}, which
	 * for "0" posts TRANSWEBVIEW to the handler.
	 */
	public void clickBack(String isRoot) {
		Logger.debug(TAG7, "clickBack isRoot = " + isRoot);
		backParams = new JSONObject();
		backParamsData = new JSONObject();
		try {
			backParamsData.put("from", "apptest");
			backParamsData.put("isRoot", isRoot);
			backParams.put("data", backParamsData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON is inlined between single quotes in the script, so isRoot must not contain a
		// single quote.
		loadUrl("javascript:try{webBridge.onBackPressed()}" + "catch(e){appBridge.close('" + backParams + "')}");
	}

	@Override
	public void loadUrl(String url) {
		// Every load, javascript: URLs included, first sets the resource client's show-start-load
		// flag.
		resourceClient.setShowStartLoad(true);
		webView.load(url,null);
	}

	/**
	 * 有历史记录时返回上一页，否则关闭页面
	 */
	@Override
	protected void switchToWebView() {
		int count = webView.getChildCount();
		Logger.debug(TAG7, "数量" + count);
		// Going back needs both history to return to and more than one child view in the
		// XWalkView; otherwise the activity is finished through AppManager.
		if (webView != null && webView.getNavigationHistory().canGoBack() && webView.getChildCount() > 1) {
			webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
		} else {
			AppManager.getInstance().finishActivity(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_back_layout:
		case R.id.back_bt:
			clickBack("0");
			break;
		// Retry shows the loading overlay and restarts the gif, then reloads the intent's URL
		// rather than the page currently shown.
		case R.id.reload_btn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadingGifView.setPaused(false);
			loadUrl(targetUrl);
			break;
		}
	}

	public void initWebView() {
		// The resource client is handed the loading and error views found in initView, so they
		// must be looked up before this runs.
		resourceClient = new DyResourceClient(webView, this, loadingLayout, loadingGifView, errorLayout, errorImageView, titleTextView);
		webView.setResourceClient(resourceClient);
		webView.setUIClient(new BaseXWalkUIclient(webView) {

			@Override
			public void onReceivedTitle(XWalkView view, String title) {
				// The page title replaces the header text and is saved along with the current URL,
				// which the load reports use as pageUrl.
				infoTextView.setText(title);
				navTitle = title;
				pageUrl = view.getUrl();
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
				Logger.debug(TAG7, "onJsAlert message:" + message);
				Logger.debug(TAG7, "onJsAlert url:" + url);
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
				Logger.debug(TAG7, "onJsConfirm message:" + message);
				Logger.debug(TAG7, "onJsAlert url:" + url);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
				Logger.debug(TAG7, "onJsPrompt message:" + message);
				Logger.debug(TAG7, "onJsAlert url:" + url);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		// Registered as "appBridge", the name the back script in clickBack falls back to.
		jsBridge = new DyAppBridge(this, webView, handler, loadingGifView, NEW_PAGE_REQUEST_CODE);
		webView.addJavascriptInterface(jsBridge, "appBridge");
	}

	private void setBackIcon(int resId) {
		Resources res = getResources();
		Drawable img_back = res.getDrawable(resId);
		// 这一步必须要做,否则不会显示.
		img_back.setBounds(0, 0, img_back.getMinimumWidth(), img_back.getMinimumHeight());
		messageTextView.setCompoundDrawables(img_back, null, null, null);
	}

	/**
	 * Methods the page's JavaScript calls on appBridge; they parse a JSON string and throw
	 * JSONException when it, or the "data" object most of them require, is malformed, and view
	 * changes are posted through the handler or runOnUiThread.
	 */
	private class DyAppBridge extends crosswalkWebAppBridge {

		protected DyAppBridge(Activity activity, XWalkView webView, Handler handler, MyGifView progressBar, int requestCode) {
			super(activity, webView, handler, progressBar, requestCode);
		}

		@Override
		@JavascriptInterface
		public void close(String jsonString) throws JSONException {

			Logger.debug(TAG7, "close jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String key = jsonObject.optString("key");
			Logger.debug(TAG7, "key = " + key);
			JSONObject paramsObject = jsonObject.getJSONObject("data");
			String isRoot = paramsObject.optString("isRoot");
			int closeNumber = paramsObject.optInt("closeNumber");
			// isRoot "1" unwinds to the root activity; "4" puts the previous screen into its
			// loading state, sets result 51 so it reloads in onActivityResult, and finishes this
			// one; any other value, including "0" from clickBack, posts TRANSWEBVIEW to the
			// handler.
			if ("1".equals(isRoot)) {
				Logger.debug(TAG7, "关闭所有子webview");
				Logger.debug(TAG7, "activity size = " + AppManager.getActivityStack().size());
				AppManager.getInstance().finishAllExceptRoot();
			} else if ("4".equals(isRoot)) {
				BaseActivity activity = (BaseActivity) AppManager.getInstance().getPreviousActivity();
				// The null check covers the case where there is no previous activity.
				if (activity != null) {
					activity.setLoadingVisiable(true);
				}
				DySeventhDegWebViewActivity.this.setResult(51);
				AppManager.getInstance().finishTopActivity();
			} else {
				Logger.debug(TAG7, "返回上一个h5页面");
				Message goBackMsg = DySeventhDegWebViewActivity.this.handler.obtainMessage(TRANSWEBVIEW);
				goBackMsg.sendToTarget();
			}

		}

		@Override
		@JavascriptInterface
		public void openUrl(String jsonString) throws JSONException {
			// callbackUrl is filled with the launch URL only while it is still empty.
			if (StringUtils.isEmpty(DySeventhDegWebViewActivity.this.callbackUrl)) {
				DySeventhDegWebViewActivity.this.callbackUrl = targetUrl;
			}
			Logger.debug(TAG7, "openUrljsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String key = jsonObject.optString("key");
			JSONObject dataObject = jsonObject.getJSONObject("data");
			interceptUrl = dataObject.optString("url");
			String target = dataObject.optString("target");
			String showTopBar = dataObject.optString("showTopBar");
			String interceptTitle = "";
			String topBarStyle = "";
			// The "style" inside data.param becomes the new page's topBarStyle; without param it
			// stays empty and the new page falls back to "0".
			if (dataObject.has("param")) {
				JSONObject paramObject = dataObject.optJSONObject("param");
				topBarStyle = paramObject.optString("style");
			}
			Logger.debug(TAG7, "key = " + key);
			Logger.debug(TAG7, "url = " + interceptUrl);
			Logger.debug(TAG7, "title = " + interceptTitle);
			Logger.debug(TAG7, "topBarStyle = " + topBarStyle);
			// An empty or "self" target loads in this view through the handler with CURRENTPAGE;
			// any other target opens a new instance of this activity. interceptTitle is always
			// empty, so the new page's header takes its text from onReceivedTitle.
			if (target == null || target.equals("") || target.equals("self")) {
				Message message = DySeventhDegWebViewActivity.this.handler.obtainMessage(CURRENTPAGE, interceptUrl);
				message.sendToTarget();
			} else {
				DySeventhDegWebViewActivity.this.openNewPage(interceptUrl, interceptTitle, topBarStyle, showTopBar);
			}
		}

		@Override
		@JavascriptInterface
		public void notbackpressed(String jsonString) throws JSONException {
			// After the base handling, the key is stored and backPressHandled set to true; nothing
			// here resets either.
			super.notbackpressed(jsonString);
			Logger.debug(TAG7, "jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			backPressedKey = jsonObject.optString("key");
			Logger.debug(TAG7, "backPressedKey = " + backPressedKey);
			backPressHandled = true;
		}

		@Override
		@JavascriptInterface
		public void topBarVisible(String jsonString) throws JSONException {
			Logger.debug(TAG7, "topBarVisible jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String key = jsonObject.optString("key");
			JSONObject dataObject = jsonObject.getJSONObject("data");
			final String hide = dataObject.optString("hide");
			// View changes are posted to the UI thread. The header is shown first, then "0", "1"
			// and "2" pick an icon and "3" hides it again; these codes are not the topBarStyle
			// codes of initTopBar, e.g. "1" here shows the pressed icon while topBarStyle "1"
			// hides the header.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bottomLayout.setVisibility(View.VISIBLE);
					if (hide.equals("0")) {
						setBackIcon(R.drawable.ic_back_btn_nomal);
					} else if (hide.equals("1")) {
						setBackIcon(R.drawable.ic_back_btn_press);
					} else if (hide.equals("2")) { // 关闭图标
						setBackIcon(R.drawable.ic_close);
					} else if (hide.equals("3")) {
						bottomLayout.setVisibility(View.GONE);
					}
				}
			});
		}

		@JavascriptInterface
		public void isCancelMobilePay(String jsonString) throws JSONException {
			Logger.debug(TAG7, "isCancelMobilePay jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			cancelMobilePay = dataObject.optString("isCancel");

		}

		@Override
		@JavascriptInterface
		public void backButtonEnabled(String jsonString) throws JSONException {
			Logger.debug(TAG7, "backButtonEnabled jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			backButtonEnabled = dataObject.optString("enabled");
		}

		// {"key":"callbackKey","data":{"state": false}}
		@Override
		@JavascriptInterface
		public void setSwipeBackState(String jsonString) throws JSONException {
			super.setSwipeBackState(jsonString);
			Logger.debug(TAG7, "setSwipeBackState jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			// optBoolean gives false when "state" is absent, so a missing value disables
			// swipe-back.
			boolean state = dataObject.optBoolean("state");
			setSwipeBackEnable(state);
		}
	}

	private void initTouchListeners() {
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Logger.debug(TAG7, "ACTION_DOWN");
					// 500ms内的重复按下不处理
					if (System.currentTimeMillis() - lastTouchDownTime < 500) {
						return true;
					} else {
						lastTouchDownTime = System.currentTimeMillis();
					}
					break;
				case MotionEvent.ACTION_UP:
					Logger.debug(TAG7, "ACTION_UP");
					break;
				case MotionEvent.ACTION_CANCEL:
					Logger.debug(TAG7, "ACTION_CANCEL");
					// While a swipe-back is in progress (non-zero state) the cancel is consumed
					// and never reaches the web view.
					if (swipeScrollState != 0) {
						return true;
					}
					break;
				}
				// Returning false passes the event on to the web view's own handling.
				return false;
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Logger.debug(TAG7, "long click...");
				// Returning false lets the default long-press handling run.
				return false;
			}
		});
	}

	/**
	 * Reads only the first three values, in order url, title, topBarStyle; a fourth such as
	 * showTopBar is passed but not read, and fewer than three throws.
	 */
	public void openNewPage(String... param) {
		Intent intent = new Intent();
		intent.putExtra("url", param[0]);
		intent.putExtra("title", param[1]);
		intent.putExtra("topBarStyle", param[2]);
		intent.setClass(this, DySeventhDegWebViewActivity.class);
		startActivityForResult(intent, NEW_PAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 51 is the result a child sets in close with isRoot "4"; the overlay is shown only if
		// hidden, then the page reloads.
		if (resultCode == 51) {
			if (loadingLayout.getVisibility() != View.VISIBLE) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingGifView.setPaused(false);
			}
			webView.reload(XWalkView.RELOAD_NORMAL);
		}
	}

	public class DyResourceClient extends BaseXWalkResourceClient {

		public DyResourceClient(XWalkView view, Activity activity, RelativeLayout progressbar, MyGifView gifBar, LinearLayout loadFailLayout,
				ImageView ivLoadFail, TextView tvLoadFail) {
			super(view, activity, progressbar, gifBar, loadFailLayout, ivLoadFail, tvLoadFail);
		}

		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			Logger.debug(TAG7, "shouldOverrideUrlLoading url==" + url);
			// 监测请求开始的时间
			isStartResponseTime = true;
			loadStartTime = System.currentTimeMillis();
			Logger.debug(TAG7, "startTime = " + StringUtils.formatTime(loadStartTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.debug(
					TAG7,
					"总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemory(getApplicationContext()), false) + ",可用内存:"
							+ MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(getApplicationContext()), false));
			// 开始时的可用内存
			memoryDelta = MobileUtil.getAvailableMemory(getApplicationContext());
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
			loadEndTime = System.currentTimeMillis();
			Logger.debug(TAG7, "endTime = " + StringUtils.formatTime(loadEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			// Durations are measured from the last load start: e.g. start 1000, response start
			// 1200, document loaded 1500 gives loadDuration 500 and durationCloseLoad 300.
			loadDuration = loadEndTime - loadStartTime;
			durationCloseLoad = loadEndTime - startResponseTime;
			// Written before the load finishes, so its finish-time field is 0; onLoadFinished
			// appends a second report that carries it.
			CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildPageLoadReport(pageUrl, loadStartTime, durationRespose,
					durationCloseLoad, loadDuration, 0L));
			// 加载过程中可用内存的减少量
			memoryDelta = memoryDelta - MobileUtil.getAvailableMemory(getApplicationContext());
			super.onDocumentLoadedInFrame(view, frameId);
		}

		@Override
		public void onLoadStarted(XWalkView view, String url) {
			Logger.debug(TAG7, "onLoadStarted url=" + url);
			Logger.debug(TAG7, "onLoadStarted time = " + System.currentTimeMillis());
			// 监测响应时间，即页面处理时间
			if (isStartResponseTime) {
				startResponseTime = System.currentTimeMillis();
				durationRespose = startResponseTime - loadStartTime;
				isStartResponseTime = false;
			}
			super.onLoadStarted(view, url);
		}

		@Override
		public void onLoadFinished(XWalkView view, String url) {
			super.onLoadFinished(view, url);
			finishEndTime = System.currentTimeMillis();
			Logger.debug(TAG7, "finishEndTime = " + StringUtils.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.debug(TAG7, "finishEndTime = " + finishEndTime);
			// finishLoadTime spans from loadStartTime to now, e.g. 1000 to 1800 gives 800 ms, and
			// the report reuses the durations stored by the earlier callbacks.
			finishLoadTime = finishEndTime - loadStartTime;
			Logger.debug(TAG7, "onLoadFinished,耗时:" + finishLoadTime + "ms");
			CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildPageLoadReport(pageUrl, loadStartTime, durationRespose,
					durationCloseLoad, loadDuration, finishLoadTime));
		}
	}

}

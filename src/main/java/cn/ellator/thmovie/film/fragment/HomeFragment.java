/*
 * Hosts the home screen as a Crosswalk web view inside a fragment, loading HttpRequest2.HOST plus
 * HOME_PATH and linking the page with native header controls. initView binds the header, the
 * film/cinema radio group, the pull-to-refresh web view and the loading and failure layouts, then
 * initWebView installs WebClient and JsBridge; initData loads the page, shows the guide, checks
 * for a city change and starts CacheTask. Native taps reach the page as script strings passed
 * through loadUrl, and page calls come back through JsBridge, which posts view changes to the UI
 * thread. WebClient writes timing and memory fields that the fragment also sets, and appends a
 * per-load report to the monitor log that startMonitorLog opens in onCreate alongside a two-second
 * network speed sampler.
 */
package cn.ellator.thmovie.film.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.MainActivity;
import cn.ellator.thmovie.film.activity.PlayVideoActivity;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.data.ClearCacheTask;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
import cn.ellator.thmovie.film.widget.GuideDialog;
import cn.ellator.thmovie.film.widget.MyGifView;
import cn.ellator.thmovie.film.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

/**
 * 首页
 */
@SuppressLint("SetJavaScriptEnabled")
public class HomeFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private static final String TAG10 = "HomeFragment";
	/**
	 * Request code used by openWebPage; onActivityResult forwards every result to the web view
	 * whatever its code.
	 */
	private static final int FIRST_REQUEST_CODE = 1;
	/**
	 * Time of the last accepted ACTION_DOWN; the touch listener swallows any further down that
	 * arrives within 500 ms of it.
	 */
	private long lastTouchTime;
	/**
	 * Holds the home URL last loaded; onResume compares it with HOST plus HOME_PATH to decide on a
	 * reload, and onRefresh and refreshNotify reload from it. It is created in initData, so those
	 * methods need initData to have run first.
	 */
	private StringBuffer urlBuilder;
	/**
	 * Initial URL taken from MainActivity in onResume; it is opened in a new page only while
	 * MainActivity.sFirstLaunch is true.
	 */
	private String pendingUrl;
	private RelativeLayout headerRightLayout;
	private ViewGroup topBarColorLayout;
	private RadioGroup filmCinemaGroup;
	private RadioButton filmRadio;
	private RadioButton cinemaRadio;
	/**
	 * Reused JSON object whose selectedSegmentIndex is overwritten and sent to the page on each
	 * segment refresh.
	 */
	private JSONObject segmentParams;
	/**
	 * City name currently on the back button, so onResume redraws it only when the stored name
	 * differs.
	 */
	private String shownCityName;
	/**
	 * Set by showGuideDialog from preferences before the flag is written, so it is false on the
	 * launch that first shows the guide; checkCityChange prompts only when it is true.
	 */
	private boolean isShowGuide;
	/**
	 * Selected city number, read once in initView and compared with the location city in
	 * checkCityChange.
	 */
	String selectedCityNo ;
	/**
	 * Non-https URLs containing this host are consumed by shouldOverrideUrlLoading and not loaded
	 * in place.
	 */
	private String homeHost="dreamfull.cn";
	/**
	 * "0" for the film segment, "1" for the cinema segment; it is sent to the page as a string.
	 */
	private String selectedSegment="0";
	protected ImageView topBarDivideLine;
	protected ImageView headerRightIcon;
	protected LinearLayout leftBackLayout;
	protected TextView backButton;
	/**
	 * Samples network speed; startMonitorLog schedules it and onDestroy cancels it.
	 */
	TimerTask monitorTask = new TimerTask() {
		@Override
		public void run() {
			MobileUtil.sampleNetSpeed();
		}
	};

	@Override
	public int getLayoutResID() {
		return R.layout.fragment_home;
	}

	@Override
	public void initView() {
		// Key must match the spelling used by whatever stores the selected city; an empty default
		// makes checkCityChange skip its prompt.
		selectedCityNo = PreferenceUtil.getString(activity,"setlectedCityNo", "");
		topBarDivideLine= finView(R.id.top_bar_divide_line);
		topBarDivideLine.setVisibility(View.GONE);
		contentLayout=finView(R.id.big_top_bar_layout);
		topBarColorLayout=finView(R.id.top_bar_color_fl);
		topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);

		leftBackLayout = finView(R.id.left_back_layout);
		leftBackLayout.setOnClickListener(this);
		backButton = finView(R.id.back_bt);
		backButton.setOnClickListener(this);
		filmCinemaGroup= finView(R.id.film_cinema_change);
		filmRadio = finView(R.id.film_rb);
		cinemaRadio = finView(R.id.cinema_rb);
		filmCinemaGroup.setVisibility(View.VISIBLE);



		filmCinemaGroup.setOnCheckedChangeListener(this);
		headerRightLayout = finView(R.id.header_right_layout);
		headerRightLayout.setOnClickListener(this);
		headerRightIcon = finView(R.id.ib_header_right_layout);
		headerRightIcon.setOnClickListener(this);

		pullRefreshView =finView(R.id.pull_refresh_xwalkview);
		// The web view is the refreshable child of the pull-to-refresh wrapper, and the touch
		// listener reports its scroll state back to that wrapper.
		webView = (XWalkView) pullRefreshView.getRefreshableView();
		loadBgLayout = finView(R.id.load_bg);
		loadingGifView = finView(R.id.progressbar);
		loadFailLayout = finView(R.id.load_fail_layout);
		loadFailIcon = finView(R.id.load_fail_iv);
		loadFailText = finView(R.id.tv_load_fail);
		reloadButton = finView(R.id.reload_btn);
		reloadButton.setOnClickListener(this);
		commonHeader =finView(R.id.ll_common_header);
		commonHeader.setVisibility(View.GONE);
		swipeRefreshLayout=finView(R.id.refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(null);
		swipeRefreshLayout.setCanScroll(true);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Must run after the loading and failure views are bound, since WebClient and JsBridge
		// receive them in their constructors.
		initWebView();
	}


	/**
	 * Reads the monitor log under external storage; when it has content it is deleted and a fresh
	 * user-info header is written only if the delete succeeds, and when it is empty or absent the
	 * header is written directly. MobileUtil's last byte count and timestamp are then seeded so
	 * the first sample measures from now, and monitorTask runs at once and every 2000 ms on a new
	 * Timer.
	 */
	private void startMonitorLog() {
		String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xfklog" + File.separator + "monitorlog.txt";
		String content = CacheUtils.readFileText(logPath);
		Logger.log( "--》", "内容：" + content);
		if (!StringUtils.isEmpty(content)) {
			if (CacheUtils.deleteRecursively(new File(logPath))) {
				CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildUserInfoReport());
			}
		} else {
			CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildUserInfoReport());
		}
		MobileUtil.lastRxBytes = MobileUtil.getRxBytesKb();
		MobileUtil.lastTimeStamp = System.currentTimeMillis();
		new Timer().schedule(monitorTask, 0, 2000);

	}

	private void setBackIcon(int drawableId) {

		Resources res = getResources();
		Drawable backIcon = res.getDrawable(drawableId);
		backIcon.setBounds(MobileUtil.dpToPx(activity, 2.0f), 0, backIcon.getMinimumWidth(), backIcon.getMinimumHeight());
		backButton.setCompoundDrawables(backIcon, null, null, null);
	}

	@Override
	public void initData() {
		// The AppVersion marker is appended only when absent, so repeated initData calls do not
		// stack it.
		String userAgent = webView.getUserAgentString();
		if (!userAgent.contains("AppVersion")) {
			userAgent = userAgent + " AppVersion/" + appVersion;
			webView.setUserAgentString(userAgent);
		}
		urlBuilder = new StringBuffer();
		urlBuilder.append(HttpRequest2.HOST);
		urlBuilder.append(HttpRequest2.HOME_PATH);
		// Arms onLoadStarted to record response time for this load, and sets the start time that
		// every duration is measured from.
		isStartResponseTime = true;
		startTime = System.currentTimeMillis();
		// Baseline of available memory; onDocumentLoadedInFrame subtracts the later value, so 500
		// MB before and 480 MB after leaves 20 MB as used.
		loadUsedMemory = MobileUtil.getAvailableMemory(activity);
		loadUrl(urlBuilder.toString());
		Logger.log(TAG10, "url:" + urlBuilder.toString());
		Logger.log(TAG10, "宽度:" + MobileUtil.getScreenWidth());
		// Must precede checkCityChange, which reads the isShowGuide flag this call sets.
		showGuideDialog();
		checkCityChange();

		// Cache size is measured off the UI thread; see CacheTask.
		new CacheTask().execute();

	}

	public void initWebView() {
		// resourceClient
		WebClient webClient = new WebClient(webView, getActivity(),
				loadBgLayout, loadingGifView, loadFailLayout, loadFailIcon,
				loadFailText);
		webView.setResourceClient(webClient);
		webView.setUIClient(new BaseXWalkUIclient(webView));
		// handler comes from the base fragment; JsBridge.openUrl posts message 1 to it for
		// same-window loads.
		webAppBridge = new JsBridge(getActivity(), webView, handler, loadingGifView);
		// Page script reaches the bridge methods under the name "appBridge".
		webView.addJavascriptInterface(webAppBridge, "appBridge");

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unknown ids leave selectedSegment as it was, but the page is still sent the current
		// value.
		switch (checkedId){
			case R.id.film_rb:
				selectedSegment="0";
				topBarDivideLine.setVisibility(View.GONE);
				break;
			case R.id.cinema_rb:
				selectedSegment="1";
				topBarDivideLine.setVisibility(View.VISIBLE);
				break;
		}
		refreshSegmentUrl();

	}

	/**
	 * Puts the current segment into segmentParams, e.g. {"selectedSegmentIndex":"1"} for cinema,
	 * and passes the script built from it to loadUrl. JsBridge also calls this on the UI thread
	 * when the page asks for an update.
	 */
	private void refreshSegmentUrl() {

		if(segmentParams==null){
			segmentParams = new JSONObject();
		}
		try {
			segmentParams.put("selectedSegmentIndex",selectedSegment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadUrl(WebBridgeScripts.switchFilmCinemaScript(segmentParams.toString()));
	}

	/**
	 * "/web/source" is tested first, so a URL holding both paths maps to JavaScript; e.g.
	 * ".../web/view/index" gives "text/html", and a URL with neither returns defMimeType
	 * unchanged.
	 */
	public String getMimeType(String url, String defMimeType) {
		if(url.contains("/web/source")){
			defMimeType = "application/javascript";
		}else if(url.contains("/web/view")){
			defMimeType = "text/html";

		}
		return defMimeType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 重置切换城市提示次数 */
		PreferenceUtil.putInt2(activity, "isFirstSwitch", 0);
		// monitorTask is cancelled in onDestroy, so it is started once per fragment, not per view
		startMonitorLog();
	}

	@Override
	protected void openWebPage(String... args) {

		// Expects at least three arguments, URL, title and top bar style; a fourth, as
		// openPendingUrl passes, is ignored. URLs containing "videoPlay" open PlayVideoActivity
		// and all others FirstDegWebViewActivity.
		final Intent intent = new Intent();
		intent.putExtra("url", args[0]);
		intent.putExtra("title", args[1]);
		intent.putExtra("topBarStyle", args[2]);

		if(args[0].contains("videoPlay")){
			intent.setClass(getActivity(), PlayVideoActivity.class);
		}else{
			intent.setClass(getActivity(), FirstDegWebViewActivity.class);
		}



		startActivityForResult(intent,FIRST_REQUEST_CODE);
		Logger.log(TAG10, "startActivityForResult FIRST_REQUEST_CODE = "+FIRST_REQUEST_CODE);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(TAG10, "onDestroy ");
		// The web view is destroyed and nulled; onResume, onPause and onActivityResult check for
		// null before touching it.
		if (webView != null) {
			webView.removeAllViews();
			webView.onDestroy();
			webView = null;
		}
		if(monitorTask!=null){
			monitorTask.cancel();
			monitorTask = null;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log(TAG10, "onStop");
	}

	@Override
	public void loadUrl(String url) {
		// Null or empty URLs are ignored, which also drops any empty script string.
		if (!StringUtils.isEmpty(url)) {
			webView.load(url, null);
		}
	}

	@Override
	public boolean canGoBack() {
		Logger.log(TAG10, "canGoBack");
		return false;
	}

	@Override
	public void goBack() {
		Logger.log(TAG10, "goBack");
	}

	private void openPendingUrl(String url) {
		// The flag is cleared before opening so the initial URL opens once, even though onResume
		// runs again when the opened page returns.
		MainActivity.sFirstLaunch = false;
		openWebPage(url, "", "0", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG10, "onResume");

		/** 恢复webview，允许webview执行timers。释放之前系统暂停的资源 */
		if (webView != null) {
			webView.resumeTimers();
		}

		// The cast requires the host activity to be MainActivity.
		pendingUrl = ((MainActivity)activity).getInitialUrl();
		if (!StringUtils.isEmpty(pendingUrl)&&MainActivity.sFirstLaunch) {
			openPendingUrl(pendingUrl);
		}

		String newUrl =HttpRequest2.HOST+HttpRequest2.HOME_PATH;
		// Reloads only when HOST or HOME_PATH now differ from the URL last loaded, resetting the
		// builder so it holds the new address.
		if(!newUrl.equals(urlBuilder.toString())){
			urlBuilder.setLength(0);
			urlBuilder.append(HttpRequest2.HOST+HttpRequest2.HOME_PATH.toString());
			loadUrl(urlBuilder.toString());
			Logger.log(TAG10, "onResume refresh page.....");

		}

		String name = PreferenceUtil.getString(activity,"setlectedCityName","");
		// Empty names and the name already shown are skipped.
		if(!StringUtils.isEmpty(name)&&!name.equals(shownCityName)){
			showCityName(name);
		}
		// Page tracking starts here and ends in onPause.
		MobclickAgent.onPageStart(TAG10);

	}
	private void showCityName(String name) {
		shownCityName = name;
		backButton.setText(name);
	}
	@Override
	public void onPause() {
		super.onPause();
		Logger.log(TAG10, "onPause");
		/** 停止webview的timers。暂停当前有序的webview资源 */
		if (webView != null) {
			webView.pauseTimers();
		}
		MobclickAgent.onPageEnd(TAG10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log(TAG10, "onActivityResult");
		if (webView != null) {
			webView.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void initListener() {
		setupTouchListener();
	}

	private void setupTouchListener() {
		// Installs a listener that filters rapid taps and passes scroll state to the
		// pull-to-refresh wrapper.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Logger.debug(TAG10, "ACTION_DOWN");
						// A down within 500 ms of the last accepted one is consumed and
						// lastTouchTime stays unchanged; downs at 0, 300 and 600 ms give accepted,
						// swallowed, accepted.
						if (System.currentTimeMillis() - lastTouchTime < 500) {
							return true;
						}
						lastTouchTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						Logger.debug(TAG10, "ACTION_UP");
						break;
					case MotionEvent.ACTION_MOVE:
						// canScrollVertically(-1) is true while the content is not at its top.
						pullRefreshView.setWipeUp(v.canScrollVertically(-1));
						break;
					case MotionEvent.ACTION_CANCEL:
						Logger.debug(TAG10, "ACTION_CANCEL");
						break;
				}
				// Returning false leaves every other event to the web view.
				return false;
			}
		});
	}

	@Override
	public void closeLoading() {
		// Starts the fade-out animation and then hides the loading view.
		loadingGifView.startAnimation(AnimationHelper.fadeOut());
		loadingGifView.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		Logger.log(TAG10, "onRefresh");
		// Hides the failure layout before reloading the current home URL.
		loadFailLayout.setVisibility(View.GONE);
		loadUrl(urlBuilder.toString());
	}

	@Override
	public void refreshNotify() {
		super.refreshNotify();
		Logger.log(TAG10, "refreshNotify");
		loadFailLayout.setVisibility(View.GONE);
		// Unlike onRefresh, this also shows the loading background and unpauses the loading
		// animation.
		loadBgLayout.setVisibility(View.VISIBLE);
		loadingGifView.setPaused(false);
		loadUrl(urlBuilder.toString());
	}

	/**
	 * Prompts only when the counter is below 1, the guide was shown on an earlier launch, both
	 * city numbers are non-empty and they differ. Confirming shows and saves the location city and
	 * sends changeCityScript to the page; cancelling leaves the selected city unchanged.
	 */
	private void checkCityChange() {
		//1.判断setlectedCity和locationCity是否一致，若一致，不弹出
		//2.若不一致，弹出提示框。用户点确定，切换城市，更改对应的页面数据源。若点取消，沿用旧的setlectedCity
		int first=PreferenceUtil.getInt(getActivity(),"isFirstSwitch",0);
		Logger.log(TAG10, "first= "+first+",change city");
		Logger.log(TAG10, "setlectedCityNo="+selectedCityNo);
		Logger.log(TAG10, "setlectedCityName="+ PreferenceUtil.getString(getActivity(),"setlectedCityName","") );
		Logger.log(TAG10, "locationCityNo="+PreferenceUtil.getString(getActivity(),"locationCityNo","") );
		Logger.log(TAG10, "locationCityName="+ PreferenceUtil.getString(getActivity(),"locationCityName","") );

		if(first<1&&isShowGuide){
			final String locationCityNo = PreferenceUtil.getString(getActivity(),"locationCityNo","");
			final String locationCityName = PreferenceUtil.getString(getActivity(),"locationCityName","");
			if(!StringUtils.isEmpty(locationCityNo)&&!StringUtils.isEmpty(selectedCityNo)){
				if(!selectedCityNo.equals(locationCityNo)){

					// The tip text takes the location city name as its format argument.
					DialogUtil.showDialogWithDefaultTitle(activity,String.format(StringUtil.getString2(R.string.switchCityTip),locationCityName),StringUtil.getString2(R.string.cancel),StringUtil.getString2(R.string.changecity));
					DialogUtil.setBtn2Listener(new DialogUtil.OnDialogButtonClickListener() {
						@Override
						public void onClick() {
							JSONObject paramsObject = new JSONObject();
							try {
								paramsObject.put("areaNo", locationCityNo);
								paramsObject.put("areaName", locationCityName);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							showCityName(locationCityName);
							PreferenceUtil.saveSelectedArea(
									getActivity(), paramsObject.toString(), locationCityNo,locationCityName);
							loadUrl(WebBridgeScripts.changeCityScript(locationCityNo));
						}
					});
					// Pre-increment stores 1 whatever the user chooses, blocking further prompts
					// until onCreate resets it.
					PreferenceUtil.putInt2(getActivity(), "isFirstSwitch", ++first);
				}
			}
		}


	}

	@Override
	public void onClick(View v) {
		// Both back views send button index 0 to the page, both right header views send 1, and the
		// reload button asks MainActivity to refresh every tab.
		int id = v.getId();
		switch (id) {
			case R.id.left_back_layout:
			case R.id.back_bt:
				loadUrl(WebBridgeScripts.buttonClickedScript(0));
				break;
			case R.id.header_right_layout:
			case R.id.ib_header_right_layout:
				loadUrl(WebBridgeScripts.buttonClickedScript(1));
				break;
			case R.id.reload_btn:
				((MainActivity)getActivity()).refreshTabFragments();
				break;
		}
	}

	/**
	 * 显示小红点
	 */
	private void setTabRedDot(int index , boolean show ){
		((MainActivity)activity).setTabRedDot(index,show);
	}

	/**
	 * 首次进入时显示引导页
	 */
	private void showGuideDialog() {
		isShowGuide = PreferenceUtil.getBoolean(activity, "isShowGuide", false);
		if (!isShowGuide) {
			GuideDialog guideDialog = new GuideDialog(activity);
			guideDialog.show();
			PreferenceUtil.putBoolean2(activity, "isShowGuide", true);
		}
	}

	/**
	 * Methods called from page script with JSON strings that must contain a "data" object;
	 * getJSONObject throws JSONException when it is missing. View updates are posted with
	 * runOnUiThread.
	 */
	public class JsBridge extends crosswalkWebAppBridge {

		protected static final String LOG_TAG = "HomeFragment";

		protected JsBridge(Activity activity, XWalkView view, Handler handler, MyGifView gifBar) {
			super(activity, view, handler, gifBar);
		}

		@Override
		@JavascriptInterface
		public void popToSelectedController(String jsonString) throws JSONException {
			Logger.log(TAG10, "popToSelectedController jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String key = jsonObject.optString("key");
			Logger.log(TAG10, "key = " + key);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			String url = dataObject.optString("url");
			Logger.log(TAG10, "url = " + url);
			Intent intent = new Intent();
			intent.setClass(HomeFragment.this.activity, MainActivity.class);
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			HomeFragment.this.startActivity(intent);
		}

		@Override
		@JavascriptInterface
		public void close(String jsonString) throws JSONException {
			Logger.log(TAG10, "close jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String key = jsonObject.optString("key");
			Logger.log(TAG10, "key = " + key);

			JSONObject dataObject = jsonObject.getJSONObject("data");
			// A non-root page steps back one history entry when it can; isRoot "1" or a missing
			// field with history leads nowhere else.
			String isRoot = dataObject.optString("isRoot");//1：是0:否
			if(!isRoot.equals("1")){
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (xwalkView.getNavigationHistory().canGoBack()) {
							xwalkView.getNavigationHistory().navigate(
									XWalkNavigationHistory.Direction.BACKWARD, 1);
						}
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void openUrl(String jsonString) throws JSONException {
			Logger.log(TAG10, "jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String key = jsonObject.optString("key");
			JSONObject dataObject = jsonObject.getJSONObject("data");
			// interceptUrl comes from the base bridge class, and each call overwrites it.
			interceptUrl = dataObject.optString("url");
			String target = dataObject.optString("target");
			String title ="";
			String topBarStyle ="";
			if(dataObject.has("param")){
				JSONObject paramsObject = dataObject.getJSONObject("param");
				title = paramsObject.optString("title");
				topBarStyle = paramsObject.optString("style");

			}

			// A missing param object or style falls back to top bar style "0".
			if(StringUtils.isEmpty(topBarStyle))
			{
				topBarStyle="0";
			}



			if(target!=null
					&&!target.equals("")
					&&!target.equals("self")){
				openWebPage(interceptUrl,title,topBarStyle);
			}else{
				Message message = HomeFragment.this.handler.obtainMessage(1, interceptUrl);
				message.sendToTarget();
			}

		}

		@JavascriptInterface
		public void updateBuyTicketInterfaceIfNecessary() throws JSONException {
			Logger.log(TAG10, "updateBuyTicketInterfaceIfNecessary" );
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshSegmentUrl();
				}
			});

		}

		@JavascriptInterface
		public void showRedDot(String jsonString) throws JSONException {
			Logger.log(TAG10, "showRedDot = " + jsonString );
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			// Missing fields fall back to index 0 and show false.
			final int index = dataObject.optInt("index");
			final boolean show= dataObject.optBoolean("show");
			HomeFragment.this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTabRedDot(index,show);
				}
			});
		}
		@Override
		@JavascriptInterface
		public void changeButtonStatus(String jsonString) throws JSONException {
			Logger.log(TAG10, "changeButtonStatus = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			final int status = dataObject.optInt("selected");
			HomeFragment.this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any nonzero selected value marks the icon selected.
					headerRightIcon.setSelected(status != 0);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void changeTextContent(String jsonString) throws JSONException {
			Logger.log(TAG10, "changeTextContent = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			// areaNo is parsed but only the name reaches the back button.
			final int areaNo = dataObject.optInt("areaNo");
			final String areaName = dataObject.optString("areaName");

			HomeFragment.this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backButton.setText(areaName);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void setSelectedRegion(String jsonString) throws JSONException {
			// Base handling runs first; the stored city name is then read back and shown on the
			// back button.
			super.setSelectedRegion(jsonString);
			final String name = PreferenceUtil.getString(HomeFragment.this.activity, "setlectedCityName", "");
			Logger.log(TAG10, "setSelectedRegion name = " + name);
			HomeFragment.this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backButton.setText(name);
				}
			});
		}
	}

	/**
	 * Resource client that times each load, filters navigations and writes the results to the
	 * monitor log.
	 */
	public class WebClient extends BaseXWalkResourceClient {
		String lastUrl = "";

		public WebClient(XWalkView xWalkView, Activity activity,
						 RelativeLayout progressbar, MyGifView gifBar,
						 LinearLayout loadFailLayout, ImageView ivLoadFail, TextView tvLoadFail) {
			super(xWalkView, activity, progressbar, gifBar, loadFailLayout,
					ivLoadFail, tvLoadFail);
		}

		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			boolean isOverride;
			Logger.log("shouldOverrideUrlLoading", "url==" + url);

			isStartResponseTime = true;
			startTime = System.currentTimeMillis();
			Logger.log(TAG10, "startTime = "+ StringUtils.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.log(TAG10,"总内存："+ MobileUtil.formatFileSize(MobileUtil.getTotalMemory(HomeFragment.this.activity),false)+",可用内存:"+MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(HomeFragment.this.activity),false));
			loadUsedMemory = MobileUtil.getAvailableMemory(HomeFragment.this.activity);
			if (url.contains("https")) {
				isOverride = super.shouldOverrideUrlLoading(view, url);

			} else {
				if (url == null || "".equals(url) || "about:blank".equals(url)) {
					isOverride= true;
				} else {
					if(url.contains("_target=blank")){
						openWebPage(url,"","0","");
						return true;
					}
					if (url.contains(homeHost)) {
						isOverride= true;
					} else {
						isOverride= super.shouldOverrideUrlLoading(view, url);
					}
				}
			}
			return isOverride;
		}

		@Override
		public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
			// With start 1000, response 1200 and document 1800 ms, loadTime is 800 and
			// durationCloseLoad is 600. The result is toasted and the swipe refresh indicator
			// stopped.
			endTime = System.currentTimeMillis();
			Logger.log(TAG10, "endTime = "+StringUtils.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			loadTime = endTime-startTime;
			durationCloseLoad = endTime-startResponseTime;
			loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(HomeFragment.this.activity);
			Logger.log(TAG10, "onDocumentLoadedInFrame,耗时:"+loadTime+"ms"+"\n使用内存："+ MobileUtil.formatFileSize(loadUsedMemory,false));
			DialogUtil.showToast(HomeFragment.this.activity,"耗时:"+loadTime+"ms"+",使用内存:"+MobileUtil.formatFileSize(loadUsedMemory,false));
			swipeRefreshLayout.setRefreshing(false);
			pullRefreshView.f();
			super.onDocumentLoadedInFrame(view, frameId);
		}

		@Override
		public WebResourceResponse shouldInterceptLoadRequest(XWalkView view,
															  String url) {
			return super.shouldInterceptLoadRequest(view, url);
		}

		@Override
		public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {

			Logger.log(TAG10,"shouldInterceptLoadRequest url="+request.getUrl());
			Logger.log(TAG10,"shouldInterceptLoadRequest time = "+System.currentTimeMillis());
			return super.shouldInterceptLoadRequest(view, request);
		}

		@Override
		public void onLoadStarted(XWalkView view, String url) {
			Logger.log(TAG10,"onLoadStarted url="+url);
			Logger.log(TAG10,"onLoadStarted time = "+System.currentTimeMillis());
			// Only the first onLoadStarted after arming records a response time, e.g. 1200 minus a
			// start of 1000 gives 200 ms.
			if(isStartResponseTime){
				startResponseTime = System.currentTimeMillis();
				durationRespose = startResponseTime-startTime;
				isStartResponseTime = false;
			}

			super.onLoadStarted(view, url);
		}

		@Override
		public void onLoadFinished(XWalkView view, String url) {
			super.onLoadFinished(view, url);
			finishEndTime = System.currentTimeMillis();
			Logger.log(TAG10, "finishEndTime = "+StringUtils.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.log(TAG10,"finishEndTime = "+finishEndTime);
			// Time to full finish from the same start; the report with all durations is appended
			// to the monitor log under the name "home".
			finishLoadTime = finishEndTime - startTime;
			Logger.log(TAG10,"onLoadFinished,耗时:"+finishLoadTime+"ms");
			CacheUtils.appendToLogFile("monitorlog.txt",
					SessionManager.buildPageLoadReport("home",startTime,durationRespose,durationCloseLoad,loadTime,finishLoadTime));

		}

		@Override
		public void onReceivedLoadError(XWalkView view, int errorCode,
										String description, String failingUrl) {
			super.onReceivedLoadError(view, errorCode, description, failingUrl);

		}

	}

	/**
	 * Logs the total cache size and clears the web view cache when it grows too large.
	 */
	private class CacheTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... voids) {
			return checkAndClearCache(voids);
		}

		protected String checkAndClearCache(Void[] voids) {
			String sumCache = CacheUtils.getTotalCacheSize(true);
			Logger.log(TAG10, "all cache size:" + sumCache);
			// Bytes are divided by 1048576, so 31457280 bytes gives 30.0 MB and, being above 25,
			// triggers ClearCacheTask, started on the UI thread as AsyncTask.execute requires.
			double totalChangDongCacheMb = CacheUtils.getFileSize(new File("/data/data/"
					+ activity.getPackageName() + "/app_xwalkcore/Default/Cache/")) / (1024.0 * 1024);
			//超过25M清除缓存
			if(totalChangDongCacheMb>25){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new ClearCacheTask().execute(1);
					}
				});
			}
			return sumCache;
		}

	}


}

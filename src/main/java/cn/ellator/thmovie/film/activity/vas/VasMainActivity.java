/*
 * Hosts the home page in a WebView, serves its resources through a Sonic session when one can be
 * created, and links the page to native code. initView builds the WebView, its
 * TimingWebViewClient, and the AppBridge exposed to JavaScript as appBridge; bridge calls post to
 * messageHandler for page loads and non-root closes. The back key first asks the page to handle
 * back, and the fallback appBridge.close turns two presses within two seconds into an app exit.
 * TimingWebViewClient writes timing fields shared with the base class over a load and logs a
 * report for each finished page. A background task clears the WebView cache once it passes 25 MB.
 */
package cn.ellator.thmovie.film.activity.vas;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.SonicClientImpl;
import cn.ellator.thmovie.film.activity.dy.DyFirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.dy.ShowAdsActivity;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import java.io.File;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.widget.MyGifView;

import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSessionConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VasMainActivity extends VasBaseActivity implements View.OnClickListener {
	public static final String TAG = "VasMainActivity";
	private static final int REQUEST_WEB_PAGE = 1;
	private static final int REQUEST_SHOW_ADS = 2;

	/**
	 * Built in initWebView from HttpRequest2.INDEX_URL; initData and the reload button read it, so
	 * initView must run before them.
	 */
	private StringBuffer homeUrl;

	private TimingWebViewClient webViewClient;

	/**
	 * Time of the last accepted ACTION_DOWN; the touch listener uses it to drop repeated taps.
	 */
	private long lastTouchMillis;

	private JSONObject paramsJson;
	private JSONObject dataJson;
	private int launchType = 0;
	/**
	 * Time of the last exit toast from AppBridge.close; a second root close within 2000 ms of it
	 * exits the app.
	 */
	private long lastBackPressMillis;

	@Override
	public int getLayoutResID(){
		return R.layout.activity_vasmain;
	}

	@Override
	public void initView(){
		setSwipeBackEnable(false);
		AppManager.getInstance().addActivity(this);
		webView = this.findView(R.id.xv);

		loadBg = this.findView(R.id.load_bg);
		progressView = this.findView(R.id.progressbar);
		loadFailLayout = this.findView(R.id.load_fail_layout);
		loadFailIcon = this.findView(R.id.load_fail_iv);
		loadFailText = this.findView(R.id.tv_load_fail);

		reloadButton = this.findView(R.id.reload_btn);
		reloadButton.setOnClickListener(this);
		// Must follow the findView calls, because the web client and bridge are given these views.
		initWebView();
	}

	@SuppressLint("JavascriptInterface")
	public void initWebView(){
		Logger.log(TAG, "initWebView");
		homeUrl = new StringBuffer();
		homeUrl.append(HttpRequest2.INDEX_URL);

		SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
		// When the session exists, the page is loaded through SonicClientImpl once clientReady is
		// called below; otherwise a toast is shown and the WebView loads homeUrl directly.
		sonicSession = SonicEngine.getInstance().createSession(homeUrl.toString(), sessionConfigBuilder.build());
		if (null != sonicSession) {
			sonicSession.bindClient(sonicClient = new SonicClientImpl());
		} else {
			Toast.makeText(this, "create sonic session fail!", Toast.LENGTH_LONG).show();
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");

		webSettings.setAllowContentAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// view port 属性
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// The client gets the loading and failure views so it can switch them around each load.
		webViewClient = new TimingWebViewClient(webView, this, loadBg, progressView
				, loadFailLayout, loadFailIcon, loadFailText);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new ProgressChromeClient());
		AppBridge appBridge = new AppBridge(this, webView, messageHandler, progressView);
		webView.addJavascriptInterface(appBridge, "appBridge");

		// Marks the start of the first load before anything is requested, so onPageStarted can
		// measure firstLoadDuration from this point.
		startTimeMillis = System.currentTimeMillis();
		firstLoadPending = true;
		if (sonicClient != null) {
			sonicClient.bindWebView(webView);
			sonicClient.clientReady();
		} else { // default mode
			webView.loadUrl(homeUrl.toString());
		}
	}

	@Override
	public void initListener(){
		initTouchListener();
	}

	@Override
	public void initData(){
		// pageType 1 puts ShowAdsActivity on top; the load already started in initWebView is not
		// waited on.
		launchType = getIntent().getIntExtra("pageType", 0);

		if (launchType == 1){
			Intent intent = new Intent(this, ShowAdsActivity.class);
			startActivityForResult(intent, REQUEST_SHOW_ADS);
		}
		Logger.log(TAG, "url:" + homeUrl.toString());
		Logger.log(TAG, "\u5bbd\u5ea6:" + MobileUtil.getScreenWidth());
		// Measures cache size off the UI thread.
		new CacheCheckTask().execute();
	}

	@Override
	public void onBackPressed(){
		notifyBackPressed();
	}

	/**
	 * Hands the back press to the page: if webBridge.onBackPressed runs, the page decides; if it
	 * throws, appBridge.close receives {"data":{"from":"apptest","isRoot":"0"}}. AppBridge treats
	 * that as the root page and applies the double-press exit rule. The fixed JSON contains no
	 * single quote, so it fits inside the quoted argument.
	 */
	public void notifyBackPressed(){
		paramsJson = new JSONObject();
		dataJson = new JSONObject();
		try{
			dataJson.put("from", "apptest");
			dataJson.put("isRoot", "0");
			paramsJson.put("data", dataJson);
		} catch (JSONException e){
			e.printStackTrace();
		}
		Logger.log(TAG, "params-->" + paramsJson.toString());
		loadUrl("javascript:try{webBridge.onBackPressed()}catch(e){appBridge.close('" + paramsJson + "')}");
	}

	@Override
	public void onClick(View view){
		switch (view.getId()){
			case R.id.reload_btn:
				// Restores the loading state before retrying, so the failure layout is not left
				// over the new load.
				loadFailLayout.setVisibility(View.GONE);
				loadBg.setVisibility(View.VISIBLE);
				progressView.setPaused(false);
				loadUrl(homeUrl.toString());
				break;
		}
	}

	@Override
	public void loadUrl(String url){
		// Empty URLs are ignored; the client is flagged with setShowStartLoad(true) before every
		// load made here.
		if (!StringUtils.isEmpty(url)){
			webViewClient.setShowStartLoad(true);
			webView.loadUrl(url, null);
		}
	}

	@Override
	protected void onCloseRequested(){
		// A non-root close steps back in WebView history; at the first history entry it does
		// nothing.
		if (webView.canGoBack()){
			webView.goBack();
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Loads the url extra of a new intent in the existing WebView; an empty value is skipped
		// by loadUrl.
		String url = intent.getStringExtra("url");
		loadUrl(url);
	}


	/**
	 * Expects url, title and top-bar style in that order; fewer than three arguments throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected void openWebPage(String... args){
		Intent intent = new Intent();
		intent.putExtra("url", args[0]);
		intent.putExtra("title", args[1]);
		intent.putExtra("topBarStyle", args[2]);
		intent.setClass(getApplicationContext(), DyFirstDegWebViewActivity.class);
		startActivityForResult(intent, REQUEST_WEB_PAGE);
		Logger.log(TAG, "startActivityForResult FIRST_REQUEST_CODE = " + REQUEST_WEB_PAGE);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Logger.log(TAG, "onDestroy ");
		// Fields are nulled after destruction, so the null checks in onResume, onPause and the
		// cache task's UI runnable skip them afterward.
		if (sonicSession != null){
			sonicSession.destroy();
			sonicSession = null;
		}
		if (webView != null){
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void onResume(){
		// super.onResume first delivers any pending payment result; resumeTimers and pauseTimers
		// act on all WebViews in the process, not just this one.
		super.onResume();
		Logger.log(TAG, "onResume");
		if (webView != null){
			webView.resumeTimers();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		Logger.log(TAG, "onPause");
		if (webView != null){
			webView.pauseTimers();
		}
	}

	/**
	 * Always reports false, and goBack only logs; neither consults the WebView history that
	 * onCloseRequested uses.
	 */
	public boolean canGoBack(){
		Logger.log(TAG, "canGoBack");
		return false;
	}

	public void goBack(){
		Logger.log(TAG, "goBack");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// super.onActivityResult runs first for payment results; then, for result code 51 from any
		// launched activity, the loading overlay is shown again if hidden and the page reloads.
		if (resultCode == 51){
			if (View.VISIBLE != loadBg.getVisibility()){
				loadBg.setVisibility(View.VISIBLE);
				progressView.setPaused(false);
			}
			webView.reload();
		}
	}

	private void initTouchListener(){
		webView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						Logger.debug(TAG, "ACTION_DOWN");
						// 按钮防重复点击
						if ((System.currentTimeMillis() - lastTouchMillis) < 500){
							return true;
						}
						lastTouchMillis = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_CANCEL:
						Logger.debug(TAG, "ACTION_CANCEL");
						break;
					case MotionEvent.ACTION_UP:
						Logger.debug(TAG, "ACTION_UP");
						break;
					default:
						break;
				}
				// Returning false passes all other events on to the WebView.
				return false;
			}
		});
	}

	@Override
	public void hideLoading(){
		progressView.startAnimation(AnimationHelper.fadeOut());
		progressView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Both down and up of the back key are consumed, and onBackPressed runs only on ACTION_UP,
		// so one press triggers it once; other keys take the default dispatch.
		boolean handled = true;
		int keyCode = event.getKeyCode();
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				int action = event.getAction();
				if (action == KeyEvent.ACTION_UP){
					onBackPressed();
				}
				break;
			default:
				handled = super.dispatchKeyEvent(event);
				break;
		}
		return handled;
	}

	/**
	 * Exposed to page JavaScript as appBridge; page loads and non-root closes go through
	 * messageHandler rather than running on the bridge thread.
	 */
	private class AppBridge extends WebJsBridge {
		protected static final String TAG = VasMainActivity.TAG;

		protected AppBridge(Activity context, WebView view, Handler handler, MyGifView gifView){
			super(context, view, handler, gifView);
		}

		@Override
		@JavascriptInterface
		public void close(String jsonString) throws JSONException{
			Logger.log(TAG, "close jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String key = jsonObject.optString("key");
			Logger.log(TAG, "key = " + key);
			// A missing "data" object makes getJSONObject throw JSONException out of the method.
			JSONObject dataObject = jsonObject.getJSONObject("data");
			String isRoot = dataObject.optString("isRoot");
			if (isRoot.equals("0")){
				// 如果是根节点
				if ((System.currentTimeMillis() - lastBackPressMillis) > 2000){
					DialogUtil.showToast(getApplicationContext(), getString(R.string.exitsystem));
					lastBackPressMillis = System.currentTimeMillis();
				} else{
					AppManager.getInstance().onAppExit(getApplicationContext());
				}
			} else{
				messageHandler.obtainMessage(MSG_ON_CLOSE).sendToTarget();
			}
		}

		@Override
		@JavascriptInterface
		public void openUrl(String jsonString) throws JSONException{
			Logger.log(TAG, "openUrl jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String key = jsonObject.optString("key");
			JSONObject dataObject = jsonObject.getJSONObject("data");

			interceptUrl = dataObject.optString("url");
			String target = dataObject.optString("target");
			String title = "";
			String topBarStyle = "";
			// Only param.style is read, and the title passed on is always empty.
			if (dataObject.has("param")){
				JSONObject paramsObject = dataObject.optJSONObject("param");
				topBarStyle = paramsObject.optString("style");
			}
			// An empty or "self" target loads the URL in this WebView through MSG_LOAD_URL; any
			// other target opens it in DyFirstDegWebViewActivity.
			if (target == null || target.equals("") || target.equals("self")){
				Message message = messageHandler.obtainMessage(MSG_LOAD_URL, interceptUrl);
				message.sendToTarget();
			} else{
				openWebPage(interceptUrl, title, topBarStyle);
			}
		}

	}

	/**
	 * Runs off the UI thread; only the clearCache call is moved to the UI thread, where the
	 * WebView must be used.
	 */
	private class CacheCheckTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params){
			String cacheSize = CacheUtils.getTotalCacheSize(true);
			Logger.log(TAG, "all cache size:" + cacheSize);
			File cacheDir = new File(getCacheDir(), "WebView");
			// Divides by 1,048,576, so 30,000,000 gives about 28.6, above the limit of 25, and the
			// cache is cleared.
			double webCacheSize = CacheUtils.getFileSize(cacheDir) / (1024.0 * 1024);
			if (webCacheSize > 25){
				runOnUiThread(new Runnable() {
					@Override
					public void run(){
						// The WebView may already be destroyed when this runs, hence the null
						// check.
						if (webView != null){
							webView.clearCache(true);
						}
					}
				});

			}
			return cacheSize;
		}
	}

	/**
	 * Times each load in fields shared with the base class. Example: start at 1000 ms,
	 * onPageStarted at 1200, commit visible at 1500, finished at 1800 give firstLoadDuration 200,
	 * commitDuration 500, visibleDuration 300 and loadDuration 800.
	 */
	private class TimingWebViewClient extends BaseWebViewClient {
		public TimingWebViewClient(WebView view, Activity context, RelativeLayout loadBg, MyGifView gifView
				, LinearLayout loadFailedContainer, ImageView loadFailedIcon, TextView loadFailedText){
			super(view, context, loadBg, gifView, loadFailedContainer, loadFailedIcon, loadFailedText);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			Logger.log("shouldOverrideUrlLoading", "url==" + url);

			// Each navigation restarts the timing window and re-arms firstLoadPending, so the next
			// onPageStarted records its own firstLoadDuration.
			startTimeMillis = System.currentTimeMillis();
			firstLoadPending = true;
			Logger.log(TAG, "startTime = " + StringUtils.formatTime(startTimeMillis, "yyyy-MM-dd HH:mm:ss:SSS"));

			Logger.log(TAG, "\u603b\u5185\u5b58\uff1a" + MobileUtil.formatFileSize(MobileUtil.getTotalMemory(getApplicationContext()), false)
					+ ",\u53ef\u7528\u5185\u5b58:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(getApplicationContext()), false));

			// Available memory is sampled at the start of the navigation.
			memoryAtStart = MobileUtil.getAvailableMemory(getApplicationContext());

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageCommitVisible(WebView view, String url){
			endTimeMillis = System.currentTimeMillis();
			Logger.log(TAG, "endTime = " + StringUtils.formatTime(endTimeMillis, "yyyy-MM-dd HH:mm:ss:SSS"));

			commitDuration = endTimeMillis - startTimeMillis;

			visibleDuration = endTimeMillis - pageStartMillis;

			super.onPageCommitVisible(view, url);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){
			// Delegates to the String overload, so both API paths share one lookup.
			return shouldInterceptRequest(view, request.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url){
			if (sonicSession != null) {
				// Resources come from the Sonic session when there is one; returning null lets the
				// WebView fetch the URL itself.
				return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
			}
			return null;
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){

			Logger.log(TAG, "onLoadStarted url=" + url);

			Logger.log(TAG, "onLoadStarted time = " + System.currentTimeMillis());

			// Only the first onPageStarted after a reset is timed; later starts in the same window
			// leave pageStartMillis and firstLoadDuration unchanged.
			if (firstLoadPending){
				pageStartMillis = System.currentTimeMillis();

				firstLoadDuration = pageStartMillis - startTimeMillis;

				firstLoadPending = false;
			}
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			if (sonicSession != null) {
				sonicSession.getSessionClient().pageFinish(url);
			}
			finishTimeMillis = System.currentTimeMillis();
			Logger.log(TAG, "finishEndTime = " + StringUtils.formatTime(finishTimeMillis, "yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.log(TAG, "finishEndTime = " + finishTimeMillis);

			loadDuration = finishTimeMillis - startTimeMillis;

			Logger.log(TAG, "onLoadFinished,\u8017\u65f6:" + loadDuration + "ms");

			// A report labelled "home" is appended to monitorlog.txt after every finished page,
			// reloads included, using the latest startTimeMillis.
			String resultJson = SessionManager.buildPageLoadReport("home"
					, startTimeMillis, firstLoadDuration, visibleDuration, commitDuration, loadDuration);

			CacheUtils.appendToLogFile("monitorlog.txt", resultJson);
		}

	}
}

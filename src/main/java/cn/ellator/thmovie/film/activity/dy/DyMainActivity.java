/*
 * Hosts the main Crosswalk web view, loads the home page, routes back presses through the page's
 * JavaScript, and records page-load timings. initView finds the views and installs the resource
 * client and the "appBridge" JavaScript object. initData may first open an ads or guide screen,
 * tags the user agent, defers the first home load until a layout pass finds the view empty, and
 * starts a cache-size check. Back presses call webBridge.onBackPressed in the page, falling back
 * to AppBridge.close, which steps back in history or runs a double-press exit; LoadResourceClient
 * timestamps each navigation and appends a report to a log file.
 */
package cn.ellator.thmovie.film.activity.dy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.data.ClearCacheTask;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import java.io.File;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.widget.MyGifView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

/**
 * 电影院 主界面
 */

public class DyMainActivity extends DyBaseActivity implements View.OnClickListener {

    /**
     * Log tag shared by the activity, its inner clients and AppBridge.
     */
    public static final String TAG = "DyMainActivity";

    /**
     * Built once in initData from HttpRequest2.INDEX_URL; both the first-layout load and the
     * reload button read it, so it must be set before either runs.
     */
    private StringBuffer homeUrl;

    /**
     * Passed when opening DyFirstDegWebViewActivity; onActivityResult ignores request codes and
     * only checks the result code.
     */
    private static final int FIRST_REQUEST_CODE = 1;
    private static final int SHOW_ADS_REQUEST_CODE = 2;
    /**
     * Read from the "pageType" extra: 1 opens ShowAdsActivity, 2 opens UserGuideActivity, and any
     * other value (default 0) opens nothing.
     */
    private int pageType = 0;

    /**
     * Time of the last ACTION_DOWN that reached the web view; downs arriving within 500 ms of it
     * are swallowed.
     */
    private long lastTouchTime;
    /**
     * Time of the last "press again to exit" toast; a second root back press within 2000 ms of it
     * exits the app.
     */
    private long lastBackPressTime;

    /**
     * Created in initWebView, so loadUrl and onActivityResult depend on initView having run first.
     */
    private LoadResourceClient resourceClient;


    @Override
    public int getLayoutResID() {
        return R.layout.activity_dymain;
    }

    @Override
    public void initView() {
        setSwipeBackEnable(false);
        AppManager.getInstance().addActivity(this);
        webView = findView(R.id.xv);
        loadingLayout = findView(R.id.load_bg);
        loadingGifView = findView(R.id.progressbar);
        errorLayout = findView(R.id.load_fail_layout);
        errorImageView = findView(R.id.load_fail_iv);
        titleTextView = findView(R.id.tv_load_fail);
        backButton = findView(R.id.reload_btn);
        // The reload button's click is handled in onClick, which reloads the home page.
        backButton.setOnClickListener(this);
        initWebView();
    }

    public void initWebView() {
        // Gets the loading and error views so the base client can switch between loading, error
        // and content states.
        resourceClient = new LoadResourceClient(webView, this, loadingLayout, loadingGifView, errorLayout, errorImageView, titleTextView);
        webView.setResourceClient(resourceClient);
        webView.setUIClient(new BaseXWalkUIclient(webView));

        AppBridge appBridge = new AppBridge(this, webView, handler, loadingGifView);
        // The name "appBridge" must match the fallback call in clickBack's JavaScript.
        webView.addJavascriptInterface(appBridge, "appBridge");
    }

    @Override
    public void initListener() {
        initTouchListener();
    }

    @Override
    public void initData() {
        pageType = getIntent().getIntExtra("pageType", 0);
        if (pageType == 1) { //显示广告
            Intent intent = new Intent(this, ShowAdsActivity.class);
            // No request-code branch exists in onActivityResult, so this result only matters if it
            // carries result code 51.
            startActivityForResult(intent, SHOW_ADS_REQUEST_CODE);
        } else if (pageType == 2) { //显示引导页面
            startActivity(new Intent().setClass(this, UserGuideActivity.class));
        }

        String ua = webView.getUserAgentString();
        // The contains check keeps the suffix from being appended twice to the same view's user
        // agent.
        if (!ua.contains("AppVersion")) {
            webView.setUserAgentString(ua + " AppVersion/" + appVersion + "_dyAPP_");
        }

        homeUrl = new StringBuffer();
        homeUrl.append(HttpRequest2.INDEX_URL);

        // Loads home only on a layout pass where the view has no URL, then unregisters; if a URL
        // is already set, the listener stays and does nothing.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (StringUtils.isEmpty(webView.getUrl())) {
                    loadUrl(homeUrl.toString());
                    webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        Logger.info(TAG, "url:" + homeUrl.toString());
        Logger.info(TAG, "宽度:" + MobileUtil.getScreenWidth());
        //开启缓存线程
        new CacheCheckTask().execute();
    }

    @Override
    public void onBackPressed() {
        clickBack();
    }

    private JSONObject backParams;
    private JSONObject backData;

    public void clickBack() {
        // New objects each call build {"data":{"from":"apptest","isRoot":"0"}} for the fallback.
        backParams = new JSONObject();
        backData = new JSONObject();
        try {
            backData.put("from", "apptest");
            backData.put("isRoot", "0");
            backParams.put("data", backData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "params-->" + backParams.toString());
        // If the page defines webBridge.onBackPressed it handles back itself; otherwise the
        // JavaScript catch calls appBridge.close with isRoot "0", which starts the double-press
        // exit. The JSON uses double quotes, so it fits inside the single-quoted argument.
        loadUrl("javascript:try{webBridge.onBackPressed()}catch(e){appBridge.close('" + backParams + "')}");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload_btn:
                // Hides the error view and restarts the loading animation before retrying the home
                // URL.
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingGifView.setPaused(false);
                loadUrl(homeUrl.toString());
                break;
        }
    }

    @Override
    public void loadUrl(String url) {
        Logger.info(TAG, "载入" + url);
        // Null or empty URLs are ignored, so onNewIntent without a "url" extra changes nothing.
        if (!StringUtils.isEmpty(url)) {
            // Flags the resource client before each load so it treats the load as a new start.
            resourceClient.setShowStartLoad(true);
            webView.load(url, "");
        }
    }

    @Override
    protected void switchToWebView() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("url");
        loadUrl(url);
    }


    /**
     * Expects url, title and topBarStyle in that order; fewer than three arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void startWebPage(String... args) {
        Intent intent = new Intent();
        intent.putExtra("url", args[0]);
        intent.putExtra("title", args[1]);
        intent.putExtra("topBarStyle", args[2]);
        intent.setClass(getApplicationContext(), DyFirstDegWebViewActivity.class);
        startActivityForResult(intent, FIRST_REQUEST_CODE);
        Logger.info(TAG, "startActivityForResult FIRST_REQUEST_CODE = " + FIRST_REQUEST_CODE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy ");
        // onDestroy sets webView to null, which is why onResume and onPause also check it.
        if (webView != null) {
            webView.removeAllViews();
            webView.onDestroy();
            webView = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");

        if (webView != null) {
            // Pairs with pauseTimers in onPause so the page's timers stop while the activity is in
            // the background.
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    /**
     * Always false; goBack only logs.
     */
    public boolean canGoBack() {
        Logger.info(TAG, "canGoBack");
        return false;
    }

    public void goBack() {
        Logger.info(TAG, "goBack");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result with code 51 reloads the current page behind the loading overlay.
        if (resultCode == 51) {
            // Restarts the overlay only if it is hidden, leaving a running animation alone.
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingGifView.setPaused(false);
            }
            resourceClient.setShowStartLoad(true);
            webView.reload(XWalkView.RELOAD_NORMAL);
        }
    }

    private void initTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug(TAG, "ACTION_DOWN");
                        // Debounce: with an accepted down at 1000 ms, a down at 1300 is consumed;
                        // one at 1600 is accepted (600 ≥ 500) and becomes the new stamp.
                        if (System.currentTimeMillis() - lastTouchTime < 500) {
                            return true;
                        }
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug(TAG, "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger.debug(TAG, "ACTION_CANCEL");
                        break;
                }
                // Returning false leaves all other events to the web view.
                return false;
            }
        });
    }


    /**
     * Adds timing around the base client's loading and error handling; each timestamp feeds the
     * report written in onLoadFinished.
     */
    private class LoadResourceClient extends BaseXWalkResourceClient {

        public LoadResourceClient(XWalkView view, Activity activity, RelativeLayout loadBg, MyGifView progressBar, LinearLayout loadFailLayout, ImageView loadFailIv, TextView loadFailTv) {
            super(view, activity, loadBg, progressBar, loadFailLayout, loadFailIv, loadFailTv);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            Logger.info("shouldOverrideUrlLoading", "url==" + url);
            // Arms onLoadStarted to record the response time once for this navigation.
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            Logger.info(TAG, "startTime = " + StringUtils.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));

            Logger.info(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemory(getApplicationContext()), false) + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(getApplicationContext()), false));
            // Saves available memory at navigation start.
            loadUsedMemory = MobileUtil.getAvailableMemory(getApplicationContext());
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            endTime = System.currentTimeMillis();
            Logger.info(TAG, "endTime = " + StringUtils.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            // Example: start 1000 ms, first onLoadStarted 1200, document loaded 1900 gives
            // durationRespose 200, loadTime 900 and durationCloseLoad 700.
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            super.onDocumentLoadedInFrame(view, frameId);
        }

        @Override
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
            return super.shouldInterceptLoadRequest(view, url);
        }

        @Override
        public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
            Logger.info(TAG, "shouldInterceptLoadRequest url=" + request.getUrl());
            Logger.info(TAG, "shouldInterceptLoadRequest time = " + System.currentTimeMillis());
            return super.shouldInterceptLoadRequest(view, request);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            Logger.info(TAG, "onLoadStarted url=" + url);
            Logger.info(TAG, "onLoadStarted time = " + System.currentTimeMillis());
            // Only the first onLoadStarted after shouldOverrideUrlLoading is timed; later loads
            // find the flag cleared and leave startResponseTime unchanged.
            if (isStartResponseTime) {
                //onload状态中返回数据时间
                startResponseTime = System.currentTimeMillis();
                durationRespose = startResponseTime - startTime;
                isStartResponseTime = false;
            }
            super.onLoadStarted(view, url);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            finishEndTime = System.currentTimeMillis();
            Logger.info(TAG, "finishEndTime = " + StringUtils.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.info(TAG, "finishEndTime = " + finishEndTime);
            // Continuing the example, finishing at 2500 ms gives finishLoadTime 1500.
            finishLoadTime = finishEndTime - startTime;
            Logger.info(TAG, "onLoadFinished,耗时:" + finishLoadTime + "ms");
            // Each onLoadFinished appends one report labelled "home" to monitorlog.txt.
            String homeMonitor = SessionManager.buildPageLoadReport("home", startTime, durationRespose, durationCloseLoad, loadTime, finishLoadTime);
            CacheUtils.appendToLogFile("monitorlog.txt", homeMonitor);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    public void closeLoading() {
        // The fade-out starts before the view is hidden.
        loadingGifView.startAnimation(AnimationHelper.fadeOut());
        loadingGifView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both down and up for the back key, but calls onBackPressed only on up, so one
        // press triggers one back action.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * JavaScript calls arrive through the "appBridge" name registered in initWebView.
     */
    private class AppBridge extends crosswalkWebAppBridge {
        protected static final String LOG_TAG = "DyMainActivity";

        protected AppBridge(Activity activity, XWalkView xwalkView, Handler handler, MyGifView progressBar) {
            super(activity, xwalkView, handler, progressBar);
        }

        @JavascriptInterface
        @Override
        public void close(String jsonString) throws JSONException {
            Logger.info(TAG, "close jsonString = " + jsonString);
            JSONObject jsonParams = new JSONObject(jsonString);
            String key = jsonParams.optString("key");
            Logger.info(TAG, "key = " + key);
            JSONObject dataJson = jsonParams.getJSONObject("data");
            final String isRoot = dataJson.optString("isRoot");
            // The decision runs on the UI thread because it touches the view's history, shows
            // toasts and may exit.
            DyMainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-root page steps back one history entry if it can; otherwise nothing
                    // happens.
                    if (!isRoot.equals("0")) {
                        XWalkNavigationHistory history = xwalkView.getNavigationHistory();
                        if (history.canGoBack()) {
                            history.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                        }
                    } else {
                        // Example: a press at 10000 ms shows the toast, one at 11500 exits, and
                        // one at 12500 instead shows the toast again.
                        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                            DialogUtil.showToast(DyMainActivity.this.getApplicationContext(), DyMainActivity.this.getString(R.string.exitsystem));
                            lastBackPressTime = System.currentTimeMillis();
                        } else {
                            AppManager.getInstance().onAppExit(DyMainActivity.this.getApplicationContext());
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void openUrl(String jsonString) throws JSONException {
            Logger.info(TAG, "openUrl jsonString = " + jsonString);
            JSONObject jsonParams = new JSONObject(jsonString);
            String key = jsonParams.optString("key");
            JSONObject dataJson = jsonParams.getJSONObject("data");
            String topBarStyle = "";

            // Stored in the inherited interceptUrl field before use.
            interceptUrl = dataJson.optString("url");
            String target = dataJson.optString("target");
            String title = "";
            if(dataJson.has("param")){
                topBarStyle = dataJson.optJSONObject("param").optString("style");
            }
            // An empty or "self" target loads the URL here via a CURRENTPAGE handler message; any
            // other target opens DyFirstDegWebViewActivity.
            if (target == null || target.equals("") || target.equals("self")) {
                Message msg = handler.obtainMessage(CURRENTPAGE, interceptUrl);
                msg.sendToTarget();
            } else {
                startWebPage(interceptUrl, title, topBarStyle);
            }
        }
    }


    /**
     * Measures the Crosswalk HTTP cache and starts clearing when it exceeds 25 MB.
     */
    private class CacheCheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... nones) {
            String totalCacheSize = CacheUtils.getTotalCacheSize(true);
            Logger.info(TAG, "all cache size:" + totalCacheSize);
            // Crosswalk's default HTTP cache directory inside the app's private data folder.
            String xwalkCachePath = "/data/data/" + getPackageName() + "/app_xwalkcore/Default/Cache/";

            // Converts bytes to megabytes: 26,214,400 bytes is exactly 25.0, which does not exceed
            // the limit, so no clearing starts.
            double httpCacheSize = CacheUtils.getFileSize(new File(xwalkCachePath)) / (1024.0 * 1024);
            //缓存超过阈值时清理
            if (httpCacheSize > 25) {
                // ClearCacheTask is started from the main thread, the thread AsyncTask expects
                // execute to be called on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ClearCacheTask().execute(1);
                    }
                });
            }
            return totalCacheSize;
        }
    }
}

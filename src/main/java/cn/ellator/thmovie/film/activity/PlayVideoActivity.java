/*
 * Hosts a Crosswalk web view that loads the URL from the launching intent under a translucent top
 * bar, whose title, style and right-button text come from intent extras or from title and style
 * parameters in that URL. Page scripts reach the activity through the bridge registered as
 * "appBridge". Through it they can load a URL here via the inherited handler or in a new activity,
 * ask for the network status, or show the top bar for a timed period. A connectivity receiver
 * pushes network changes into the page, and an orientation listener rotates the screen to follow
 * the device. The resource client times each load and measures its memory change. Back presses run
 * a page script and then finish the activity.
 */
package cn.ellator.thmovie.film.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
import cn.ellator.thmovie.film.widget.MyGifView;
import cn.ellator.thmovie.film.widget.XWalkViewSwipeRefreshLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

/**
 * 一级界面webview容器，包含顶部栏与html页面
 */
public class PlayVideoActivity extends MFBaseActivity implements View.OnClickListener {
    private static final String TAG5 = "FirstDegWebViewActivity";
    /**
     * Passed to startActivityForResult in openNativeWebPage and to the bridge; onActivityResult
     * forwards every result to UMShareAPI and the web view without checking this code.
     */
    private static final int REQUEST_CODE = 2;
    private XWalkView webView4;
    private ImageView closeIcon;
    private Intent intent;
    private crosswalkWebAppBridge webAppBridge;
    private XWalkViewSwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private MyGifView progressBar;
    private RelativeLayout loadingLayout;/*视频加载等待层*/

    /**
     * Time of the last accepted ACTION_DOWN; a down arriving within 500 ms of it is swallowed by
     * the touch listener.
     */
    private long lastTouchTime;
    private float touchStartX;
    private float touchStartY;
    private float touchLastX;
    private float touchLastY;
    private String flag;
    private String url;
    private long pageStartTime;
    private long pageEndTime;
    private long loadDuration;
    /**
     * Holds two things in turn: the available memory when a load starts, then the drop in
     * available memory once the document has loaded. For example, 800 MB at start and 750 MB
     * afterwards leaves 50 MB here.
     */
    private long memoryUsed;
    private JSONObject params;
    private JSONObject requestData;
    private OrientationListener orientationListener;
    private NetworkStateReceiver networkReceiver;
    private boolean isLoading2 = false;
    /**
     * Reused on every onPause, so its "flag" key is simply overwritten with false each time.
     */
    private JSONObject pauseState = new JSONObject();

    @Override
    public int getLayoutResID() {
        //淡化系统栏
        Window window = getWindow();
        // systemUiVisibility on the window attributes only takes effect once setAttributes writes
        // them back below.
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        window.setAttributes(params);
        return cn.ellator.thmovie.R.layout.common_fragment_activity_page;
    }


    @SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
    @Override
    public void initView() {
        setSwipeBackEnable(false);
        // Registering in the AppManager stack is what lets refreshPage close this screen through
        // AppManager.finishActivity.
        AppManager.getInstance().addActivity(this);

        Logger.debug(TAG5, "activity size = " + AppManager.getActivityStack().size());
        refreshWebView = findView(cn.ellator.thmovie.R.id.pull_refresh_xwalkview);
        // The XWalkView is the refreshable child of the pull-to-refresh wrapper, so the touch
        // listener can switch the wrapper's swipe on and off through setWipeUp.
        webView4 = refreshWebView.getRefreshableView();
        loadBgLayout = findView(cn.ellator.thmovie.R.id.load_bg);

        progressBar = findView(cn.ellator.thmovie.R.id.progressbar);
        progressBar.setMovieResource(cn.ellator.thmovie.R.drawable.bg_progress_bar);
        //加载失败界面
        loadFailLayout = findView(cn.ellator.thmovie.R.id.load_fail_layout);
        loadFailIcon = findView(cn.ellator.thmovie.R.id.load_fail_iv);
        loadFailText = findView(cn.ellator.thmovie.R.id.tv_load_fail);
        reloadButton = findView(cn.ellator.thmovie.R.id.reload_btn);
        reloadButton.setOnClickListener(this);
        // 加载动画层
        loadingLayout = findViewById(cn.ellator.thmovie.R.id.loading_layout);

        // Forces the loading animation visible at start; closeLoading hides it again.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        /*注册 网络状态广播*/
        registerNetworkReceiver();
        // 按设备方向旋转播放器
        orientationListener = new OrientationListener(this);
        // Stays enabled for the activity's lifetime and is disabled in onDestroy, which also
        // unregisters the network receiver registered just above. initTopBar must run before
        // initWebView, because the title callback reads middleTitle and topBarStyle and relies on
        // initTopBar having turned blank values into non-null defaults.
        orientationListener.enable();
        // 初始化顶部栏
        initTopBar();
        // 初始化webView容器
        initWebView();
    }

    /**
     * 初始化顶部栏
     */
    public void initTopBar() {
        commonHeader = findView(cn.ellator.thmovie.R.id.ll_common_header);
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) commonHeader.getLayoutParams();
        lps.height = MobileUtil.dpToPx(this, 50.0F);
        commonHeader.setLayoutParams(lps);
        topBarDivideLine = findView(cn.ellator.thmovie.R.id.top_bar_divide_line);
        topBarDivideLine.setVisibility(View.GONE);
        bigTopBarLayout = findView(cn.ellator.thmovie.R.id.big_top_bar_layout);
        topBarColorLayout = findView(cn.ellator.thmovie.R.id.top_bar_color_fl);
        // Black at 0.4 alpha turns the header into a translucent overlay instead of an opaque bar.
        topBarColorLayout.setBackgroundColor(getResources().getColor(cn.ellator.thmovie.R.color.black));
        topBarColorLayout.setAlpha(0.4f);
        topBarBackButton = findView(cn.ellator.thmovie.R.id.back_bt);
        topBarBackButton.setOnClickListener(this);
        backLayout = findView(cn.ellator.thmovie.R.id.left_back_layout);
        backLayout.setOnClickListener(this);
        rightText = findView(cn.ellator.thmovie.R.id.right_bt);
        rightText.setOnClickListener(this);
        topBarTitle = findView(cn.ellator.thmovie.R.id.header_title);
        topBarTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBarTitle.getLayoutParams();
        // Passing 0 removes the bottom and centre rules, so the title sits left-aligned, 13dp from
        // the top and 50dp from the left.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.topMargin = MobileUtil.dpToPx(this, 13.0F);
        lp.leftMargin = MobileUtil.dpToPx(this, 50.0F);
        topBarTitle.setLayoutParams(lp);

        intent = getIntent();
        flag = intent.getStringExtra("flag");
        url = intent.getStringExtra("url");
        middleTitle = intent.getStringExtra("title");
        topBarStyle = intent.getStringExtra("topBarStyle");
        // Runs after the extras are read, so title and style parameters found in the URL take
        // precedence over the title and topBarStyle extras.
        parseTitleFromUrl();
        Logger.debug(TAG5, "middleTitle:" + middleTitle);
        Logger.debug(TAG5, "topBarStyle:" + topBarStyle);
        if (DialogUtil.isBlank(middleTitle)) {
            middleTitle = "";
        } else if (middleTitle.contains("_")) {
            pagePath = middleTitle.substring(middleTitle.indexOf("_") + 1);
            middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
        }
        Logger.debug(TAG5, "pagePath:" + pagePath);
        // Sets inAppoinPagePath when pagePath equals any entry in the appoinPagePath array; on
        // those pages pull-to-refresh depends on how far the page is scrolled.
        for (String path : getResources().getStringArray(cn.ellator.thmovie.R.array.appoinPagePath)) {
            if (pagePath.equals(path)) {
                inAppoinPagePath = true;
            }
        }
        if (DialogUtil.isBlank(topBarStyle)) {
            topBarStyle = "0";
        } else if (topBarStyle.contains("_")) {
            rightButtonText = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
            topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
        }
    }


    /**
     * Records whether the header was last animated in or out. It starts true because the header is
     * on screen at launch.
     */
    private boolean isTopBarVisible = true; // 顶部栏默认可见
    Handler handler2 = new Handler();
    Runnable hideTopBarTask = new Runnable() {
        @Override
        public void run() {
            hideTopBar();
        }
    };
    /**
     * Stays -1 until the first connectivity broadcast. After that it holds the active network
     * type, or 2 after a mobile-to-wifi switch, or 3 after a wifi-to-mobile switch.
     * notifyNetworkStatus reports this value to the page.
     */
    public int netStatus = -1;

    /*显示顶部栏，并在指定时间后隐藏*/
    private void scheduleTopBarHide(int time) {
        // A time of 0 changes nothing in either branch. While the header is shown, the pending
        // hide is cancelled and rescheduled, so each call restarts the countdown. While it is
        // hidden, it slides in first. For example, 3000 on a hidden bar fades the bar in and hides
        // it again 3 s later.
        if (isTopBarVisible && time != 0) {
            // 如果顶部栏已经显示，则重置延迟任务
            handler2.removeCallbacks(hideTopBarTask);
            handler2.postDelayed(hideTopBarTask, time);
        } else {
            if (time != 0) {
                commonHeader.startAnimation(AnimationHelper.fadeInSlideDown());
                handler2.postDelayed(hideTopBarTask, time);
                isTopBarVisible = true;
            }
        }
    }

    private void hideTopBar() {
        // Only plays the exit animation when the bar is showing, so repeated hides don't replay
        // it; the flag is cleared either way.
        if (isTopBarVisible) {
            commonHeader.startAnimation(AnimationHelper.fadeOutSlideUp());
        }
        isTopBarVisible = false;
    }

    public void parseTitleFromUrl() {
        if (url.contains("title") && url.contains("style")) {
            String tempUrl;
            try {
                tempUrl = URLDecoder.decode(url, "UTF-8") + "&";
                String title = tempUrl.substring(tempUrl.indexOf("&title") + 1);
                middleTitle = title.substring(title.indexOf("=") + 1, title.indexOf("&"));
                String style = tempUrl.substring(tempUrl.indexOf("&style") + 1);
                topBarStyle = style.substring(style.indexOf("=") + 1, style.indexOf("&"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化 crosswalk webview
     */
    public void initWebView() {
        // The base resource client receives the loading and failure views so it can toggle them;
        // the subclass below adds timing.
        webView4.setResourceClient(new ResourceClient(webView4, this, loadBgLayout, progressBar,
                loadFailLayout, loadFailIcon, loadFailText));
        webView4.setUIClient(new BaseXWalkUIclient(webView4) {

            @Override
            public void onReceivedTitle(XWalkView view, String title) {
                // && binds tighter than ||, so the page title replaces the header text when the
                // title is "loading...", or when the style is "0" and the title is blank.
                if (middleTitle.equals("loading...") || (topBarStyle.equals("0")) && DialogUtil.isBlank(middleTitle)) {
                    topBarTitle.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        webAppBridge = new WebAppBridge(this, webView4, handler, progressBar, REQUEST_CODE);
        // "appBridge" is the name that goBackWithJs calls in its fallback script. The handler
        // passed in is the one that openUrl sends MSG_LOAD_URL to.
        webView4.addJavascriptInterface(webAppBridge, "appBridge");
    }

    @Override
    public void initListener() {
        // 设置xwalkview的触摸监听事件
        setTouchListeners();
    }

    @Override
    public void initData() {
        String userAgent = webView4.getUserAgentString();
        // The contains check stops the AppVersion token from being appended twice to an agent that
        // already carries it.
        if (!userAgent.contains("AppVersion")) {
            webView4.setUserAgentString(userAgent + " AppVersion/" + appVersion);
        }
        Logger.debug(TAG5, "userAgent：" + webView4.getUserAgentString());
        StringBuffer strUrl = new StringBuffer();
        strUrl.append(url);
        // The start time and memory snapshot are taken before the first load, so the first
        // onDocumentLoadedInFrame can report that load's duration.
        pageStartTime = System.currentTimeMillis();
        memoryUsed = MobileUtil.getAvailableMemory(this);
        evaluateJs(strUrl.toString());
        Logger.debug(TAG5, "url：" + strUrl.toString());
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG5, "onBackPressed ");
        // super is not called; goBackWithJs runs the page script and then finishes the activity
        // itself.
        goBackWithJs();
    }

    /**
     * 在新页面打开H5
     *
     * @param args url、标题、顶部栏样式
     */
    public void openNativeWebPage(String... args) {

        Intent intent = new Intent();

        // Reads args[0] to args[2] (url, title, style), so callers must pass at least three
        // values.
        intent.putExtra("url", args[0]);
        intent.putExtra("title", args[1]);
        intent.putExtra("topBarStyle", args[2]);
        intent.setClass(this, SeventhDegWebViewActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 加载url或执行脚本
     *
     * @param url
     */
    @Override
    public void evaluateJs(String url) {
        // load accepts both ordinary URLs and "javascript:" strings, so one method serves page
        // loads and script calls alike.
        webView4.load(url, null);
    }

    @Override
    protected void refreshPage() {
        Logger.debug(TAG5, "xWalkViewGoBack");
        // Despite its name, this finishes the activity instead of reloading the page.
        AppManager.getInstance().finishActivity(this);
    }

    /**
     * 停止加载动画提示
     */
    @Override
    public void closeLoading() {
        // 渐隐进度条动画
        progressBar.startAnimation(AnimationHelper.fadeOut());
        // Visibility is set to GONE right after the fade starts, not when it ends.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 返回键处理页面逻辑
     */
    public void goBackWithJs() {
        requestData = new JSONObject();
        params = new JSONObject();
        try {
            params.put("from", "apptest");
            params.put("isRoot", "0");
            requestData.put("data", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG5, "params-->" + requestData.toString());
        // Sends {"data":{"from":"apptest","isRoot":"0"}}. If the page's webBridge.onBackPressed
        // throws, the catch passes this JSON, quoted as a string, to appBridge.close. refreshPage
        // then finishes the activity straight away, whatever the page does.
        evaluateJs("javascript:try{webBridge.onBackPressed()}" + "catch(e){appBridge.close('" + requestData + "')}");
        refreshPage();
    }

    private class WebAppBridge extends crosswalkWebAppBridge {


        protected WebAppBridge(Activity activity, XWalkView xWalkView, Handler handler, MyGifView progressBar, int requestCode) {
            super(activity, xWalkView, handler, progressBar, requestCode);
        }

        @JavascriptInterface
        @Override
        public void openUrl(final String jsonString) throws JSONException {
            Logger.debug(TAG5, "openUrl jsonString = " + jsonString);
            // Expects
            // {"key":...,"data":{"url":...,"target":...,"param":{"title":...,"style":...}}}. A
            // missing "data" makes getJSONObject throw, and the JSONException propagates to the
            // caller.
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.optString("key");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            interceptUrl = dataObject.optString("url");
            String target = dataObject.optString("target");
            String title = "";
            String topBarStyle = "";
            if (dataObject.has("param")) {
                JSONObject paramsObject = dataObject.getJSONObject("param");
                title = paramsObject.optString("title");
                topBarStyle = paramsObject.optString("style");
            }
            // An empty or "self" target loads the URL in this view through a MSG_LOAD_URL message
            // on the activity handler. Any other target opens it in a new activity, with the title
            // and style from "param".
            if (target == null || target.equals("") || target.equals("self")) {// 本页面打开
                Logger.debug(TAG5, "本页面打开" + interceptUrl);
                /*向msg中添加拦截url，使用自定义handler，对不同url进行处理*/
                Message message = PlayVideoActivity.this.handler.obtainMessage(MSG_LOAD_URL,
                        interceptUrl);
                message.sendToTarget();
            } else {/*新页面打开*/
                PlayVideoActivity.this.openNativeWebPage(interceptUrl, title, topBarStyle);
            }
        }

        /*把当前网络状态回调给H5*/
        @JavascriptInterface
        public void notifyNetworkStatus(final String jsonString) throws JSONException {
            Logger.debug(TAG5, "networkStatusChanged jsonString:" + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            final String key = jsonObject.optString("key");
            // Replies with {"code":"0","msg":"success","data":{"netStatus":n}} through the
            // callback script tagged with the caller's key; the load is posted with runOnUiThread
            // before it touches the view.
            final JSONObject dataObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("netStatus", netStatus);
            dataObject.put("code", "0");
            dataObject.put("msg", "success");
            dataObject.put("data", paramsObject);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG5, WebBridgeScripts.appCallbackScript(key, dataObject));
                    xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
                }
            });
        }

        /*设顶部栏的显示和隐藏*/
        @JavascriptInterface
        public void notifyTitleShow(final String jsonString) throws JSONException {
            Logger.debug(TAG5, "videoPlayTitleShow jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // A missing "timing" reads as 0, which scheduleTopBarHide ignores. Any other value is
            // a postDelayed delay in milliseconds.
            final int time = dataObject.optInt("timing");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scheduleTopBarHide(time);
                }
            });
        }
    }

    public class ResourceClient extends BaseXWalkResourceClient {
        public ResourceClient(XWalkView view, Activity activity,
                              RelativeLayout loadBgLayout, MyGifView gifBar, LinearLayout
                                      loadFailLayout, ImageView ivLoadFail, TextView tvLoadFail) {
            super(view, activity, loadBgLayout, gifBar, loadFailLayout, ivLoadFail, tvLoadFail);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            Logger.debug(TAG5, "shouldOverrideUrlLoading url==" + url);

            // Every intercepted navigation restarts the timer and takes a new memory snapshot for
            // the next onDocumentLoadedInFrame.
            pageStartTime = System.currentTimeMillis();
            Logger.debug(TAG5, "startTime = " + pageStartTime);
            Logger.debug(TAG5, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemory(PlayVideoActivity.this), false)
                    + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(PlayVideoActivity.this), false));
            memoryUsed = MobileUtil.getAvailableMemory(PlayVideoActivity.this);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            pageEndTime = System.currentTimeMillis();
            Logger.debug(TAG5, "endTime = " + pageEndTime);
            // For example, a start of 1000 and an end of 1850 give 850 ms. Setting the start time
            // to the end time means a later frame load with no new navigation is measured from
            // this moment.
            loadDuration = pageEndTime - pageStartTime;
            memoryUsed = memoryUsed - MobileUtil.getAvailableMemory(PlayVideoActivity.this);
            Logger.debug(TAG5, "onDocumentLoadedInFrame," + "耗时:" + loadDuration +
                    "ms\n使用内存：" + MobileUtil.formatFileSize(memoryUsed, false));
            DialogUtil.showToast(PlayVideoActivity.this, "耗时:" + loadDuration +
                    "ms,使用内存:" + MobileUtil.formatFileSize(memoryUsed, false));
            pageStartTime = pageEndTime;
            PlayVideoActivity.this.refreshWebView.f();
            super.onDocumentLoadedInFrame(view, frameId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case cn.ellator.thmovie.R.id.left_back_layout:
            case cn.ellator.thmovie.R.id.back_bt:
                goBackWithJs(); /*back_bt的默认逻辑为goBackWithJs()*/
                break;
            case cn.ellator.thmovie.R.id.right_bt:
                evaluateJs(WebBridgeScripts.clickRightEnsureScript());
                break;
            case cn.ellator.thmovie.R.id.reload_btn:
                // Shows the load background again, resumes the progress GIF, and reloads the URL
                // from the intent, not any URL loaded since.
                loadBgLayout.setVisibility(View.VISIBLE);
                progressBar.setPaused(false);
                evaluateJs(url);
                break;
            default:
                break;
        }
    }

    /**
     * 设置webview的触摸与长按监听
     */
    private void setTouchListeners() {
        webView4.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug(TAG5, "ACTION_DOWN");
                        // 500ms内的重复按下直接消费掉
                        if (System.currentTimeMillis() - lastTouchTime < 500) {
                            return true;
                        }
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    /*接收点击，移动，和抬起事件*/
                    case MotionEvent.ACTION_MOVE:
                        Logger.debug(TAG5, "是否向上可滑动：" + v.canScrollVertically(-1));
                        // On pages listed in appoinPagePath, the wrapper's setWipeUp gets whether
                        // the page can still scroll up; on all other pages it always gets true.
                        if (inAppoinPagePath) {
                            refreshWebView.setWipeUp(
                                    v.canScrollVertically(-1));
                        } else {
                            refreshWebView.setWipeUp(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug(TAG5, "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger.debug(TAG5, "ACTION_CANCEL");
                        break;
                    default:
                        break;
                }
                // Returning false lets the web view handle every event that wasn't swallowed
                // above.
                return false;
            }
        });

        webView4.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                Logger.debug(TAG5, "long click...");
                // Returning false leaves the default long-press behaviour in place.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG5, "onResume ");
        super.onResume();
        // Paired with onPageEnd in onPause so that each visible period is reported under pagePath.
        MobclickAgent.onPageStart(pagePath);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG5, "onPause ");
        try {
            pauseState.put("flag", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On every pause the page's video script receives {"flag":false}.
        evaluateJs(WebBridgeScripts.androidVideoPlayScript(pauseState.toString()));
        MobclickAgent.onPageEnd(pagePath);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG5, "onDestroy ");
        unregisterNetworkReceiver();
        orientationListener.disable();
        handler2.removeCallbacks(hideTopBarTask);
        if (webView4 != null) {
            webView4.removeAllViews();
            webView4.onDestroy();
            // Nulling the view makes the null checks in onActivityResult and onNewIntent skip it
            // after destruction.
            webView4 = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to UMShareAPI first and then to the web view, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG5, "onActivityResult requestCode= " + requestCode);
        if (webView4 != null) {
            webView4.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG5, "onNewIntent ");
        if (webView4 != null) {
            // The new intent is passed only to the web view; url, title and style keep the values
            // read from the first intent.
            webView4.onNewIntent(intent);
        }
    }

    /* <<------------------------------播放器横竖转换------------------------------------------>>*/
    class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Logger.debug(TAG5, "orientation:" + orientation);
            int screenOrientation = getResources().getConfiguration().orientation; //orientation == 2 横屏  == 1 竖屏
            Logger.debug(TAG5, "screenOrientation:" + screenOrientation);
            /*按设备旋转角度设置屏幕方向*/
            if (((orientation >= 0) && (orientation < 45)) || (orientation > 315)) {//设置竖屏
                if (screenOrientation != 1 && orientation != 9) {
                    Logger.info(TAG5, "设置竖屏");
                    setRequestedOrientation(ActivityInfo
                            .SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
                }
            } else if (((orientation > 225) && (orientation < 315))) {//设置横屏
                Logger.info(TAG5, "设置横屏");
                if (screenOrientation != 0) {
                    setRequestedOrientation(ActivityInfo
                            .SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if ((orientation > 45) && (orientation < 135)) {// 设置反向横屏
                Logger.info(TAG5, "反向横屏");
                if (screenOrientation != 8) {
                    setRequestedOrientation(ActivityInfo
                            .SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else if ((orientation > 135) && (orientation < 225)) {//反向竖屏orientation: 180
                Logger.info(TAG5, "反向竖屏");
                if (screenOrientation != 9) {
                    setRequestedOrientation(ActivityInfo
                            .SCREEN_ORIENTATION_REVERSE_PORTRAIT); //反向竖屏
                }
            }

        }
    }

    /*<-----------------------------------------------------------------------注册网络状态接收器------------------------------------------------------------------------> */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkStateReceiver();
        // Every connectivity change for the rest of the activity's life calls onReceive, which
        // writes netStatus and pushes a script into the page.
        registerReceiver(networkReceiver, filter);

    }

    private void unregisterNetworkReceiver() {
        // Must balance the registration in initView; it is called once, from onDestroy.
        unregisterReceiver(networkReceiver);
    }


    //广播 网络状态转播
    private class NetworkStateReceiver extends BroadcastReceiver {
        private int currentNetType = -1;
        private int lastNetType = -1;
        /**
         * Decides whether the next connected broadcast is acted on; a disconnect always sets it
         * back to true.
         */
        boolean handleNextChange = true;
        private JSONObject codeData = new JSONObject();
        private JSONObject statusData = new JSONObject();

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG5, "onReceive");
            currentNetType = MobileUtil.getActiveNetworkType(PlayVideoActivity.this);
            netStatus = currentNetType;
            // 可用的网络状态变化。
            if (MobileUtil.isNetworkConnected(PlayVideoActivity.this)) {
                // While connected, broadcasts alternate between processed and skipped. Example:
                // mobile connects and is processed (last -1, status 0), then the flag is cleared.
                // The next connected broadcast, wifi, is skipped and sets the flag. The one after
                // that sees last mobile and current wifi, giving 2. A skipped broadcast has
                // already set netStatus but returns before the page is notified.
                if (!handleNextChange) {
                    // 跳过本次变化，下次再处理
                    handleNextChange = true;
                    return;
                }
                if (lastNetType == ConnectivityManager.TYPE_MOBILE
                        && currentNetType == ConnectivityManager.TYPE_WIFI) {
                    // 移动数据切换到wifi
                    netStatus = 2;

                } else if (lastNetType == ConnectivityManager.TYPE_WIFI
                        && currentNetType == ConnectivityManager.TYPE_MOBILE) {
                    // WiFi切换到移动数据
                    netStatus = 3;
                }
                lastNetType = currentNetType;
                handleNextChange = false;
            } else {
                // wifi或者3g网络全关情况下，下次可用网络状态变化时需要处理
                handleNextChange = true;
            }

            try {
                // The same JSON objects are overwritten on each broadcast; the page receives
                // {"code":"0","msg":"success","data":{"netStatus":n}}.
                statusData.put("netStatus", netStatus);
                codeData.put("code", "0");
                codeData.put("msg", "success");
                codeData.put("data", statusData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            evaluateJs(WebBridgeScripts.networkStatusScript(codeData.toString()));
        }

    }


}

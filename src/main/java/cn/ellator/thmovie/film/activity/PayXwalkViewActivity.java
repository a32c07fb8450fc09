/*
 * Hosts a payment web page in a Crosswalk view inside a pull-to-refresh layout and reports to the
 * caller how the page was left. initView binds the widgets, then initTopBar reads the launching
 * intent's flag, url, title and topBarStyle extras, and initWebView installs the page-load client
 * and the appBridge JavaScript interface; initData then picks the URL by flag and loads it.
 * PageLoadClient inspects each navigation, counting requests to one bank servlet and closing the
 * screen on certain result URLs. The exits that close through this class (back key, header
 * buttons, refreshPage and those URL rules) go through finishWithResult, which packs flag,
 * backType and that count into the result. Load-time and memory figures are shared between
 * initData and the client through the startTime3 and memoryUsed fields.
 */
package cn.ellator.thmovie.film.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.Constants;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.widget.MyGifView;
import cn.ellator.thmovie.film.widget.XWalkViewSwipeRefreshLayout;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettingsInternal;
import org.xwalk.core.internal.XWalkViewBridge;

/**
 * 支付的webView
 */

@SuppressLint("SetJavaScriptEnabled")
public class PayXwalkViewActivity extends MFBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Crosswalk view taken from the pull-to-refresh wrapper; onDestroy sets it to null, which is
     * why the lifecycle callbacks check it before use.
     */
    private XWalkView webView3;

    /**
     * Address of the page; first read from the "url" extra in initTopBar, possibly replaced in
     * initData, then reused by the reload button and by pull-to-refresh.
     */
    private String url;

    private JsBridge appBridge;
    protected ViewGroup leftBackLayout;
    protected TextView backButton;
    protected TextView titleView;
    /**
     * Read from the intent; it selects which extra supplies the URL in initData, enables the
     * early-close rule when equal to "spdb_web_pay", and is copied unchanged into the result
     * intent.
     */
    private String flag;
    private Intent intent;
    private final String TAG4 = "PayXwalkViewActivity";
    /**
     * Touch coordinates written by the touch listener; lastX and lastY are not written anywhere in
     * this class.
     */
    float downX = 0;
    float upX = 0;
    float downY = 0;
    float upY = 0;
    float lastX = 0;
    float lastY = 0;

    private XWalkViewSwipeRefreshLayout refreshLayout;
    private RelativeLayout.LayoutParams layoutParams;//刷新控件内容高度设置
    private MyGifView progressBar;// 加载数据时的动画进度条
    private long pageCreateTime;
    private ImageView loadingImage;
    /**
     * Only incremented, in shouldOverrideUrlLoading; once it reaches 4, finishWithResult adds the
     * icbcPayFlag extra.
     */
    private int icbcRequestCount = 0;// 工行支付请求的次数
    private long startTime3;// 总起始加载时间
    private long endTime3;// 总完成加载时间
    private long loadDuration;// 加载时长
    /**
     * Holds the available-memory reading taken at load start, then is overwritten with the drop in
     * available memory when a document finishes loading.
     */
    private long memoryUsed;// 使用的内存

    @Override
    public int getLayoutResID() {
        return R.layout.common_fragment_activity_page;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        // Swipe-back is turned off, and the activity is registered in the AppManager stack so that
        // finishActivity and finishAllExceptRoot can later close it.
        this.setSwipeBackEnable(false);
        AppManager.getInstance().addActivity(this);
        Logger.debug(TAG4, "activity size = " + AppManager.getActivityStack().size());
        refreshWebView = findView(R.id.pull_refresh_xwalkview);
        webView3 = refreshWebView.getRefreshableView();
        loadBgLayout = findView(R.id.load_bg);//这个布局界面展示加载动画
        progressBar = findView(R.id.progressbar);
        progressBar.setMovieResource(R.drawable.bg_progress_bar);// 加载动画

        loadFailLayout = findView(R.id.load_fail_layout);// 加载失败的布局
        loadFailIcon = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);//刷新按钮
        reloadButton.setOnClickListener(this);


        refreshLayout = findView(R.id.refresh_layout);//对级联的下拉Layout进行设置
        refreshLayout.setColorSchemeResources(null);
        refreshLayout.setOnRefreshListener(this);
        // Captured here so initTopBar can push the refresh layout below the header by changing its
        // top margin.
        layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();//可以获取内容高度参数


        if (progressBar.getVisibility() == View.GONE) {//如果进度条没显示，则显示
            progressBar.setVisibility(View.VISIBLE);
        }

        // initTopBar runs first because it fills titleView and the intent fields that the web
        // callbacks and initData rely on.
        initTopBar(layoutParams);
        initWebView();
    }

    public void initWebView() {
        // The resource client receives the loading, failure and progress views so it can switch
        // them during loads; it also decides URL overriding below.
        webView3.setResourceClient(new PageLoadClient(webView3, PayXwalkViewActivity.this, loadBgLayout,
                progressBar, loadFailLayout, loadFailIcon, loadFailText));
        webView3.setUIClient(new XWalkUIClient(webView3) {
            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                super.onPageLoadStarted(view, url);
                Logger.debug(TAG4, "onPageLoadStarted url==" + url);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus loadStatus) {
                super.onPageLoadStopped(view, url, loadStatus);
                Logger.debug(TAG4, "onPageLoadStopped url==" + url);
                // Only the presence of a cookie is logged, never its value.
                XWalkCookieManager cookieManager = new XWalkCookieManager();
                String cookie = cookieManager.getCookie(url);
                Logger.debug(TAG4, "onPageLoadStopped has cookie==" + (cookie != null));
            }

            @Override
            public void onReceivedTitle(XWalkView view, String title) {
                super.onReceivedTitle(view, title);

                // Once the page reports a non-null title, it replaces the fixed pay label set in
                // initTopBar.
                if (title != null) {//显示加载网页的标题
                    titleView.setText(title);
                }

            }

            @Override
            public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
                return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
            }

            @Override
            public void onRequestFocus(XWalkView view) {
                super.onRequestFocus(view);
            }

            @Override
            public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator, ValueCallback<XWalkView> callback) {
                return super.onCreateWindowRequested(view, initiator, callback);
            }

            @Override
            public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult jsResult) {
                return super.onJsAlert(view, url, message, jsResult);
            }

            @Override
            public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult jsResult) {
                return super.onJsConfirm(view, url, message, jsResult);
            }

            @Override
            public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult jsResult) {
                return super.onJsPrompt(view, url, message, defaultValue, jsResult);
            }
        });
        // The bridge gets the base class handler so that JavaScript calls can be turned into
        // messages on the UI thread.
        appBridge = new JsBridge(this, webView3, handler, progressBar);
        // Scripts in the page reach the bridge under the global name appBridge, for example
        // appBridge.close(json).
        webView3.addJavascriptInterface(appBridge, "appBridge");

    }

    private void initTopBar(RelativeLayout.LayoutParams xwalkParams) {
        commonHeader = findView(R.id.ll_common_header);
        topBarDivideLine = findView(R.id.top_bar_divide_line);
        bigTopBarLayout = findView(R.id.big_top_bar_layout);
        topBarColorLayout = findView(R.id.top_bar_color_fl);
        leftBackLayout = findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = findView(R.id.back_bt);
        backButton.setOnClickListener(this);
        rightText = findView(R.id.right_bt);
        rightText.setOnClickListener(this);
        titleView = findView(R.id.header_title);
        intent = getIntent();
        flag = intent.getStringExtra("flag");//flag标识，依次判断进行不同的操作
        url = intent.getStringExtra("url");
        middleTitle = intent.getStringExtra("title");

        topBarStyle = intent.getStringExtra("topBarStyle");
        controllerType = intent.getStringExtra("controllerType");

        // A title of the form "A_B" is split at the first underscore: pagePath becomes "B" and
        // middleTitle "A"; for example "Pay_order/detail" gives pagePath "order/detail".
        if (DialogUtil.isBlank(middleTitle)) {
            middleTitle = "";
        } else if (middleTitle.contains("_")) {
            pagePath = middleTitle.substring(middleTitle.indexOf("_") + 1);
            middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
        }

        // Whatever came from the intent, the displayed title is the pay label resource until the
        // page sends its own.
        middleTitle = getString(R.string.label_web_pay);//设置标题
        titleView.setText(middleTitle);

        Logger.debug(TAG4, "pagePath:" + pagePath);
        // inAppoinPagePath becomes true when pagePath equals any entry of the appoinPagePath
        // array; the touch listener reads it.
        String[] appoin = getResources().getStringArray(R.array.appoinPagePath);

        for (String string : appoin) {
            if (pagePath.equals(string)) {
                inAppoinPagePath = true;
            }
        }

        // A missing or blank style falls back to "0"; a value like "0_x" keeps "0" as the style
        // and splits off the suffix.
        if (DialogUtil.isBlank(topBarStyle)) {
            topBarStyle = "0";
        } else if (topBarStyle.contains("_")) {
            rightButtonText = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
            topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
        }

        // The right button text is always the "complete" string resource, regardless of any suffix
        // parsed above.
        rightButtonText = StringUtil.getString2(R.string.complete);

        // Only styles "" and "0" are handled; any other value leaves the header as laid out and
        // the refresh layout margin unchanged.
        switch (topBarStyle) {
            case "":
            case "0":
                // A 50 dp top margin keeps the web content below the header bar.
                xwalkParams.topMargin = MobileUtil.dpToPx(this, 50);
                refreshLayout.setLayoutParams(xwalkParams);

                backButton.setVisibility(View.VISIBLE);
                backButton.setText(null);
                setBackDrawable(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(rightButtonText);
                rightText.setTextColor(getResources().getColor(R.color.commonYellow));
                break;
        }
    }

    private void setBackDrawable(int resId) {//设置后退键
        Resources res = getResources();
        Drawable backImage = res.getDrawable(resId);
        // setCompoundDrawables draws only with explicit bounds, so the drawable is sized to its
        // minimum width and height first.
        backImage.setBounds(0, 0, backImage.getMinimumWidth(), backImage.getMinimumHeight());
        backButton.setCompoundDrawables(backImage, null, null, null);
    }

    @Override
    public void initListener() {
        // Every branch returns false, so the web view still receives and handles all touches
        // itself.
        webView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        Logger.debug(TAG4, "ACTION_DOWN");
                        v.requestFocus();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.debug(TAG4, "ACTION_MOVE");
                        // On page paths listed in appoinPagePath, setWipeUp gets whether the view
                        // can still scroll upward; on any other page it always gets true.
                        if (inAppoinPagePath == true) {
                            refreshWebView.setWipeUp(v.canScrollVertically(-1));//检测是否滑动到顶部
                        } else {
                            refreshWebView.setWipeUp(true);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        Logger.debug(TAG4, "ACTION_UP");
                        // A movement of more than 10 pixels on either axis between down and up is
                        // only logged as not being a click; nothing else changes.
                        if (Math.abs(upX - downX) > 10 || Math.abs(upY - downY) > 10) {
                            Logger.debug(TAG4, "ACTION_DOWN-->ACTION_UP: is Not click");
                        }
                        v.requestFocus();
                        break;
                }
                return false;
            }
        });
        webView3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Logger.debug(TAG4, "long click...");
                return false;
            }
        });
    }

    @Override
    public void initData() {
        Logger.debug(TAG4, "initData");
        String userAgentString = webView3.getUserAgentString();//拼接一个AppVersion
        // The " AppVersion/" token is appended only when absent, so repeated calls do not add it
        // twice.
        if (userAgentString.contains("AppVersion") == false) {
            userAgentString += " " + "AppVersion/" + appVersion;
            webView3.setUserAgentString(userAgentString);
        }

        // A flag containing "web_pay" loads the web_pay_url extra, one containing "tp_web"
        // re-reads the url extra, and any other flag keeps the URL from initTopBar; "web_pay" is
        // checked first, so it wins when both appear.
        if (flag.contains("web_pay")) {
            url = getIntent().getStringExtra("web_pay_url");//web里面的跳转连接
        } else if (flag.contains("tp_web")) {
            url = getIntent().getStringExtra("url");//web里面的跳转连接
        }
        // Starts the timing and memory baseline that onDocumentLoadedInFrame turns into the
        // load-time toast.
        startTime3 = System.currentTimeMillis();
        memoryUsed = MobileUtil.getAvailableMemory(this);
        evaluateJs(url);
        Logger.debug(TAG4, "url：" + url);

        XWalkCookieManager cookieManager = new XWalkCookieManager();
        String cookie = cookieManager.getCookie(HttpRequest2.HOME_PATH);
        Logger.debug(TAG4, "initData has cookie==" + (cookie != null));

    }

    @Override
    public void onBackPressed() {//复写物理返回键
        // The hardware back key behaves like the header back button and returns backType 0.
        finishWithResult(0);
    }

    /**
     * backType is 0 for the back key, back buttons, refreshPage and the URL rules, and 1 for the
     * right button; the result code is Constants.PAY_REQUEST_CODE, so the caller must match that
     * value rather than RESULT_OK.
     */
    public void finishWithResult(int backType) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("flag", flag);
        resultIntent.putExtra("backType", backType);
        // For example a count of 4 or more adds icbcPayFlag true, while a count of 3 leaves the
        // extra absent.
        if (icbcRequestCount >= 4) {// 判断工行支付状态
            resultIntent.putExtra("icbcPayFlag",true);
        }
        setResult(Constants.PAY_REQUEST_CODE, resultIntent);
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void evaluateJs(String url) {//加载网页的方法，传入网页路径
        // Passing null content makes the view fetch the URL itself.
        webView3.load(url, null);
    }

    @Override
    public void onResume() {
        Logger.debug(TAG4, "onResume ");
        super.onResume();
        if (webView3 != null) {
            // JavaScript timers are resumed here and paused in onPause, so they follow the
            // activity's foreground state.
            webView3.resumeTimers();
        }
        // The analytics page start here pairs with the page end in onPause under the same tag.
        MobclickAgent.onPageStart(TAG4);
        MobclickAgent.onResume(this);//分析页面Fragement数据分析
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG4, "onPause ");
        if (webView3 != null) {
            webView3.pauseTimers();
        }
        MobclickAgent.onPageEnd(TAG4);
        MobclickAgent.onPause(this);//分析页面Fragement数据分析
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_back_layout:
            case R.id.back_bt:

                finishWithResult(0);
                break;

            case R.id.right_bt:
                finishWithResult(1);
                break;

            case R.id.reload_btn://重新加载，刷新
                // The loading background is shown and the GIF unpaused before reloading the same
                // URL, so the reload is visible.
                loadBgLayout.setVisibility(View.VISIBLE);
                progressBar.setPaused(false);
                evaluateJs(url);
                break;

        }
    }

    /**
     * 接收要处理的result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG4, "onActivityResult ");
        if (webView3 != null) {
            // Activity results are passed on to the web view so it can complete requests it
            // started.
            webView3.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG4, "onNewIntent ");
        if (webView3 != null) {
            // New intents are handed to the web view as well.
            webView3.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG4, "onDestroy ");
        if (webView3 != null) {
            // Child views are removed, the view destroyed and the field nulled, so callbacks
            // arriving later skip the web view.
            webView3.removeAllViews();
            webView3.onDestroy();
            webView3 = null;
        }
    }

    @Override
    protected void refreshPage() {
        // A refresh request from the base class closes the screen with backType 0 instead of
        // reloading; pull-to-refresh reloads through onRefresh instead.
        finishWithResult(0);
    }

    @Override
    public void closeLoading() {//关闭加载动画

        // The fade-out animation is started, then the progress view is hidden at once.
        progressBar.startAnimation(AnimationHelper.fadeOut());
        progressBar.setVisibility(View.GONE);

    }

    /**
     * 通过反射取得XWalkView的设置，开启JavaScript并按网络状态设置缓存模式
     */
    public void configureWebView(XWalkView xWalkView) {
        // getBridge is looked up by reflection and made accessible; JavaScript is enabled and the
        // cache mode depends on connectivity, and any reflection failure is printed while the
        // settings stay unchanged.
        try {
            Method getBridgeMethod = XWalkView.class.getDeclaredMethod("getBridge");
            getBridgeMethod.setAccessible(true);
            XWalkViewBridge bridge = (XWalkViewBridge) getBridgeMethod.invoke(xWalkView);
            XWalkSettingsInternal settings = bridge.getSettings();
            settings.setJavaScriptEnabled(true);
            if (MobileUtil.isNetworkConnected(this)) {
                settings.setCacheMode(-1);
            } else {
                settings.setCacheMode(1);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it reads and updates the activity's timing, memory, flag and counter fields
     * directly.
     */
    public class PageLoadClient extends BaseXWalkResourceClient {

        public PageLoadClient(XWalkView xWalkView, Activity activity, RelativeLayout loadBgLayout, MyGifView progressBar, LinearLayout loadFailLayout, ImageView loadFailIcon, TextView loadFailText) {
            super(xWalkView, activity, loadBgLayout, progressBar, loadFailLayout, loadFailIcon, loadFailText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            Logger.debug(TAG4, "shouldOverrideUrlLoading url==" + url);
            // Every navigation resets the start time and memory baseline, so the toast measures
            // from the latest navigation.
            startTime3 = System.currentTimeMillis();// 总起始加载时间
            Logger.debug(TAG4, "startTime = " + startTime3);
            Logger.debug(TAG4, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemory(PayXwalkViewActivity.this), false)
                + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(PayXwalkViewActivity.this), false));
            memoryUsed = MobileUtil.getAvailableMemory(PayXwalkViewActivity.this);//使用的内存begin
            if("spdb_web_pay".equals(flag)){// 浦发
                // With flag "spdb_web_pay", a URL containing "?orderNo=" and no "&" closes the
                // screen: ".../result?orderNo=12" closes, ".../result?orderNo=12&a=1" does not.
                if(url.contains("?orderNo=")&&!url.contains("&")){// 不需要详细页
                    finishWithResult(0);
                }
            }
            // URLs starting with "mbspay" return true and are not loaded; all other URLs go
            // through the checks below and then the default handling.
            if (!url.startsWith("mbspay")) {
                if (url.contains("https://mywap2.icbc.com.cn/ICBCWAPBank/servlet/WAPReqServlet")) {
                    icbcRequestCount += 1;
                    Logger.debug(TAG4, "count = " + icbcRequestCount);
                }
                // The payment-success return URL closes the screen with backType 0, though default
                // handling still runs.
                if (url.contains("r=credit/result&status=1")) {// 支付成功的返回url
                    finishWithResult(0);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            endTime3 = System.currentTimeMillis();// 总完成加载时间
            Logger.debug(TAG4, "endTime = " + endTime3);
            // For example a start of 1000 ms and an end of 3500 ms give 2500 ms; if 800 MB was
            // available at start and 750 MB now, memoryUsed becomes 50 MB, and it goes negative
            // when memory was freed.
            loadDuration = endTime3 - startTime3;// 加载时长
            memoryUsed = memoryUsed - MobileUtil.getAvailableMemory(PayXwalkViewActivity.this);// 使用的内存
            Logger.debug(TAG4, "onPageLoadStopped url==" + PayXwalkViewActivity.this.url + "\n"
                    + "耗时:" + loadDuration + "ms" + "\n"
                    + "使用内存：" + MobileUtil.formatFileSize(memoryUsed, false));
            DialogUtil.showToast(PayXwalkViewActivity.this, "耗时:" + loadDuration + "ms" + ",使用内存:"
                    + MobileUtil.formatFileSize(memoryUsed, false));
            // Moving the start to this end time makes the next frame load measure only the time
            // since this one.
            startTime3 = endTime3;
            Logger.debug(TAG4, "onDocumentLoadedInFrame url==" + PayXwalkViewActivity.this.url);
            PayXwalkViewActivity.this.refreshWebView.f();//取消刷新
            // The base class handling runs after the measurement and refresh handling above.
            super.onDocumentLoadedInFrame(view, frameId);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the page currently held in url.
        evaluateJs(url.toString());
    }

    /**
     * Bridge object exposed to page scripts; only close is overridden here.
     */
    private class JsBridge extends crosswalkWebAppBridge {
        protected JsBridge(Activity context, XWalkView webView, Handler handler, MyGifView progressBar) {
            super(context, webView, handler, progressBar);
        }

        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            Logger.debug(TAG4, "close jsonString = " + jsonString);
            // The argument must be JSON with a "data" object; a missing "data" makes getJSONObject
            // throw JSONException, which leaves close to the script call.
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            Logger.debug(TAG4, "key = " + key);
            // optString yields an empty string when isRoot is missing, which falls to the non-root
            // branch.
            String isRoot = jsonObject.getJSONObject("data").optString("isRoot");
            if ("1".equals(isRoot)) {// isRoot为1时关闭页面栈，否则返回上一个h5页面

                Logger.debug(TAG4, "activity size = " + AppManager.getActivityStack().size());
                AppManager.getInstance().finishAllExceptRoot();
            } else {
                Logger.debug(TAG4, "返回上一个h5页面");
                // MSG_REFRESH is sent to the base class handler, which carries out the return to
                // the previous page on its thread.
                Message msg = PayXwalkViewActivity.this.handler.obtainMessage(MSG_REFRESH);
                msg.sendToTarget();
            }
        }
    }
}

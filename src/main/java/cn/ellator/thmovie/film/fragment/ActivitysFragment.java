/*
 * Shows the "find" tab as a Crosswalk web page with pull-to-refresh, a fixed top bar and loading
 * and failure overlays. BaseFragment.onCreateView drives setup: initView finds the views and
 * attaches the resource client and JavaScript bridge, initListener adds the touch filter, and
 * initData builds the page address and loads it. FragmentResourceClient writes timestamps and
 * memory readings into the shared timing fields as each navigation starts, loads and finishes,
 * then appends a report to a log file. FragmentWebAppBridge takes JSON from page script and either
 * posts an address to the base handler to load here or starts FirstDegWebViewActivity through
 * openWebPage.
 */
package cn.ellator.thmovie.film.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.MainActivity;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.widget.MyGifView;
import cn.ellator.thmovie.film.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public class ActivitysFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<XWalkView> {
    private static final String TAG8 = "ActivitysFragment";
    /**
     * Launch address read from MainActivity on each resume; opened only while
     * MainActivity.sFirstLaunch is set.
     */
    private String pendingUrl;
    private final int mode = 1;
    /** 本页面加载的url */
    private StringBuffer currentUrl;
    /** 顶部工具条布局 */
    private ViewGroup topBarLayout;
    /** 返回按钮 */
    private TextView backButton;
    /** 标题控件 */
    private TextView titleView;
    /**
     * Layout params of the refresh layout, changed in place in initView to push the page below the
     * top bar.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Time of the last ACTION_DOWN that was let through; a later down within 500 ms of it is
     * swallowed.
     */
    private long lastTouchTime;

    @Override
    public int getLayoutResID() {
        // Inflated by BaseFragment.onCreateView before initView runs, so every finView call below
        // has a root view to search.
        return R.layout.common_fragment_activity_page;
    }

    @Override
    public void initView() {
        swipeRefreshLayout = (XWalkViewSwipeRefreshLayout) finView(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(null);

        pullRefreshView = (PullToRefreshXwalkView) finView(R.id.pull_refresh_xwalkview);
        pullRefreshView.setOnRefreshListener(this);
        layoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
        // Leaves room for the 50dp top bar, converted for screen density; at density 3.0 the
        // margin is 150 px.
        layoutParams.topMargin = MobileUtil.dpToPx(activity, 50.0F);

        topBarLayout = (ViewGroup) finView(R.id.top_bar_color_fl);
        topBarLayout.setBackgroundResource(R.color.top_bar_layout_bg);

        backButton = (TextView) finView(R.id.back_bt);
        // This tab has no back navigation of its own, matching canGoBack, which always returns
        // false.
        backButton.setVisibility(View.GONE);

        titleView = (TextView) finView(R.id.header_title);

        pullRefreshView = (PullToRefreshXwalkView) finView(R.id.pull_refresh_xwalkview);
        // This inner XWalkView is the one used for loading, the bridge, touch handling and
        // lifecycle calls.
        webView = pullRefreshView.getRefreshableView();

        loadBgLayout = finView(R.id.load_bg);
        loadingGifView = (MyGifView) finView(R.id.progressbar);
        loadingGifView.setMovieResource(R.drawable.bg_progress_bar);

        loadFailLayout = (LinearLayout) finView(R.id.load_fail_layout);
        loadFailIcon = (ImageView) finView(R.id.load_fail_iv);
        loadFailText = (TextView) finView(R.id.tv_load_fail);

        reloadButton = (Button) finView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);

        commonHeader = (LinearLayout) finView(R.id.ll_common_header);

        // Must run after the overlay views are found, because they are handed to the resource
        // client here.
        initWebView();
    }

    @Override
    public void initData() {
        titleView.setText(StringUtil.getString2(R.string.find));
        // The contains check stops " AppVersion/<versionName>" from being appended to a user agent
        // that already carries it; appVersion is set in onAttach.
        String userAgent = webView.getUserAgentString();
        if (!userAgent.contains("AppVersion")) {
            webView.setUserAgentString(userAgent+" AppVersion/"+appVersion);
        }

        // Kept so that onRefresh and refreshNotify reload this same address, not whatever page the
        // history has moved to.
        currentUrl = new StringBuffer();
        if (!HttpRequest2.FIND_URL.startsWith("http")) {// 完整地址不拼HOST
            currentUrl.append(HttpRequest2.HOST);
        }
        currentUrl.append(HttpRequest2.FIND_URL);
        // Arms first-response timing and takes the memory baseline that onDocumentLoadedInFrame
        // later subtracts from.
        isStartResponseTime = true;
        startTime = System.currentTimeMillis();
        loadUsedMemory = MobileUtil.getAvailableMemory(activity);
        loadUrl(currentUrl.toString());
        Logger.info(TAG8, "utl:" + currentUrl.toString());
    }

    public void initWebView() {
        webView.setResourceClient(new FragmentResourceClient(webView, getActivity(), loadBgLayout ,loadingGifView ,loadFailLayout ,loadFailIcon ,loadFailText));
        webView.setUIClient(new BaseXWalkUIclient(webView));
        // The bridge gets the fragment's handler so script calls can pass loads to the handler's
        // thread; "appBridge" is the object name page script calls.
        webAppBridge = new FragmentWebAppBridge(getActivity(),webView, handler, loadingGifView);
        webView.addJavascriptInterface(webAppBridge, "appBridge");
    }

    /**
     * Adds load timing, memory measurement and blank-target handling on top of the base client's
     * overlay handling.
     */
    public class FragmentResourceClient extends BaseXWalkResourceClient {

        public FragmentResourceClient(XWalkView xWalkView, Activity activity, RelativeLayout loadBg, MyGifView loadingGifView, LinearLayout loadFailLayout, ImageView loadFailIcon, TextView loadFailText) {
            super(xWalkView, activity, loadBg, loadingGifView, loadFailLayout, loadFailIcon, loadFailText);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            // Stays true, meaning the load is treated as handled, for an empty address or
            // about:blank.
            boolean isPageOverride = true;
            Logger.info("shouldOverrideUrlLoading", "url==" + url);
            // Every navigation restarts the measurement: the response flag, start time and memory
            // baseline are reset together.
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            Logger.info(TAG8,"startTime = " + StringUtils.formatTime(startTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.info(TAG8,"总内存："+MobileUtil.formatFileSize(MobileUtil.getTotalMemory(ActivitysFragment.this.activity),false)+
                    ",可用内存:"+MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(ActivitysFragment.this.activity),false));
            loadUsedMemory = MobileUtil.getAvailableMemory(ActivitysFragment.this.activity);
            // Addresses containing "https" go straight to the base client; any other non-empty
            // address other than about:blank is checked for a blank target first.
            if (url.contains("https")) {
                isPageOverride = super.shouldOverrideUrlLoading(view, url);
            } else if (url != null && !"".equals(url) && !"about:blank".equals(url)) {
                if (url.contains("_target=blank")) {
                    // An address containing "_target=blank" opens in a new activity with empty
                    // title, style "0" and empty controller type, and is not loaded in this view.
                    ActivitysFragment.this.openWebPage(url,"","0","");
                    return true;
                }
                isPageOverride = super.shouldOverrideUrlLoading(view, url);

            }
            return isPageOverride;
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            endTime = System.currentTimeMillis();
            Logger.info(TAG8,"endTime = " + StringUtils.formatTime(endTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            // Time from navigation start to document load; a start of 1000 and an end of 1800 give
            // 800 ms.
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            // Turns the baseline into the drop in available memory since navigation began, e.g. a
            // baseline of 500 MB and 480 MB now gives 20 MB.
            loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(ActivitysFragment.this.activity);
            Logger.info(TAG8,"onDocumentLoadedInFrame,耗时:" + loadTime+"ms\n使用内存："+MobileUtil.formatFileSize(loadUsedMemory,false));
            DialogUtil.showToast(ActivitysFragment.this.activity,"耗时:" + loadTime+"ms,使用内存:"
                    +MobileUtil.formatFileSize(loadUsedMemory,false));
            pullRefreshView.f();
            super.onDocumentLoadedInFrame(view,frameId);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            Logger.info(TAG8, "onLoadStarted url="+url);
            Logger.info(TAG8,"onLoadStarted time = " + System.currentTimeMillis());
            // Only the first onLoadStarted after the flag is armed is measured; later ones for the
            // same load leave startResponseTime and durationRespose unchanged.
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
            finishEndTime = System.currentTimeMillis();
            Logger.info(TAG8,"finishEndTime = " + StringUtils.formatTime(finishEndTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.info(TAG8,"finishEndTime = " + finishEndTime);
            // Measured from the same startTime as loadTime, so it includes the time until the
            // whole load finished.
            finishLoadTime = finishEndTime - startTime;
            Logger.info(TAG8,"onLoadFinished,耗时:" + finishLoadTime +"ms");
            // The report also uses durationRespose and durationCloseLoad; if their callbacks did
            // not fire for this load, the fields still hold the earlier load's values.
            String logStr = SessionManager.buildPageLoadReport("find",startTime,
                    durationRespose,durationCloseLoad,loadTime,finishLoadTime);
            CacheUtils.appendToLogFile("monitorlog.txt",logStr);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    protected void openWebPage(String... args) {
        Intent intent = new Intent();
        intent.putExtra("url",args[0]);
        intent.putExtra("title",args[1]);
        intent.putExtra("topBarStyle",args[2]);
        intent.putExtra("controllerType",args[3]);
        intent.setClass(getActivity(), FirstDegWebViewActivity.class);
        // Request code 1; the result comes back through onActivityResult, which passes it to the
        // web view and the base payment check.
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The web view is released and nulled here; onResume, onPause and onActivityResult check
        // for null because of this.
        super.onDestroy();
        Logger.info(TAG8, "onDestroy ");
        if (webView != null) {
            webView.removeAllViews();
            webView.onDestroy();
            webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(TAG8, "onDestroyView ");
    }

    @Override
    public void loadUrl(String url) {
        // Null or empty input is ignored; BaseFragment also sends callback scripts through here,
        // loaded the same way as addresses.
        if (!StringUtils.isEmpty(url)) {
            webView.load(url, null);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<XWalkView> refreshView) {
        Logger.info(TAG8, "onRefresh");
        // The pull gesture reloads the stored tab address and leaves the loading overlay as it is.
        loadFailLayout.setVisibility(View.GONE);
        loadUrl(currentUrl.toString());
    }

    @Override
    public void refreshNotify() {
        super.refreshNotify();
        Logger.info(TAG8, "refreshNotify");
        // Unlike onRefresh, shows the loading overlay and resumes its animation before reloading.
        loadFailLayout.setVisibility(View.GONE);
        loadBgLayout.setVisibility(View.VISIBLE);
        loadingGifView.setPaused(false);
        loadUrl(currentUrl.toString());
    }

    @Override
    public boolean canGoBack() {
        // Always false, so the handler's back message reaches the empty goBack; stepping back in
        // the page happens only through the bridge's close.
        return false;
    }

    @Override
    public void goBack() {

    }

    /**
     * 外链h5页面跳转
     */
    private void openExternalUrl(String url) {
        // Cleared before opening so that onResume, which runs again when the opened activity
        // returns, does not open the same address a second time.
        MainActivity.sFirstLaunch = false;
        openWebPage(url,"","0","");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG8, "onResume");
        if (webView != null) {
            // Pairs with pauseTimers in onPause, so page timers run only while the fragment is
            // resumed.
            webView.resumeTimers();
        }
        MobclickAgent.onPageStart(TAG8);
        // Casts the host to MainActivity, so this fragment must live in that activity.
        pendingUrl = ((MainActivity)activity).getInitialUrl();
        if(!StringUtils.isEmpty(pendingUrl) && MainActivity.sFirstLaunch){
            openExternalUrl(pendingUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG8, "onPause");
        if (webView != null) {
            webView.pauseTimers();
        }
        MobclickAgent.onPageEnd(TAG8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Results also reach the web view, so content it hosts can receive them.
            webView.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void initListener() {
        // Called by BaseFragment after initView, so webView is already set when the touch listener
        // is attached.
        initTouchListener();
    }

    /*** 在xwalkview 上拖动时实现刷新控件 **/
    private void initTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug("ActivitysFragment", "ACTION_DOWN");

                        long curTime = System.currentTimeMillis();
                        // With downs at 0 ms and 300 ms the second is consumed and lastTouchTime
                        // stays 0; a down at 600 ms passes and becomes the new lastTouchTime.
                        if(curTime-lastTouchTime<500){//如果两次滑动时间在一定间隔内直接返回true,不执行webView滑动操作
                            return true;
                        }
                        lastTouchTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        Logger.debug("ActivitysFragment", "ACTION_CANCEL");
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug("ActivitysFragment", "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // canScrollVertically(-1) is true while the page can still scroll up, i.e.
                        // is not at its top; the answer is passed to the refresh wrapper on every
                        // move.
                        if (v.canScrollVertically(-1)) {
                            pullRefreshView.setWipeUp(true);
                        } else {
                            pullRefreshView.setWipeUp(false);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the web view handle every event except a swallowed quick
                // repeat down.
                return false;
            }
        });
    }

    /**
     * 关闭loading
     */
    @Override
    public void closeLoading() {
        // Reached through the handler's CLOSELOADING message; the fade is started before the view
        // is hidden.
        loadingGifView.startAnimation(AnimationHelper.fadeOut());
        loadingGifView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_btn:
                ((MainActivity)getActivity()).refreshTabFragments();
                break;
        }
    }

    /**
     * Casts the host to MainActivity; index and isShow are passed on unchanged.
     */
    private void setTabRedDot(int index, boolean isShow) {
        ((MainActivity)activity).setTabRedDot(index,isShow);
    }

    /**
     * Script calls arrive as JSON strings of the form {"key":..., "data":{...}}; malformed JSON or
     * a missing "data" object throws JSONException out of the call.
     */
    public class FragmentWebAppBridge extends crosswalkWebAppBridge {

        protected static final String TAG = "ActivityFragment";

        protected FragmentWebAppBridge(Activity context, XWalkView xWalkView,Handler handler,MyGifView loadingGifView) {
            super(context, xWalkView,handler,loadingGifView);
        }

        @Override
        @JavascriptInterface
        public void popToSelectedController(String jsonString) throws JSONException {
            // Brings MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP, clearing activities above
            // it, and passes "index" as a string extra.
            Logger.info(TAG, "popToSelectedController jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            Logger.info(TAG, "key = " + key);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String indexTag = dataObject.optString("index");
            Logger.info(TAG, "indexTag = " + indexTag);
            Intent intent = new Intent();
            intent.setClass(ActivitysFragment.this.activity, MainActivity.class);
            intent.putExtra("index", indexTag);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivitysFragment.this.startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            Logger.info(TAG, "close jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            Logger.info(TAG, "key = " + key);

            JSONObject dataObject = jsonObject.getJSONObject("data");
            // optString gives "" when isRoot is absent, so a missing flag counts as not root and a
            // step back is attempted.
            String isRoot = dataObject.optString("isRoot");
            if (!isRoot.equals("1")) {// 不是根controller网页
                Logger.info(TAG, "返回上一个h5页面");
                // History navigation runs on the UI thread and only when a previous entry exists;
                // when isRoot is "1" nothing happens.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (xwalkView.getNavigationHistory().canGoBack()) {// 获取h5历史记录
                            xwalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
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
            JSONObject dataObject = jsonObject.getJSONObject("data");
            interceptUrl = dataObject.optString("url");

            String target = dataObject.optString("target");

            String title = "";
            String topBarStyle = "";
            String controllerType = "";
            if (dataObject.has("param")) {
                JSONObject paramsObject = dataObject.getJSONObject("param");
                title = paramsObject.optString("title");
                topBarStyle = paramsObject.optString("style");
                controllerType = paramsObject.optString("controllerType");
            }
            // An empty, missing or "self" target loads in this view; any other target opens a new
            // activity.
            if (target == null || target.equals("") || target.equals("self")) {
                Logger.info(TAG, "本页面打开" + interceptUrl);
                // What 1 is BaseFragment.OPENCURPAGE, so the handler calls loadUrl with the
                // address on its own thread.
                Message message = ActivitysFragment.this.handler.obtainMessage(1, interceptUrl);
                message.sendToTarget();
            } else {
                ActivitysFragment.this.openWebPage(interceptUrl, title, topBarStyle, controllerType);
            }
        }

        @JavascriptInterface
        public void showRedDot(String jsonString) throws JSONException {
            Logger.info(TAG, "showRedDot = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // optInt and optBoolean give 0 and false when fields are missing, so a bare call hides
            // the dot on tab 0.
            int index = dataObject.optInt("index");
            boolean isShow = dataObject.optBoolean("show");
            setTabRedDot(index, isShow);
        }
    }
}

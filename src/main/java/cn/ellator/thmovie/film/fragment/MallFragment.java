/*
 * Shows the member mall web page in a Crosswalk view, lets the page call back into the app, and
 * measures how long each load takes. initView finds the views and calls initWebView, which
 * installs MallResourceClient and MallWebAppBridge (exposed to scripts as "appBridge"). initData
 * then builds the mall URL and loads it. The resource client shares the fragment's timing and
 * memory fields across its callbacks and appends a report to monitorlog.txt. Bridge calls from the
 * page do one of four things: navigate in place through the fragment handler, open
 * FirstDegWebViewActivity, switch MainActivity tabs, or step back in history. Pull-to-refresh and
 * refreshNotify reload the same mall URL.
 */
package cn.ellator.thmovie.film.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DialogUtil;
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

/**
 * 会员商城
 */
@SuppressLint("SetJavaScriptEnabled")
public class MallFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<XWalkView> {
    /**
     * Log tag used by the fragment and its resource client.
     */
    private static final String TAG11 = "MallFragment";
    private ViewGroup topBarLayout;
    private RelativeLayout.LayoutParams refreshLayoutParams; //刷新布局参数
    private final int pageType = 1;

    private TextView headerTitle;     //页面标题
    private TextView backButton;      //返回按钮

    /**
     * Set in initData and again on each intercepted navigation; every duration below is measured
     * from it.
     */
    private long startLoadTime;   //开始加载web页时间
    private long endLoadTime;     //结束加载web页时间
    private long loadDuration;    //加载web页用时
    /**
     * Holds the available memory sampled at load start until onDocumentLoadedInFrame overwrites it
     * with the start sample minus current available memory, so its meaning changes partway through
     * a load.
     */
    private long memoryUsage;     //加载web页占用内存
    /**
     * Built once in initData; onRefresh and refreshNotify reload this same address rather than the
     * page currently shown, so they rely on initData having run first.
     */
    private StringBuffer mallUrl;      //会员商城页面地址

    //上次点击时间
    private long lastClickTime;


    @Override
    public int getLayoutResID() {
        return R.layout.common_fragment_activity_page;
    }


    @Override
    public void initView() {
        // 初始化交互组件
        swipeRefreshLayout = (XWalkViewSwipeRefreshLayout) finView(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(null);
        //初始化组件
        pullRefreshView = (PullToRefreshXwalkView) finView(R.id.pull_refresh_xwalkview);
        pullRefreshView.setOnRefreshListener(this);

        // The 50 dp top margin places the refresh layout below the header bar instead of under it.
        refreshLayoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
        refreshLayoutParams.topMargin = MobileUtil.dpToPx(activity, 50f);

        topBarLayout = (ViewGroup) finView(R.id.top_bar_color_fl);
        topBarLayout.setBackgroundResource(R.color.top_bar_layout_bg);

        backButton = (TextView) finView(R.id.back_bt);
        backButton.setVisibility(View.GONE);

        headerTitle = (TextView) finView(R.id.header_title);

        pullRefreshView = (PullToRefreshXwalkView) finView(R.id.pull_refresh_xwalkview);
        // The web view is the refreshable child of the pull-to-refresh view, so pulling and
        // loading act on the same view; initWebView needs it and the loading and failure views
        // assigned before it runs.
        webView = (XWalkView) pullRefreshView.getRefreshableView();

        loadBgLayout = (RelativeLayout) finView(R.id.load_bg);

        loadingGifView = (MyGifView) finView(R.id.progressbar);
        loadingGifView.setMovieResource(R.drawable.bg_progress_bar);

        loadFailLayout = (LinearLayout) finView(R.id.load_fail_layout);
        loadFailIcon = (ImageView) finView(R.id.load_fail_iv);
        loadFailText = (TextView) finView(R.id.tv_load_fail);
        reloadButton = (Button) finView(R.id.reload_btn);
        // Reload taps go to onClick in this fragment.
        reloadButton.setOnClickListener(this);

        commonHeader = (LinearLayout) finView(R.id.ll_common_header);

        // webView初始化
        initWebView();
    }

    @Override
    public void initData() {
        headerTitle.setText(StringUtil.getString2(R.string.mall));
        // The version tag is appended only when "AppVersion" is absent, so running initData again
        // does not stack a second copy onto the user agent.
        String userAgent = webView.getUserAgentString();
        if (!userAgent.contains("AppVersion")) {
            webView.setUserAgentString(userAgent + " AppVersion/" + appVersion);// AppVersion+"应用版本"
        }
        mallUrl = new StringBuffer();
        // A relative JF_URL is prefixed with HOST, while one starting with "http" (which also
        // covers "https") is used on its own.
        if (!HttpRequest2.JF_URL.startsWith("http")) {// 完整地址不拼HOST
            mallUrl.append(HttpRequest2.HOST);
        }
        mallUrl.append(HttpRequest2.JF_URL);
        // Arms onLoadStarted to record the response start once, and samples the memory baseline
        // that onDocumentLoadedInFrame subtracts from.
        isStartResponseTime = true;
        startLoadTime = System.currentTimeMillis();
        memoryUsage = MobileUtil.getAvailableMemory(activity);
        loadUrl(mallUrl.toString());
        Logger.info(TAG11, "utl:" + mallUrl.toString());
    }


    /**
     * xweb 类的相关初始化工作
     */
    public void initWebView() {
        // The resource client receives the loading and failure views so the base client can show
        // or hide them as loads progress.
        webView.setResourceClient(new MallResourceClient(webView, getActivity(),
                loadBgLayout, loadingGifView, loadFailLayout, loadFailIcon, loadFailText));
        webView.setUIClient(new BaseXWalkUIclient(webView));
        // The bridge gets the fragment's handler; in-place navigation from openUrl arrives there
        // as message what 1.
        webAppBridge = new MallWebAppBridge(getActivity(), webView, handler, loadingGifView);
        // 这个使JS可被调用，做了路由本地 的绑定操作,  "appBridge"即为JS使用方法
        webView.addJavascriptInterface(webAppBridge, "appBridge");
    }


    /**
     * 扩展WebAppBridge接口
     */
    public class MallWebAppBridge extends crosswalkWebAppBridge {
        /**
         * Log tag for every bridge call below.
         */
        protected final String interfaceName = "MallFragment WebAppInterface";

        protected MallWebAppBridge(Activity activity, XWalkView xWalkView, Handler handler, MyGifView progressBar) {
            super(activity, xWalkView, handler, progressBar);
        }

        /**
         * H5页面跳转方法
         * {"key":"openUrl","data":{"url":"...","target":""}}
         *
         * @param jsonString 跳转连接
         * @throws JSONException
         */
        @Override
        @JavascriptInterface
        public void openUrl(String jsonString) throws JSONException {
            Logger.info(interfaceName, "jsonString = " + jsonString);
            // getJSONObject throws JSONException when "data" is missing, while the optString calls
            // return "" for absent keys.
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.optString("key"); //openUrl
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // interceptUrl is a field of the base bridge and keeps the last requested URL.
            interceptUrl = dataObject.optString("url");
            String target = dataObject.optString("target"); //self

            String title = "";
            String topBarStyle = "";
            String controllerType = "";
            if (dataObject.has("param")) {
                JSONObject paramsObject = dataObject.getJSONObject("param");
                title = paramsObject.optString("title");
                topBarStyle = paramsObject.optString("style");
                controllerType = paramsObject.optString("controllerType");
            }
            // A missing style defaults to "0", the same value shouldOverrideUrlLoading passes for
            // blank-target links.
            if (StringUtils.isEmpty(topBarStyle)) {
                topBarStyle = "0";
            }
            // An empty or "self" target posts message what 1, carrying the URL, to the fragment
            // handler. Any other value, such as "blank", opens FirstDegWebViewActivity with the
            // title, style and controller type from "param".
            if (target == null || target.equals("") || target.equals("self")) {
                // 本页面打开
                Logger.info(interfaceName, "本页面打开" + interceptUrl);
                Message message = MallFragment.this.handler.obtainMessage(1, interceptUrl);
                message.sendToTarget();
            } else {
                openWebPage(interceptUrl, title, topBarStyle, controllerType);
            }
        }

        /**
         * 通知父容器选中tab
         * {"key":"popToSelectedController","data":{"index":0}}
         *
         * @param jsonString index
         * @throws JSONException
         */
        @Override
        @JavascriptInterface
        public void popToSelectedController(String jsonString) throws JSONException {
            Logger.info(interfaceName, "popToSelectedController jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key"); //popToSelectedController
            Logger.info(interfaceName, "key = " + key);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // The index is read as a string, so a numeric 0 in the JSON is passed on as the extra
            // "0".
            String indexTag = dataObject.optString("index");
            Logger.info(interfaceName, "indexTag = " + indexTag);
            Intent intent = new Intent();
            //跳转到MainActivity，并传入index值，key为“index”
            intent.setClass(getActivity(), MainActivity.class);
            intent.putExtra("index", indexTag);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果Activity在系统中存在，根据任务栈，把它上面的Activity全部finish
            startActivity(intent);
        }

        /**
         * {"key":"close","data":{"isRoot":0}}  isRoot不为1时返回上一个h5页面
         *
         * @param jsonString  isRoot
         * @throws JSONException
         */
        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            Logger.info(interfaceName, "close jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key"); //close
            Logger.info(interfaceName, "key = " + key);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String isRoot = dataObject.optString("isRoot");
            // Any isRoot other than "1", including a missing one that reads as "", steps back one
            // page; "1" does nothing here.
            if (!isRoot.equals("1")) {
                Logger.info(interfaceName, "返回上一个h5页面");
                // The history step is posted to the activity's UI thread rather than run on the
                // bridge call's thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the first page there is no history, so the call leaves the page as it
                        // is.
                        if (xwalkView.getNavigationHistory().canGoBack()) {
                            xwalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                        }
                    }
                });
            }
        }

        /**
         * 显示/隐藏红点 {"key":"showRedDot","data":{"index":0,"show":true}}
         *
         * @param jsonString index show
         * @throws JSONException
         */
        @JavascriptInterface
        public void showRedDot(String jsonString) throws JSONException {
            Logger.info(interfaceName, "showRedDot = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Missing fields fall back to index 0 and show false, so a bare call hides the red dot
            // on the first tab.
            int index = dataObject.optInt("index");
            boolean show = dataObject.optBoolean("show");
            setTabRedDot(index, show);
        }
    }


    /**
     * 控制tab红点
     */
    private void setTabRedDot(int tabIndex, boolean isShow) {
        ((MainActivity) activity).setTabRedDot(tabIndex, isShow);
    }


    /**
     * Arguments are positional: url, title, topBarStyle, controllerType, so callers must pass all
     * four. Request code 1 routes the result back through onActivityResult to the web view.
     */
    @Override
    protected void openWebPage(String... paras) {
        Intent intent = new Intent();
        intent.putExtra("url", paras[0]);
        intent.putExtra("title", paras[1]);
        intent.putExtra("topBarStyle", paras[2]);
        intent.putExtra("controllerType", paras[3]);
        intent.setClass(getActivity(), FirstDegWebViewActivity.class);
        startActivityForResult(intent, 1);
        Logger.info(TAG11, "startActivityForResult FIRST_REQUEST_CODE = 1");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG11, "onActivityCreated");
    }

    /**
     * Resumes the web view's timers paused in onPause and opens the analytics page session that
     * onPause closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG11, "onResume");
        if (webView != null) {
            webView.resumeTimers();
        }
        MobclickAgent.onPageStart("MallFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG11, "onPause");
        if (webView != null) {
            webView.pauseTimers();
        }
        MobclickAgent.onPageEnd("MallFragment");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.info(TAG11, "onViewStateRestored ");
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.info(TAG11, "onHiddenChanged");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(TAG11, "onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(TAG11, "onDestroyView ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG11, "onStop");
    }

    /**
     * After destroy the field is nulled, so the null checks in onResume, onPause and
     * onActivityResult skip the released view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG11, "onDestroy ");

        // 内存释放：
        if (webView != null) {
            webView.removeAllViews();
            webView.onDestroy();  // 必须在activity执行onDestroy之後调用
            webView = null;
        }
    }

    /**
     * @param url 加载的地址
     */
    @Override
    public void loadUrl(String url) {
        // A URL that StringUtils.isEmpty reports as empty is ignored and the current page stays.
        if (!StringUtils.isEmpty(url)) {
            webView.load(url, null);
        }
    }


    /**
     * 下拉刷新，重新加载商城页面
     */
    @Override
    public void onRefresh(PullToRefreshBase<XWalkView> refreshView) {
        Logger.info(TAG11, "onRefresh");
        // Clears any failure screen before reloading the mall start page; the pull indicator
        // itself is ended in onDocumentLoadedInFrame.
        loadFailLayout.setVisibility(View.GONE);
        loadUrl(mallUrl.toString());
    }


    /**
     * 刷新点击通知
     */
    @Override
    public void refreshNotify() {
        super.refreshNotify();
        Logger.info(TAG11, "refreshNotify");
        loadFailLayout.setVisibility(View.GONE);
        // Unlike pull-to-refresh, this path shows the loading background and restarts the gif
        // before reloading.
        loadBgLayout.setVisibility(View.VISIBLE);
        loadingGifView.setPaused(false);
        loadUrl(mallUrl.toString());
    }

    /**
     * 返回键事件
     */
    @Override
    public boolean canGoBack() {
        // Always reports false, so the back key never walks this fragment's web history; goBack
        // below only logs.
        Logger.info(TAG11, "canGoBack");
        return false;
    }

    @Override
    public void goBack() {
        Logger.info(TAG11, "goBack");
    }

    /**
     * Inner client that writes the fragment's timing and memory fields as a page moves through its
     * load callbacks.
     */
    public class MallResourceClient extends BaseXWalkResourceClient {
        public MallResourceClient(XWalkView view, Activity activity,
                                  RelativeLayout progressbar, MyGifView gifBar,
                                  LinearLayout loadFailLayout, ImageView ivLoadFail, TextView tvLoadFail) {
            super(view, activity, progressbar, gifBar, loadFailLayout, ivLoadFail, tvLoadFail);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            // Starts true, so an empty URL or about:blank skips the base class and is reported as
            // handled.
            boolean isOverride = true;
            Logger.info("shouldOverrideUrlLoading", "url==" + url);
            // Every intercepted navigation resets the load start, re-arms the response-start flag
            // and takes a fresh memory baseline.
            isStartResponseTime = true;
            startLoadTime = System.currentTimeMillis();
            Logger.info(TAG11, "startTime = " + StringUtils.formatTime(startLoadTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.info(TAG11, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemory(MallFragment.this.activity), false)
                    + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(MallFragment.this.activity), false));
            memoryUsage = MobileUtil.getAvailableMemory(MallFragment.this.activity);
            // Any URL containing "https" anywhere goes straight to the base client.
            if (url.contains("https")) {
                Logger.info("shouldOverrideUrlLoading", "return https:" + url);
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url != null && !"".equals(url) && !"about:blank".equals(url)) {
                // http协议
                if (url.contains("_target=blank")) {
                    // A plain link marked _target=blank opens a new FirstDegWebViewActivity with
                    // an empty title and style "0". Returning true keeps this view on its current
                    // page.
                    openWebPage(url, "", "0", "");
                    return true;
                }
                isOverride = super.shouldOverrideUrlLoading(view, url);
            }
            return isOverride;
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frame) {
            // 网络请求结束时间
            endLoadTime = System.currentTimeMillis();
            Logger.info(TAG11, "endTime = " + StringUtils.formatTime(endLoadTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            // web加载耗时
            loadDuration = endLoadTime - startLoadTime;
            durationCloseLoad = endLoadTime - startResponseTime;
            // 计算加载使用的内存
            memoryUsage = memoryUsage - MobileUtil.getAvailableMemory(MallFragment.this.activity);
            Logger.info(TAG11, "onDocumentLoadedInFrame,耗时:" + loadDuration + "ms\n使用内存："
                    + MobileUtil.formatFileSize(memoryUsage, false));
            // The timing toast is shown to the user on every document load.
            DialogUtil.showToast(MallFragment.this.activity, "耗时:" + loadDuration + "ms,使用内存:"
                    + MobileUtil.formatFileSize(memoryUsage, false));
            pullRefreshView.f();//下拉刷新控件结束刷新
            super.onDocumentLoadedInFrame(view, frame);
        }


        @Override
        public void onLoadStarted(XWalkView view, String url) {
            Logger.info(TAG11, "onLoadStarted url=" + url);
            Logger.info(TAG11, "onLoadStarted time = " + System.currentTimeMillis());
            // The flag lets only the first onLoadStarted after a reset set startResponseTime, so
            // later resource loads do not move it. Example: a start of 1000 and a first callback
            // at 1200 give durationRespose 200.
            if (isStartResponseTime) {
                startResponseTime = System.currentTimeMillis();
                durationRespose = startResponseTime - startLoadTime;
                isStartResponseTime = false;
            }
            super.onLoadStarted(view, url);
        }


        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            finishEndTime = System.currentTimeMillis();
            Logger.info(TAG11, "finishEndTime = " + StringUtils.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.info(TAG11, "finishEndTime = " + finishEndTime);
            // Measured from the same load start as the other durations, then logged with them to
            // monitorlog.txt under "mall"; a report line is appended on each call.
            finishLoadTime = finishEndTime - startLoadTime;
            Logger.info(TAG11, "onLoadFinished,耗时:" + finishLoadTime + "ms");
            // 生成加载监控报文，写到文件
            CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildPageLoadReport(
                    "mall", startLoadTime, durationRespose, durationCloseLoad, loadDuration, finishLoadTime));
        }


        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode,
                                        String description, String failingUrl) {
            // Only delegates; the base client handles load errors and the failure views.
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        }

    }


    /**
     * Passes results, including those of request code 1 from openWebPage, to the web view while it
     * still exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void initListener() {
        initTouchListener();
    }


    /**
     * 初始化触摸事件
     */
    private void initTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // The timestamp is updated only for downs that pass. Example: a down at 0 is
                    // accepted, one at 300 is swallowed and leaves the timestamp at 0, and one at
                    // 600 is accepted.
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug("MallFragment", "ACTION_DOWN");
                        // 500ms内的重复按下直接消费
                        if (System.currentTimeMillis() - lastClickTime < 500) {
                            return true;
                        }
                        lastClickTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug("MallFragment", "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // canScrollVertically(-1) is true while the page can still scroll up, and
                        // that state is passed to the pull-to-refresh view on every move.
                        boolean wipeUp = v.canScrollVertically(-1);
                        pullRefreshView.setWipeUp(wipeUp);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger.debug("MallFragment", "ACTION_CANCEL");
                        break;
                    default:
                        break;
                }
                // Returning false lets the web view handle every event except the swallowed repeat
                // downs.
                return false;
            }
        });
    }


    // 关闭加载状态
    @Override
    public void closeLoading() {
        // Only the gif is hidden here; the loading background that refreshNotify shows is not
        // touched in this method.
        loadingGifView.startAnimation(AnimationHelper.fadeOut()); // 淡出效果
        loadingGifView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        switch (clickId) {
            // The reload button does not reload this page itself; it asks the hosting MainActivity
            // to refresh its tab fragments, and the cast assumes that host.
            case R.id.reload_btn:
                ((MainActivity) getActivity()).refreshTabFragments();
                break;
            default:
                break;
        }
    }


}

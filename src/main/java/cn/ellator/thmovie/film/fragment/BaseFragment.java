/*
 * Base for tab fragments that show a Crosswalk web page. onCreateView inflates the subclass layout
 * and then calls initView, initListener and initData in that order; subclasses supply the layout,
 * loadUrl and closeLoading. The shared handler turns messages from bridge code into page loads,
 * loading-overlay closes, back steps, stored payment keys and JavaScript callbacks. Payment
 * results from a returned activity, from a message or saved in preferences all reach the page as a
 * callback script built by WebBridgeScripts with payKey.
 */
package cn.ellator.thmovie.film.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.Constants;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.bridge.PageInitializer;
import cn.ellator.thmovie.film.activity.dy.BaseActivity;
import cn.ellator.thmovie.film.bean.PayResult;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.UpdateHelper;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
import cn.ellator.thmovie.film.widget.MyGifView;
import cn.ellator.thmovie.film.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public abstract class BaseFragment extends Fragment implements PageInitializer {
    protected static final String TAG = "BaseFragment";
    protected String appVersion;
    /**
     * Values for Message.what read by handler; update checks use R.string.checkUpdate as their
     * code instead.
     */
    public static final int OPENCURPAGE = 1;
    public static final int CLOSELOADING = 2;
    public static final int TRANSWEBVIEW = 3;
    public static final int PAYRESULT = 4;
    public static final int PAYKEY = 5;
    public static final int WXPAYKEY = 6;
    public static final int WXPAYERROR = 7;
    /** fragment 依附activity */
    protected BaseActivity activity;
    protected View rootView;
    protected RelativeLayout contentLayout;
    protected LinearLayout bottomLayout;
    /** 通用标题 */
    protected LinearLayout commonHeader;
    /** 下拉刷新控件 */
    protected PullToRefreshXwalkView pullRefreshView;
    /** xwalkView */
    protected XWalkView webView;
    /** fragment上js交互桥梁 */
    protected crosswalkWebAppBridge webAppBridge;
    protected XWalkViewSwipeRefreshLayout swipeRefreshLayout;

    /** loading gif图片layout */
    protected RelativeLayout loadBgLayout;
    /** loading gif图片 */
    protected MyGifView loadingGifView;
    protected ImageView progressIcon;
    /** 网络异常 */
    protected LinearLayout loadFailLayout;
    protected ImageView loadFailIcon;
    protected TextView loadFailText;
    /** 重新刷新按钮 */
    protected Button reloadButton;

    protected String extraValue;
    protected String extraText;
    /** 支付回调key */
    protected String payKey;

    /**
     * Public timing fields in milliseconds from System.currentTimeMillis, written by subclass
     * resource clients as a load goes on.
     */
    public long loadTime, finishLoadTime;
    public long startTime, finishEndTime,startResponseTime,endTime,loadUsedMemory;
    public long durationRespose,durationCloseLoad;
    /** 是否是第一次响应加载 */
    public boolean isStartResponseTime;

    /**
     * crosswalk子线程和主线程相互通信 UI 界面禁止同步操作
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case treats obj as a String; a sender passing another type causes
            // ClassCastException.
            String text = (String) msg.obj;
            switch (msg.what) {
            // 子线程或异步任务执行完毕通知主线程执行页面跳转
            case BaseFragment.OPENCURPAGE:
                Logger.info(TAG, "mMsg:" + text);
                loadUrl(text);
                break;
            case BaseFragment.CLOSELOADING:
                Logger.info(TAG, "closeLoading。。。");
                closeLoading();
                break;
            case BaseFragment.TRANSWEBVIEW:// 返回上一个h5页面
                Logger.info(TAG, "goBack。。。");
                goBack();
                break;
            case BaseFragment.PAYKEY:
            case BaseFragment.WXPAYKEY:
                // Both key messages only store the key; it is used when the matching result
                // arrives.
                payKey = text;
                Logger.debug(TAG, "payKey:" + payKey);
                break;
            case BaseFragment.PAYRESULT:
                // The key comes from the result itself; "9000" gives code "0" with "success", and
                // any other status, including empty, outside "8000" gives code "-1".
                PayResult payResult = new PayResult(text);
                payKey = payResult.getKey();
                String resultStatus = payResult.getResultStatus();
                JSONObject dataObject = new JSONObject();
                try {
                    // 9000支付成功，8000支付结果确认中，其余为支付失败
                    if (TextUtils.equals(resultStatus, "9000")) {
                        dataObject.put("code", "0");
                        dataObject.put("msg", "success");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        dataObject.put("code", "0");
                        dataObject.put("msg", StringUtil.getString2(R.string.ali_code_validation));
                    } else {
                        dataObject.put("code", "-1");
                        dataObject.put("msg", StringUtil.getString2(R.string.wx_code_fail));
                    }
                    dataObject.put("payResult", resultStatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Falls back to "key0" so the callback always has a key.
                if (StringUtils.isEmpty(payKey)) {
                    payKey = "key0";
                }
                loadUrl(WebBridgeScripts.appCallbackScript(payKey, dataObject));
                break;
            case BaseFragment.WXPAYERROR:// 未安装微信或版本不支持
                payKey = text;
                if (!StringUtils.isEmpty(payKey)) {
                    // No callback is sent when the key is empty.
                    loadUrl(WebBridgeScripts.appCallbackScript(payKey, WebBridgeScripts.wxMissingResult()));
                }
                break;
            case R.string.checkUpdate:// 网页检查更新，text为"key|body"
                // The answer can arrive after onDestroy has nulled the web view, so the callback
                // is skipped then.
                UpdateHelper.checkUpdateForPage(text, new UpdateHelper.PageAnswer() {
                    @Override
                    public void answer(String key, JSONObject result) {
                        if (webView != null) {
                            loadUrl(WebBridgeScripts.appCallbackScript(key, result));
                        }
                    }
                });
                break;
            }
        }
    };

    /**
     * Empty hook; subclasses may override it.
     */
    protected void changeRadioButton(String index) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String name = activity.getClass().getSimpleName();//获取类的名字
        Logger.info(getTag(),name);
        this.activity = (BaseActivity) activity;
        // Read before onCreateView, so subclass initData can use it in the user agent.
        appVersion = UpdateHelper.getVersionName(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        rootView = inflater.inflate(getLayoutResID(), null);
        // Listeners are attached after the views exist, and data loads last so the page starts
        // with the listeners in place.
        initView();
        initListener();
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        /** 不做跳转的动画 */
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request code is returned with the result to onActivityResult.
        super.startActivityForResult(intent, requestCode);

        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

        /** 不做跳转的动画 */
         activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code the returned activity set, not the request code; payKey is used
        // as is, without the "key0" fallback.
        if (resultCode == Constants.PAY_REQUEST_CODE) {// 网页支付页返回，结果回调给页面
            loadUrl(WebBridgeScripts.appCallbackScript(payKey, WebBridgeScripts.webPayResult(data)));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(TAG, "onDetach");
        this.activity = null;
    }

    /**
     * Receives both page addresses and callback scripts.
     */
    public abstract void loadUrl(String url);

    /**
     * Empty by default; subclasses define what the arguments mean.
     */
    protected void openWebPage(String ... args) {

    }

    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    /**
     * Unchecked cast to whatever type the caller assigns to; a wrong type throws
     * ClassCastException there, and rootView must already be inflated.
     */
    public <T> T finView(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
     
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued messages so no load or callback runs on a view that is being torn down.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, e.g. on return from a payment app, so a saved result reaches the
        // page.
        checkWxPayResult();
    }

    /**
     * 将保存的微信支付结果回调给网页，读取后清除
     */
    public void checkWxPayResult() {
        if (PreferenceUtil.getBoolean(MyAppApplication.getAppContext(), "isWxPay", false)) {
            // The flag and the saved result are cleared before delivery, so each saved result is
            // sent to the page once.
            PreferenceUtil.putBoolean2(MyAppApplication.getAppContext(), "isWxPay", false);
            String payResult = PreferenceUtil.getString(MyAppApplication.getAppContext(), "wxPayResult", "");
            PreferenceUtil.putString2(MyAppApplication.getAppContext(), "wxPayResult", "");
            // An empty saved result is replaced by code "-1" with payResult "-20".
            if (StringUtils.isEmpty(payResult)) {
                JSONObject dataObject = new JSONObject();
                try {
                    dataObject.put("code", "-1");
                    dataObject.put("msg", StringUtil.getString2(R.string.wx_code_unknow));
                    dataObject.put("payResult", "-20");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                payResult = dataObject.toString();
            }
            if (StringUtils.isEmpty(payKey)) {
                payKey = "key0";
            }
            loadUrl(WebBridgeScripts.appCallbackScript(payKey, payResult));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 关闭当前loading
     */
    public abstract void closeLoading();

    /**
     * Empty hook; subclasses reload their page here.
     */
    public void refreshNotify() {

    }
}

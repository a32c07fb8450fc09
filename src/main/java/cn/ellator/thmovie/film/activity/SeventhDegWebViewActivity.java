/*
 * Shows an HTML page in a Crosswalk XWalkView and ties it to the native top bar, the activity
 * stack and the photo tools. Setup runs in order: initView reads the url, title and topBarStyle
 * extras (the url's query may override them), splits "title_pagePath" and "style_rightText",
 * styles the top bar, then registers JsBridge as "appBridge". The page calls the bridge with JSON
 * to open or close activities, restyle the bar while scrolling, update badge counts and pick or
 * take photos. Native code answers by loading "javascript:" strings through evaluateJs. Back
 * presses are routed by pagePath: payment pages cancel orders through signed background tasks, and
 * other pages are handed to the page's own webBridge.onBackPressed. ResourceClient timestamps each
 * navigation to log load time and memory use.
 */
package cn.ellator.thmovie.film.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.Constants;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.data.CancelCoupon;
import cn.ellator.thmovie.film.data.CancelPay;
import cn.ellator.thmovie.film.data.basic.HeadInfo;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.task.CancelCouponTask;
import cn.ellator.thmovie.film.task.CancelPayTask;
import cn.ellator.thmovie.film.task.HeadInfoTask;
import cn.ellator.thmovie.film.task.VerifyTask;
import cn.ellator.thmovie.film.task.ThreadFinishListener;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.Base64Util;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.ImageCaptureUtil;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.SoftKeyBoardListener;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.widget.MyGifView;
import cn.ellator.thmovie.film.widget.XWalkViewSwipeRefreshLayout;

import com.luck.picture.lib.model.FunctionConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkView;

/**
 * Web page host launched with "url", "title", "topBarStyle" and "flag" extras. Views such as
 * refreshWebView, topBarTitle and the loading views, and fields such as pagePath, handler and
 * payKey, are used here without being declared in this class, so they come from MFBaseActivity.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SeventhDegWebViewActivity extends MFBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "SeventhDegWebViewActivity";

    /**
     * Request code for every page opened through openPage, and passed to JsBridge. Results come
     * back to onActivityResult, which decides mostly by resultCode, so request 8 itself reaches
     * the default branch of the requestCode switch.
     */
    private static final int REQUEST_CODE = 8;

    /**
     * Static, so it is shared by every instance of this activity. initTopBar sets these when a
     * page's pagePath is in Constants.FILM_PATHS. cancelOrder reads them after a ticket order is
     * cancelled, to reopen that scheduling page.
     */
    public static String schedulingUrl = "";
    public static String schedulingTitle = "";

    /**
     * Starts as the launching intent's "flag" extra and is replaced by the "flag" of a payment
     * result in onActivityResult.
     */
    private String flagExtra;
    /**
     * The page address from the intent. Pull-to-refresh, reload and cancel results reload this
     * first address, not the page the user has navigated to since. The order helpers also parse
     * orderNo and payType out of it.
     */
    private String url;

    private boolean notBackPressed = false;
    private boolean rightButtonEnabled = false;
    /**
     * Order type passed to cancelOrder: "0" for a ticket order, or "1" once the back action has
     * run on the "meal/order" page.
     */
    private String cancelMealFlag = "0";

    /**
     * Message shown in the cancelOrder confirmation dialog; it is set just before clickBack("4")
     * on the two order pages.
     */
    private String cancelTip = "";

    /**
     * Holds free memory measured before a load. After the document loads it becomes the
     * difference. For example, 800 MB free at start and 760 MB after gives 40 MB used, which is
     * logged and shown in a toast.
     */
    private long memoryUsed;
    /**
     * The three cancel tasks are kept in fields only so they stay referenced while running; each
     * is created anew on every cancel.
     */
    private HeadInfoTask cancelOrderTask;
    private CancelCouponTask cancelCouponTask;

    private VerifyTask cancelDiscountTask;

    private CancelPayTask cancelCmccTask;
    /**
     * JSON payload built by clickBack and passed back to appBridge.close when the page has no
     * webBridge.
     */
    private JSONObject callbackData;
    private JSONObject callbackHeadData;

    private ViewGroup.LayoutParams buttonLayoutParams;

    /**
     * Stored by the multiplePicUploads bridge call. onActivityResult request 2 uses them to crop
     * or encode a camera photo the way the page asked.
     */
    private boolean enableCrop;
    private boolean multiPicUpload;

    private int cropW;
    private int cropH;
    private int cropMode;

    private SwipeBackLayout swipeBackLayout;
    /**
     * Last state reported by the SwipeBackLayout listener. While it is not idle, the touch
     * listener swallows ACTION_CANCEL.
     */
    private int swipeState;
    private Uri cropUri;
    private String nonDefaultCookie;

    /**
     * Badge text shared by the cart (style "7") and message (style "8") icons. The cart animation
     * writes it when the animation ends.
     */
    private String cartGoodsNum = "0";
    private String signature;
    private Intent intent;
    private XWalkView xWalkView;
    private ImageView ivBack;
    private ImageView cartAnimIcon;
    private ImageView shoppingCartIcon;

    private MyGifView progressGif;

    private RelativeLayout loadingLayout;
    private RelativeLayout shopCarLayout;
    private TextView loadingLabel;
    private TextView detailShoppingNew;
    private ProgressDialog progressDialog;

    /**
     * Value the page sends through backButtonEnabled. On "pay/type" the back action cancels the
     * ticket payment only when this is empty or "1".
     */
    private String backButtonEnabled;
    /**
     * Set to "1" by the page through isCancelMobilePay. The back button and back key then check
     * this before pagePath and show the cancel-payment dialog.
     */
    private String isCancelMobilePay = "-1";
    private JsBridge jsBridge;
    private XWalkViewSwipeRefreshLayout refreshLayout;
    /**
     * The refresh layout's own params, captured once and changed in place. A 50 dp top margin puts
     * the page below an opaque bar, and a margin of 0 lets it run under a transparent or hidden
     * bar.
     */
    private RelativeLayout.LayoutParams xwalkLayoutParams;
    /**
     * Created only for top bar style "7"; null for every other style, which makes changeCartGoods
     * set the badge text directly.
     */
    private Animation cartAnim;
    /**
     * Time of the last ACTION_DOWN passed on to the page, used for the 500 ms repeat filter.
     */
    private long lastTouchDownTime;

    /**
     * Start of the current navigation, reset by initData and shouldOverrideUrlLoading. Every
     * duration in ResourceClient is measured from here.
     */
    private long pageStartTime;
    private long pageEndTime;
    private long loadDuration;

    /**
     * Cleared before the picker opens, handed to the picker configuration, and replaced by the
     * list the picker returns.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    @Override
    public int getLayoutResID() {
        return R.layout.common_fragment_activity_page;
    }

    /**
     * Runs the setup in a fixed order: the refresh layout and its params must exist before
     * initTopBar changes its top margin, and the loading and failure views must be looked up
     * before initWebView hands them to ResourceClient.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        // 添加当前activity到activity管理栈
        AppManager.getInstance().addActivity(this);

        Logger.log(TAG, "activity size = " + AppManager.getActivityStack().size());

        // 键盘显示的监听
        initKeyboardListener();

        // 获取布局中的webview组件
        refreshWebView = findView(R.id.pull_refresh_xwalkview);
        // The XWalkView lives inside the pull-to-refresh wrapper; everything else in this class
        // works on the inner view.
        xWalkView = refreshWebView.getRefreshableView();
        loadBgLayout = findView(R.id.load_bg);
        progressGif = findView(R.id.progressbar);
        progressGif.setMovieResource(R.drawable.bg_progress_bar);

        loadFailLayout = findView(R.id.load_fail_layout);
        loadFailIcon = findView(R.id.load_fail_iv);
        loadFailText = findView(R.id.tv_load_fail);
        reloadButton = findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);

        loadingLayout = findView(R.id.loading_layout);
        loadingLabel = findView(R.id.loading_lable_tx);

        refreshLayout = findView(R.id.refresh_layout);
        //设置刷新进度条颜色
        refreshLayout.setColorSchemeResources(null);
        refreshLayout.setCanScroll(true);
        xwalkLayoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();

        // The loading animation starts visible; closeLoading fades it out and sets it GONE once
        // loading ends.
        if (progressGif.getVisibility() == View.GONE) {
            progressGif.setVisibility(View.VISIBLE);
        }

        // 获取侧滑返回组件
        swipeBackLayout = getSwipeBackLayout();

        // 四级页面初始化topbar
        initTopBar(xwalkLayoutParams);

        //初始化webview及JsBridge
        initWebView();
    }

    /**
     * Tells the page when the soft keyboard opens or closes. The open height is converted from
     * pixels with MobileUtil.pxToDp before it goes into the script.
     */
    private void initKeyboardListener() {
        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void onKeyboardShown(int height) {
                Logger.log(TAG, "keyBoardShow height = " + height);
                //键盘高度像素密度转换
                int heightDp = MobileUtil.pxToDp(SeventhDegWebViewActivity.this, height);
                evaluateJs(WebBridgeScripts.showKeyboardScript(heightDp));
            }

            @Override
            public void onKeyboardHidden(int height) {
                evaluateJs(WebBridgeScripts.hideKeyboardScript());
            }
        });
    }

    /**
     * Reads the extras, lets parseTitleAndStyle override them from the url, then splits the title
     * and style strings. The style code picks the bar layout, the icons and whether the web view
     * sits below the bar. It expects url to be non-null, because parseTitleAndStyle calls
     * url.contains.
     */
    public void initTopBar(RelativeLayout.LayoutParams xwalkParams) {
        commonHeader = findView(R.id.ll_common_header);
        topBarDivideLine = findView(R.id.top_bar_divide_line);
        bigTopBarLayout = findView(R.id.big_top_bar_layout);
        topBarColorLayout = findView(R.id.top_bar_color_fl);
        backLayout = findView(R.id.left_back_layout);
        backLayout.setOnClickListener(this);
        topBarBackButton = findView(R.id.back_bt);
        topBarBackButton.setOnClickListener(this);
        rightText = findView(R.id.right_bt);
        rightText.setOnClickListener(this);

        topBarTitle = findView(R.id.header_title);
        shopCarLayout = findView(R.id.shop_car_layout);

        shoppingCartIcon = findView(R.id.detail_shopping_cart);
        shopCarLayout.setOnClickListener(this);
        cartAnimIcon = findView(R.id.cart_anim_icon);
        detailShoppingNew = findView(R.id.detail_shopping_new);
        intent = getIntent();
        //获取跳转页面的标志
        flagExtra = intent.getStringExtra("flag");
        url = intent.getStringExtra("url");
        middleTitle = intent.getStringExtra("title");
        topBarStyle = intent.getStringExtra("topBarStyle");

        // 解析url中的title和topbar字段并进行重新赋值
        parseTitleAndStyle();

        Logger.log(TAG, "middleTitle:" + middleTitle);
        Logger.log(TAG, "topBarStyle:" + topBarStyle);
        //title赋值

        if (StringUtils.isEmpty(middleTitle)) {
            middleTitle = "";
        } else {//当middleTitle不为空时,解析title
            if (middleTitle.contains("_")) {
                //获取pagePath,如：pageTitle_goodsdetails
                pagePath = middleTitle.substring(middleTitle.indexOf("_") + 1);
                if (!StringUtils.isEmpty(pagePath)) {
                    // schedulingTitle keeps the "_path" suffix because the title is shortened only
                    // afterwards, so reopening it through openPage rebuilds the same pagePath.
                    for (String specialPath : Constants.FILM_PATHS) {
                        if (specialPath.equals(pagePath)) {
                            schedulingUrl = url;
                            schedulingTitle = middleTitle;
                            Logger.log(TAG, "schedulingUrl" + schedulingUrl);
                            Logger.log(TAG, "schedulingTitle" + schedulingTitle);
                        }
                    }
                }
                middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
            }
        }

        Logger.log(TAG, "pagePath:" + pagePath);
        // inAppoinPagePath marks pages listed in the appoinPagePath array; the touch listener's
        // ACTION_MOVE uses it to decide how the refresh gesture follows the page scroll.
        String[] appoinPagePath = getResources().getStringArray(R.array.appoinPagePath);

        for (String specialPath : appoinPagePath) {
            if (pagePath.equals(specialPath)) {
                inAppoinPagePath = true;
            }
        }

        //topBarStyle赋值

        if (StringUtils.isEmpty(topBarStyle)) {
            topBarStyle = "0";
        } else if (topBarStyle.contains("_")) {
            rightButtonText = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
            topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
        }

        // Styles "0", "11", "2", "4", "7", "8" and "9" add a 50 dp top margin so the page starts
        // below an opaque bar. Styles "6", "10" and "1" make the bar transparent and keep the page
        // under it. Style "5" hides the header, and style "3" uses the close-button layout. Any
        // other code leaves the layout as it is.
        switch (topBarStyle) {
            case "0":
            // Reached when the style text begins with an underscore: "_Save" leaves style "" and
            // right text "Save", and the page is laid out like "0".
            case "":
                xwalkParams.topMargin = MobileUtil.dpToPx(this, 50.0F);
                refreshLayout.setLayoutParams(xwalkParams);

                topBarBackButton.setVisibility(View.VISIBLE);
                topBarBackButton.setText(null);
                setBackIcon(R.drawable.ic_back_btn_press);
                buttonLayoutParams = topBarBackButton.getLayoutParams();
                buttonLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                topBarBackButton.setLayoutParams(buttonLayoutParams);

                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                topBarTitle.setVisibility(View.VISIBLE);
                topBarTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                shopCarLayout.setVisibility(View.GONE);
                break;

            // Same layout as "0", but the cart slot shows a share icon and no count; tapping it
            // runs clickRightEnsureScript.
            case "11":
                xwalkParams.topMargin = MobileUtil.dpToPx(this, 50.0F);
                refreshLayout.setLayoutParams(xwalkParams);

                topBarBackButton.setVisibility(View.VISIBLE);
                topBarBackButton.setText(null);
                setBackIcon(R.drawable.ic_back_btn_press);
                buttonLayoutParams = topBarBackButton.getLayoutParams();
                buttonLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                topBarBackButton.setLayoutParams(buttonLayoutParams);

                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                topBarTitle.setVisibility(View.VISIBLE);
                topBarTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);

                shopCarLayout.setVisibility(View.VISIBLE);
                detailShoppingNew.setVisibility(View.GONE);
                shoppingCartIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_share_film_press));
                break;
            case "6":
                topBarBackButton.setVisibility(View.VISIBLE);
                topBarBackButton.setText("");
                setBackIcon(R.drawable.ic_back_btn_nomal);

                // 设置顶部横条背景色为透明
                topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
                topBarTitle.setVisibility(View.GONE);

                topBarTitle.setTextColor(Color.WHITE);
                topBarDivideLine.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                shopCarLayout.setVisibility(View.GONE);
                break;
            case "5":
                commonHeader.setVisibility(View.GONE);
                topBarTitle.setTextColor(Color.WHITE);
                break;
            // Transparent bar with a share icon. onPageScroll and flexBoxRefresh switch this style
            // between a transparent look and an opaque look as the page scrolls.
            case "10":
                topBarBackButton.setVisibility(View.VISIBLE);
                setBackIcon(R.drawable.ic_back_btn_nomal);
                topBarBackButton.setText(null);
                // 设置顶部横条背景色为透明
                topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
                topBarTitle.setVisibility(View.GONE);
                topBarDivideLine.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                shopCarLayout.setVisibility(View.VISIBLE);
                detailShoppingNew.setVisibility(View.GONE);
                shoppingCartIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_share_film_normal));
                break;
            case "2":
                xwalkParams.topMargin = MobileUtil.dpToPx(this, 50.0F);
                refreshLayout.setLayoutParams(xwalkParams);

                topBarBackButton.setText(null);
                topBarBackButton.setVisibility(View.VISIBLE);
                setBackIcon(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                topBarTitle.setVisibility(View.VISIBLE);
                topBarTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(rightButtonText);
                shopCarLayout.setVisibility(View.GONE);
                break;
            case "3":
                initTopBarWithTitle(xwalkParams, true);
                break;
            case "1":
                topBarBackButton.setVisibility(View.VISIBLE);
                setBackIcon(R.drawable.arrow_left_white_circle);
                topBarBackButton.setText(null);
                // 设置顶部横条背景色为透明
                topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
                topBarTitle.setVisibility(View.GONE);
                topBarTitle.setTextColor(Color.WHITE);
                topBarDivideLine.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                shopCarLayout.setVisibility(View.GONE);
                break;
            case "4":
                xwalkParams.topMargin = MobileUtil.dpToPx(this, 50.0F);
                refreshLayout.setLayoutParams(xwalkParams);

                topBarBackButton.setVisibility(View.GONE);
                bigTopBarLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                topBarTitle.setVisibility(View.VISIBLE);
                topBarTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                shopCarLayout.setVisibility(View.GONE);
                break;
            //购物车
            case "7":
                // Cart page. The badge sits at 0 dp, and a fly-in animation is prepared for
                // changeCartGoods. The new count is written only when the animation ends, so the
                // number changes after the icon lands.
                xwalkParams.topMargin = MobileUtil.dpToPx(this, 50.0F);
                refreshLayout.setLayoutParams(xwalkParams);

                topBarBackButton.setText(null);
                topBarBackButton.setVisibility(View.VISIBLE);
                setBackIcon(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                topBarTitle.setVisibility(View.VISIBLE);
                topBarTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                shopCarLayout.setVisibility(View.VISIBLE);
                shoppingCartIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.shop_car));
                RelativeLayout.LayoutParams detailNumTvParams = (RelativeLayout
                        .LayoutParams) detailShoppingNew.getLayoutParams();
                detailNumTvParams.topMargin = MobileUtil.dpToPx(this, 0.0F);
                detailShoppingNew.setLayoutParams(detailNumTvParams);
                //购物车数量添加飛入動畫
                cartAnim = AnimationUtils.loadAnimation(SeventhDegWebViewActivity.this, R.anim.cart_anim);
                cartAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        detailShoppingNew.setText(cartGoodsNum);
                        cartAnimIcon.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            //消息
            case "8":
                // Message page: message icon, with the count badge pulled up by 5 dp.
                xwalkParams.topMargin = MobileUtil.dpToPx(this, 50.0F);
                refreshLayout.setLayoutParams(xwalkParams);

                topBarBackButton.setText(null);
                topBarBackButton.setVisibility(View.VISIBLE);
                setBackIcon(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                topBarTitle.setVisibility(View.VISIBLE);
                topBarTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                shopCarLayout.setVisibility(View.VISIBLE);
                shoppingCartIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_news));
                RelativeLayout.LayoutParams detailNumTvParams8 = (RelativeLayout
                        .LayoutParams) detailShoppingNew.getLayoutParams();
                detailNumTvParams8.topMargin = MobileUtil.dpToPx(this, -5.0F);
                detailShoppingNew.setLayoutParams(detailNumTvParams8);
                break;
            case "9":
                xwalkParams.topMargin = MobileUtil.dpToPx(this, 50.0F);
                refreshLayout.setLayoutParams(xwalkParams);

                topBarBackButton.setText(null);
                topBarBackButton.setVisibility(View.GONE);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                topBarTitle.setVisibility(View.VISIBLE);
                topBarTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(rightButtonText);
                shopCarLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are set to the
     * drawable's minimum size. The icon is placed left of the button text.
     */
    private void setBackIcon(int resID) {
        Resources res = this.getResources();
        Drawable img_back = res.getDrawable(resID);
        img_back.setBounds(0, 0, img_back.getMinimumWidth(),
                img_back.getMinimumHeight());
        topBarBackButton.setCompoundDrawables(img_back, null, null, null);
    }

    /**
     * 该方法的作用是通过url获取title和style字段
     */
    public void parseTitleAndStyle() {
        // Runs only when the url contains both "title" and "style" anywhere. The whole url is
        // decoded before splitting, so encoded "&" inside a value also splits it. For example,
        // "...?r=x&title=Pay_pay/type&style=2_Done" gives middleTitle "Pay_pay/type" and
        // topBarStyle "2_Done". A failed decode keeps the intent values.
        if (url.contains("title") && url.contains("style")) {
            try {
                //Url解码
                String tempUrl = URLDecoder.decode(url, "UTF-8");
                // Only the text after the last "?" is read; without any "?", lastIndexOf returns
                // -1 and the whole decoded url is scanned.
                String attrUrl = tempUrl.substring(tempUrl.lastIndexOf("?") + 1);
                String[] attrs = attrUrl.split("&");
                for (int i = 0; i < attrs.length; i++) {
                    if (!StringUtils.isEmpty(attrs[i])) {
                        if (attrs[i].startsWith("title=")) {
                            middleTitle = attrs[i].substring("title=".length());
                        } else if (attrs[i].startsWith("style=")) {
                            topBarStyle = attrs[i].substring("style=".length());
                        }
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for style "3" and for the login page. It sets a top margin of 0 under a transparent
     * bar, with a close icon in place of the back arrow. A null params argument falls back to the
     * refresh layout's current params. When isShowTitle is false, the title set a few lines
     * earlier is hidden again.
     */
    public void initTopBarWithTitle(RelativeLayout.LayoutParams xwalkParams, boolean isShowTitle) {
        if (xwalkParams == null) {
            xwalkParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        }

        topBarTitle.setText(middleTitle);
        topBarTitle.setVisibility(View.VISIBLE);
        topBarDivideLine.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        shopCarLayout.setVisibility(View.GONE);
        detailShoppingNew.setVisibility(View.GONE);
        xwalkParams.topMargin = 0;
        refreshLayout.setLayoutParams(xwalkParams);

        ViewGroup.LayoutParams params = topBarBackButton.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        topBarBackButton.setLayoutParams(params);
        topBarBackButton.setVisibility(View.VISIBLE);
        setBackIcon(R.drawable.ic_close);
        topBarBackButton.setTextColor(getResources().getColor(R.color.a1));
        // 设置顶部横条背景色为透明
        topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
        if (isShowTitle) {
            topBarTitle.setText(middleTitle);
            topBarTitle.setVisibility(View.VISIBLE);
        } else {
            topBarTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the resource client (load tracking and the failure view) and the UI client (title
     * and dialog logging), then exposes JsBridge to page scripts.
     */
    public void initWebView() {
        xWalkView
                .setResourceClient(new ResourceClient(
                        xWalkView, this, loadBgLayout, progressGif, loadFailLayout, loadFailIcon, loadFailText));
        xWalkView.setUIClient(new BaseXWalkUIclient(xWalkView) {

            @Override
            public void onReceivedTitle(XWalkView view, String title) {
                // The document title replaces the bar title only for the "loading..." placeholder,
                // or for style "0" with no title. openPage(..., "loading..._order/derivative",
                // ...) ends up here, because the split leaves middleTitle "loading...". pageName
                // also feeds analytics and the load report.
                if (middleTitle.equals("loading...")
                        || (topBarStyle.equals("0") && StringUtils.isEmpty(middleTitle))) {
                    topBarTitle.setText(title);
                    middleTitle = title;
                    pageName = middleTitle;
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(XWalkView view, String url, String message,
                                     XWalkJavascriptResult result) {
                Logger.log(TAG, "onJsAlert message:" + message);
                Logger.log(TAG, "onJsAlert url:" + url);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(XWalkView view, String url, String message,
                                       XWalkJavascriptResult result) {
                Logger.log(TAG, "onJsConfirm message:" + message);
                Logger.log(TAG, "onJsAlert url:" + url);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(XWalkView view, String url, String message,
                                      String defaultValue, XWalkJavascriptResult result) {
                Logger.log(TAG, "onJsPrompt message:" + message);
                Logger.log(TAG, "onJsAlert url:" + url);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        //为JavaScript提供Java对象
        jsBridge = new JsBridge(this, xWalkView, handler, progressGif, REQUEST_CODE);
        // Page scripts reach the bridge as appBridge. clickBack's fallback script calls
        // appBridge.close through this name.
        xWalkView.addJavascriptInterface(jsBridge, "appBridge");
    }

    @Override
    public void initData() {
        // Adds " AppVersion/<appVersion>" once; the contains check stops a repeated initData from
        // adding it twice.
        String userAgent = xWalkView.getUserAgentString();
        if (!userAgent.contains("AppVersion")) {
            xWalkView.setUserAgentString(userAgent + " AppVersion/" + appVersion);
        }

        Logger.log(TAG, "userAgent：" + xWalkView.getUserAgentString());
        StringBuffer strUrl = new StringBuffer();
        strUrl.append(url);
        // The start time and memory baseline are taken before the first load, so ResourceClient
        // can time it the same way as later navigations.
        pageStartTime = System.currentTimeMillis();
        memoryUsed = MobileUtil.getAvailableMemory(this);
        evaluateJs(strUrl.toString());
        Logger.log(TAG, "initData url：" + strUrl.toString());
    }

    // 打开图片选择器
    private void openImagePicker(boolean enableCrop, int cropW, int cropH, int cropMode, int selectMode,
                                 int maxSelectNum, boolean isShowCamera) {
        // Opens the picker with compression and preview always on. A maxSelectNum of 0 (the optInt
        // value when the page omits it) means 5. The crop size, crop mode, select mode and camera
        // button come from the bridge call. With theme false, the colour block below is skipped.
        int selectType = 1;
        //是否开启预览
        boolean enablePreview = true;
        //是否预览视频
        boolean isPreviewVideo = true;
        boolean theme = false;
        boolean isCompress = true;
        boolean isCheckNumMode = true;
        int compressFlag = 1;
        selectedMedia.clear();
        //最大张数,未指定时默认5张
        int maxNum = maxSelectNum == 0 ? 5 : maxSelectNum;
        FunctionConfig config = new FunctionConfig();
        config.p(selectType);
        config.q(cropMode);
        //压缩
        config.d(isCompress);
        config.b(true);
        config.a(true);
        //最大张数
        config.r(maxNum);
        //指定数量多选或单选
        config.s(selectMode);
        //是否显示拍照按钮
        config.e(isShowCamera);
        //是否开启预览
        config.f(enablePreview);
        //是否开启裁剪
        config.g(enableCrop);
        //是否预览视频
        config.h(isPreviewVideo);
        config.i(1);
        config.j(60);
        //裁剪宽度
        config.l(cropW);
        //裁剪高度
        config.m(cropH);
        config.c(isCheckNumMode);
        config.d(100);
        config.k(4);
        config.a(selectedMedia);
        config.c(compressFlag);

        if (theme) {
            config.o(ContextCompat.getColor(this, R.color.blue));
            if (!isCheckNumMode) {
                config.g(ContextCompat.getColor(this, R.color.white));
                config.h(ContextCompat.getColor(this, R.color.white));
                config.e(ContextCompat.getColor(this, R.color.blue));
                config.f(ContextCompat.getColor(this, R.color.blue));
            }
        }
        com.luck.picture.lib.model.b_2.a(config);
        com.luck.picture.lib.model.b_2.a().a(this, pictureCallback);
    }

    /**
     * Picker result: every selected item is turned into a bitmap, read one of two ways depending
     * on the item. Each bitmap is JPEG-encoded at quality 80 to Base64 and sent to the page with
     * index 0, one script call per image. multiPicUpload is cleared so a later camera result is
     * not treated as part of this upload.
     */
    private com.luck.picture.lib.model.b_2.a_2 pictureCallback = new com.luck.picture.lib.model.b_2.a_2() {

        @Override
        public void a(List<LocalMedia> resultList) {
            multiPicUpload = false;
            selectedMedia = resultList;
            Logger.debug("callBack_result", selectedMedia.size() + "");
            for (int i = 0; i < selectedMedia.size(); i++) {
                LocalMedia media = selectedMedia.get(i);
                Bitmap bmp;
                if (media.c()) {
                    File imgFile = new File(media.d());
                    long imgLength = imgFile.length() / 1024;
                    Logger.debug("CompressPath size:", imgLength + "k");
                    bmp = Base64Util.loadBitmap(media.d(), false);
                } else {
                    bmp = Base64Util.decodeSampledBitmap(media.h(), Base64Util.IMAGE_SIZE, Base64Util.IMAGE_SIZE);
                }

                Logger.debug("Path:", "" + media.h());
                String base64 = Base64Util.bitmapToBase64(bmp, Bitmap.CompressFormat.JPEG, 80);
                evaluateJs(WebBridgeScripts.saveBase64ImgScript(base64.toString(), 0));
            }
        }
    };

    /**
     * Timeline for one navigation. shouldOverrideUrlLoading sets pageStartTime; the first
     * onLoadStarted gives responseDuration; onDocumentLoadedInFrame gives loadDuration and
     * closeLoadDuration; onLoadFinished gives totalLoadTime. For example, with times 1000, 1200,
     * 1700 and 1900 ms the values are 200, 700, 500 and 900.
     */
    public class ResourceClient extends BaseXWalkResourceClient {

        public ResourceClient(XWalkView view, Activity activity, RelativeLayout loadBgLayout,
                              MyGifView gifBar, LinearLayout loadFailLayout, ImageView ivLoadFail, TextView tvLoadFail) {
            super(view, activity, loadBgLayout, gifBar, loadFailLayout, ivLoadFail, tvLoadFail);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            Logger.log(TAG, "shouldOverrideUrlLoading url==" + url);
            // Only the first onLoadStarted after this sets loadStartedTime; redirects and
            // subresource starts are ignored until the next navigation.
            awaitingLoadStart = true;
            pageStartTime = System.currentTimeMillis();
            Logger.log(TAG, "startTime = " + StringUtils.formatTime(pageStartTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.log(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemory(SeventhDegWebViewActivity.this),
                    false) + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil
                    .getAvailableMemory(SeventhDegWebViewActivity.this), false));
            memoryUsed = MobileUtil.getAvailableMemory(SeventhDegWebViewActivity.this);
            //登录页面左上角显示关闭按钮
            if (url.contains("user/loginview") || url.contains("user%2Floginview")) {
                initTopBarWithTitle(xwalkLayoutParams, false);
            }

            // Urls starting with "mbspay" return true, so the view does not load them; every other
            // url goes to the base client.
            return url.startsWith("mbspay") ? true : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            pageEndTime = System.currentTimeMillis();
            Logger.log(TAG, "endTime = " + StringUtils.formatTime(pageEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            loadDuration = (pageEndTime - pageStartTime);
            closeLoadDuration = pageEndTime - loadStartedTime;
            // The first report is written with totalLoadTime 0 because the load has not finished
            // yet; onLoadFinished appends a second report that includes it.
            CacheUtils.appendToLogFile("monitorlog.txt", SessionManager
                    .buildPageLoadReport(pageName, pageStartTime, responseDuration,
                            closeLoadDuration, loadDuration, 0));
            // Baseline minus memory free now gives the memory this load consumed.
            memoryUsed = memoryUsed
                    - MobileUtil.getAvailableMemory(SeventhDegWebViewActivity.this);
            Logger.log(TAG, "onDocumentLoadedInFrame,耗时:" + loadDuration + "ms"
                    + "\n使用内存：" + MobileUtil.formatFileSize(memoryUsed, false));
            DialogUtil
                    .showToast(SeventhDegWebViewActivity.this, "耗时:" + loadDuration + "ms"
                            + ",使用内存:" + MobileUtil.formatFileSize(memoryUsed, false));
            // 停止刷新
            refreshLayout.setRefreshing(false);
            refreshWebView.f();
            super.onDocumentLoadedInFrame(view, frameId);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            Logger.log(TAG, "onLoadStarted url=" + url);
            Logger.log(TAG, "onLoadStarted time = " + System.currentTimeMillis());
            if (awaitingLoadStart) {
                loadStartedTime = System.currentTimeMillis();
                responseDuration = loadStartedTime - pageStartTime;
                awaitingLoadStart = false;
            }
            super.onLoadStarted(view, url);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            // The base client runs first, then the finish time and full report are recorded.
            super.onLoadFinished(view, url);

            loadFinishedTime = System.currentTimeMillis();
            Logger.log(TAG, "finishEndTime = " + StringUtils.formatTime(loadFinishedTime, "yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.log(TAG, "finishEndTime = " + loadFinishedTime);
            totalLoadTime = loadFinishedTime - pageStartTime;
            Logger.log(TAG, "onLoadFinished,耗时:" + totalLoadTime + "ms");
            CacheUtils.appendToLogFile("monitorlog.txt", SessionManager
                    .buildPageLoadReport(pageName, pageStartTime, responseDuration,
                            closeLoadDuration, loadDuration, totalLoadTime));
        }
    }

    /**
     * Handlers for the JSON calls a page makes through appBridge. Each call expects {"key":...,
     * "data":{...}}; getJSONObject("data") throws JSONException when data is absent. These calls
     * do not run on the UI thread, so view changes go through runOnUiThread or the activity's
     * handler.
     */
    private class JsBridge extends crosswalkWebAppBridge {

        protected JsBridge(Activity activity, XWalkView xWalkView, Handler handler,
                           MyGifView progressBar, int requestCode) {
            super(activity, xWalkView, handler, progressBar, requestCode);
        }

        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            Logger.log(TAG, "close jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            Logger.log(TAG, "key = " + key);
            JSONObject paramsObject = jsonObject.getJSONObject("data");
            String isRoot = paramsObject.optString("isRoot");
            int closeNumber = paramsObject.optInt("closeNumber");
            if ("1".equals(isRoot)) {
                Logger.log(TAG, "关闭所有子webview");
                Logger.log(TAG, "activity size = " + AppManager.getActivityStack().size());
                AppManager.getInstance().finishAllExceptRoot();
            } else if ("2".equals(isRoot)) {
                Logger.log(TAG, "结束除当前页面和MainActivity外的子activity");
                AppManager.getInstance().finishActivitiesBetweenRootAndTop();
            } else if ("3".equals(isRoot)) {
                Logger.log(TAG, "结束除当前页面和MainActivity外，指定数量的多个连续activity,停留在当前页");
                AppManager.getInstance().finishPreviousActivities(closeNumber);
            } else if ("4".equals(isRoot)) {
                cancelOrder(cancelMealFlag, cancelTip);
            } else {
                Logger.log(TAG, "返回上一个h5页面");
                Message goBackMsg = SeventhDegWebViewActivity.this.handler.obtainMessage(MSG_REFRESH);
                goBackMsg.sendToTarget();
            }
        }

        @Override
        @JavascriptInterface
        public void openUrl(String jsonString) throws JSONException {
            Logger.log(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            interceptUrl = dataObject.optString("url");
            String target = dataObject.optString("target");
            String showTopBar = dataObject.optString("showTopBar");

            String title = "";
            // This local topBarStyle is the style for the page being opened; it hides this
            // activity's own field inside the method.
            String topBarStyle = "";
            if (dataObject.has("param")) {
                JSONObject paramsObject = dataObject.getJSONObject("param");
                title = paramsObject.optString("title");
                topBarStyle = paramsObject.optString("style");
            }
            Logger.log(TAG, "key = " + key);
            Logger.log(TAG, "url = " + interceptUrl);
            Logger.log(TAG, "title = " + title);
            Logger.log(TAG, "topBarStyle = " + topBarStyle);

            if ((target != null) && !target.equals("") && !target.equals("self")) {
                openPage(interceptUrl, title, topBarStyle, showTopBar);
            } else {
                Message message = SeventhDegWebViewActivity.this.handler.obtainMessage(MSG_LOAD_URL, interceptUrl);
                message.sendToTarget();
            }
        }

        @Override
        @JavascriptInterface
        public void notbackpressed(String jsonString) throws JSONException {
            // Records the key and sets notBackPressed after the base handling.
            super.notbackpressed(jsonString);
            Logger.log(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            backPressedKey = jsonObject.optString("key");
            Logger.log(TAG, "backPressedKey = " + backPressedKey);
            notBackPressed = true;
        }

        @JavascriptInterface
        public void onPageScroll(String jsonString) throws JSONException {
            Logger.log(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String color = dataObject.optString("color");
            final int scrollY = dataObject.optInt("scrollY");
            Logger.log(TAG, "scrollY= " + scrollY);

            runOnUiThread(new Runnable() {
                // 背景色只设置一次
                boolean colorApplied = false;

                @Override
                public void run() {
                    // Style "10" swaps between the dark "press" icons and the title past 150 px
                    // and the light "normal" icons with no title near the top.
                    if (scrollY > 150) {
                        if (topBarStyle.equals("10")) {
                            topBarBackButton.setVisibility(View.VISIBLE);
                            topBarBackButton.setText(null);
                            setBackIcon(R.drawable.ic_back_btn_press);
                            topBarTitle.setVisibility(View.VISIBLE);
                            topBarTitle.setText(middleTitle);
                            shoppingCartIcon.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_share_film_press));
                        }
                    } else {
                        if (topBarStyle.equals("10")) {
                            topBarBackButton.setVisibility(View.VISIBLE);
                            setBackIcon(R.drawable.ic_back_btn_nomal);
                            topBarTitle.setText("");
                            topBarBackButton.setText(null);
                            shoppingCartIcon.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_share_film_normal));
                        }
                    }

                    // 根据滚动距离调整顶部导航栏透明度
                    if (scrollY > 150) {
                        topBarColorLayout.setAlpha(1f);
                        applyColor(color);
                    } else if (scrollY > 145) {
                        topBarColorLayout.setAlpha(.7f);
                        applyColor(color);
                    } else if (scrollY > 140) {
                        topBarColorLayout.setAlpha(.6f);
                        applyColor(color);
                    } else if (scrollY > 130) {
                        topBarColorLayout.setAlpha(.5f);
                        applyColor(color);
                    } else if (scrollY > 120) {
                        topBarColorLayout.setAlpha(.4f);
                        applyColor(color);
                    } else if (scrollY > 110) {
                        topBarColorLayout.setAlpha(.3f);
                        applyColor(color);
                    } else if (scrollY > 100) {
                        topBarColorLayout.setAlpha(.2f);
                        applyColor(color);
                    } else {
                        topBarColorLayout.setAlpha(0);
                        // At the top, the transparent styles hide again what applyColor showed:
                        // the title and divider for "1", or the whole header for "5".
                        if (topBarStyle.equals("1")) {
                            topBarTitle.setVisibility(View.GONE);
                            topBarDivideLine.setVisibility(View.GONE);
                            rightText.setVisibility(View.GONE);
                        } else if (topBarStyle.equals("5")) {
                            commonHeader.setVisibility(View.GONE);
                        }
                    }
                }

                // Sets the colour with Color.parseColor, which throws IllegalArgumentException for
                // strings it cannot parse. For styles "1" and "5" it also brings back the title,
                // divider and back button that are hidden at the top.
                public void applyColor(String color) {
                    if (!colorApplied) {
                        colorApplied = true;
                        topBarColorLayout.setBackgroundColor(Color.parseColor(color));
                        if (topBarStyle.equals("1")) {
                            topBarTitle.setVisibility(View.VISIBLE);
                            topBarTitle.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                        } else if (topBarStyle.equals("5")) {
                            commonHeader.setVisibility(View.VISIBLE);
                            topBarBackButton.setVisibility(View.VISIBLE);
                            topBarBackButton.setBackground(getResources().getDrawable(R.drawable.back_bt));
                            topBarBackButton.setText(null);
                            topBarTitle.setVisibility(View.VISIBLE);
                            topBarTitle.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                            rightText.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void setColorGradDepth(String jsonString) throws JSONException {
            Logger.log(TAG, "jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final int color = dataObject.optInt("color");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topBarColorLayout.setBackgroundColor(color);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void colorGradLight() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bigTopBarLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void topBarVisible(String jsonString) throws JSONException {
            Logger.log(TAG, "topBarVisible jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String hide = dataObject.optString("hide");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hide=3时隐藏topbar,其余值设置返回按钮图标
                    commonHeader.setVisibility(View.VISIBLE);
                    xwalkLayoutParams.topMargin = MobileUtil.dpToPx(mContext, 50.0F);
                    refreshLayout.setLayoutParams(xwalkLayoutParams);
                    if (hide.equals("1")) {
                        setBackIcon(R.drawable.ic_back_btn_press);
                    } else if (hide.equals("0")) {
                        if (topBarState == 0) {
                            setBackIcon(R.drawable.ic_back_btn_nomal);
                        } else {
                            setBackIcon(R.drawable.ic_back_btn_press);
                        }
                    } else if (hide.equals("2")) {
                        setBackIcon(R.drawable.ic_close);
                    } else if (hide.equals("3")) {
                        commonHeader.setVisibility(View.GONE);
                        xwalkLayoutParams.topMargin = 0;
                        refreshLayout.setLayoutParams(xwalkLayoutParams);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void changeRightButColor(String jsonString) throws JSONException {
            Logger.log(TAG, "changeRightButColor jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String colorString = dataObject.optString("color");
            // The flag is stored so a tap on the right button on the ticket and coupon selection
            // pages goes to the page only after it has been enabled.
            rightButtonEnabled = dataObject.optBoolean("flag");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightText.setTextColor(Color.parseColor(colorString));
                }
            });
        }

        @JavascriptInterface
        public void isCancelMobilePay(String jsonString) throws JSONException {
            Logger.log(TAG, "isCancelMobilePay jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            isCancelMobilePay = dataObject.optString("isCancel");
        }

        @Override
        @JavascriptInterface
        public void backButtonEnabled(String jsonString) throws JSONException {
            Logger.log(TAG, "backButtonEnabled jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            backButtonEnabled = dataObject.optString("enabled");
        }

        @Override
        @JavascriptInterface
        public void flexBoxRefresh(String jsonString) throws JSONException {
            Logger.log(TAG, "flexBoxRefresh jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String isTop = dataObject.optString("atTheTop");
            if (isTop.equals("0")
                    || "0" == isTop) {
                refreshWebView.setWipeUp(true);
            } else {
                refreshWebView.setWipeUp(false);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isTop.equals("0")) {
                        if (topBarStyle.equals("10")) {
                            Logger.log(TAG, "middleTitle = " + middleTitle);
                            topBarBackButton.setVisibility(View.VISIBLE);
                            topBarBackButton.setText(null);
                            topBarState = 1;
                            setBackIcon(R.drawable.ic_back_btn_press);
                            topBarTitle.setVisibility(View.VISIBLE);
                            topBarTitle.setText(middleTitle);
                            topBarDivideLine.setVisibility(View.VISIBLE);
                            topBarColorLayout.setAlpha(1);
                            topBarColorLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                            shoppingCartIcon.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_share_film_press));
                        }
                    } else {
                        if (topBarStyle.equals("10")) {
                            topBarBackButton.setVisibility(View.VISIBLE);
                            topBarState = 0;
                            setBackIcon(R.drawable.ic_back_btn_nomal);
                            topBarColorLayout.setAlpha(0);
                            topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
                            topBarBackButton.setText(null);
                            topBarTitle.setText("");
                            topBarDivideLine.setVisibility(View.GONE);
                            rightText.setVisibility(View.GONE);
                            shoppingCartIcon.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_share_film_normal));
                        }
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void changeCartGoods(String jsonString) throws JSONException {
            Logger.log(TAG, "changeCartGoods jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            cartGoodsNum = dataObject.optString("goodsNum");
            final String triggerSource = dataObject.optString("triggerSource");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (triggerSource.equals("1") && cartAnim != null) {
                        cartAnimIcon.setVisibility(View.VISIBLE);
                        cartAnimIcon.startAnimation(cartAnim);
                    } else {
                        Logger.log("-->", "triggerSource:" + triggerSource);
                        detailShoppingNew.setText(cartGoodsNum);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void changeMsgCount(String jsonString) throws JSONException {
            Logger.log(TAG, "changeMsgCount jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            cartGoodsNum = dataObject.optString("msgCount");
            final String triggerSource = dataObject.optString("triggerSource");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!triggerSource.equals("1")) {
                        detailShoppingNew.setText(cartGoodsNum);
                    }
                }
            });

        }

        @Override
        @JavascriptInterface
        public void multiplePicUploads(String jsonString) throws JSONException {
            Logger.log(TAG, "multiplePicUploads jsonString = " + jsonString);
            multiPicUpload = true;
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final String index = dataObject.optString("index");
            enableCrop = dataObject.optBoolean("enableCrop");
            cropW = dataObject.optInt("cropW");
            cropH = dataObject.optInt("cropH");
            cropMode = dataObject.optInt("cropMode");
            final int selectMode = dataObject.optInt("selectMode");
            final int maxSelectNum = dataObject.optInt("maxSelectNum");
            final boolean isShowCamera = dataObject.optBoolean("isShowCamera");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index.equals("1")) {
                        Logger.log(TAG, "version = 587268097");
                        // 利用系统自带的相机应用:拍照
                        ImageCaptureUtil.takePhoto(mContext, Uri.fromFile(new File(CacheUtils.getDyImagesDirPath(), "photoimage.jpg")));
                    } else {
                        openImagePicker(enableCrop, cropW, cropH, cropMode, selectMode, maxSelectNum, isShowCamera);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void setSwipeBackState(String jsonString) throws JSONException {
            // Turns the swipe-back gesture on or off as the page asks; a missing state means
            // false.
            super.setSwipeBackState(jsonString);
            Logger.log(TAG, "setSwipeBackState jsonString = " + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final boolean state = dataObject.optBoolean("state");
            setSwipeBackEnable(state);
        }
    }

    /**
     * 打开新页面,参数依次为url、title、topBarStyle、showTopBar
     */
    public void openPage(String... args) {
        Intent intent = new Intent();
        intent.putExtra("url", args[0]);
        intent.putExtra("title", args[1]);
        intent.putExtra("topBarStyle", args[2]);
        if ("1".equals(args[3])) {
            intent.putExtra("flag", "tp_web");
            intent.setClass(this, PayXwalkViewActivity.class);
        } else if (args[1].contains("film/videoplay")) {
            intent.setClass(this, PlayVideoActivity.class);
        } else {
            intent.setClass(this, SeventhDegWebViewActivity.class);
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void evaluateJs(String url) {
        // Both page addresses and "javascript:" scripts go through load, so every native-to-page
        // call in this class is a url load.
        xWalkView.load(url, null);
    }

    @Override
    public void onBackPressed() {
        Logger.log(TAG, "onBackPressed");

        if (isCancelMobilePay.equals("1")) {
            showCancelCmccPayDialog();
        } else if (pagePath.equals("pay/payorder")) {
            cancelTip = getString(R.string.cancel_order);
            clickBack("4");
        } else if (pagePath.equals("meal/order")) {
            cancelMealFlag = "1";
            cancelTip = getString(R.string.cancel_meal_order);
            clickBack("4");
        } else if (pagePath.equals("pay/type")) {
            //取消电子票券支付
            if (StringUtils.isEmpty(backButtonEnabled) || "1".equals(backButtonEnabled)) {
                cancelTicketsPay();
            }
        } else if (pagePath.equals("order/pay")) {
            openPage(HttpRequest2.ORDER_LIST_URL, "loading..._order/derivative", "0", "");
            AppManager.getInstance().finishPreviousActivities(3);
            AppManager.getInstance().finishTopActivity();
        } else if (pagePath.equals("order/derivative")) {
            goToMineTab();
        } else if (pagePath.equals("order/payresult")) {
            openPage(HttpRequest2.ORDER_LIST_URL, "loading..._order/derivative", "0", "");
            AppManager.getInstance().finishPreviousActivities(4);
            AppManager.getInstance().finishTopActivity();
        } else if (pagePath.equals("order/derivative")) {
            goToMineTab();
        } else {
            clickBack("0");
        }
    }

    /*
     * 跳转到我的tab
     */
    private void goToMineTab() {
        // CLEAR_TOP brings an existing MainActivity to the front, with "index" set to "mine",
        // before the top activity is finished.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", "mine");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        AppManager.getInstance().finishTopActivity();
    }

    /**
     * 显示是否取消支付弹框
     */
    public void showCancelCmccPayDialog() {
        // Asks before cancelling a mobile payment. Confirming runs CancelPayTask with an
        // upper-cased digest of orderNo, mobile and SIGN_KEY. The server message is always shown,
        // and errCode "0" finishes this page.
        String tip = getString(R.string.cancel_cmcc_pay);
        // Skips the 8 characters of "orderNo=" and reads up to the next "&". The appended "&"
        // covers a last parameter: "...&orderNo=A123&payType=X" and "...?orderNo=A123" both give
        // "A123".
        String tempStr = url.substring(url.indexOf("orderNo") + 8) + "&";
        final String orderNo = tempStr.substring(0, tempStr.indexOf("&"));
        final String mobile = PreferenceUtil.getString(this, "mobile", "");

        final StringBuilder sb = new StringBuilder();
        DialogUtil.showDialog(this, getString(R.string.dialogmsg), getString(R.string.ok),
                getString(R.string.cancel), tip);
        DialogUtil.setBtn1ListenerCompat(new DialogUtil.OnDialogButtonClickListener() {

            @Override
            public void onClick() {
                Logger.log(TAG, "cancelCmccPay");
                sb.append(orderNo).append(mobile).append(HttpRequest2.SIGN_KEY);
                signature = StringUtils.digest(sb.toString()).toUpperCase();
                cancelCmccTask = new CancelPayTask(orderNo, mobile, signature,
                        new ThreadFinishListener() {

                            @Override
                            public void onResult(Object object) {
                                if (object != null) {
                                    CancelPay cancelPay = (CancelPay) object;
                                    DialogUtil.showToast(SeventhDegWebViewActivity.this,
                                            cancelPay.getHeadInfo().getErrMsg());
                                    if (cancelPay.getHeadInfo().getErrCode().equals("0")) {
                                        refreshPage();
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                cancelCmccTask.start();
            }
        });
    }

    /**
     * 取消电子票券支付订单
     */
    public void cancelTicketsPay() {
        // Cancels by the url's payType. "CouponTicketPay" signs orderNo, userId and SIGN_KEY and
        // runs CancelCouponTask. "TicketPay" signs orderNo, mobile and SIGN_KEY and runs
        // VerifyTask. Any other type just finishes this page. A result with errCode "-8079" opens
        // the pay result page with style "4". Every result, including a null one, finishes this
        // page.
        Logger.log(TAG, "isCallCancelTicketsPay=" + backButtonEnabled);
        String tempStr = url.substring(url.indexOf("orderNo") + 8) + "&";
        final String orderNo = tempStr.substring(0, tempStr.indexOf("&"));
        final String userId = PreferenceUtil.getString(this, "userId", "");
        final String mobile = PreferenceUtil.getString(this, "mobile", "");

        final StringBuilder sb = new StringBuilder();
        // Same parsing as orderNo: 8 characters skip "payType=".
        String tempUrl = url.substring(url.indexOf("payType") + 8) + "&";
        String cancelType = tempUrl.substring(0, tempUrl.indexOf("&"));
        if (cancelType.equals("CouponTicketPay")) {
            Logger.log(TAG, "cancelTicketsPay  CouponTicketPay");
            sb.append(orderNo).append(userId).append(HttpRequest2.SIGN_KEY);
            signature = StringUtils.digest(sb.toString()).toUpperCase();
            progressDialog = ProgressDialog.show(SeventhDegWebViewActivity.this, null,
                    getString(R.string.cancel_couponticket_loading_lable), true);
            cancelCouponTask = new CancelCouponTask(orderNo, userId, signature,
                    new ThreadFinishListener() {

                        @Override
                        public void onResult(Object object) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (object != null) {
                                CancelCoupon couponInfo = (CancelCoupon) object;
                                String code = couponInfo.getHeadInfo().getErrCode();
                                if (code.equals("0")) {
                                    Logger.log(TAG, "orderStatus:" + couponInfo.getBody().orderStatus);
                                } else if (code.equals("-8079")) {
                                    String webUrl = HttpRequest2.HOME_PATH + "?r=pay/result&orderno=" + orderNo;
                                    openPage(webUrl, StringUtil.getString2(R.string.pay_result), "4", "");
                                }
                                refreshPage();
                            } else {
                                refreshPage();
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
            cancelCouponTask.start();
        } else if (cancelType.equals("TicketPay")) {
            Logger.log(TAG, "cancelTicketsPay  TicketPay");
            sb.append(orderNo).append(mobile).append(HttpRequest2.SIGN_KEY);
            signature = StringUtils.digest(sb.toString()).toUpperCase();
            progressDialog = ProgressDialog.show(SeventhDegWebViewActivity.this, null,
                    getString(R.string.cancel_discountticket_loading_lable), true);
            cancelDiscountTask = new VerifyTask(orderNo, mobile, signature,
                    new ThreadFinishListener() {

                        @Override
                        public void onResult(Object object) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (object != null) {
                                HeadInfo head = (HeadInfo) object;
                                String code = head.getHeadInfo().getErrCode();
                                if (code.equals("0")) {
                                    Logger.log(TAG, "code:" + code);
                                } else if (code.equals("-8079")) {
                                    String webUrl = HttpRequest2.HOME_PATH + "?r=pay/result&orderno=" + orderNo;
                                    openPage(webUrl, StringUtil.getString2(R.string.pay_result), "4", "");
                                }
                                refreshPage();
                            } else {
                                refreshPage();
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
            cancelDiscountTask.start();
        } else {
            refreshPage();
        }
    }


    /**
     * 点击返回键,交给h5处理
     */
    public void clickBack(String isRoot) {
        // Lets the page handle back first. The script calls webBridge.onBackPressed and, if that
        // throws (for example when webBridge is undefined), calls appBridge.close with
        // {"data":{"from":"apptest","isRoot":...}}. close then acts on isRoot.
        Logger.log(TAG, "clickBack isRoot = " + isRoot);
        callbackData = new JSONObject();
        callbackHeadData = new JSONObject();
        try {
            callbackHeadData.put("from", "apptest");
            callbackHeadData.put("isRoot", isRoot);
            callbackData.put("data", callbackHeadData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url =
                "javascript:try{webBridge.onBackPressed()}catch(e){appBridge.close('" + callbackData + "')}";
        evaluateJs(url);
    }

    // 取消订单
    public void cancelOrder(final String type, String tip) {
        // Asks for confirmation, then runs HeadInfoTask with orderNo, the type ("0" ticket, "1"
        // meal) and the stored userId. The server message is shown only on errCode "0". For type
        // "0" with a saved scheduling url, that page is opened first. In every case, failures
        // included, this page is then finished.
        String tempStr = url.substring(url.indexOf("orderNo") + 8) + "&";
        final String orderNo = tempStr.substring(0, tempStr.indexOf("&"));
        Logger.log(TAG, "cancel orderNo:" + orderNo);
        DialogUtil.showDialog(SeventhDegWebViewActivity.this, getString(R.string.dialogmsg),
                getString(R.string.ok), getString(R.string.cancel), tip);
        DialogUtil.setBtn1ListenerCompat(new DialogUtil.OnDialogButtonClickListener() {

            @Override
            public void onClick() {
                progressDialog = ProgressDialog.show(SeventhDegWebViewActivity.this, null,
                        getString(R.string.cancel_order_loading_lable), true);
                cancelOrderTask = new HeadInfoTask(orderNo, type, PreferenceUtil.getString(
                        SeventhDegWebViewActivity.this, "userId", ""), new ThreadFinishListener() {
                    @Override
                    public void onResult(Object object) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (object != null) {
                            HeadInfo head = (HeadInfo) object;
                            if (head.getHeadInfo().getErrCode().equals("0")) {
                                DialogUtil.showToast(SeventhDegWebViewActivity.this, head.getHeadInfo()
                                        .getErrMsg());
                            }
                        }

                        if (type.equals("0")) {
                            String url = schedulingUrl;
                            if (StringUtils.isEmpty(url)) {
                                refreshPage();
                            } else {
                                openPage(url, schedulingTitle, "0", "");
                                refreshPage();
                            }
                        } else {
                            refreshPage();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });
                cancelOrderTask.start();
            }
        });
    }

    @Override
    public void onResume() {
        // Resumes XWalkView timers paused in onPause and restarts analytics page timing under
        // pageName.
        Logger.log(TAG, "onResume ");
        super.onResume();
        if (xWalkView != null) {
            xWalkView.resumeTimers();
        }

        //友盟页面计时
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause ");
        if (xWalkView != null) {
            xWalkView.pauseTimers();
        }
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy ");
        // removeAllViews and onDestroy run before the field is cleared; the other lifecycle
        // callbacks check for null, so they skip the view afterwards.
        if (xWalkView != null) {
            xWalkView.removeAllViews();
            xWalkView.onDestroy();
            xWalkView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK and the XWalkView get every result first (the view handles its own file
        // chooser results), then this activity checks the result code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult resultCode = " + resultCode);
        if (xWalkView != null) {
            xWalkView.onActivityResult(requestCode, resultCode, data);
        }
        // A cancel that carries data is passed on to this activity's own caller, and the page
        // reloads its first url.
        if (resultCode == RESULT_CANCELED &&
                data != null) {
            setResult(resultCode, data);
            evaluateJs(url);
        } else if (resultCode == Constants.PAY_REQUEST_CODE) {
            flagExtra = data.getStringExtra("flag");
            int backType = data.getIntExtra("backType", 0);
            if (StringUtils.isEmpty(flagExtra)) {
                return;
            }
            if ("tp_web".equals(flagExtra)) {//第三方资金端返回取消
                String webPayType = getString(R.string.label_close_third);
                DialogUtil.showToast(this, webPayType);
                boolean icbcPayFlag = data.getBooleanExtra("icbcPayFlag", false);
                if (icbcPayFlag) { //工商
                    Logger.debug(TAG, "WebPay->f_appPayBack()");
                    evaluateJs("javascript:f_appPayBack()");
                }
                return;
            } else if ("icbc_web_pay".equals(flagExtra)) {
                String webPayType = getString(R.string.label_close_icbc);
            } else if ("ccb_web_pay".equals(flagExtra)) {
                String webPayType = getString(R.string.label_close_ccb);
            } else if ("spdb_web_pay".equals(flagExtra)) {
                String webPayType = getString(R.string.label_close_spdb);
            }

            JSONObject dataObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();

            try {
                paramsObject.put("payFlag", flagExtra);
                paramsObject.put("backType", backType);
                dataObject.put("code", "0");
                dataObject.put("msg", "success");
                dataObject.put("data", paramsObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (StringUtils.isEmpty(payKey)) {
                payKey = "key0";
            }
            Logger.debug(TAG, "WebPay->appCallback('" + payKey + "'," + "'" + dataObject + "'" + ")");
            evaluateJs(WebBridgeScripts.appCallbackScript(payKey, dataObject));
        }

        // Request 2 is the camera, 11 a chosen image to crop, and 3 a finished crop.
        switch (requestCode) {
            case 2://拍照获取图片

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        File file = new File(CacheUtils.getDyImagesDirPath(),
                                "photoimage.jpg");
                        Logger.log("拍照的图片大小:", file.length() / 1024 + "k");
                        // A camera shot for a page upload is either cropped to the page's size and
                        // mode, or downsampled and JPEG-encoded at quality 80. The encoded image
                        // goes to the page with index -1, and a timestamped copy is saved. The
                        // method returns so the default crop below does not also run.
                        if (multiPicUpload) {
                            multiPicUpload = false;
                            if (enableCrop) {
                                if (file.exists()) {
                                    cropUri = ImageCaptureUtil.cropImage(this,
                                            Uri.fromFile(file), cropW, cropH, cropMode);
                                }
                            } else {
                                Bitmap bmp = Base64Util.decodeSampledBitmap(file.getAbsolutePath(), Base64Util.IMAGE_SIZE, Base64Util.IMAGE_SIZE);
                                String base64 = Base64Util.bitmapToBase64(bmp, Bitmap.CompressFormat.JPEG, 80);
                                Logger.log(TAG, "base64-->:" + base64);
                                String path = CacheUtils.getDyImagesDirPath() + File.separator
                                        + StringUtils.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
                                Base64Util.saveBitmap(bmp, path);
                                file = new File(path);
                                Logger.log("保存拍照的图片大小:", file.length() / 1024 + "k");
                                evaluateJs(WebBridgeScripts.saveBase64ImgScript(base64.toString(), -1));
                            }
                            return;
                        }
                        // Any other camera shot is cropped with the default CROP_WIDTH and
                        // CROP_HEIGHT, mode 1.
                        if (file.exists()) {
                            cropUri = ImageCaptureUtil.cropImage(this,
                                    Uri.fromFile(file), Base64Util.CROP_WIDTH, Base64Util.CROP_HEIGHT, 1);
                        }
                        break;
                }
                break;
            case 11:
                if (data != null) {
                    cropUri = ImageCaptureUtil.cropImage(this,
                            data.getData(), Base64Util.CROP_WIDTH, Base64Util.CROP_HEIGHT, 1);
                }
                break;
            case 3:
                if (data != null) {
                    Bitmap photo = null;
                    // 此处是SDK >= 23之后的处理
                    if (Build.VERSION.SDK_INT >= 23) {
                        // 通过Uri获取图片
                        try {
                            InputStream in = getContentResolver().openInputStream(ImageCaptureUtil.cropImageUri);
                            photo = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 六版本以前的处理方式
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (extras.getParcelable("data") != null) {
                                photo = extras.getParcelable("data");
                            }
                        } else {
                            try {
                                InputStream in = getContentResolver().openInputStream(data.getData());
                                photo = BitmapFactory.decodeStream(in);
                                in.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String base64 = Base64Util.bitmapToBase64(photo, Bitmap.CompressFormat.PNG, 100);
                    Logger.log(TAG, "base64:" + base64);
                    evaluateJs(WebBridgeScripts.saveBase64ImgScript(base64.toString(), -1));
                    Base64Util.saveBitmap(photo, CacheUtils.getDyImagesDirPath() + File.separator + StringUtils.formatCurrentTime("yyyyMMddHHmmss") + ".jpg");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the XWalkView sees the new intent; the activity's url and other fields keep the
        // values read in initTopBar.
        if (xWalkView != null) {
            xWalkView.onNewIntent(intent);
        }
    }


    @Override
    public void initListener() {
        // Touch filtering, swipe-state tracking, and finishing this page when a swipe-back
        // completes.
        initTouchListener();

        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                Log.e("-->", "SwipeListener onScrollStateChange = " + state + ",scrollPercent = " + scrollPercent);
                swipeState = state;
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

        swipeBackLayout.setOnSwipeFinishListener(new SwipeBackLayout.a_2() {
            @Override
            public void a(float scrollPercent) {
                // After a completed swipe, refreshPage finishes this activity through AppManager.
                swipeBackLayout.b();
                refreshPage();
            }
        });
    }

    private void initTouchListener() {
        xWalkView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes the event so the page never gets it; returning
                        // false lets the web view handle it as usual.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Logger.log(TAG, "ACTION_DOWN");
                                // 500ms内的重复按下不处理
                                if (System.currentTimeMillis() - lastTouchDownTime >= 500) {
                                    lastTouchDownTime = System.currentTimeMillis();
                                } else {
                                    return true;
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                Logger.log(TAG, "ACTION_CANCEL");
                                // A cancel arriving while swipe-back is dragging or settling is
                                // swallowed so the page does not react to it.
                                if (swipeState != SwipeBackLayout.STATE_IDLE) {
                                    return true;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // For listed pages not in pullDownRefreshSpeicial, setWipeUp gets
                                // canScrollVertically(-1), which is true while the page can still
                                // scroll up. Unlisted pages always get true, and special pages
                                // keep whatever flexBoxRefresh set.
                                if (inAppoinPagePath) {
                                    boolean isSpecial = false;
                                    String[] array = getResources().getStringArray(R.array.pullDownRefreshSpeicial);
                                    for (String pullDownRefreshSpeicial : array) {
                                        if (pullDownRefreshSpeicial.equals(pagePath)) {
                                            isSpecial = true;
                                        }
                                    }

                                    if (!isSpecial) {
                                        //判断是否到顶部了
                                        refreshWebView.setWipeUp(v.canScrollVertically(-1));
                                    }
                                } else {
                                    refreshWebView.setWipeUp(true);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                Logger.log(TAG, "ACTION_UP");
                                break;
                        }
                        return false;
                    }
                });

        xWalkView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                Logger.log(TAG, "long click...");
                // Returning false leaves long-press handling to the view's default behaviour.
                return false;
            }
        });
    }


    @Override
    protected void refreshPage() {
        // Finishes this activity through AppManager rather than reloading it. Every cancel result
        // and a completed swipe-back therefore close the page.
        AppManager.getInstance().finishActivity(SeventhDegWebViewActivity.this);
    }

    @Override
    public void closeLoading() {
        Logger.log(TAG, "closeLoading");
        // The fade-out starts and the view goes GONE at once.
        progressGif.startAnimation(AnimationHelper.fadeOut());
        progressGif.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_back_layout:
            case R.id.back_bt:
                // Same routing as onBackPressed, except that "order/payresult" does nothing here.
                if (isCancelMobilePay.equals("1")) {
                    showCancelCmccPayDialog();
                } else if (pagePath.equals("pay/payorder")) {
                    cancelTip = getString(R.string.cancel_order);
                    clickBack("4");
                } else if (pagePath.equals("meal/order")) {
                    cancelMealFlag = "1";
                    cancelTip = getString(R.string.cancel_meal_order);
                    clickBack("4");
                } else if (pagePath.equals("pay/type")) {
                    //取消电子票券支付
                    if (StringUtils.isEmpty(backButtonEnabled) || "1".equals(backButtonEnabled)) {
                        cancelTicketsPay();
                    }
                } else if (pagePath.equals("order/pay")) {
                    openPage(HttpRequest2.ORDER_LIST_URL, "loading..._order/derivative", "0", "");
                    AppManager.getInstance().finishPreviousActivities(3);
                    AppManager.getInstance().finishTopActivity();
                } else if (pagePath.equals("order/payresult")) {
                    // 支付结果页点击返回按钮不做处理
                } else if (pagePath.equals("order/derivative")) {
                    goToMineTab();
                } else {
                    clickBack("0");
                }
                break;
            case R.id.shop_car_layout://跳转到购物车
                // On "product/view" the button opens the cart page; every other page gets
                // clickRightEnsureScript, whatever the style.
                if ("product/view".equals(pagePath)) {
                    openPage(HttpRequest2.CART_URL, "loading...", "0", "");
                } else if ("10".equals(topBarStyle) || "11".equals(topBarStyle)) {
                    evaluateJs(WebBridgeScripts.clickRightEnsureScript());
                } else {
                    evaluateJs(WebBridgeScripts.clickRightEnsureScript());
                }
                break;
            case R.id.right_bt:
                // On the ticket and coupon selection pages the tap goes to the page only after
                // changeRightButColor has sent flag true.
                if ("pay/selectticket".equals(pagePath) ||
                        "pay/selectcoupon".equals(pagePath)) {
                    if (rightButtonEnabled) {
                        evaluateJs(WebBridgeScripts.clickRightEnsureScript());
                    }
                } else {
                    evaluateJs(WebBridgeScripts.clickRightEnsureScript());
                }
                break;

            case R.id.reload_btn:
                // Shows the loading background, restarts the animation and loads the first url
                // again.
                loadBgLayout.setVisibility(View.VISIBLE);
                progressGif.setPaused(false);
                evaluateJs(url);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first url, not the current page address.
        evaluateJs(url.toString());
    }
}

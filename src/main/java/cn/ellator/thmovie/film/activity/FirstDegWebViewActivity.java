/*
 * Shows a web page in a Crosswalk view under a native top bar, and lets that page drive the native
 * screen through a JavaScript bridge registered as "appBridge". initView finds the views, calls
 * initTopBar (which reads the intent extras and URL query before picking one of the bar styles)
 * and setupWebView; initData then loads the starting URL. Every native-to-page call goes through
 * evaluateJs, which loads a javascript: or http URL into the same view. Bridge methods hand their
 * view changes to runOnUiThread, while camera, picker, crop and payment results come back through
 * onActivityResult and reach the page as base64 strings or callback scripts. A ResourceClient
 * times each navigation and appends a report to a log file.
 */
package cn.ellator.thmovie.film.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.Base64Util;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.ImageCaptureUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.SoftKeyBoardListener;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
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
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

@SuppressLint("SetJavaScriptEnabled")
public class FirstDegWebViewActivity extends MFBaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	/** request_Code */
	private final static int REQUEST_CODE_WEB = 8;
	private final static String TAG3 = "FirstDegWebViewActivity";
	private MyGifView progressBar;
	private ImageView imageView;
	private Intent intent;
	/**
	 * Starting address, read from the "url" extra in initTopBar. parseUrlParams and initData call
	 * methods on it, so the extra has to be present. onRefresh, the reload button and cancelled
	 * child results all reload this value rather than the page currently shown.
	 */
	private String url = null;
	private RelativeLayout loadingLayout;
	/** 是否通知了客户端按返回键的操作 */
	private boolean backPressedNotified = false;
	/**
	 * Rebuilt on every back press as {"data":{"from":"apptest","isRoot":"0"}} and passed to
	 * appBridge.close when the page has no onBackPressed handler.
	 */
	private JSONObject params;
	private JSONObject data;
	private String pageSource;
	private XWalkViewSwipeRefreshLayout refreshLayout;
	private crosswalkWebAppBridge appBridge;
	private XWalkView webView2;
	private SwipeBackLayout swipeBackLayout;
	/**
	 * Last swipe-back state reported by the swipe listener. The web view's touch listener consumes
	 * ACTION_CANCEL while this is not STATE_IDLE.
	 */
	private int swipeState;
	private RelativeLayout shopCarLayout;
	private ImageView shoppingCartIcon;
	private TextView shopCartBadge;
	private ImageView cartAnimIcon;
	/**
	 * Loaded only for top-bar style "7"; stays null otherwise, so changeCartGoods then writes the
	 * count straight into the badge.
	 */
	private Animation cartAnim;
	private RelativeLayout.LayoutParams refreshLayoutParams;
	/**
	 * Badge text shared by changeCartGoods and changeMsgCount. It is assigned on the bridge call
	 * and displayed either at once or when cartAnim ends.
	 */
	private String cartGoodsNum = "0";
	/**
	 * Time of the last ACTION_DOWN that got through; used to drop touches that come within 500 ms
	 * of it.
	 */
	private long clickTime;
	/**
	 * Timestamps set by ResourceClient: startTime2 when a URL is about to load and endTime2 when
	 * the document is ready.
	 */
	private long startTime2, endTime2;
	private long loadDuration;
	/**
	 * Holds available memory before a load, then the drop in available memory once the document
	 * has loaded.
	 */
	private long memoryUsed;
	/**
	 * Starts as the "flag" extra and is overwritten by the flag carried in a payment result.
	 */
	private String flag;

	private Uri cropUri;
	private ViewGroup.LayoutParams backButtonParams;
	/**
	 * Crop size, crop mode and the two flags below are stored by multiplePicUploads so that the
	 * later camera result can be cropped the way the page asked.
	 */
	private int cropWidth;
	private int cropHeight;
	private int cropModeValue;
	/**
	 * True while a camera shot started by multiplePicUploads is pending. The camera branch of
	 * onActivityResult and the picker callback both reset it.
	 */
	private boolean picUploadMode;
	private boolean cropEnabled;

	@Override
	public int getLayoutResID() {
		// Layout holding the header, refresh layout, Crosswalk view and the loading and failure
		// overlays used below.
		return R.layout.common_fragment_activity_page;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		// Registers this activity in the shared activity stack, which finishTopActivity and
		// finishActivity later use to close it.
		AppManager.getInstance().addActivity(this);
		Logger.info(TAG3, "activity size = "+AppManager.getActivityStack().size());
		setupKeyboardListener();
		refreshWebView = findView(R.id.pull_refresh_xwalkview);
		webView2 = refreshWebView.getRefreshableView();
		loadBgLayout = findView(R.id.load_bg);
		progressBar = findViewById(R.id.progressbar);
		progressBar.setMovieResource(R.drawable.bg_progress_bar);
		loadFailLayout = findView(R.id.load_fail_layout);
		loadFailIcon = findView(R.id.load_fail_iv);
		loadFailText = findView(R.id.tv_load_fail);
		reloadButton = findViewById(R.id.reload_btn);
		reloadButton.setOnClickListener(this);
		loadingLayout = findViewById(R.id.loading_layout);
		refreshLayout = findView(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(null);
		refreshLayout.setCanScroll(true);
		// These params are captured once and reused by topBarVisible to move the web content below
		// the bar or back up to the top.
		refreshLayoutParams = (RelativeLayout.LayoutParams) refreshLayout
				.getLayoutParams();
		swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// Besides styling the bar, initTopBar reads the intent, so url, middleTitle, pageName and
		// topBarStyle are all set once it returns.
		initTopBar(refreshLayoutParams);
		setupWebView();
	}

	private void setupKeyboardListener() {
		SoftKeyBoardListener
				.attach(
						this,
						new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

							@Override
							public void onKeyboardShown(int height) {
								// The keyboard height arrives in pixels and is converted to dp
								// before being handed to the page script; the hidden event sends
								// no height.
								evaluateJs(WebBridgeScripts
										.showKeyboardScript(MobileUtil
												.pxToDp(FirstDegWebViewActivity.this,
														height)));
							}

							@Override
							public void onKeyboardHidden(int height) {
								evaluateJs(WebBridgeScripts.hideKeyboardScript());
							}
						});
	}

	/**
	 * 初始化自定义标题栏
	 */
	public void initTopBar(RelativeLayout.LayoutParams xwalkParams) {
		// Reads the extras, lets "title" and "style" URL parameters replace them, and splits on
		// the first underscore. Example: title "Orders_meal/mymeal" gives middleTitle "Orders"
		// with pageName and pagePath "meal/mymeal". Style "2_Save" gives topBarStyle "2" with
		// rightButtonText "Save".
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
		shopCartBadge = findView(R.id.detail_shopping_new);
		intent = getIntent();
		flag = intent.getStringExtra("flag");
		url = intent.getStringExtra("url");
		middleTitle = intent.getStringExtra("title");
		topBarStyle = intent.getStringExtra("topBarStyle");
		pageSource = intent.getStringExtra("pageSource");
		// Runs after the extras are read, so title and style values in the URL query win over the
		// intent.
		parseUrlParams();
		Logger.info(TAG3, "middleTitle:" + middleTitle);
		Logger.info(TAG3, "topBarStyle:" + topBarStyle);
		// A missing title becomes "" so that later equals calls on middleTitle work. Without an
		// underscore, pageName and pagePath keep the values they already had.
		if (StringUtils.isEmpty(middleTitle)) {
			middleTitle = "";
		} else {
			if (middleTitle.contains("_")) {
				pageName = middleTitle.substring(middleTitle.indexOf("_") + 1);
				pagePath = pageName;
				middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
			}
		}
		Logger.info(TAG3, "pagePath:" + pageName);
		// inAppoinPagePath is set when pagePath equals any entry of this array. The touch listener
		// uses it to decide how pull-to-refresh is gated.
		String[] pagePathArray = getResources().getStringArray(R.array.appoinPagePath);
		for (String appoinPath : pagePathArray) {
			if (pagePath.equals(appoinPath)) {
				inAppoinPagePath = true;
			}
		}
		// A missing style falls back to "0", the plain bar with back button and title.
		if (StringUtils.isEmpty(topBarStyle)) {
			topBarStyle = "0";
		} else {
			if (topBarStyle.contains("_")) {
				rightButtonText = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
				topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
			}
		}
		// Styles that set a 50 dp top margin place the web content below the bar. Styles "1", "5",
		// "6" and "10" keep the inflated margin and make the bar transparent or hide it, so the
		// page can later bring it in through onPageScroll or flexBoxRefresh.
		switch (topBarStyle) {
		case "0":
		case "":
			xwalkParams.topMargin = MobileUtil.dpToPx(FirstDegWebViewActivity.this, 50);
			refreshLayout.setLayoutParams(xwalkParams);
			topBarBackButton.setVisibility(View.VISIBLE);
			topBarBackButton.setText(null);
			this.setBackIcon(R.drawable.ic_back_btn_press);
			topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
			topBarTitle.setVisibility(View.VISIBLE);
			topBarTitle.setText(middleTitle);
			topBarDivideLine.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
			break;
		// Large-image header: a transparent bar with a white circled back arrow. The title is
		// hidden here and only shown again by setTopBarColor once the page has scrolled.
		case "1":// 大图
			topBarBackButton.setVisibility(View.VISIBLE);
			this.setBackIcon(R.drawable.arrow_left_white_circle);
			topBarBackButton.setText(null);
			topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
			topBarTitle.setVisibility(View.GONE);
			topBarTitle.setTextColor(Color.WHITE);
			topBarDivideLine.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			break;
		case "2":
			xwalkParams.topMargin = MobileUtil.dpToPx(FirstDegWebViewActivity.this, 50);
			refreshLayout.setLayoutParams(xwalkParams);
			topBarBackButton.setVisibility(View.VISIBLE);
			topBarBackButton.setText(null);
			this.setBackIcon(R.drawable.ic_back_btn_press);
			topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
			topBarTitle.setVisibility(View.VISIBLE);
			topBarTitle.setText(middleTitle);
			topBarDivideLine.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(rightButtonText);
			break;
		// Close-style bar with the title shown; setCloseTopBar also moves the content up to the
		// top.
		case "3":
			setCloseTopBar(xwalkParams, true);
			break;
		case "4":
			xwalkParams.topMargin = MobileUtil.dpToPx(FirstDegWebViewActivity.this, 50);
			refreshLayout.setLayoutParams(xwalkParams);
			topBarBackButton.setVisibility(View.GONE);
			topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
			topBarTitle.setVisibility(View.VISIBLE);
			topBarTitle.setText(middleTitle);
			topBarDivideLine.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
			break;
		// The whole header starts hidden. onPageScroll shows it again past 100 px of scroll and
		// hides it again at 100 px or less.
		case "5":// 完全不显示topBar
			commonHeader.setVisibility(View.GONE);
			topBarTitle.setTextColor(Color.WHITE);
			break;
		case "6":
			topBarBackButton.setVisibility(View.VISIBLE);
			topBarBackButton.setText("");
			this.setBackIcon(R.drawable.ic_back_btn_nomal);
			topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
			topBarTitle.setVisibility(View.GONE);
			topBarTitle.setTextColor(Color.WHITE);
			topBarDivideLine.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			break;
		// Cart bar: the icon slot shows the cart with a badge, and a fly-in animation is prepared
		// for changeCartGoods.
		case "7":// 购物车
			xwalkParams.topMargin = MobileUtil.dpToPx(FirstDegWebViewActivity.this, 50);
			refreshLayout.setLayoutParams(xwalkParams);
			topBarBackButton.setText(null);
			topBarBackButton.setVisibility(View.VISIBLE);
			this.setBackIcon(R.drawable.ic_back_btn_press);
			topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
			topBarTitle.setVisibility(View.VISIBLE);
			topBarTitle.setText(middleTitle);
			topBarDivideLine.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
			// 购物车
			shopCarLayout.setVisibility(View.VISIBLE);
			shoppingCartIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.shop_car));
			RelativeLayout.LayoutParams detailNumTvParams = (RelativeLayout.LayoutParams) shopCartBadge
					.getLayoutParams();// 取控件textView当前的布局参数
			detailNumTvParams.topMargin = MobileUtil.dpToPx(this, 0);// 控制view顶端的距离
			shopCartBadge.setLayoutParams(detailNumTvParams);
			cartAnim = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
			cartAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The count is written only after the fly-in finishes, then the moving icon is
					// hidden again.
					shopCartBadge.setText(cartGoodsNum);
					cartAnimIcon.setVisibility(View.INVISIBLE);
				}
			});
			break;
		// Message bar: the same icon slot with a news icon and the badge raised 5 dp.
		case "8":
			xwalkParams.topMargin = MobileUtil.dpToPx(FirstDegWebViewActivity.this, 50);
			refreshLayout.setLayoutParams(xwalkParams);
			topBarBackButton.setText(null);
			topBarBackButton.setVisibility(View.VISIBLE);
			this.setBackIcon(R.drawable.ic_back_btn_press);
			topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
			topBarTitle.setVisibility(View.VISIBLE);
			topBarTitle.setText(middleTitle);
			topBarDivideLine.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
			// 消息
			shopCarLayout.setVisibility(View.VISIBLE);
			shoppingCartIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_news));
			RelativeLayout.LayoutParams detailNumTvParams8 = (RelativeLayout.LayoutParams) shopCartBadge
					.getLayoutParams();// 取控件textView当前的布局参数
			detailNumTvParams8.topMargin = MobileUtil.dpToPx(this, -5);// 控制view顶端的距离
			shopCartBadge.setLayoutParams(detailNumTvParams8);
			break;
		// No back button and a right-hand text button, used by pages that are not meant to be left
		// through the bar.
		case "9":
			xwalkParams.topMargin = MobileUtil.dpToPx(FirstDegWebViewActivity.this, 50);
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
		// Transparent bar with a share icon and no badge. onPageScroll and flexBoxRefresh switch
		// it between this look and an opaque one.
		case "10":
			topBarBackButton.setVisibility(View.VISIBLE);
			this.setBackIcon(R.drawable.ic_back_btn_nomal);
			topBarBackButton.setText(null);
			topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
			topBarTitle.setVisibility(View.GONE);
			topBarDivideLine.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			// 分享按钮
			shopCarLayout.setVisibility(View.VISIBLE);
			shopCartBadge.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = shoppingCartIcon.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			shoppingCartIcon.setLayoutParams(layoutParams);
			shoppingCartIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_share_film_normal));
			break;
		// Opaque bar with title, a wrap-content back button and the pressed share icon; the badge
		// is hidden.
		case "11":
			xwalkParams.topMargin = MobileUtil.dpToPx(FirstDegWebViewActivity.this, 50);
			refreshLayout.setLayoutParams(xwalkParams);
			topBarBackButton.setText(null);
			topBarBackButton.setVisibility(View.VISIBLE);
			this.setBackIcon(R.drawable.ic_back_btn_press);
			backButtonParams = topBarBackButton.getLayoutParams();
			backButtonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			backButtonParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			topBarBackButton.setLayoutParams(backButtonParams);
			topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
			topBarTitle.setVisibility(View.VISIBLE);
			topBarTitle.setText(middleTitle);
			topBarDivideLine.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
			// 分享按钮
			shopCarLayout.setVisibility(View.VISIBLE);
			shopCartBadge.setVisibility(View.GONE);
			shoppingCartIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_share_film_press));
			break;
		// Any other style value leaves every header view as the layout inflated it.
		default:
			break;
		}
	}
	
	/**
	 * 设置返回键icon
	 * @param id
	 */
	private void setBackIcon(int id){
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's minimum size first.
		Resources res = getResources();
		Drawable img_back = res.getDrawable(id);
		img_back.setBounds(0, 0,img_back.getMinimumWidth(),img_back.getMinimumHeight());
		topBarBackButton.setCompoundDrawables(img_back, null, null, null);
	}

	/**
	 * 解析url拼接参数
	 */
	public void parseUrlParams() {
		// Acts only when both words appear anywhere in the URL. The URL is decoded, the part after
		// the last '?' is split on '&', and title= and style= values are kept. Example:
		// "...?id=3&title=News&style=2" gives middleTitle "News" and topBarStyle "2"; a later pair
		// with the same name overwrites an earlier one.
		if (url.contains("title") && url.contains("style")) {
			try {
				String tempUrl = URLDecoder.decode(url, "UTF-8");
				String attrUrl = tempUrl.substring(
						tempUrl.lastIndexOf("?") + 1, tempUrl.length());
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
	 * 设置带关闭按钮的标题栏
	 * 
	 * @param xwalkParams 为空时取刷新布局当前的布局参数
	 * @param isShowTitle 是否显示标题
	 */
	public void setCloseTopBar(RelativeLayout.LayoutParams xwalkParams, boolean isShowTitle) {
		// The bar overlays the page: top margin 0, transparent background and a close icon in
		// place of the back arrow. The cast needs the back button's parent to be a LinearLayout.
		if (xwalkParams == null) {
			xwalkParams = (RelativeLayout.LayoutParams) refreshLayout
					.getLayoutParams();
		}
		commonHeader.setVisibility(View.VISIBLE);
		topBarDivideLine.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		shopCarLayout.setVisibility(View.GONE);
		shopCartBadge.setVisibility(View.GONE);
		xwalkParams.topMargin = 0;
		refreshLayout.setLayoutParams(xwalkParams);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topBarBackButton
				.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		topBarBackButton.setLayoutParams(lp);
		// 关闭
		topBarBackButton.setVisibility(View.VISIBLE);
		this.setBackIcon(R.drawable.ic_close);
		topBarBackButton.setTextColor(getResources().getColor(R.color.a1));
		topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
		if (isShowTitle) {
			topBarTitle.setText(middleTitle);
			topBarTitle.setVisibility(View.VISIBLE);
		} else {
			topBarTitle.setVisibility(View.GONE);
		}

	}

	public void setupWebView() {
		// The resource client shares the loading and failure views so it can show and hide them.
		// The UI client fills in the title, and the bridge is registered under the name that the
		// back-press and cookie scripts call.
		webView2.getSettings().setSupportZoom(true);
		webView2.setResourceClient(new ResourceClient(webView2, this,
				loadBgLayout, progressBar, loadFailLayout, loadFailIcon, loadFailText));
		webView2.setUIClient(new BaseXWalkUIclient(webView2) {

			@Override
			public void onReceivedTitle(XWalkView view, String title) {
				// 标题为占位文字或为空时使用页面标题
				if (middleTitle.equals("loading...")) {
					topBarTitle.setText(title);
					middleTitle = title;
					pagePath = title;
				} else if (topBarStyle.equals("0")
						&& StringUtils.isEmpty(middleTitle)) {
					topBarTitle.setText(title);
					middleTitle = title;
					pagePath = title;
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onPageLoadStopped(XWalkView view, String url,
					XWalkUIClient.LoadStatus status) {
				// For this page only, the loaded file is dropped from the cache so the next visit
				// fetches it again.
				if ("meal/mymeal".equals(pageName)) {
					webView2.clearCacheForSingleFile(url);
				}
				Logger.info(TAG3, "onPageLoadStopped url==" + url);
				super.onPageLoadStopped(view, url, status);
			}
		});
		// The handler comes from the base activity; openUrl sends it MSG_LOAD_URL to load a URL in
		// this same view.
		appBridge = new JsBridge(this, webView2, handler, progressBar,
				REQUEST_CODE_WEB);
		webView2.addJavascriptInterface(appBridge, "appBridge");
	}

	/**
	 * Page-facing bridge: each method parses a JSON string, and most read a required "data"
	 * object. getJSONObject throws JSONException when that object is missing, and the methods pass
	 * it on.
	 */
	private class JsBridge extends crosswalkWebAppBridge {

		protected JsBridge(Activity activity, XWalkView xWalkView, Handler handler,
				MyGifView progressBar, int requestCode) {
			super(activity, xWalkView, handler, progressBar, requestCode);
		}

		@Override
		@JavascriptInterface
		public void openUrl(String jsonString) throws JSONException {// 打开新的页面
			// Example: {"data":{"url":"u","target":"blank","param":{"title":"T","style":"2"}}}
			// calls openPage("u","T","2"). An empty, missing or "self" target instead loads "u" in
			// this view through the handler. Without "param", both title and style are "".
			Logger.info(TAG3, "openUrl jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			jsonObject.optString("key");
			JSONObject dataObject = jsonObject.getJSONObject("data");
			interceptUrl = dataObject.optString("url");
			String target = dataObject.optString("target");
			JSONObject paramsObject = null;
			String title = "";
			String topBarStyle = "";
			if (dataObject.has("param")) {
				paramsObject = dataObject.getJSONObject("param");
				title = paramsObject.optString("title");
				topBarStyle = paramsObject.optString("style");
			}
			if (target != null && !target.equals("") && !target.equals("self")) {
				FirstDegWebViewActivity.this.openPage(interceptUrl, title, topBarStyle);
			} else {
				Message message = FirstDegWebViewActivity.this.handler
						.obtainMessage(MSG_LOAD_URL, interceptUrl);
				message.sendToTarget();
			}
		}

		@Override
		@JavascriptInterface
		public void notbackpressed(String jsonString) throws JSONException {
			// The base class handles the call first. The page's key is then kept in backPressedKey
			// and the notified flag is set.
			super.notbackpressed(jsonString);
			Logger.info(TAG3, "jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			backPressedKey = jsonObject.optString("key");
			Logger.info(TAG3, "backPressedKey = " + backPressedKey);
			backPressedNotified = true;
		}

		@JavascriptInterface
		public void onPageScroll(String jsonString) throws JSONException {// 监听页面的滚动的距离
			// Fades the bar in with scroll depth: above 150 opaque, above 145 0.7, above 140 0.6,
			// above 130 0.5, above 120 0.4, above 110 0.3, above 100 0.2, otherwise 0. Example:
			// scrollY 125 gives alpha 0.4. Whenever scrollY exceeds 100, "color" must be a string
			// Color.parseColor accepts, such as "#ff8800".
			Logger.info(TAG3, "jsonString = " + jsonString);
			JSONObject dataObject = new JSONObject(jsonString)
					.getJSONObject("data");
			final String color = dataObject.optString("color");
			final int scrollY = dataObject.optInt("scrollY");
			Logger.info(TAG3, "scrollY= " + scrollY);
			FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {
				boolean colorApplied = false;

				@Override
				public void run() {
					// Style "10" switches between pressed and normal back and share icons at the
					// 150 px mark, showing the title only above it.
					if (scrollY > 150) {
						if (topBarStyle.equals("10")) {
							topBarBackButton.setVisibility(View.VISIBLE);
							topBarBackButton.setText(null);
							setBackIcon(R.drawable.ic_back_btn_press);
							topBarTitle.setVisibility(View.VISIBLE);
							topBarTitle.setText(middleTitle);
							shoppingCartIcon
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_share_film_press));
						}
					} else {
						if (topBarStyle.equals("10")) {
							topBarBackButton.setVisibility(View.VISIBLE);
							setBackIcon(R.drawable.ic_back_btn_nomal);
							topBarTitle.setText("");
							topBarBackButton.setText(null);
							shoppingCartIcon
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_share_film_normal));
						}
					}
					if (scrollY > 150) {
						topBarColorLayout.setAlpha(1f);
						setTopBarColor(color);
					} else if (scrollY > 145) {
						topBarColorLayout.setAlpha(0.7f);
						setTopBarColor(color);
					} else if (scrollY > 140) {
						topBarColorLayout.setAlpha(0.6f);
						setTopBarColor(color);
					} else if (scrollY > 130) {
						topBarColorLayout.setAlpha(0.5f);
						setTopBarColor(color);
					} else if (scrollY > 120) {
						topBarColorLayout.setAlpha(0.4f);
						setTopBarColor(color);
					} else if (scrollY > 110) {
						topBarColorLayout.setAlpha(0.3f);
						setTopBarColor(color);
					} else if (scrollY > 100) {
						topBarColorLayout.setAlpha(0.2f);
						setTopBarColor(color);
					} else {
						// At 100 px or less, style "1" hides its title, line and right text again,
						// and style "5" hides the whole header.
						topBarColorLayout.setAlpha(0f);
						if (topBarStyle.equals("1")) {
							topBarTitle.setVisibility(View.GONE);
							topBarDivideLine.setVisibility(View.GONE);
							rightText.setVisibility(View.GONE);
						} else if (topBarStyle.equals("5")) {
							commonHeader.setVisibility(View.GONE);
						}
					}
				}

				@SuppressLint("NewApi")
				public void setTopBarColor(String color) {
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
							// 设置返回按钮显示
							topBarBackButton.setBackground(getResources().getDrawable(
									R.drawable.back_bt));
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

		@Override
		@JavascriptInterface
		public void flexBoxRefresh(String jsonString) throws JSONException {
			// atTheTop "0" passes true to setWipeUp and any other value passes false. For style
			// "10", "0" also sets an opaque white bar with title and topBarState 1, and other
			// values set a transparent bar with topBarState 0; topBarVisible reads that state.
			Logger.info(TAG3, "flexBoxRefresh jsonString = " + jsonString);
			JSONObject dataObject = new JSONObject(jsonString)
					.getJSONObject("data");
			final String isTop = dataObject.optString("atTheTop");
			if (isTop.equals("0")||"0"==isTop) {
				refreshWebView.setWipeUp(true);
			} else {
				refreshWebView.setWipeUp(false);
			}

			FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isTop.equals("0")) {
						if (topBarStyle.equals("10")) {
							Logger.info(TAG3, "middleTitle = " + middleTitle);
							topBarBackButton.setVisibility(View.VISIBLE);
							topBarBackButton.setText(null);
							topBarState = 1;
							setBackIcon(R.drawable.ic_back_btn_press);
							topBarTitle.setVisibility(View.VISIBLE);
							topBarTitle.setText(middleTitle);
							topBarDivideLine.setVisibility(View.VISIBLE);
							topBarColorLayout.setAlpha(1f);
							topBarColorLayout.setBackgroundColor(Color
									.parseColor("#ffffff"));
							shoppingCartIcon
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.ic_share_film_press));
						}
					} else {
						if (topBarStyle.equals("10")) {
							topBarBackButton.setVisibility(View.VISIBLE);
							topBarState = 0;
							setBackIcon(R.drawable.ic_back_btn_nomal);
							topBarColorLayout.setAlpha(0f);
							topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
							topBarBackButton.setText(null);
							topBarTitle.setText("");
							topBarDivideLine.setVisibility(View.GONE);
							rightText.setVisibility(View.GONE);
							shoppingCartIcon
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.ic_share_film_normal));
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void setColorGradDepth(String jsonString) throws JSONException {
			Logger.info(TAG3, "colorGradDepth jsonString = " + jsonString);
			JSONObject dataObject = new JSONObject(jsonString)
					.getJSONObject("data");
			final int color = dataObject.optInt("color");
			FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					topBarColorLayout.setBackgroundColor(color);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void colorGradLight() {
			FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					topBarColorLayout.setBackgroundColor(Color.TRANSPARENT);
				}
			});

		}

		@Override
		@JavascriptInterface
		public void topBarVisible(String jsonString) throws JSONException {
			// The header is always made visible with a 50 dp content margin before the code is
			// read, so "3" has to undo both. Values other than 0 to 3 leave the back icon
			// unchanged.
			Logger.info(TAG3, "topBarVisible jsonString = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			jsonObject.optString("key");
			final String hide = dataObject.optString("hide");
			FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					commonHeader.setVisibility(View.VISIBLE);
					refreshLayoutParams.topMargin = MobileUtil.dpToPx(mContext,
							50);
					refreshLayout.setLayoutParams(refreshLayoutParams);
					// 1显示返回按钮，0按标题栏状态显示返回按钮，2显示关闭按钮，3隐藏标题栏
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
						refreshLayoutParams.topMargin = 0;
						refreshLayout.setLayoutParams(refreshLayoutParams);
						commonHeader.setVisibility(View.GONE);
					}
				}
			});
		}
		
		@Override
		@JavascriptInterface
		public void changeRightButColor(String jsonString) throws JSONException {
			// The colour must be a string Color.parseColor accepts, or the UI-thread runnable
			// throws.
			Logger.info(TAG3, "changeRightButColor jsonString = " + jsonString);
			JSONObject dataObject = new JSONObject(jsonString)
					.getJSONObject("data");
			final String color = dataObject.optString("color");
			FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					rightText.setTextColor(Color.parseColor(color));
				}
			});
		}

		@Override
		@JavascriptInterface
		public void changeCartGoods(String jsonString) throws JSONException {
			// Example: goodsNum "3" with triggerSource "1" on a style "7" page plays the fly-in,
			// and the badge shows 3 when it ends. Any other source, or a page without cartAnim,
			// shows 3 at once.
			Logger.info(TAG3, "changeCartGoods jsonString = " + jsonString);
			JSONObject dataObject = new JSONObject(jsonString)
					.getJSONObject("data");
			cartGoodsNum = dataObject.optString("goodsNum");
			final String triggerSource = dataObject.optString("triggerSource");
			FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					shopCartBadge.setVisibility(View.VISIBLE);
					if (triggerSource.equals("1") && cartAnim != null) {
						cartAnimIcon.setVisibility(View.VISIBLE);
						cartAnimIcon.startAnimation(cartAnim);
					} else {
						Logger.info("-->", "triggerSource:" + triggerSource);
						shopCartBadge.setText(cartGoodsNum);
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void changeMsgCount(String jsonString) throws JSONException {
			// With triggerSource "1" the badge is made visible but keeps its previous text; any
			// other source writes the new count.
			Logger.info(TAG3, "changeMsgCount jsonString = " + jsonString);
			JSONObject dataObject = new JSONObject(jsonString)
					.getJSONObject("data");
			cartGoodsNum = dataObject.optString("msgCount");
			final String triggerSource = dataObject.optString("triggerSource");
			FirstDegWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					shopCartBadge.setVisibility(View.VISIBLE);
					if (!triggerSource.equals("1")) {
						shopCartBadge.setText(cartGoodsNum);
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void multiplePicUploads(String jsonString) throws JSONException {
			// index "1" opens the camera writing to photoimage.jpg in the cache directory, and the
			// camera branch of onActivityResult reads that same file. Any other index opens the
			// gallery picker. The crop settings go into activity fields so the camera result can
			// use them later.
			Logger.info(TAG3, "multiplePicUploads jsonString = " + jsonString);
			picUploadMode = true;
			JSONObject dataObject = new JSONObject(jsonString)
					.getJSONObject("data");
			final String index = dataObject.optString("index");
			cropEnabled = dataObject.optBoolean("enableCrop");
			cropWidth = dataObject.optInt("cropW");
			cropHeight = dataObject.optInt("cropH");
			cropModeValue = dataObject.optInt("cropMode");
			final int selectMode = dataObject.optInt("selectMode");
			final int maxSelectNum = dataObject.optInt("maxSelectNum");
			final boolean isShowCamera = dataObject.optBoolean("isShowCamera");
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (index.equals("1")) {
						Logger.info(TAG3, "version = 587268097");
						ImageCaptureUtil.takePhoto(mContext, Uri
								.fromFile(new File(CacheUtils.getDyImagesDirPath(),
										"photoimage.jpg")));
					} else {
						openImagePicker(cropEnabled, cropWidth, cropHeight,
								cropModeValue, selectMode, maxSelectNum,
								isShowCamera);
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void setSwipeBackState(String jsonString) throws JSONException {
			// The base class handles the call first; then swipe-back is enabled or disabled from
			// "state", which reads as false when missing.
			super.setSwipeBackState(jsonString);
			Logger.info(TAG3, "setSwipeBackState jsonString = " + jsonString);
			JSONObject dataObject = new JSONObject(jsonString)
					.getJSONObject("data");
			final boolean state = dataObject.optBoolean("state");
			FirstDegWebViewActivity.this.setSwipeBackEnable(state);
		}
	}

	/**
	 * Cleared before each picker launch and passed to the picker config. The callback then
	 * replaces it with the result list.
	 */
	private List<LocalMedia> selectedMedia = new ArrayList<>();
	private void openImagePicker(boolean enableCrop, int cropW, int cropH,
			int cropMode, int selectMode, int maxSelectNum,
			boolean isShowCamera) {
		int selectType = 1;
		boolean enablePreviewImage = true;
		boolean enablePreviewVideo = true;
		boolean styleMode = false;
		boolean compress = true;
		boolean checkNumMode = true;
		int compressFlag = 1;

		selectedMedia.clear();

		// A missing or zero maxSelectNum falls back to 5; any other value is used as given.
		int maxNum = maxSelectNum == 0 ? 5 : maxSelectNum;// 选择张数，未指定时为5
		FunctionConfig config = new FunctionConfig();
		config.p(selectType);
		config.q(cropMode);
		config.d(compress);
		config.b(true);
		config.a(true);
		config.r(maxNum);
		config.s(selectMode);
		config.e(isShowCamera);
		config.f(enablePreviewImage);
		config.g(enableCrop);
		config.h(enablePreviewVideo);
		config.i(1);
		config.j(60);
		config.l(cropW);
		config.m(cropH);
		config.c(checkNumMode);
		config.d(100);
		config.k(4);
		config.a(selectedMedia);
		config.c(compressFlag);
		if (styleMode) {
			config.o(ContextCompat.getColor(this, R.color.blue));
			if (!checkNumMode) {
				config.g(ContextCompat.getColor(this, R.color.white));
				config.h(ContextCompat.getColor(this, R.color.white));
				config.e(ContextCompat.getColor(this, R.color.blue));
				config.f(ContextCompat.getColor(this, R.color.blue));
			}
		}
		com.luck.picture.lib.model.b_2.a(config); // 启动配置
		// 注册回调
		com.luck.picture.lib.model.b_2.a().a(this, mediaSelectCallback);
	}
	
private com.luck.picture.lib.model.b_2.a_2 mediaSelectCallback = new com.luck.picture.lib.model.b_2.a_2() {
		
		@Override
		public void a(List<LocalMedia> resultList) {
			picUploadMode = false;
			selectedMedia = resultList;
			Bitmap compressBitmap;
			for (int i = 0; i < selectedMedia.size(); i++) {
				LocalMedia localMedia = selectedMedia.get(i);
				Logger.debug("CompressPath:", localMedia.d() + "");				
				if (localMedia.c()) {
					Logger.debug("CompressPath size:", new File(localMedia.d()).length()/ 1024 + "k");
					compressBitmap = Base64Util.loadBitmap(localMedia.d(), false);
				}else{
					compressBitmap = Base64Util.decodeSampledBitmap(localMedia.h(), Base64Util.IMAGE_SIZE, Base64Util.IMAGE_SIZE);
				}				
				Logger.debug("Path:", localMedia.h() + "");
				Logger.debug("Path size:", new File(localMedia.h()).length()/ 1024 +"k");
				String base64 = Base64Util.bitmapToBase64(compressBitmap, Bitmap.CompressFormat.JPEG, 80);
				evaluateJs(WebBridgeScripts.saveBase64ImgScript(
						base64.toString(), 0));
			}
		}
	};

	/**
	 * 打开新页面，视频播放页用PlayVideoActivity打开，其余用SeventhDegWebViewActivity打开
	 * 
	 * @param args url、标题、标题栏样式
	 */
	public void openPage(String... args) {
		// Expects at least url, title and style; extra arguments are ignored. The video check
		// looks at args[1], the title argument, so a title containing "film/videoplay" opens
		// PlayVideoActivity. Results return to onActivityResult under REQUEST_CODE_WEB.
		Intent intent = new Intent();
		intent.putExtra("url", args[0]);
		intent.putExtra("title", args[1]);
		intent.putExtra("topBarStyle", args[2]);
		if(args[1].contains("film/videoplay")){
			intent.setClass(this, PlayVideoActivity.class);
		}else{
			intent.setClass(this, SeventhDegWebViewActivity.class);	
		}
		startActivityForResult(intent, REQUEST_CODE_WEB);
	}

	@Override
	public void evaluateJs(String url) {
		// Used both to navigate and to run script: a "javascript:" string runs in the current
		// page, and any other URL replaces it.
		webView2.load(url, null);
	}

	@Override
	public void onBackPressed() {
		handleBackPressed();
	}

	public void handleBackPressed() {
		// 城市选择页未选择城市时提示并不返回
		if("default/city".equals(pageName)){
			String setlectedInfos= PreferenceUtil.getString(this, "setlectedInfos", "");
			if(StringUtils.isEmpty(setlectedInfos) || setlectedInfos.length() < 3){
				DialogUtil.showDialog(FirstDegWebViewActivity.this, StringUtil
						.getString2(R.string.dialogmsg), StringUtil
						.getString2(R.string.chose_city),StringUtil
						.getString2(R.string.iknow), false);
				return;
			}
		}
		// Pages opened from ShowAdsActivity close the top activity directly. Other pages ask the
		// web page first, and the catch branch calls appBridge.close with params when
		// webBridge.onBackPressed is missing or throws.
		if(!StringUtils.isEmpty(pageSource)&&pageSource.equals("ShowAdsActivity")){
			AppManager.getInstance().finishTopActivity();
		}else{
			params = new JSONObject();
			data = new JSONObject();
			try {
				data.put("from", "apptest");
				data.put("isRoot", "0");
				params.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.info(TAG3, "params-->" + params.toString());
			// The JSON is placed inside single quotes in the script, so a quote inside any value
			// would break the call.
			evaluateJs("javascript:try{webBridge.onBackPressed()}catch(e){appBridge.close('"
					+ params + "')}");
		}
	}

	@Override
	public void initData() {
		// The AppVersion token is added only once, so a user agent that already carries it is left
		// alone. appVersion comes from the base activity.
		String userAgent = webView2.getUserAgentString();
		if (!userAgent.contains("AppVersion")) {
			userAgent = userAgent + " AppVersion/" + appVersion;
			webView2.setUserAgentString(userAgent);
		}
		Logger.info(TAG3, "userAgent：" + webView2.getUserAgentString());
		StringBuffer strUrl = new StringBuffer();
		strUrl.append(url);
		evaluateJs(strUrl.toString());
		Logger.info(TAG3, "url：" + strUrl.toString());
	}

	@Override
	public void onResume() {
		Logger.info(TAG3, "onResume ");
		super.onResume();
		if (webView2 != null) {
			// One fixed page is dropped from the cache each time the activity returns to the
			// foreground, so it is fetched fresh rather than shown stale.
			webView2.clearCacheForSingleFile("https://host.example/index.php?r=usermenu%2Fmywallet");
			webView2.resumeTimers();// 恢复
		}
		// Page-start analytics under pagePath, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(pagePath);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(TAG3, "onPause ");
		if (webView2 != null) {
			// Timers paused here are resumed in onResume, so page scripts stop running while the
			// activity is in the background.
			webView2.pauseTimers();
		}
		MobclickAgent.onPageEnd(pagePath);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG3, "onDestroy ");
		if (webView2 != null) {
			webView2.removeAllViews();
			webView2.onDestroy();
			// Set to null after destroy so the null checks in onResume, onPause, onActivityResult
			// and onNewIntent skip the destroyed view.
			webView2 = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes first to the share library and the Crosswalk view. A cancel carrying
		// data is then passed on to this activity's caller and the starting URL is reloaded.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Logger.info(TAG3, "onActivityResult requestCode= " + requestCode);
		if (webView2 != null) {
			webView2.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_CANCELED && data != null) {
			setResult(resultCode, data);
			evaluateJs(url);
		} else if (resultCode == Constants.PAY_REQUEST_CODE) { // 支付返回
			String webPayType = null;
			flag = data.getStringExtra("flag");
			int backType = data.getIntExtra("backType", 0);
			if (StringUtils.isEmpty(flag)) {
				return;
			} else {
				if ("tp_web".equals(flag)) {
					webPayType = getString(R.string.label_close_third);
					DialogUtil.showToast(FirstDegWebViewActivity.this, webPayType);
					return;
				} else if ("icbc_web_pay".equals(flag)) {
					webPayType = getString(R.string.label_close_icbc);
				} else if ("ccb_web_pay".equals(flag)) {
					webPayType = getString(R.string.label_close_ccb);
				} else if ("spdb_web_pay".equals(flag)) {
					webPayType = getString(R.string.label_close_spdb);
				}
			}
			DialogUtil.showToast(FirstDegWebViewActivity.this, webPayType);
			JSONObject dataObject = new JSONObject();
			JSONObject paramsObject = new JSONObject();
			try {
				paramsObject.put("payFlag", flag);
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
			Logger.debug(TAG3, "WebPay->appCallback('" + dataObject + "')");
			evaluateJs(WebBridgeScripts.appCallbackScript(payKey, dataObject));
		}
		// The request-code switch runs after the result checks above, unless the payment branch
		// has already returned.
		switch (requestCode) {
		// A gallery pick is cropped to the default crop size in mode 1.
		case 11:// 裁剪图片
			if (data != null) {
				cropUri = ImageCaptureUtil.cropImage(FirstDegWebViewActivity.this,data.getData(),
						Base64Util.CROP_WIDTH, Base64Util.CROP_HEIGHT, 1);
			}
			break;
		case 2:// 拍照
			if (resultCode == RESULT_OK) {
				String base64 = "";
				File file = new File(CacheUtils.getDyImagesDirPath()
						+ File.separator + "photoimage.jpg");
				// A camera shot from multiplePicUploads is cropped with the page's own settings.
				// Without cropping, it is sampled, sent as base64 JPEG with index -1 and saved
				// under a timestamped name. Other camera shots are cropped to the defaults.
				if (picUploadMode) {// 多图上传接口发起的拍照
					picUploadMode = false;
					if(cropEnabled){//需要裁剪
						if (file.exists()) {
							cropUri = ImageCaptureUtil.cropImage(this, Uri.fromFile(file), cropWidth, cropHeight, cropModeValue);
						}
					}else{//不裁剪，直接返回base64图片
						Bitmap bmp = Base64Util.decodeSampledBitmap(file.getAbsolutePath(), Base64Util.IMAGE_SIZE, Base64Util.IMAGE_SIZE);
						base64 = Base64Util.bitmapToBase64(bmp, Bitmap.CompressFormat.JPEG, 80);
						Logger.info(TAG3, "base64-->:" + base64);
						// 保存压缩后的图片
						String imgName = StringUtils.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
						String path = CacheUtils.getDyImagesDirPath() + File.separator + imgName;
						Base64Util.saveBitmap(bmp, path);
						Logger.info("保存拍照的图片大小:", new File(path).length() / 1024 + "k");
						evaluateJs(WebBridgeScripts.saveBase64ImgScript(
								base64.toString(), -1));
					}
				} else {
					if (file.exists()) {
						cropUri = ImageCaptureUtil.cropImage(FirstDegWebViewActivity.this,Uri.fromFile(file),
								Base64Util.CROP_WIDTH, Base64Util.CROP_HEIGHT, 1);
					}
				}
			}
			break;
		case 3:// 裁剪结果
			// On API 23 and above, the crop output is read from ImageCaptureUtil.cropImageUri.
			// Older versions use the "data" bitmap extra, or the returned Uri when there are no
			// extras. The bitmap is sent as base64 PNG at quality 100 with index -1, then saved.
			if (data != null) {
				String base64 = "";
				Bitmap photo = null;
				if (Build.VERSION.SDK_INT >= 23) {// 6.0
					try {
						InputStream in = getContentResolver().openInputStream(ImageCaptureUtil.cropImageUri);
						photo = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {// 其他版本
					Bundle extras = data.getExtras();
					if (extras != null) {
						if (extras.getParcelable("data") != null) {
							photo = extras.getParcelable("data");
						}
					} else {// extras为空时从返回的uri读取
						try {
							InputStream in = getContentResolver().openInputStream(data.getData());
							photo = BitmapFactory.decodeStream(in);
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				base64 = Base64Util.bitmapToBase64(photo, Bitmap.CompressFormat.PNG, 100);
				Logger.info(TAG3, "base64:" + base64);
				evaluateJs(WebBridgeScripts.saveBase64ImgScript(base64.toString(), -1));
				// 保存处理后的图片
				Base64Util.saveBitmap(photo, CacheUtils.getDyImagesDirPath() + File.separator + StringUtils.formatCurrentTime("yyyyMMddHHmmss") + ".jpg");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the web view receives the new intent; url, title and style stay as read at startup.
		Logger.info(TAG3, "onNewIntent ");
		if (webView2 != null) {
			webView2.onNewIntent(intent);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Logs each dispatched touch and leaves handling to the default dispatch.
		Log.e("-->", "dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Logs touches no child consumed and defers to the default handling.
		Log.e("-->", "onTouchEvent");
		return super.onTouchEvent(event);
	}

	@Override
	public void initListener() {
		// The swipe listener only records state for the touch listener. Finishing a swipe calls
		// swipeBackLayout.b() and then refreshPage, which closes this activity.
		setupTouchListeners();
		swipeBackLayout
				.addSwipeListener(new SwipeBackLayout.SwipeListener() {

					@Override
					public void onScrollStateChange(int state, float scrollPercent) {
						Log.e("-->", "SwipeListener onScrollStateChange = "
								+ state + ",scrollPercent = " + scrollPercent);
						swipeState = state;
					}

					@Override
					public void onEdgeTouch(int edgeFlag) {
						Log.e("-->", "SwipeListener onEdgeTouch edgeFlag = "
								+ edgeFlag);
					}

					@Override
					public void onScrollOverThreshold() {
						Log.e("-->", "SwipeListener onScrollOverThreshold");
					}
				});
		swipeBackLayout
				.setOnSwipeFinishListener(new SwipeBackLayout.a_2() {

					@Override
					public void a(float scrollPercent) {
						swipeBackLayout.b();
						refreshPage();
					}
				});
	}

	private void setupTouchListeners() {
		// Returning true consumes an event; every other path returns false so the web view still
		// handles it.
		webView2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Logger.info(TAG3, "ACTION_DOWN");
					// 500毫秒内的重复点击不处理
					if (System.currentTimeMillis() - clickTime < 500) {
						return true;
					} else {
						clickTime = System.currentTimeMillis();
					}
					break;
				case MotionEvent.ACTION_UP:
					Logger.info(TAG3, "ACTION_UP");
					break;
				case MotionEvent.ACTION_MOVE:
					Logger.info(TAG3, "ACTION_MOVE");
					// On listed pages that are not in the special array, setWipeUp gets
					// canScrollVertically(-1), which is true while the content can still scroll
					// up. Special pages leave it unchanged, and unlisted pages always pass true.
					if (inAppoinPagePath) {
						String[] pullDownRefreshSpeicialArry = getResources()
								.getStringArray(
										R.array.pullDownRefreshSpeicial);
						boolean pullDownSpeicial = false;
						for (String s : pullDownRefreshSpeicialArry) {
							if (s.equals(pageName)) {
								pullDownSpeicial = true;
							}
						}
						if (!pullDownSpeicial) {
							refreshWebView.setWipeUp(v.canScrollVertically(-1));
						}
					} else {
						refreshWebView.setWipeUp(true);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					Logger.info(TAG3, "ACTION_CANCEL");
					// 侧滑返回不在空闲状态时拦截
					if (swipeState != SwipeBackLayout.STATE_IDLE) {
						return true;
					}
					break;
				}
				return false;
			}
		});
		webView2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				Logger.info(TAG3, "long click...");
				return false;
			}
		});
	}

	@Override
	public void refreshPage() {
		Logger.info(TAG3, "xWalkViewGoBack");
		evaluateJs("javascript:appBridge.flushCookie()");
		AppManager.getInstance().finishActivity(
				FirstDegWebViewActivity.this);
	}

	@Override
	public void closeLoading() {
		// Fades the progress GIF out and hides it; the fade starts at the same moment the view is
		// set to GONE.
		progressBar.startAnimation(AnimationHelper.fadeOut());
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the starting URL, not the page currently shown.
		evaluateJs(url.toString());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_back_layout:
		case R.id.back_bt:
			handleBackPressed();
			break;
		case R.id.shop_car_layout:
			 // On the product page the icon opens the cart with the "loading..." placeholder title
			 // and style "0". Every other page sends the right-button script.
			 if ("product/view".equals(pageName)) {
				 openPage(HttpRequest2.CART_URL, "loading...", "0", "");
			 } else {
				 if ("10".equals(topBarStyle) || "11".equals(topBarStyle)) {
					 evaluateJs(WebBridgeScripts.clickRightEnsureScript());
				 } else {
					 evaluateJs(WebBridgeScripts.clickRightEnsureScript());
				 }
			 }
			break;
		case R.id.right_bt:
			evaluateJs(WebBridgeScripts.clickRightEnsureScript());
			break;
		case R.id.reload_btn:
			// Retry shows the loading overlay again, restarts the GIF and reloads the starting
			// URL.
			loadBgLayout.setVisibility(View.VISIBLE);
			progressBar.setPaused(false);
			evaluateJs(url);
			break;
		default:
			break;
		}
	}

	/**
	 * Times each navigation. Example: override at 1000 ms, load started at 1200 gives
	 * responseDuration 200; document ready at 1800 gives loadDuration 800 and closeLoadDuration
	 * 600; finished at 2100 gives totalLoadTime 1100. Two report lines go to monitorlog.txt, and
	 * only the second includes the total.
	 */
	public class ResourceClient extends BaseXWalkResourceClient {

		public ResourceClient(XWalkView view, Activity activity,
				RelativeLayout loadBgLayout, MyGifView gifBar,
				LinearLayout loadFailLayout, ImageView ivLoadFail,
				TextView tvLoadFail) {
			super(view, activity, loadBgLayout, gifBar, loadFailLayout,
					ivLoadFail, tvLoadFail);
		}

		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			Logger.info(TAG3, "shouldOverrideUrlLoading url==" + url);
			// Marks a navigation as pending, so only the first onLoadStarted after it sets
			// loadStartedTime and responseDuration.
			awaitingLoadStart = true;
			startTime2 = System.currentTimeMillis();
			Logger.info(
					TAG3,
					"startTime = "
							+ StringUtils.formatTime(startTime2,
									"yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.info(
					TAG3,
					"总内存："
							+ MobileUtil.formatFileSize(
									MobileUtil.getTotalMemory(FirstDegWebViewActivity.this),
									false)
							+ ",可用内存:"
							+ MobileUtil.formatFileSize(
									MobileUtil.getAvailableMemory(FirstDegWebViewActivity.this),
									false));
			memoryUsed = MobileUtil.getAvailableMemory(FirstDegWebViewActivity.this);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
			endTime2 = System.currentTimeMillis();
			Logger.info(TAG3,
					"endTime = "
							+ StringUtils.formatTime(endTime2,
									"yyyy-MM-dd HH:mm:ss:SSS"));
			loadDuration = endTime2 - startTime2;
			closeLoadDuration = endTime2 - loadStartedTime;
			CacheUtils.appendToLogFile(
					"monitorlog.txt",
					SessionManager.buildPageLoadReport(pagePath, startTime2,
							responseDuration, closeLoadDuration, loadDuration, 0));
			// Available memory before the load minus available memory now; positive when the load
			// used memory.
			memoryUsed = memoryUsed - MobileUtil.getAvailableMemory(FirstDegWebViewActivity.this);
			Logger.info(
					TAG3,
					"onDocumentLoadedInFrame,耗时:" + loadDuration + "ms"
							+ "\n使用内存："
							+ MobileUtil.formatFileSize(memoryUsed, false));
			// A toast with the load time and memory is shown after every document load.
			DialogUtil.showToast(FirstDegWebViewActivity.this,
					"耗时:" + loadDuration + "ms" + ",使用内存:"
							+ MobileUtil.formatFileSize(memoryUsed, false));
			refreshWebView.f();
			super.onDocumentLoadedInFrame(view, frameId);
		}

		@Override
		public void onLoadStarted(XWalkView view, String url) {
			Logger.info(TAG3, "onLoadStarted url=" + url);
			Logger.info(TAG3, "onLoadStarted time = " + System.currentTimeMillis());
			// Later load starts, such as subresources, leave the response timing of the current
			// navigation untouched.
			if (awaitingLoadStart) {
				loadStartedTime = System.currentTimeMillis();
				responseDuration = loadStartedTime - startTime2;
				awaitingLoadStart = false;
			}
			super.onLoadStarted(view, url);
		}

		@Override
		public void onLoadFinished(XWalkView view, String url) {
			super.onLoadFinished(view, url);
			loadFinishedTime = System.currentTimeMillis();
			Logger.info(
					TAG3,
					"finishEndTime = "
							+ StringUtils.formatTime(loadFinishedTime,
									"yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.info(TAG3, "finishEndTime = " + loadFinishedTime);
			// Measured from the same override timestamp, so a load that never passed through
			// shouldOverrideUrlLoading reuses the previous start.
			totalLoadTime = loadFinishedTime - startTime2;
			Logger.info(TAG3, "onLoadFinished,耗时:" + totalLoadTime + "ms");
			CacheUtils.appendToLogFile(
					"monitorlog.txt",
					SessionManager.buildPageLoadReport(pagePath, startTime2,
							responseDuration, closeLoadDuration, loadDuration,
							totalLoadTime));
		}
	}

}

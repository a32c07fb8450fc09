/*
 * Hosts a web page in a WebView inside the app's base activity. initView registers the activity
 * with AppManager, builds the header from the launching intent's extras and configures the
 * WebView, and initData then loads url through evaluateJs; initData needs webView6, which initView
 * assigns. When the page asks for an image, the chrome client keeps the page's callback in
 * uploadMessage (openFileChooser path) or filePathCallback (onShowFileChooser path), and
 * showPickerDialog offers the camera or the album. onActivityResult then hands a file URI to that
 * callback through sendFileToCallback, or answers null through cancelFileChooser. The lifecycle
 * methods pause, resume and destroy the WebView and report page time to MobclickAgent.
 */
package cn.ellator.thmovie.film.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.widget.MyGifView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettingsInternal;
import org.xwalk.core.internal.XWalkViewBridge;

public class TestCustomActivity extends MFBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell a camera result from an album result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * Folder the camera writes into and onActivityResult reads back from; the path is fixed when
     * the class loads.
     */
    private static final String dcimDir = Environment.getExternalStorageDirectory() + "/DCIM";

    private WebView webView6;
    private ImageView placeholderImage;
    protected ViewGroup leftBackLayout;
    private MyGifView loadingGif;
    /**
     * Page address that initData loads and that onClick and onRefresh load again.
     */
    private String url;
    private Intent intent;

    /**
     * Pending callback from the openFileChooser path. Only one is kept at a time: a new request
     * first answers the old one with null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, used by cancelFileChooser and sendFileToCallback on
     * API 21 and above.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Name of the file openCamera asks the camera to write into dcimDir; onActivityResult rebuilds
     * the same path from it.
     */
    private String captureFileName;

    /**
     * 返回上一页面
     */
    protected TextView backButton;

    /**
     * 标题View
     */
    protected TextView titleView;

    private final String tag = "TestCustomActivity";

    @Override
    public int getLayoutResID() {
        return R.layout.activity_test_custom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears FLAG_TRANSLUCENT_STATUS, so the status bar is not translucent on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        // Registering with AppManager lets exitPage finish this activity later through
        // AppManager.finishActivity.
        AppManager.getInstance().addActivity(this);
        Logger.debug(tag, "activity size = "+AppManager.getActivityStack().size());
        webView6 = (WebView) findView(R.id.web_view_custom);
        loadingGif = (MyGifView) findView(R.id.progressbar);
        // initTopBar runs before configureWebView because the chrome client's onReceivedTitle
        // writes into titleView, which initTopBar assigns.
        initTopBar();
        configureWebView();
    }

    /**
     * webView配置
     */
    public void configureWebView() {
        WebSettings mWebSettings = webView6.getSettings();
        mWebSettings.setSupportZoom(true);// 支持缩放
        mWebSettings.setBuiltInZoomControls(true); // 启用内置缩放
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setDefaultTextEncodingName("utf-8"); // 设置编码格式
        mWebSettings.setLoadsImagesAutomatically(true);// 设置是否加载自动加载图像资源。
        mWebSettings.setJavaScriptEnabled(true);
        // MIXED_CONTENT_NEVER_ALLOW is only set on API 21+, where the setting exists.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebSettings.setDomStorageEnabled(true);
        // Below API 19 this turns automatic image loading back off, overriding the earlier
        // setLoadsImagesAutomatically(true).
        if (Build.VERSION.SDK_INT >= 19) {
            webView6.getSettings().setLoadsImagesAutomatically(true);

        } else {
            webView6.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持JS打开窗口.

        webView6.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    titleView.setText(title);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (acceptType.equals("image/*")) {
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                    }
                    uploadMessage = uploadMsg;
                    showPickerDialog();
                } else {
                    uploadMsg.onReceiveValue(null);
                }
            }

            // A request with no accept type is treated as an image request.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "image/*");
            }

            // The capture hint is ignored; showPickerDialog offers both camera and album either
            // way.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooserParams != null
                        && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0
                        && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    if (TestCustomActivity.this.filePathCallback != null) {
                        TestCustomActivity.this.filePathCallback.onReceiveValue(null);
                    }
                    TestCustomActivity.this.filePathCallback = filePathCallback;
                    showPickerDialog();
                } else {
                    filePathCallback.onReceiveValue(null);
                }
                return true;
            }
        });

        webView6.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Hides the loading animation after each finished page load, including later
                // navigations.
                closeLoading();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
        webView6.setFocusable(true);
        webView6.requestFocus();
        // A colour value of zero is fully transparent, so the layout behind the WebView shows
        // until the page paints.
        webView6.setDrawingCacheBackgroundColor(0);
        webView6.setBackgroundColor(0);
        // Returning false leaves every touch to the WebView's own handling.
        webView6.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Item 0 opens the camera and item 1 the album. Cancelling the dialog answers the pending
     * callback with null. Picking an item leaves the callback pending until onActivityResult.
     */
    private void showPickerDialog() {
        String[] selectPicTypeStr = {"拍摄", "从相册中选择"};
        new AlertDialog.Builder(this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelFileChooser();
                    }
                })
                .setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openAlbum();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Asks for an image from the external images collection. The chosen URI comes back in
     * onActivityResult under REQUEST_ALBUM.
     */
    private void openAlbum() {
        if (isStorageAvailable()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    /**
     * The file name is the current time in milliseconds plus ".png". The folder is created if it
     * is missing. EXTRA_OUTPUT makes the camera write to that file, so onActivityResult reads the
     * photo from dcimDir rather than from the result intent.
     */
    private void openCamera() {
        if (isStorageAvailable()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureFileName = System.currentTimeMillis() + ".png";
            File dcimF = new File(dcimDir);
            if (!dcimF.exists()) {
                dcimF.mkdirs();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dcimDir, captureFileName)));
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * Returns true only when external storage is mounted. Otherwise it shows a toast and cancels
     * the pending callback, so openAlbum and openCamera end the request without starting anything.
     */
    private boolean isStorageAvailable() {
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDPresent) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            cancelFileChooser();
        }
        return isSDPresent;
    }

    /**
     * Answers the pending callback with null and clears it, so the next request starts fresh. The
     * API level alone picks the field: filePathCallback on 21 and above, uploadMessage below that.
     */
    private void cancelFileChooser() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTopBar() { // 标题栏
        commonHeader = (LinearLayout) findView(R.id.ll_common_header);
        topBarDivideLine = (ImageView) findView(R.id.top_bar_divide_line);
        bigTopBarLayout = (ViewGroup) findView(R.id.big_top_bar_layout);
        topBarColorLayout = (ViewGroup) findView(R.id.top_bar_color_fl);
        leftBackLayout = (ViewGroup) findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = (TextView) findView(R.id.back_bt);
        backButton.setOnClickListener(this);

        rightText = (TextView) findView(R.id.right_bt);
        rightText.setOnClickListener(this);

        titleView = (TextView) findView(R.id.header_title);

        intent = this.getIntent();
        url = intent.getStringExtra("url");
        url = "https://qiyukf.com/client?k=YOUR_QIYU_APP_KEY&u=YOUR_QIYU_USER_ID&gid=0&sid=0&" +
                "qtype=0&dvctimer=0&robotShuntSwitch=0&hc=0&t=%25E5%259C%25A8%25E7%25BA%25BF%25E5%25AE%25A2%25E6%259C%258D";

        middleTitle = intent.getStringExtra("title");
        topBarStyle = intent.getStringExtra("topBarStyle");
        controllerType = intent.getStringExtra("controllerType");
        // The "title" extra may hold "label_path". For "选择城市_default/city", the header label is
        // "选择城市" and pagePath becomes "default/city". The split is at the first underscore.
        if (StringUtils.isEmpty(middleTitle)) {
            middleTitle = "";
        } else {
            if (middleTitle.contains("_")) {
                pagePath = middleTitle.substring(middleTitle.indexOf("_") + 1);
                middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
            }
        }
        middleTitle = "Test Function";
        titleView.setText(middleTitle);
        Logger.debug(tag, "pagePath:" + pagePath);
        //是否执行加载动画
        String[] appoinPagePathUrls = this.getResources().getStringArray(
                R.array.appoinPagePath);
        // Turns on the loading animation when pagePath matches any entry in appoinPagePath.
        for (int i = 0; i < appoinPagePathUrls.length; i++) {
            if (pagePath.equals(appoinPagePathUrls[i])) {
                inAppoinPagePath = true;
            }
        }

        // A missing topBarStyle counts as "0". A value like "0_x" is split the same way as the
        // title: "0" becomes the style and "x" goes to rightButtonText.
        if (StringUtils.isEmpty(topBarStyle)) {
            topBarStyle = "0";
        } else {
            if (topBarStyle.contains("_")) {
                rightButtonText = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
                topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
            }
        }
        // Only "0" and the empty string have a branch; any other style leaves the header as the
        // layout defines it. A value such as "_x" splits into an empty style and also takes this
        // branch.
        switch (topBarStyle) {
            case "0":
            case "":
                backButton.setVisibility(View.VISIBLE);
                backButton.setBackground(getResources().getDrawable(R.drawable.back_bt));
                ViewGroup.LayoutParams lp = backButton
                        .getLayoutParams();
                // Sizes the back arrow at 13 by 18 dp converted to pixels for this screen.
                // Clearing the text leaves only the drawable showing.
                lp.width = MobileUtil.dpToPx(this, 13.0F);
                lp.height = MobileUtil.dpToPx(this, 18.0F);
                backButton.setLayoutParams(lp);
                backButton.setText(null);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                // The right button is hidden in this style even when rightButtonText was split off
                // the style.
                rightText.setVisibility(View.GONE);
                break;

        }
    }
    
    @Override
    public void initListener() {
    }

    /**
     * Loads url, then logs the cookie an XWalkCookieManager holds for HttpRequest2.HOME_PATH.
     */
    @Override
    public void initData() {
        Logger.debug(tag, "initData");
        evaluateJs(url);
        Logger.debug(tag, "url：" + url);
        XWalkCookieManager mCookieManager = new XWalkCookieManager();
        Logger.debug(tag, "initData cookie==" + mCookieManager.getCookie(HttpRequest2.HOME_PATH));
    }

    /**
     * The back key closes the page instead of going back in the WebView's history.
     */
    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Finishes the activity through AppManager, which it registered with in initView.
     */
    public void exitPage() {
        new Intent();
        AppManager.getInstance().finishActivity(TestCustomActivity.this);
    }


    /**
     * 重写父类方法, 直接加载url
     *
     * @param url 需要加载的url
     */
    @Override
    public void evaluateJs(String url) {
        webView6.loadUrl(url);
    }

    /**
     * resumeTimers and pauseTimers act on the JavaScript timers of every WebView in the process,
     * not only this one.
     */
    @Override
    public void onResume() {
        Logger.debug(tag, "onResume ");
        super.onResume();
        if (webView6 != null) {
            webView6.resumeTimers();
        }
        MobclickAgent.onPageStart(tag); //统计页面
        MobclickAgent.onResume(this);           //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(tag, "onPause ");
        if (webView6 != null) {
            webView6.pauseTimers();
        }
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.left_back_layout://返回
            case R.id.back_bt:
                exitPage();
                break;
            case R.id.reload_btn://重新加载
                evaluateJs(url);
                break;
        }
    }

    /**
     * Any result other than RESULT_OK, such as backing out of the camera, cancels the pending
     * callback. On RESULT_OK a camera result is read from the file openCamera named. An album URI
     * is turned into a path, and an empty path cancels. An unknown request code with RESULT_OK
     * leaves the callback pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(tag, "onActivityResult ");
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CAMERA:
                        File cameraFile = new File(dcimDir, captureFileName);
                        sendFileToCallback(cameraFile);
                        break;
                    case REQUEST_ALBUM:
                        Uri uri = data != null ? data.getData() : null;
                        String absolutePath = getPathFromUri(this, uri);
                        if (!StringUtils.isEmpty(absolutePath)) {
                            File albumFile = new File(absolutePath);
                            if (albumFile != null)
                                sendFileToCallback(albumFile);
                        } else {
                            cancelFileChooser();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                cancelFileChooser();
                break;
        }
    }

    public String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (uri == null) {
            return filePath;
        }
        String scheme = uri.getScheme();
        if (scheme == null)
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }

    private void sendFileToCallback(File file) {
        if (file.isFile()) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (filePathCallback != null) {
                    Uri uri = Uri.fromFile(file);
                    Uri[] uriArr = new Uri[]{uri};
                    filePathCallback.onReceiveValue(uriArr);
                    filePathCallback = null;
                }
            } else {
                if (uploadMessage != null) {
                    Uri uri = Uri.fromFile(file);
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }
            }
        } else {
            cancelFileChooser();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(tag, "onNewIntent ");
    }

    /**
     * removeAllViews and then destroy release the WebView. The null check covers a destroy that
     * happens before initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(tag, "onDestroy ");
        if (webView6 != null) {
            webView6.removeAllViews();
            webView6.destroy();
        }
    }

    /**
     * A refresh request from the base class closes the page instead of reloading it.
     */
    @Override
    protected void refreshPage() {
        this.exitPage();
    }

    @Override
    public void closeLoading() {
        // closeLoading is reached from onPageFinished, so it runs on every finished load.
        loadingGif.startAnimation(AnimationHelper.fadeOut());
        loadingGif.setVisibility(View.GONE);
    }

    /**
     * 通过反射获取XWalkView的设置, 开启JS并按网络状态设置缓存模式
     */
    public void configureXWalk(XWalkView xw) {
        try {
            Method _getBridge = null;
            _getBridge = XWalkView.class.getDeclaredMethod("getBridge");
            _getBridge.setAccessible(true);

            XWalkViewBridge xWalkViewBridge = (XWalkViewBridge) _getBridge.invoke(xw);
            final XWalkSettingsInternal xWalkSettings = xWalkViewBridge.getSettings();
            xWalkSettings.setJavaScriptEnabled(true);
            if (MobileUtil.isWifiConnected(this)) {
                xWalkSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                xWalkSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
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

    @Override
    public void onRefresh() {
        // Swipe-to-refresh loads the same url again.
        evaluateJs(url.toString());
    }
}

/*
 * Hosts one web page whose address, title and top-bar style arrive as Intent extras, and connects
 * the page's image upload inputs to the camera or the gallery. initView finds the views, then
 * initTitleBar reads the extras and initWebView installs the page clients; initData loads the
 * stored url. When the page asks for a file, the chrome client stores the pending callback in
 * uploadMessage (before API 21) or filePathCallback (API 21 and later), and showPickDialog starts
 * a camera or album activity. onActivityResult turns the result into a File and passes it to
 * onFileChosen. Paths that end without a usable file go through resetFileCallbacks, which answers
 * the page with null.
 */
package cn.ellator.thmovie.film.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.DialogUtil;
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

/**
 * Acts as its own click listener for the back views and the reload button, and as a
 * pull-to-refresh listener whose onRefresh reloads url.
 */
public class QiyuCustomActivity extends MFBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private WebView webView5;
    private ImageView loadFailImage;
    protected ViewGroup leftBackLayout;
    protected TextView backButton;
    protected TextView headerTitle;
    private MyGifView progressBar;
    /**
     * Filled from the "url" extra in initTitleBar; initData, the reload button and onRefresh all
     * load this same address, so a reload returns to the first page rather than the current one.
     */
    private String url;
    private Intent intent;
    /**
     * The web view's own layout params; initTitleBar changes topMargin and writes them back for
     * top-bar style "0".
     */
    private RelativeLayout.LayoutParams webViewParams;
    /**
     * Used both as the log tag and as the page name given to the analytics agent in onResume and
     * onPause.
     */
    private final String tag = "QiyuCustomActivity";
    /**
     * 5.0以下，保存 <input type="file"> 控件的回调
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * 5.0以上，保存 <input type="file"> 控件的回调
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * 保存拍照生成的文件的名字
     */
    private String cameraFileName;

    /**
     * 拍照返回的文件存放路径
     */
    private static final String imageDir = Environment.getExternalStorageDirectory() + "/DCIM";
    /**
     * The two request codes let onActivityResult tell a camera result from an album result.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_ALBUM = 2;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_qiyu_custom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the translucent status flag, so this screen's layout is not drawn beneath a
        // translucent status bar.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        // Puts this activity on the AppManager stack; closeActivity later finishes it through the
        // same manager.
        AppManager.getInstance().addActivity(this);
        Logger.log(tag, "activity size = " + AppManager.getActivityStack().size());
        webView5 = (WebView) findView(R.id.web_view_custom);
        // loadBgLayout, loadFailLayout and reloadButton are not declared here, so they come from
        // the base class.
        loadBgLayout = (RelativeLayout) findView(R.id.load_bg);
        progressBar = (MyGifView) findView(R.id.progressbar);
        progressBar.setMovieResource(R.drawable.bg_progress_bar);
        loadFailLayout = (LinearLayout) findView(R.id.load_fail_layout);
        loadFailImage = (ImageView) findView(R.id.load_fail_iv);
        reloadButton = (android.widget.Button) findView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);
        webViewParams = (RelativeLayout.LayoutParams) webView5.getLayoutParams();
        // The loading animation starts visible; onPageFinished pauses it when the first load
        // completes.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // initTitleBar fills url, middleTitle and pagePath from the Intent and looks up
        // headerTitle, which the chrome client's onReceivedTitle later writes to.
        initTitleBar(webViewParams);
        initWebView();
    }

    public void initWebView() {

        WebSettings mWebSettings = webView5.getSettings();
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, a secure page will not load plain HTTP subresources.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Enables the page's localStorage and sessionStorage.
        mWebSettings.setDomStorageEnabled( true );
        webView5.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Once the page reports its own title, it replaces the title from the Intent; a
                // null title keeps the old one.
                if (title != null)
                    headerTitle.setText(title);
            }

            /**
             * @param uploadMsg  file控件的回调
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                if (acceptType.equals("image/*")) {
                    // An earlier pending callback is answered with null before it is replaced, so
                    // the earlier input is not left waiting.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                    }
                    uploadMessage = uploadMsg;
                    showPickDialog();
                } else {
                    uploadMsg.onReceiveValue(null);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The one-argument variant treats the request as an image request.
                this.openFileChooser(uploadMsg, "image/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                // The capture hint is ignored; the user chooses camera or album in the dialog.
                this.openFileChooser(uploadMsg, acceptType);
            }

            //5.0以上的文件选择，非图片类型时回调空值
            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0
                        && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    if (QiyuCustomActivity.this.filePathCallback != null) {
                        QiyuCustomActivity.this.filePathCallback.onReceiveValue(null);
                    }
                    QiyuCustomActivity.this.filePathCallback = filePathCallback;
                    showPickDialog();
                } else {
                    filePathCallback.onReceiveValue(null);
                }

                // Returning true means this code owns the callback, so every branch must call
                // onReceiveValue, either now with null or later through onFileChosen or
                // resetFileCallbacks.
                return true;
            }
        });
        webView5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the failure layout at the start of every load, including a retry from the
                // error dialog.
                loadFailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading background fades out only while it is still visible; later page
                // loads skip this block until a retry shows it again.
                if (loadBgLayout.getVisibility() != View.GONE) {
                    loadBgLayout.startAnimation(AnimationHelper.fadeOut());
                    loadBgLayout.setVisibility(View.GONE);
                    progressBar.setPaused(true);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, so the page is not shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the failure layout, then a dialog; the first button retries failingUrl and
                // the second keeps the failure layout.
                if (loadFailLayout != null) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
                DialogUtil.showDialog(QiyuCustomActivity.this,
                        StringUtil.getString2(R.string.dialogmsg), StringUtil.getString2(R.string.ok),
                        StringUtil.getString2(R.string.cancel), StringUtil.getString2(R.string.okconnect));
                DialogUtil.setBtn1ListenerCompat(new DialogUtil.OnDialogButtonClickListener() {
                    @Override
                    public void onClick() {
                        // A retry restores the loading background and resumes the animation, so
                        // the next onPageFinished fades them out again.
                        loadFailLayout.setVisibility(View.GONE);
                        loadBgLayout.setVisibility(View.VISIBLE);
                        progressBar.setPaused(false);
                        webView5.loadUrl(failingUrl);
                    }
                });
                DialogUtil.setBtn2Listener(new DialogUtil.OnDialogButtonClickListener() {
                    @Override
                    public void onClick() {
                        loadFailLayout.setVisibility(View.VISIBLE);
                        loadBgLayout.setVisibility(View.GONE);
                        progressBar.setPaused(true);
                    }
                });
            }
        });
    }

    /**
     * 显示选取对话框
     */
    private void showPickDialog() {
        // The item order matters: index 0 starts the camera and index 1 starts the album in the
        // switch below.
        String[] selectPicTypeStr = {"拍摄", "从相册中选择"};
        new AlertDialog.Builder(this)
                //点空白处取消dialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resetFileCallbacks();
                    }
                })
                .setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an item does not answer the callback; the started activity's
                        // result does, in onActivityResult.
                        switch (which) {
                            //打开相机
                            case 0:
                                openCamera();
                                break;

                            //从相册中选取
                            case 1:
                                openAlbum();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // If storage is not mounted, isSdCardMounted has already shown a toast and reset the
        // callback.
        if (isSdCardMounted()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);

            // Picks from the external image store; the result holds a content URI that
            // getFilePathFromUri turns into a file path.
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        if (isSdCardMounted()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name comes from the current millisecond count, so a count of 12345 gives
            // "12345.png"; it is kept in a field because onActivityResult rebuilds the same path.
            cameraFileName = System.currentTimeMillis() + ".png";
            File file = new File(imageDir);
            // Creates the DCIM folder if it is missing, so the camera has a place to write its
            // output.
            if (!file.exists()) {
                file.mkdirs();
            }
            // The camera is told to write the photo straight to imageDir/cameraFileName, given as
            // a file URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDir, cameraFileName)));
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * 判断sdcard是否已挂载
     *
     * @return true:已挂载
     */
    private boolean isSdCardMounted() {
        // When storage is not mounted, the user sees a toast and the page gets null, so a caller
        // only needs to check the return value.
        boolean isMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!isMounted) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            resetFileCallbacks();
        }
        return isMounted;
    }

    /**
     * 重置web控件file的回调
     */
    private void resetFileCallbacks() {
        // Only the callback matching the running API level is answered, and it is set to null
        // afterwards so it is never answered twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
     * 初始化 Title标题
     */
    private void initTitleBar(RelativeLayout.LayoutParams params) {
        // These header fields are not declared here, so they come from the base class.
        commonHeader = (LinearLayout) findView(R.id.ll_common_header);
        topBarDivideLine = (ImageView) findView(R.id.top_bar_divide_line);
        bigTopBarLayout = (ViewGroup) findView(R.id.big_top_bar_layout);
        topBarColorLayout = (ViewGroup) findView(R.id.top_bar_color_fl);
        leftBackLayout = (ViewGroup) findView(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = (android.widget.TextView) findView(R.id.back_bt);
        backButton.setOnClickListener(this);
        rightText = (TextView) findView(R.id.right_bt);
        rightText.setOnClickListener(this);
        headerTitle = (TextView) findView(R.id.header_title);

        intent = getIntent();
        // The url extra may be absent, in which case url stays null.
        url = intent.getStringExtra("url");
        middleTitle = intent.getStringExtra("title");
        topBarStyle = intent.getStringExtra("topBarStyle");
        controllerType = intent.getStringExtra("controllerType");

        // A title such as "Orders_mine" is split at the first underscore into middleTitle "Orders"
        // and pagePath "mine"; a title without an underscore leaves pagePath as the base class set
        // it.
        if (StringUtils.isEmpty(middleTitle)) {
            middleTitle = "";
        } else if (middleTitle.contains("_")) {
            pagePath = middleTitle.substring(middleTitle.indexOf("_") + 1);
            middleTitle = middleTitle.substring(0, middleTitle.indexOf("_"));
        }

        headerTitle.setText(middleTitle);
        Logger.log(tag, "pagePath:" + pagePath);

        // inAppoinPagePath becomes true when pagePath equals any entry of the resource array;
        // nothing here sets it back to false.
        String[] appoinPagePath = getResources().getStringArray(R.array.appoinPagePath);
        for (String page : appoinPagePath) {
            if (pagePath.equals(page)) {
                inAppoinPagePath = true;
            }
        }

        // The style is split the same way: "0_Share" gives topBarStyle "0" and rightButtonText
        // "Share"; a missing or empty extra becomes "0".
        if (StringUtils.isEmpty(topBarStyle)) {
            topBarStyle = "0";
        } else if (topBarStyle.contains("_")) {
            rightButtonText = topBarStyle.substring(topBarStyle.indexOf("_") + 1);
            topBarStyle = topBarStyle.substring(0, topBarStyle.indexOf("_"));
        }
        // Only styles "0" and "" change the bar; "" appears when the extra starts with an
        // underscore, as "_Share" gives substring(0, 0). Any other style leaves the layout as
        // inflated.
        switch (topBarStyle) {
            case "0":
            case "":
                // A top margin of 0 dp, so the web view is not pushed down.
                params.topMargin = MobileUtil.dpToPx(this, 0);
                webView5.setLayoutParams(params);
                backButton.setVisibility(View.VISIBLE);
                backButton.setText(null);
                setBackIcon(R.drawable.ic_back_btn_press);
                topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(middleTitle);
                topBarDivideLine.setVisibility(View.VISIBLE);
                // This style hides the right-hand text, so rightButtonText has no visible effect
                // here.
                rightText.setVisibility(View.GONE);
                break;
        }
    }

    private void setBackIcon(int id) {
        Resources res = getResources();
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size; without bounds, the icon would not appear.
        Drawable img_back = res.getDrawable(id);
        img_back.setBounds(0, 0, img_back.getMinimumWidth(), img_back.getMinimumHeight());
        backButton.setCompoundDrawables(img_back, null, null, null);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        Logger.log(tag, "initData");
        // evaluateJs only calls loadUrl, so this loads the page address rather than running
        // script.
        evaluateJs(url);
        Logger.log(tag, "url：" + url);
        // Only logs the Crosswalk cookie for the home path; nothing else here reads it.
        XWalkCookieManager mCookieManager = new XWalkCookieManager();
        Logger.log(tag, "initData cookie==" + mCookieManager.getCookie(HttpRequest2.HOME_PATH));
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen at once; it does not step back through the page's history.
        closeActivity();

    }

    public void closeActivity() {
        Intent intent = new Intent();
        // Finishing through AppManager also covers the stack entry added in initView.
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void evaluateJs(String html) {
        webView5.loadUrl(html);
    }

    @Override
    public void onResume() {
        Logger.log(tag, "onResume ");
        super.onResume();

        if (webView5 != null) {
            // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
            webView5.resumeTimers();
        }

        // Page start and end are reported under the same tag so the analytics agent can pair them.
        MobclickAgent.onPageStart(tag); //统计页面
        MobclickAgent.onResume(this);   //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(tag, "onPause ");

        if (webView5 != null) {
            webView5.pauseTimers();
        }

        MobclickAgent.onPageEnd(tag);       // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_bt:
                closeActivity();
                break;
            // Reloads the first url from the Intent, not the page that failed.
            case R.id.reload_btn:
                evaluateJs(url);
                break;
        }
    }

    /**
     * 拍照或相片的回调通知h5
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param i           返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        Logger.log(tag, "onActivityResult ");
        // Any result other than OK, including a cancel, answers the pending callback with null.
        if (resultCode != RESULT_OK) {
            resetFileCallbacks();
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                Uri albumUri = i.getData();
                // If no file path can be resolved, null or empty, the page gets null instead of a
                // file.
                String imagePath = getFilePathFromUri(this, albumUri);
                if (!StringUtils.isEmpty(imagePath)) {
                    File fileAlbum = new File(imagePath);
                    if (fileAlbum != null) {
                        onFileChosen(fileAlbum);
                    }
                } else {
                    resetFileCallbacks();
                }
                break;

            case REQUEST_CODE_CAMERA:
                // The photo path is rebuilt from cameraFileName; if the camera wrote nothing,
                // onFileChosen finds no file and resets the callback.
                File fileCamera = new File(imageDir, cameraFileName);
                onFileChosen(fileCamera);
                break;
        }
    }

    /**
     * 根据Uri获取文件的绝对路径
     *
     * @param context 上下文
     * @param uri     文件路径
     * @return 文件的绝对路径，无法获取时为null
     */
    public String getFilePathFromUri(Context context, Uri uri) {
        String result = null;
        // A null uri gives a null result.
        if (uri != null) {
            String scheme = uri.getScheme();
            // A URI without a scheme, or with the file scheme, already holds the path.
            if (scheme == null) {
                result = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                result = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // A content URI is resolved by reading the DATA column of its first row; with no
                // row or no such column, the result stays null.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            result = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 文件选取完成后的回调
     *
     * @param file 选取的文件
     */
    private void onFileChosen(File file) {
        // A path that does not name an existing regular file resets the callback instead of
        // sending it.
        if (file.isFile()) {
            Uri fileUri;
            //5.0及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallback != null) {
                    fileUri = Uri.fromFile(file);
                    Uri[] uris = {fileUri};
                    filePathCallback.onReceiveValue(uris);
                    filePathCallback = null;
                }
            } else {
                if (uploadMessage != null) {
                    fileUri = Uri.fromFile(file);
                    uploadMessage.onReceiveValue(fileUri);
                    uploadMessage = null;
                }
            }
        } else {
            resetFileCallbacks();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New extras are not read, so the page already loaded stays in place.
        Logger.log(tag, "onNewIntent ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(tag, "onDestroy ");
        if (webView5 != null) {
            // Removes child views before destroy so the web view is torn down only after its
            // children are detached.
            webView5.removeAllViews();
            webView5.destroy();
        }
    }

    @Override
    protected void refreshPage() {
        // A refresh from the base class closes the screen instead of reloading it.
        closeActivity();
    }

    @Override
    public void closeLoading() {
        // Fades out the loading animation and then hides it.
        progressBar.startAnimation(AnimationHelper.fadeOut());
        progressBar.setVisibility(View.GONE);
    }

    public void configXWalkSettings(XWalkView xw) {
        try {
            // getBridge is not public on XWalkView, so reflection reaches it to get the internal
            // settings; any reflection failure is printed and no settings change.
            Method _getBridge = XWalkView.class.getDeclaredMethod("getBridge");
            _getBridge.setAccessible(true);
            XWalkViewBridge xWalkViewBridge = (XWalkViewBridge) _getBridge.invoke(xw);
            XWalkSettingsInternal xWalkSettings = xWalkViewBridge.getSettings();
            xWalkSettings.setJavaScriptEnabled(true);
            // On Wi-Fi the normal cache rules apply; on other networks cached copies are used
            // first, even if stale, and the network only when no copy exists.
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
        // Pull-to-refresh reloads the first url from the Intent.
        evaluateJs(url.toString());
    }
}

/*
 * Gives web pages shown in a WebView a set of native actions. Each bridge method receives a JSON
 * string holding a callback "key" and a "data" object, performs the action, and usually replies by
 * loading the script built by WebBridgeScripts.appCallbackScript(key, result) into the same
 * WebView. These calls arrive off the main thread, so WebView, SDK and toast work is posted
 * through activity.runOnUiThread. Web payment, WeChat payment, the Alipay result, back navigation
 * and update checks are passed as Messages to the handler supplied by the owning screen. Location,
 * region, user and payment values are kept in preferences so later calls can answer from them, and
 * many bridge methods do nothing at this level and are left to subclasses.
 */
package cn.ellator.thmovie.film.activity.vas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.activity.CinemaMapActivity;
import cn.ellator.thmovie.film.activity.PayXwalkViewActivity;
import cn.ellator.thmovie.film.area.DatabaseHelper;
import cn.ellator.thmovie.film.area.db.AreaDao;
import cn.ellator.thmovie.film.bean.UpdateInfo;
import cn.ellator.thmovie.film.bridge.JsBridge;
import cn.ellator.thmovie.film.data.ClearCacheTask;
import cn.ellator.thmovie.film.location.LocationManager;
import cn.ellator.thmovie.film.location.WebRegionLocationListener;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.Base64Util;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DeviceInfo;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.ImageCaptureUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.UpdateHelper;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
import cn.ellator.thmovie.film.widget.MyGifView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView与H5交互方法Base class
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebJsBridge implements JsBridge {
    /**
     * Message codes posted to the host handler. Each carries the page callback key as obj, except
     * MSG_GO_BACK, which has no obj, and MSG_ALIPAY_RESULT, whose obj is "key;result". This one is
     * protected so subclasses and their handlers can match it.
     */
    protected static final int MSG_WX_NOT_INSTALLED = 0x07;
    private static final int MSG_ALIPAY_RESULT = 0x04;
    private static final int MSG_WEB_PAY = 0x05;
    private static final int MSG_GO_BACK = 0x03;
    private static final int MSG_WX_PAY_DONE = 0x06;
    /**
     * Age limit, in whole minutes, for reusing the cached region in getCurrentRegion. The age is
     * truncated by integer division, so a fix 14 min 59 s old counts as 14 and is reused, while
     * one exactly 15 min old triggers a new location request.
     */
    private static final int LOCATION_CACHE_MINUTES = 0x0F;
    /**
     * Not assigned in this class, so it may be null. BaiduLocationListener dismisses it when a fix
     * arrives if it is showing, and getCurrentRegion hands it to the region listener.
     */
    protected ProgressDialog progressDialog;
    protected Activity activity;
    protected MyGifView gifView;
    /**
     * Every page callback is delivered by loading a script into this view, which is why each such
     * load below is posted to the main thread.
     */
    protected WebView webView;
    protected JSONObject jsonValue;
    protected String interceptUrl;
    /**
     * Request code under which startWebPay launches the payment page; only the second constructor
     * sets it, otherwise it stays 0.
     */
    protected int requestCode;
    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name rather than
     * WebJsBridge.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * Supplied by the host screen; receives the web-pay, WeChat-pay, Alipay-result, go-back and
     * update-check messages, and must be non-null on those paths.
     */
    private Handler handler;
    /**
     * WeChat API client used only by startWxPay; created and registered by the first two
     * constructors.
     */
    private IWXAPI wxApi;


    /**
     * Creates the WeChat API client for the app key and registers the app with it, so payment
     * requests sent later from startWxPay go out under this app id. requestCode stays 0 with this
     * constructor.
     */
    protected WebJsBridge(Activity activity,
                          final WebView webView, final Handler handler, MyGifView gifView) {
        this.activity = activity;
        this.webView = webView;
        this.handler = handler;
        this.gifView = gifView;
        wxApi = WXAPIFactory.createWXAPI(this.activity, HttpRequest2.WX_APP_KEY, false);
        wxApi.registerApp(HttpRequest2.WX_APP_KEY);
    }

    /**
     * Same set-up as the first constructor, plus the request code that startWebPay passes to
     * startActivityForResult, letting the host match the payment page's result.
     */
    protected WebJsBridge(Activity activity,
                          final WebView webView, final Handler handler, MyGifView gifView, int requestCode) {
        this.activity = activity;
        this.webView = webView;
        this.handler = handler;
        this.gifView = gifView;
        this.requestCode = requestCode;
        wxApi = WXAPIFactory.createWXAPI(this.activity, HttpRequest2.WX_APP_KEY, false);
        wxApi.registerApp(HttpRequest2.WX_APP_KEY);
    }

    /**
     * Sets neither the handler nor the WeChat client, so a bridge built this way must not reach
     * startWxPay, startWebPay with a non-empty key, startAlipay, close with a go-back, or
     * user_checkUpdate.
     */
    protected WebJsBridge(Activity activity,
                          final WebView webView, MyGifView gifView) {
        this.activity = activity;
        this.webView = webView;
        this.gifView = gifView;
    }

    protected JSONObject getJsonValue() {
        return jsonValue;
    }

    protected void setJsonValue(JSONObject valueObject) {
        this.jsonValue = valueObject;
    }

    /**
     * Bridge hook with no behaviour at this level; concrete bridges override it when their pages
     * need it. The other empty bridge methods below follow the same pattern and send no callback.
     */
    @Override
    @JavascriptInterface
    public void setSwipeBackState(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void onCountEvent(String jsonString) throws JSONException {
        Logger.info(logTag, "onCountEvent jsonString = " + jsonString);
        // jsonString must be JSON with a "data" object, otherwise JSONException goes back to the
        // caller and nothing is reported; a missing eventId is sent as an empty string.
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONObject dataObject = jsonObject.getJSONObject("data");
        final String eventId = dataObject.optString("eventId");
        // Bridge methods are invoked on a WebView background thread rather than the main thread,
        // so the work is posted to the UI thread; the same reason applies to each runOnUiThread
        // below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(activity, eventId);
            }
        });

    }

    /**
     * Index "0" asks for a camera shot targeted at a fixed photoimage.jpg in the cached images
     * directory, so each capture reuses that file name; any other value opens the image picker.
     * The "data" object is required, and no callback is sent to the page from here.
     */
    @Override
    @JavascriptInterface
    public void replaceHead(String jsonString) throws JSONException {
        Logger.info(logTag, "replaceHead jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONObject dataObject = jsonObject.getJSONObject("data");
        // optString returns an empty string when "index" is absent, so the comparison below never
        // meets null and an absent index opens the picker.
        final String index = dataObject.optString("index");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index.equals("0")) {
                    Logger.info(logTag, "version = 587268097");
                    ImageCaptureUtil.takePhoto(activity,
                            Uri.fromFile(new File(CacheUtils.getDyImagesDirPath() + File.separator + "photoimage.jpg")));
                } else {
                    ImageCaptureUtil.pickImage(activity);
                }
            }
        });
    }

    /**
     * Decodes a base64 image sent by the page, saves it as a JPEG in the cached images directory
     * and answers the page with code "0" or "-1".
     */
    @Override
    @JavascriptInterface
    public void saveImageToPhotos(String jsonString) throws JSONException {
        Logger.info(logTag, "saveImageToPhotos jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        JSONObject dataObject = jsonObject.getJSONObject("data");
        String base64String = dataObject.optString("base64String");
        // Keeps only what follows the first comma, dropping any data-URL prefix: for
        // "data:image/jpeg;base64,XYZ" only "XYZ" is decoded. Without a comma indexOf gives -1,
        // the offset becomes 0 and the whole string is kept.
        base64String = base64String.substring(base64String.indexOf(",") + 1);
        HashMap<String, String> params = new HashMap<String, String>(3);
        // The name is a timestamp down to the second, so two saves within the same second share a
        // name and the later one overwrites the earlier.
        String fileName = StringUtils.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
        String path = CacheUtils.getDyImagesDirPath() + File.separator + fileName;
        // When saveBitmap reports success the page gets code "0", a toast is shown and the media
        // scanner is asked to index the file so it shows up in the gallery; when it reports
        // failure the page gets code "-1" and no toast.
        if (Base64Util.saveBitmap(Base64Util.decodeBase64ToBitmap(base64String), path)) {
            params.put("code", "0");
            params.put("msg", "success");
            DialogUtil.showToast(activity, StringUtil.getString2(R.string.toast_xfkimages));
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            scanIntent.setData(uri);
            MyAppApplication.getAppContext().sendBroadcast(scanIntent);
        } else {
            params.put("code", "-1");
            params.put("msg", "file storage failed");
        }
        // The result map is turned into the callback payload on the calling thread; only the
        // script load is posted to the UI thread.
        final JSONObject callBackObject = WebBridgeScripts.buildRequestJson(params, null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(WebBridgeScripts.appCallbackScript(key, callBackObject), null);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void multiplePicUploads(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void flexBoxRefresh(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void changeMsgCount(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void changeCartGoods(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void backButtonEnabled(String jsonString) throws JSONException {

    }

    /**
     * Reply shape is {"code":"0","msg":"success","data":{"versionCode","versionName","deviceId"}},
     * where deviceId holds whatever DeviceInfo.getDeviceInfoJson returns. There is no failure
     * reply; only malformed input, which throws first, leaves the page without a callback.
     */
    @Override
    @JavascriptInterface
    public void getCurrentVersion(String jsonString) throws JSONException {
        Logger.info(logTag, "getCurrentVersion jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        final JSONObject dataObject = new JSONObject();
        dataObject.put("code", "0");
        dataObject.put("msg", "success");
        JSONObject versionObject = new JSONObject();
        versionObject.put("versionCode", UpdateHelper.getVersionCode(activity));
        versionObject.put("versionName", UpdateHelper.getVersionName(activity));
        versionObject.put("deviceId", DeviceInfo.getDeviceInfoJson(activity));
        dataObject.put("data", versionObject);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, WebBridgeScripts.appCallbackScript(key, dataObject));
                webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void colorGradDepth() {

    }

    @Override
    @JavascriptInterface
    public void colorGradLight() {

    }

    @Override
    @JavascriptInterface
    public void topBarVisible(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void changeRightButColor(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void changeButtonStatus(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void changeTextContent(String jsonString) throws JSONException {

    }

    /**
     * Shares a link card with title, text, target URL and icon URL to WeChat, and reports the
     * outcome to the page through a ShareResultListener bound to this call's key.
     */
    @Override
    @JavascriptInterface
    public void shareToWeixinFriendsWithData(String jsonString) throws JSONException {
        Logger.info(logTag, "shareToWeixinFriendsWithData jsonString = " + jsonString);
        JSONObject object = new JSONObject(jsonString);
        final String key = object.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject dataObject = object.getJSONObject("data");
        // A "type" of "wechat" shares to a WeChat chat; any other value, including an absent one,
        // shares to the WeChat timeline (WEIXIN_CIRCLE).
        String type = dataObject.optString("type");
        String title = dataObject.optString("title");
        String content = dataObject.optString("content");
        final String iconUrl = dataObject.optString("iconUrl");
        String targetUrl = dataObject.optString("url");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(activity, iconUrl);
                ShareResultListener umShareListener = new ShareResultListener(key);
                new ShareAction(activity).setPlatform("wechat".equals(type) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener).withMedia(image).withTitle(title).withText(content).withTargetUrl(targetUrl).share();
            }
        });
    }

    /**
     * Shares a single image, given either as a URL or as base64 data, to WeChat, reporting the
     * outcome through ShareResultListener as shareToWeixinFriendsWithData does.
     */
    @Override
    @JavascriptInterface
    public void shareBigImageToWeiXin(String jsonString) throws JSONException {
        Logger.info(logTag, "shareBigImageToWeiXin jsonString = " + jsonString);
        JSONObject object = new JSONObject(jsonString);
        final String key = object.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject dataObject = object.getJSONObject("data");
        String type = dataObject.optString("type");
        String tempString = dataObject.optString("base64String");
        // uploadImageType 1 means base64String actually carries an image URL, used untouched; any
        // other value, including the default 0 when absent, is treated as base64 data and its
        // data-URL prefix is stripped as in saveImageToPhotos.
        final int uploadImageType = dataObject.optInt("uploadImageType");
        if (uploadImageType != 1) {
            tempString = tempString.substring(tempString.indexOf(",") + 1);
        }
        // Copied into a final local so the UI-thread runnable can capture the value chosen above.
        final String base64String = tempString;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.umeng.socialize.media.UMImage image;
                if (uploadImageType == 1) {// URL
                    image = new com.umeng.socialize.media.UMImage(activity, base64String);
                } else {
                    // Decoding happens inside the runnable, so it runs on the UI thread.
                    Bitmap bitmap = Base64Util.decodeBase64ToBitmap(base64String);
                    image = new com.umeng.socialize.media.UMImage(activity, bitmap);
                }
                ShareResultListener umShareListener = new ShareResultListener(key);
                new ShareAction(activity).setPlatform("wechat".equals(type) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener).withMedia(image).share();
            }
        });

    }

    /**
     * Routes a payment from the page to web pay, Alipay or WeChat Pay. Both "data" and
     * data.payResponse are required; getJSONObject throws if either is missing, so no payment
     * starts and no callback is sent.
     */
    @Override
    @JavascriptInterface
    public void launchAppPay(String jsonString) throws JSONException {
        Logger.info(logTag, "launchAppPay jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject payInfoObject = jsonObject.getJSONObject("data");
        JSONObject bodyObject = payInfoObject.getJSONObject("payResponse");
        if (StringUtils.isEmpty(payInfoObject.toString()) == false) {
            // The latest trade id is kept under the "pay_type" preference key; an absent tradeId
            // stores an empty string and then falls through to the checks below.
            PreferenceUtil.putString2(activity, "pay_type", "");
            String payType = bodyObject.optString("tradeId");// 交易号
            PreferenceUtil.putString2(activity, "pay_type", payType);// 保存交易号
            Logger.info(logTag, "payType:" + payType);
            // The order of checks matters: startWebPay only acts when a "bank" array is present,
            // so a working web-pay body also passes the Alipay test and the web_pay test must stay
            // first. A body with no "web_pay" in tradeId and no bank array goes to WeChat Pay.
            if (payType.contains("web_pay")) {// 网页支付，payType即支付页的flag
                startWebPay(payType, bodyObject, key);
            } else if (bodyObject.optJSONArray("bank") != null) {// 支付宝
                startAlipay(bodyObject, key);
            } else {
                startWxPay(bodyObject, key);
            }
        }
    }

    /**
     * Opens PayXwalkViewActivity with the URL from bank[0].responseStr and the trade id as "flag",
     * expecting a result under requestCode. Beforehand a non-empty key is posted to the handler as
     * MSG_WEB_PAY so the host receives it. A missing or empty bank array does nothing: no message,
     * no activity, no callback.
     */
    public void startWebPay(String flag, JSONObject bodyObject, String key) throws JSONException {
        if (bodyObject.optJSONArray("bank") != null && bodyObject.optJSONArray("bank").length() > 0) {
            String webPayUrl = bodyObject.optJSONArray("bank").getJSONObject(0).optString("responseStr");
            if (StringUtils.isEmpty(key) == false) {
                Logger.info(logTag, "key = " + key);
                Message message = handler.obtainMessage(MSG_WEB_PAY, key);
                message.sendToTarget();
            }
            Intent intent = new Intent();
            intent.putExtra("flag", flag);
            intent.putExtra("web_pay_url", webPayUrl);
            intent.setClass(activity, PayXwalkViewActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Requires WeChat to be installed, to support the open API and to report a support level at
     * least the fixed threshold; otherwise the handler gets MSG_WX_NOT_INSTALLED with the key and
     * nothing is sent.
     */
    public void startWxPay(JSONObject bodyObject, String key) throws JSONException {
        if (!wxApi.isWXAppInstalled()
                || !wxApi.isWXAppSupportAPI() || wxApi.getWXAppSupportAPI() < 0x22000001) {
            Message message = handler.obtainMessage(MSG_WX_NOT_INSTALLED, key);
            message.sendToTarget();
            return;
        }

        // MSG_WX_PAY_DONE is posted right after sendReq returns, marking the hand-off to WeChat
        // rather than a finished payment; the isWxPay flag is stored at the same moment. A null
        // body sends nothing and posts no message.
        if (bodyObject != null) {
            wxApi.sendReq(buildPayReq(bodyObject));
            PreferenceUtil.putBoolean2(activity, "isWxPay",true);

            Message message = handler.obtainMessage(MSG_WX_PAY_DONE, key);
            message.sendToTarget();
        }
    }

    /**
     * Copies the body fields into a PayReq under the SDK's field names; the body key "package_"
     * maps to packageValue. timestamp is read with optLong and turned back into text, so
     * 1500000000 gives "1500000000" and an absent value gives "0". Absent string fields become
     * empty strings, and a null body returns null.
     */
    public PayReq buildPayReq(JSONObject jsonObject) {
        PayReq req = new PayReq();
        if (jsonObject == null) {
            return null;
        }
        req.appId = jsonObject.optString("appid");
        req.partnerId = jsonObject.optString("partnerid");
        req.prepayId = jsonObject.optString("prepayid"); // 订单id
        req.nonceStr = jsonObject.optString("noncestr");
        req.timeStamp = String.valueOf(jsonObject.optLong("timestamp"));
        req.packageValue = jsonObject.optString("package_");
        req.sign = jsonObject.optString("sign");
        return req;
    }

    /**
     * Uses only the first entry of the "bank" array; a missing or empty array does nothing and
     * posts no message.
     */
    public void startAlipay(JSONObject bodyObject, final String key) throws JSONException {
        if (bodyObject.optJSONArray("bank") != null
                && bodyObject.optJSONArray("bank").length() > 0) {
            JSONObject bankObject = bodyObject.optJSONArray("bank").getJSONObject(0);
            String content = bankObject.optString("content");// 请求字符串
            String sign = bankObject.optString("sign");// 签名
            Logger.info(logTag, "content=" + content);
            Logger.info(logTag, "sign=" + sign);
            final StringBuffer payInfo = new StringBuffer();
            payInfo.append(content);
            // Appends the signature in quoted key=value form, so content a="1" with sign S becomes
            // a="1"&sign="S"&sign_type="RSA". The sign value is appended as received.
            payInfo.append("&sign=\"").append(sign).append("\"&sign_type=\"RSA\"");

            // 调用支付接口，获取支付结果
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(payInfo.toString(), true);
                    // 返回结果信息给handler
                    Message msg = new Message();
                    msg.what = MSG_ALIPAY_RESULT;
                    // The key and the raw SDK result are joined by ";", so a receiver that
                    // separates them at the first ";" relies on the key holding no ";".
                    msg.obj = key + ";" + result;
                    handler.sendMessage(msg);
                }
            };
            // PayTask.pay blocks until the payment flow ends, so it runs on a new thread; this
            // method returns at once and the outcome reaches the host only through the handler.
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }


    /**
     * Forwards an update check to the host handler. "data" is read as text, so an object arrives
     * in its JSON form; both key and data must be non-empty or nothing is sent.
     */
    @Override
    @JavascriptInterface
    public void user_checkUpdate(String jsonString) throws JSONException {
        Logger.info(logTag, "user_register jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        String body = jsonObject.optString("data");
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(body)) {
            return;
        }
        // The message obj is "key|data", for example key "k1" with data {"v":2} gives k1|{"v":2};
        // the message code is the resource id R.string.checkUpdate.
        String paramsBody = key + "|" + body;
        Logger.info(logTag, "paramsBody = " + paramsBody);
        Message message = handler.obtainMessage(R.string.checkUpdate, paramsBody);
        message.sendToTarget();
    }

    /**
     * Opens the phone dialer for data.tel; the "data" object is required and no callback is sent.
     */
    @Override
    @JavascriptInterface
    public void makeCall(String jsonString) throws JSONException {
        Logger.info(logTag, "makeCall jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        String tel = paramsObject.optString("tel");
        // Only hyphens are removed, so "400-123-4567" becomes "4001234567" while spaces or other
        // separators stay in the number.
        if (tel.contains("-")) {
            tel = tel.replace("-", "");
        }
        Uri uri = Uri.parse("tel:" + tel);
        // ACTION_DIAL fills in the number and leaves placing the call to the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(intent);
    }

    /**
     * Only the exact string "1" turns each effect on: shock "1" vibrates, bell "1" plays the
     * notification sound, both "1" do both, and any other values do nothing. No callback is sent.
     */
    @Override
    @JavascriptInterface
    public void promptController(String jsonString) throws JSONException {
        Logger.info(logTag, "promptController jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        String indexShock = paramsObject.optString("shock");
        String indexBell = paramsObject.optString("bell");
        if ("1".equals(indexShock) && "1".equals(indexBell)) {
            vibrate();
            playRingtone();
        } else if ("1".equals(indexShock)) {
            vibrate();
        } else if ("1".equals(indexBell)) {
            playRingtone();
        }
    }

    /**
     * Plays the default notification sound once. The player releases itself on completion; if any
     * setup step throws, it is released at once and the error is only printed. prepare() is
     * synchronous and runs on the calling thread.
     */
    public void playRingtone() {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
        }
    }


    public void vibrate() {
        Vibrator vibrator = (Vibrator) this.activity.getSystemService(this.activity.VIBRATOR_SERVICE);
        // The whole pattern lasts 1000 ms in total.
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1); // -1: 不重复
    }

    /**
     * Returns to VasMainActivity with data.url, an absent url giving an empty string.
     */
    @Override
    @JavascriptInterface
    public void popToSelectedController(String jsonString) throws JSONException {
        Logger.info(logTag, "popToSelectedController jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        String url = paramsObject.optString("url");
        Logger.info(logTag, "url = " + url);

        Intent intent = new Intent(activity, VasMainActivity.class);
        intent.putExtra("url", url);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing VasMainActivity in the task is brought forward
        // and the activities above it are closed; AppManager is then asked to finish all but its
        // root. The new activity is started before the others are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        AppManager.getInstance().finishAllExceptRoot();
    }

    /**
     * data.latlng is passed to the map screen as the raw string, along with name and address;
     * without it the map is not opened and an empty-data toast is shown instead. No callback
     * reaches the page in either case.
     */
    @Override
    @JavascriptInterface
    public void showCinemaMap(String jsonString) throws JSONException {
        Logger.info(logTag, "showCinemaMap jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        String cinemaName = paramsObject.optString("cinemaName");
        String cinemaAddress = paramsObject.optString("cinemaAddress");
        String latlng = paramsObject.optString("latlng");
        Logger.debug(logTag, "json latlng = " + latlng);
        if (!StringUtils.isEmpty(latlng)) {
            Intent intent = new Intent();
            intent.setClass(activity, CinemaMapActivity.class);
            intent.putExtra("cinemaName", cinemaName);
            intent.putExtra("cinemaAddress", cinemaAddress);
            intent.putExtra("latlng", latlng);
            activity.startActivity(intent);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showToast(activity, activity.getString(R.string.dialog_empty_data));
                }
            });
        }
    }

    /**
     * Absent user_id or mobile fields are stored as empty strings, replacing earlier values; a
     * user report from SessionManager is then appended to monitorlog.txt. No callback is sent.
     */
    @Override
    @JavascriptInterface
    public void setUserInfo(String jsonString) throws JSONException {
        Logger.info(logTag, "setUserInfo jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject dataObject = jsonObject.getJSONObject("data");
        String userId = dataObject.optString("user_id");
        String mobile = dataObject.optString("mobile");
        PreferenceUtil.putString2(activity, "mobile", mobile);
        PreferenceUtil.putString2(activity, "userId", userId);
        CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildUserInfoReport());
    }

    /**
     * Replies with the stored region selection, and does nothing at all without a callback key.
     */
    @Override
    @JavascriptInterface
    public void getSelectedRegion(String jsonString) throws JSONException {
        Logger.info(logTag, "getSelectedRegion jsonString = " + jsonString);
        String code = "0", msg = "success";
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        if (!StringUtils.isEmpty(key)) {

            // A stored value shorter than 3 characters is replaced by an empty object. A stored
            // value that is not valid JSON makes the constructor throw, so the page gets no
            // callback.
            String selectedInfos = PreferenceUtil.getString(activity, "setlectedInfos", "");
            final JSONObject dataObject;
            if (!StringUtils.isEmpty(selectedInfos) && selectedInfos.length() >= 3) {// 不为空
                dataObject = new JSONObject(selectedInfos);
            } else {
                dataObject = new JSONObject();
                selectedInfos = dataObject.toString();
            }
            // code stays "0" either way; only msg changes. With nothing stored the data is "{}"
            // (length 2) and msg comes from get_user_selected_region; a stored {"areaNo":"1"}
            // gives "success" with that object.
            if (selectedInfos.length() > 3) {
                msg = "success";
            } else {
                msg = StringUtil.getString2(R.string.get_user_selected_region);
            }

            final JSONObject paramsObject = new JSONObject();
            paramsObject.put("code", code);
            paramsObject.put("msg", msg);
            paramsObject.put("data", dataObject);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(WebBridgeScripts.appCallbackScript(key, paramsObject), null);
                }
            });

        }
    }

    /**
     * getJSONObject throws when "data" is absent, so reaching the save means data is an object;
     * its JSON text and its areaNo and areaName go to saveSelectedArea, and the same object is
     * echoed back with code "0".
     */
    @Override
    @JavascriptInterface
    public void setSelectedRegion(String jsonString) throws JSONException {
        Logger.info(logTag, "setSelectedRegion jsonString = " + jsonString);
        String code = "", msg = "";
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        final JSONObject dataObject = jsonObject.getJSONObject("data");
        if (dataObject != null) {
            code = "0";
            msg = "success";
            PreferenceUtil.saveSelectedArea(activity, dataObject.toString(),
                    dataObject.optString("areaNo"), dataObject.optString("areaName"));
        }
        final JSONObject dataResultObject = new JSONObject();
        dataResultObject.put("code", code);
        dataResultObject.put("msg", msg);
        dataResultObject.put("data", dataObject);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, WebBridgeScripts.appCallbackScript(key, dataResultObject));
                webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataResultObject), null);
            }
        });
    }

    /**
     * Answers with the city-level region, from preferences when the last fix is recent, otherwise
     * by starting a new location request.
     */
    @Override
    @JavascriptInterface
    public void getCurrentRegion(String jsonString) throws JSONException {
        Logger.info(logTag, "getCurrentRegion jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");

        long currentTime = System.currentTimeMillis();
        long locationTimePre = PreferenceUtil.getLong(activity, "locationTime", 0);
        // Elapsed minutes, truncated: 900,000 ms gives 15 and 899,999 ms gives 14.
        long intervalTime = (currentTime - locationTimePre) / (1000 * 60);

        // A stored time of 0 means no fix yet or a reset, and always forces a fresh request.
        if (locationTimePre > 0 && intervalTime < LOCATION_CACHE_MINUTES) {// 距离上次定位15分钟内,直接返回上次的位置信息
            Logger.info(logTag, "last time location info");
            String cityName = PreferenceUtil.getString(activity, "locationCityName", "");
            String cityNo = PreferenceUtil.getString(activity, "locationCityNo", "");
            String pAreaNo = PreferenceUtil.getString(activity, "locationPAreaNo", "");
            String pAreaAddress = PreferenceUtil.getString(activity, "locationAddress", "");

            String msg = "success";
            String code = "0";
            // A cache entry missing city name, city number or province number is reported as code
            // "-1" and the stored time is reset to 0, so the next call requests a new fix. The
            // address is not checked.
            if (pAreaNo.equals("") || cityName.equals("") || cityNo.equals("")) {
                msg = StringUtil.getString2(R.string.dialog_location_error);
                code = "-1";
                PreferenceUtil.putLong2(activity, "locationTime", 0);
            }
            final JSONObject params = new JSONObject();
            params.put("code", code);
            params.put("msg", msg);

            JSONObject data = new JSONObject();
            // The city number fills areaNo and areaLevel is fixed at "2".
            data.put("areaNo", cityNo);
            data.put("areaName", cityName);
            data.put("areaLevel", "2");
            data.put("pAreaNo", pAreaNo);
            data.put("areaAddress", pAreaAddress);
            params.put("data", data);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(WebBridgeScripts.appCallbackScript(key, params), null);
                }
            });
        } else {
            Logger.info(logTag, "reload location");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On this path the reply is left to WebRegionLocationListener, which gets the
                    // key, WebView and dialog; this method sends nothing itself.
                    WebRegionLocationListener locationListener = new WebRegionLocationListener(
                            activity, key, webView, progressDialog);
                    LocationManager.getInstance().init(activity, locationListener);
                    LocationManager.getInstance().startLocation();
                }
            });
        }
    }

    /**
     * data.isRelocate true starts a fresh Baidu fix answered later by BaiduLocationListener;
     * otherwise the last stored coordinates are returned at once.
     */
    @Override
    @JavascriptInterface
    public void getCurrentPosition(String jsonString) throws JSONException {
        Logger.info(logTag, "getCurrentPosition jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        // "data" is read as text and parsed again, so it may arrive as a nested object or as a
        // string holding JSON; if absent, parsing "" throws and no callback is sent.
        JSONObject dataObject = new JSONObject(jsonObject.optString("data"));
        boolean isRelocate = dataObject.optBoolean("isRelocate");
        if (isRelocate) {
            Logger.info(logTag, "isRelocate true...");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaiduLocationListener locationListener = new BaiduLocationListener(
                            activity, key);
                    LocationManager.getInstance().init(activity, locationListener);
                    LocationManager.getInstance().startLocation();
                }
            });
        } else {
            // Coordinates default to 0 when no fix was ever stored. The code depends only on
            // network connectivity, so an offline device gets "-1" together with whatever
            // coordinates are stored.
            float latitude = PreferenceUtil.getFloat(activity, "latitude", 0f);
            float longitude = PreferenceUtil.getFloat(activity, "longitude", 0f);
            String code;
            String msg;
            if (MobileUtil.isNetworkConnected(activity)) {
                code = "0";
                msg = "success";
            } else {
                code = "-1";
                msg = activity.getString(R.string.msg_get_location_error);
            }
            final JSONObject resultObject = new JSONObject();
            resultObject.put("code", code);
            resultObject.put("msg", msg);
            JSONObject positionObject = new JSONObject();
            positionObject.put("latitude", latitude);
            positionObject.put("longitude", longitude);
            resultObject.put("data", positionObject);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(logTag, WebBridgeScripts.appCallbackScript(key, resultObject));
                    webView.loadUrl(WebBridgeScripts.appCallbackScript(key, resultObject), null);
                }
            });
        }
    }

    /**
     * Clears app and WebView caches and replies with the remaining cache size in data.cacheSize.
     */
    @Override
    @JavascriptInterface
    public void clearCache(String jsonString) throws JSONException {
        Logger.info(logTag, "clearCache start");
        // The cleanup task starts before the input is parsed, so even malformed input clears the
        // cache, though it then throws and sends no callback.
        new ClearCacheTask().execute(0);
        Logger.info(logTag, "clearCache jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        final JSONObject dataObject = new JSONObject();
        dataObject.put("code", "0");
        dataObject.put("msg", "success");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, "clearCache xwalkview");
                // WebView cache and history must be cleared on the UI thread; the remaining size
                // is measured there afterwards.
                webView.clearCache(true);
                webView.clearHistory();
                String sumCache = CacheUtils.getTotalCacheSize(false);
                JSONObject cacheObject = new JSONObject();
                try {
                    cacheObject.put("cacheSize", sumCache);
                    dataObject.put("data", cacheObject);
                    webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The size is measured on the bridge thread before the input is parsed; the reply is
     * {"code":"0","msg":"success","data":{"cacheSize":...}} holding the string from CacheUtils.
     */
    @Override
    @JavascriptInterface
    public void getCacheSize(String jsonString) throws JSONException {
        Logger.info(logTag, "getCacheSize");
        String sumCache = CacheUtils.getTotalCacheSize(false);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        final JSONObject dataObject = new JSONObject();
        dataObject.put("code", "0");
        dataObject.put("msg", "success");
        JSONObject cacheObject = new JSONObject();
        cacheObject.put("cacheSize", sumCache);
        dataObject.put("data", cacheObject);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, WebBridgeScripts.appCallbackScript(key, dataObject));
                webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            }
        });
    }

    /**
     * isRoot "1", "2" and "3" pick one of three AppManager clean-ups; any other value, including
     * an absent one, posts MSG_GO_BACK to the host handler. The "data" object is required or
     * JSONException is thrown, and no callback is sent.
     */
    @Override
    @JavascriptInterface
    public void close(String jsonString) throws JSONException {
        Logger.info(logTag, "close jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        String isRoot = paramsObject.optString("isRoot");
        // Defaults to 0 when absent and is used only for isRoot "3".
        int closeNumber = paramsObject.optInt("closeNumber");
        if ("1".equals(isRoot)) {
            Logger.info(logTag, "关闭所有子webview");
            Logger.info(logTag, "activity size = " + AppManager.getActivityStack().size());
            AppManager.getInstance().finishAllExceptRoot();
        } else if ("2".equals(isRoot)) {
            Logger.info(logTag, "结束除当前页面和MainActivity外的子activity");
            AppManager.getInstance().finishActivitiesBetweenRootAndTop();
        } else if ("3".equals(isRoot)) {
            Logger.info(logTag, "结束除当前页面和MainActivity外，指定数量的多个连续activity,停留在当前页");
            AppManager.getInstance().finishPreviousActivities(closeNumber);
        } else {
            Logger.info(logTag, "返回上一个h5页面");
            Message goBackMsg = handler.obtainMessage(MSG_GO_BACK);
            goBackMsg.sendToTarget();
        }
    }

    /**
     * Same empty hook pattern: nothing happens and no callback is sent unless a subclass overrides
     * it.
     */
    @Override
    @JavascriptInterface
    public void openUrl(String jsonString) throws JSONException {

    }

    @Override
    @JavascriptInterface
    public void notbackpressed(String jsonString) throws JSONException {

    }

    /**
     * Builds an UpdateInfo from the page's data and hands it to UpdateHelper.checkUpdate on the UI
     * thread; the page gets no callback.
     */
    @Override
    @JavascriptInterface
    public void toUpdateApp(String jsonString) throws JSONException {
        Logger.info(logTag, "toUpDateApp jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        // updatingsort 1 marks a forced update; any other value, including the default 0 when
        // absent, is optional.
        int versionCode = paramsObject.optInt("version_code");
        String versionName = paramsObject.optString("version_name");
        String bundleid = paramsObject.optString("bundleid");
        String description = paramsObject.optString("description");
        int updatingsort = paramsObject.optInt("updatingsort");// 类型0:非强制升级,1:强制升级
        String size = paramsObject.optString("size");
        String downUrl = paramsObject.optString("url");
        // Only description, version code, version name, download URL and the force flag are copied
        // into UpdateInfo.
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.desc = description;
        updateInfo.forceUpdate = (updatingsort == 1) ? true : false;
        updateInfo.newVerCode = versionCode;
        updateInfo.verName = versionName;
        updateInfo.sofewareUrl = downUrl;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateHelper.checkUpdate(activity, updateInfo, updateInfo.forceUpdate);
            }
        });
    }

    /**
     * Tells the page whether an APK for data.versionName is already downloaded and which version
     * is installed.
     */
    @Override
    @JavascriptInterface
    public void checkHaveNewApp(String jsonString) throws JSONException {
        Logger.info(logTag, "checkHaveNewApp jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        String versionName = paramsObject.optString("versionName");

        // Checked even when versionName is empty.
        boolean isExists = UpdateHelper.isApkDownloaded(versionName);

        final JSONObject dataObject = new JSONObject();
        try {
            // Unlike most replies here, code is a number: -1 with a message that the version name
            // is required when versionName is empty, 0 otherwise. data always carries
            // alreadyDownload (1 or 0) and the installed versionCode.
            dataObject.put("code", StringUtils.isEmpty(versionName) ? -1 : 0);
            dataObject.put("msg", StringUtils.isEmpty(versionName) ? "版本名称不能为空" : "success");
            JSONObject versionObject = new JSONObject();
            versionObject.put("alreadyDownload", isExists ? 1 : 0);
            versionObject.put("versionCode", UpdateHelper.getVersionCode(activity));
            dataObject.put("data", versionObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, WebBridgeScripts.appCallbackScript(key, dataObject));
                webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            }
        });
    }

    /**
     * Installs an already downloaded APK, or starts downloading it from data.url.
     */
    @Override
    @JavascriptInterface
    public void downLoadApp(String jsonString) throws JSONException {
        Logger.info(logTag, "downLoadApp jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        Logger.info(logTag, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        // Only the last path segment is kept, so "dir/2.1.0" becomes "2.1.0"; it names the APK
        // file that is checked, installed or downloaded.
        String versionName = new File(paramsObject.optString("versionName")).getName();
        String url = paramsObject.optString("url");
        // The page gets code 0 with an empty msg before the install or download starts, so this
        // callback only confirms the request was received.
        final JSONObject callBackObject = new JSONObject();
        callBackObject.put("code", 0);
        callBackObject.put("msg", "");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(WebBridgeScripts.appCallbackScript(key, callBackObject), null);
            }
        });
        // When the APK is present, the installer opens <external storage>/<versionName>.apk in a
        // new task and every activity AppManager tracks is finished; otherwise
        // UpdateHelper.downloadUpdate fetches it from url.
        if (UpdateHelper.isApkDownloaded(versionName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), versionName
                    + ".apk")), "application/vnd.android.package-archive");
            activity.startActivity(intent);
            AppManager.getInstance().finishAllActivities();
        } else {
            UpdateHelper.downloadUpdate(activity, url, versionName);
        }
    }

    /**
     * 百度定位回调，将经纬度返回给H5
     */
    public class BaiduLocationListener implements BDLocationListener {
        /**
         * Shadows the outer activity field; when created by getCurrentPosition both refer to the
         * same Activity.
         */
        private Activity activity;
        /**
         * Callback key of the page call that started this location request.
         */
        private String key;

        public BaiduLocationListener(Activity activity, String key) {
            this.activity = activity;
            this.key = key;
        }

        /**
         * Replies only when a fix arrives and the network is up. A null location is ignored; with
         * no network a toast is shown and location stops, but the page receives no callback.
         */
        @Override
        @JavascriptInterface
        public void onReceiveLocation(BDLocation location) {
            Logger.info(logTag, "onReceiveLocation...");
            // Refers to the outer progressDialog field, which may be null.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (location != null) {
                if (!MobileUtil.isNetworkConnected(activity)) {
                    DialogUtil.showGravityToast(activity, StringUtil.getString2(R.string.net_error), Gravity.CENTER);
                    LocationManager.getInstance().stopLocation();
                } else {
                    float latitude = 0, longitude = 0;
                    String cityNo = "", pAreaNo = "";
                    latitude = (float) location.getLatitude();
                    longitude = (float) location.getLongitude();
                    String cityName = location.getCity();
                    String pAreaName = location.getProvince();
                    String areaName = location.getDistrict();

                    LocationManager.getInstance().stopLocation();
                    PreferenceUtil.putFloat2(activity, "latitude", latitude);
                    PreferenceUtil.putFloat2(activity, "longitude", longitude);
                    Logger.debug(logTag, "get latitude:" + latitude);
                    Logger.debug(logTag, "get longitude:" + longitude);

                    // City and province numbers are looked up by name in the local area database;
                    // an empty name leaves its number as "".
                    if (!StringUtils.isEmpty(cityName)) {
                        cityNo = AreaDao.findCityNo(DatabaseHelper.getInstance(MyAppApplication
                                .getAppContext()).getReadableDatabase(), cityName);
                    }
                    if (!StringUtils.isEmpty(pAreaName)) {
                        pAreaNo = AreaDao.findProvinceNo(DatabaseHelper.getInstance(
                                activity).getReadableDatabase(), pAreaName);
                    }
                    // Trimming comes after the lookups, and only one name is trimmed: the city
                    // when it is non-null, otherwise the province.
                    if (cityName != null) {
                        cityName = cityName.trim();
                    } else {
                        if (pAreaName != null) {
                            pAreaName = pAreaName.trim();
                        }
                    }

                    // The cached branch of getCurrentRegion reads locationCityName, locationCityNo
                    // and locationPAreaNo; this listener does not write locationTime.
                    PreferenceUtil.putString2(activity, "locationCityName", cityName);
                    PreferenceUtil.putString2(activity, "locationCityNo", cityNo);
                    PreferenceUtil.putString2(activity, "locationPAreaName", pAreaName);
                    PreferenceUtil.putString2(activity, "locationPAreaNo", pAreaNo);

                    Logger.debug(logTag, "get cityname:" + cityName);
                    Logger.debug(logTag, "get cityNo:" + cityNo);
                    Logger.debug(logTag, "get pAreaName:" + pAreaName);
                    Logger.debug(logTag, "get pAreaNo:" + pAreaNo);

                    // The district name is trimmed and stored as locationAreaName; it also decides
                    // the reply code below.
                    if (areaName != null) {
                        areaName = areaName.trim();
                    }
                    PreferenceUtil.putString2(activity, "locationAreaName", areaName);
                    Logger.debug(logTag, "get areaName:" + areaName);
                    final String code, msg;
                    // Success needs both district and city; the coordinates are sent either way,
                    // with code "-1" when either name is missing or empty.
                    if (areaName == null || areaName.equals("") || cityName == null || cityName.equals("")) {
                        code = "-1";
                        msg = activity.getString(R.string.msg_get_location_error);
                    } else {
                        code = "0";
                        msg = "success";
                    }
                    final JSONObject dataObject = new JSONObject();
                    try {
                        dataObject.put("code", code);
                        dataObject.put("msg", msg);
                        JSONObject positionObject = new JSONObject();
                        positionObject.put("latitude", latitude + 0f);
                        positionObject.put("longitude", longitude + 0f);
                        dataObject.put("data", positionObject);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // The qualified name picks the outer activity because this class has its own
                    // activity field; the script load is posted to the UI thread as in the bridge
                    // methods.
                    WebJsBridge.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(logTag, WebBridgeScripts.appCallbackScript(key, dataObject));
                            webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
                        }
                    });
                }
            }
        }
    }

    /**
     * 统一处理分享结果并回调H5
     */
    private class ShareResultListener implements UMShareListener {
        /**
         * Callback key of the share call; each share builds its own listener, so each outcome
         * reaches the page function that asked for it.
         */
        private String key;

        public ShareResultListener(String key) {
            this.key = key;
        }

        @JavascriptInterface
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Success reply: code "0" with the localized success text, also shown as a toast.
            // Unlike the bridge methods, the script is loaded directly, on whatever thread the
            // share SDK uses for this callback.
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("code", "0");
                dataObject.put("msg", StringUtil.getString2(R.string.toast_share_success));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            Toast.makeText(activity, StringUtil.getString2(R.string.toast_share_success), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failure reply uses code "-1"; the Throwable is not passed to the page.
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("code", "-1");
                dataObject.put("msg", StringUtil.getString2(R.string.toast_share_fail));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            Toast.makeText(activity, StringUtil.getString2(R.string.toast_share_fail), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancel reply uses code "-2", so a page can tell success (0), failure (-1) and cancel
            // (-2) apart.
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("code", "-2");
                dataObject.put("msg", StringUtil.getString2(R.string.toast_share_cancel));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            Toast.makeText(activity, StringUtil.getString2(R.string.toast_share_cancel), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Connects H5 pages running in a Crosswalk XWalkView to native features: sharing, payment,
 * location, cache, app updates, dialing and activity navigation. Each @JavascriptInterface method
 * parses a JSON string holding a "key" and a "data" object, then does the native work. Most
 * methods answer by loading WebBridgeScripts.appCallbackScript(key, result) into xwalkView on the
 * UI thread. Payment, back navigation and update checks are handed to the host's Handler as
 * Messages whose what codes are the constants below. Location results are cached in preferences by
 * PositionBDLocationListener, and getCurrentRegion and getCurrentPosition read them back.
 */
package cn.ellator.thmovie.film.bean;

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
import android.widget.Toast;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.activity.CinemaMapActivity;
import cn.ellator.thmovie.film.activity.PayXwalkViewActivity;
import cn.ellator.thmovie.film.activity.dy.DyMainActivity;
import cn.ellator.thmovie.film.area.DatabaseHelper;
import cn.ellator.thmovie.film.area.db.AreaDao;
import cn.ellator.thmovie.film.bridge.JsBridge;
import cn.ellator.thmovie.film.data.ClearCacheTask;
import cn.ellator.thmovie.film.location.LocationManager;
import cn.ellator.thmovie.film.location.XwalkRegionLocationListener;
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
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

/**
 * H5与JAVA交互基类
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class crosswalkWebAppBridge implements JsBridge { 
	/**
	 * Built from getClass() at run time, so log lines carry the concrete subclass name rather than
	 * this abstract base.
	 */
	private final String TAG = this.getClass().getSimpleName();//调用其子类名称
	/**
	 * Used to post work to the UI thread, start activities, read and write preferences and create
	 * SDK objects.
	 */
	protected Activity mContext;
	protected XWalkView xwalkView;
	/**
	 * This class only reads it: PositionBDLocationListener dismisses it if showing, and
	 * getCurrentRegion passes it to XwalkRegionLocationListener, so whatever sets it controls
	 * both.
	 */
	protected ProgressDialog progressDialog;
	protected MyGifView progressBarFh5;
	protected String interceptUrl;
	/**
	 * Passed to startActivityForResult in jumpToWebPayPage, so the host's onActivityResult sees
	 * this value for web payments. It stays 0 unless the five-argument constructor was used.
	 */
	protected int requestCode;
	/*********************WXPAY****************************/		
	private static final int SDK_PAY_FLAG = 4;
	/**
	 * Message.what after a WeChat pay request is sent; obj is the H5 callback key.
	 */
	private static final int SDK_WXPAY_FLAG = 6;
	/**
	 * Message.what when WeChat is missing or too old to pay; obj is the H5 callback key.
	 */
	protected static final int SDK_WXPAY_NOTSPOURT=7;
	/**
	 * Message.what asking the host to go back one H5 page; carries no obj.
	 */
	private static final int TRANSWEBVIEW=3;
	/**
	 * Message.what that hands a web-payment callback key to the host before the payment activity
	 * opens.
	 */
	private static final int KEYJSCALLBACK=5;
	protected JSONObject valueObject;
	/**
	 * Set only by the two constructors that take a Handler; wxPay dereferences it.
	 */
	private IWXAPI api;
	/**
	 * Freshness limit in whole minutes for the cached region in getCurrentRegion: a fix 14 minutes
	 * old is reused, one 15 minutes old triggers relocation.
	 */
	private static final int VALID_TIME = 15;
	/**
	 * Receives every Message this class posts. Code paths that post (wxPay, aliPay,
	 * jumpToWebPayPage, close, user_checkUpdate) need a constructor that supplied it.
	 */
	private Handler mHandler;
	
	/**
	 * Besides storing the shared views, creates the WeChat API object and registers the app key,
	 * so wxPay can send requests afterwards.
	 */
	protected crosswalkWebAppBridge(Activity activity, XWalkView webView,Handler handler,MyGifView progressBar) {
		this.mContext = activity;
		this.xwalkView = webView;
		this.mHandler = handler;
		this.progressBarFh5 = progressBar;
		//微信支付
		api = WXAPIFactory.createWXAPI(mContext,HttpRequest2.WX_APP_KEY, false);
		api.registerApp(HttpRequest2.WX_APP_KEY);
	}
	
	
	/**
	 * Same setup as the four-argument constructor, but also keeps the request code used when
	 * opening the web payment activity.
	 */
	protected crosswalkWebAppBridge(Activity activity, XWalkView webView,Handler handler,MyGifView progressBar,int requestCode) {
		this.mContext = activity;
		this.xwalkView = webView;
		this.mHandler = handler;
		this.progressBarFh5 = progressBar;
		this.requestCode = requestCode;		
		//微信支付
		api = WXAPIFactory.createWXAPI(mContext,HttpRequest2.WX_APP_KEY, false);
		api.registerApp(HttpRequest2.WX_APP_KEY);
	}
	
	/**
	 * Leaves mHandler and api unset, so bridges built this way can only use the methods that
	 * answer through xwalkView.
	 */
	protected crosswalkWebAppBridge(Activity activity, XWalkView xwalkView, MyGifView progressBar) {
		this.mContext = activity;
		this.xwalkView = xwalkView;		
		this.progressBarFh5 = progressBar;
	}	
		
	protected JSONObject getValueObject() {
		return valueObject;
	}

	protected void setValueObject(JSONObject valueObject) {
		this.valueObject = valueObject;
	}	

	@Override
	@JavascriptInterface
	public void setSwipeBackState(String jsonString) throws JSONException {
		
	}


	@Override
	@JavascriptInterface
	public void onCountEvent(String jsonString) throws JSONException {
		// Counts an analytics event named by data.eventId.
		Logger.info(TAG, "onCountEvent jsonString = " + jsonString);
		// A missing "data" object makes getJSONObject throw JSONException back to the caller,
		// while a missing eventId only gives "".
		JSONObject jsonObject = new JSONObject(jsonString);
		String eventId = jsonObject.getJSONObject("data").optString("eventId");
		// The Umeng call is posted to the UI thread instead of running on the thread that
		// delivered the bridge call.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(mContext, eventId);
			}
		});
	}


	@Override
	@JavascriptInterface
	public void replaceHead(String jsonString) throws JSONException {
		// Starts a camera capture or a gallery pick for a new head image. Neither branch sends a
		// callback to H5.
		Logger.info(TAG, "replaceHead jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		final String index = jsonObject.getJSONObject("data").optString(
				"index");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only "0" takes a photo; any other value, including a missing index (""), opens
				// the image picker instead.
				if (index.equals("0")) {// 拍照
					Logger.info(TAG, "version = 587268097");
					// The photo always goes to the same photoimage.jpg in the images directory, so
					// each capture replaces the previous one.
					ImageCaptureUtil.takePhoto(mContext,
							Uri.fromFile(new File(CacheUtils.getDyImagesDirPath()
									+ File.separator + "photoimage.jpg")));
				} else {
					ImageCaptureUtil.pickImage(mContext);
				}
			}
		});
	}

    //保存Base64图片到本地相册功能
	@Override
	@JavascriptInterface
	public void saveImageToPhotos(String jsonString) throws JSONException {
		Logger.info(TAG, "saveImageToPhotos jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		final String key = jsonObject.optString("key");
		String base64String = jsonObject.getJSONObject("data").optString("base64String");
		// Strips a data-URL prefix by keeping what follows the first comma.
		// "data:image/jpeg;base64,/9j..." becomes "/9j...", and a string with no comma is kept
		// whole because indexOf gives -1 and -1+1 = 0.
		final String baseString = base64String.substring(base64String.indexOf(",")+1);
		final HashMap<String, String> params = new HashMap<String, String>(3);
		// The name has one-second resolution, so two saves within the same second target the same
		// file.
		String fileName = StringUtils.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
		String filePath = CacheUtils.getDyImagesDirPath() + File.separator + fileName;
		// Decoding and writing happen on the bridge thread; the boolean result picks code "0" or
		// "-1" for the reply.
		if(Base64Util.saveBitmap(Base64Util.decodeBase64ToBitmap(baseString),filePath)){
			params.put("code", "0");
			params.put("msg", "success");	
			DialogUtil.showToast(mContext, StringUtil.getString2(R.string.toast_xfkimages));			
			// The media-scanner broadcast makes the newly written file appear in the system
			// gallery.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filePath));
			intent.setData(uri);
			MyAppApplication.getAppContext().sendBroadcast(intent);// 这个广播的目的就是更新图库-把图像插入到系统图库
			
		}else{
			params.put("code", "-1");
			params.put("msg", "file storage failed");
		}		 		
		// The reply goes through buildRequestJson rather than a hand-built object, with null
		// passed as its second argument.
		final JSONObject callBackObject = WebBridgeScripts.buildRequestJson(params, null);		
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				xwalkView.load(WebBridgeScripts.appCallbackScript(key, callBackObject), null);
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


	@Override
	@JavascriptInterface
	public void getCurrentVersion(String jsonString) throws JSONException {
		Logger.info(TAG, "getCurrentVersion jsonString = " + jsonString);
		// The reply always reports code "0"; its data carries the installed version code, version
		// name and the device info JSON under "deviceId".
		final String key = new JSONObject(jsonString).optString("key");
		
		final JSONObject dataObject = new JSONObject();	
		dataObject.put("code", "0");
		dataObject.put("msg", "success");
		
		final JSONObject versionData = new JSONObject();
		versionData.put("versionCode", UpdateHelper.getVersionCode(mContext));
		versionData.put("versionName", UpdateHelper.getVersionName(mContext));
		versionData.put("deviceId", DeviceInfo.getDeviceInfoJson(mContext));
		dataObject.put("data", versionData);
			
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				Logger.info(TAG, WebBridgeScripts.appCallbackScript(key, dataObject));
				xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);;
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
	
	@Override
	@JavascriptInterface
	public void shareToWeixinFriendsWithData(String jsonString)
			throws JSONException {
		// Shares a link card built from data's title, content, iconUrl and url. The share result
		// is reported back through MyShareListener with the same key.
		Logger.info(TAG, "shareToWeixinFriendsWithData jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		final String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		final JSONObject dataObject = jsonObject.getJSONObject("data");
		final String type = dataObject.optString("type");	
		final String title = dataObject.optString("title");
		final String content = dataObject.optString("content");
		final String iconUrl = dataObject.optString("iconUrl");
		final String targetUrl = dataObject.optString("url");	
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMImage image = new UMImage(mContext, iconUrl);
				MyShareListener umShareListener = new MyShareListener(
						key);
				new ShareAction(mContext)
						.setPlatform("wechat".equals(type) ? SHARE_MEDIA.WEIXIN
								: SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(umShareListener).withMedia(image)
						.withTitle(title).withText(content)
						.withTargetUrl(targetUrl).share();
				
			}
		});
		
	}
	
	@Override
	@JavascriptInterface
	public void shareBigImageToWeiXin(String jsonString)
			throws JSONException {
		// Shares a single image to WeChat, taken either from a URL or from base64 data in the same
		// base64String field.
		Logger.info(TAG, "shareBigImageToWeiXin jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		final String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		final JSONObject dataObject = jsonObject.getJSONObject("data");
		final String type = dataObject.optString("type");
		String tempString = dataObject.optString("base64String");
		// optInt gives 0 when the field is missing, so only an explicit 1 treats base64String as a
		// URL and everything else is decoded as base64.
		final int uploadImageType=dataObject.optInt("uploadImageType");//图片来源方式 1:url
		
		// A data-URL prefix is removed only on the base64 path, as in saveImageToPhotos, so a URL
		// is passed on unchanged.
		if(uploadImageType != 1){
			tempString = tempString.substring(tempString.indexOf(",")+1);
		}
		
		final String base64String = tempString;
		
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				UMImage image;
				if(uploadImageType == 1){//url图片
					image = new UMImage(mContext, base64String);
				}else{//base64
					Bitmap bitmap = Base64Util.decodeBase64ToBitmap(base64String);
					image = new UMImage(mContext, bitmap);
				}				
				
				MyShareListener umShareListener = new MyShareListener(
						key);
				new ShareAction(mContext)
						.setPlatform("wechat".equals(type) ? SHARE_MEDIA.WEIXIN
								: SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(umShareListener).withMedia(image)
						.share();
				
			}
		});
		
	}
	
    /**
     * One-shot Baidu location callback for getCurrentPosition. It stops location on its first
     * non-null fix, stores the position and region names in preferences, and answers H5 under
     * mkey.
     */
    public class PositionBDLocationListener implements BDLocationListener {
		
		private Activity myActivity;
		private String mkey;
		
		public PositionBDLocationListener(Activity activity, String key) {
			myActivity = activity;
			mkey = key;
		}
		
		@Override
		@JavascriptInterface
		public void onReceiveLocation(BDLocation location) {
			Logger.info(TAG, "onReceiveLocation...");
			// Any showing progress dialog is closed first, even when the fix turns out to be null.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null location produces no reply to H5, and location is left running.
			if(location != null) {
				// When offline the user sees a toast and location stops, but H5 gets no callback.
				if (!MobileUtil.isNetworkConnected(myActivity)) {
	                DialogUtil.showGravityToast(myActivity, StringUtil.getString2(R.string.net_error), Gravity.CENTER);
	                LocationManager.getInstance().stopLocation();
	            } else {
	            	String cityNo = "";
	            	String pAreaNo = "";
	            	//pAreaName = 省。cityName = 市。areaName = 区/县。
	            	float latitude = (float)location.getLatitude();
					float longitude = (float)location.getLongitude();
					String cityName = location.getCity();
					String pAreaName = location.getProvince();
				    String areaName = location.getDistrict();
					LocationManager.getInstance().stopLocation();
					
					// Latitude and longitude are saved as floats; getCurrentPosition reads these
					// keys back when it is not asked to relocate.
					PreferenceUtil.putFloat2(myActivity, "latitude", latitude);
			        PreferenceUtil.putFloat2(myActivity, "longitude", longitude);
			        
		        	Logger.debug(TAG, "get latitude:" + latitude);
		        	Logger.debug(TAG, "get longitude:" + longitude);
		        	
		        	if (!DialogUtil.isBlank(cityName)) {
		        		// City and province numbers come from the local area database; the lookups
		        		// use the names exactly as received, before the trimming below.
		        		cityNo = AreaDao.findCityNo(DatabaseHelper.getInstance(MyAppApplication.getAppContext()).getReadableDatabase(), cityName);
		        		// locationTime is written only when a city name was found. This is the
		        		// timestamp getCurrentRegion checks against VALID_TIME, so a position fix
		        		// also refreshes the region cache.
		        		PreferenceUtil.putLong2(myActivity, "locationTime", System.currentTimeMillis());
		        	}
		        	if (!DialogUtil.isBlank(pAreaName)) {
		        		pAreaNo = AreaDao.findProvinceNo(DatabaseHelper.getInstance(myActivity).getReadableDatabase(), pAreaName);
		        	}
		        	if(cityName != null){
		        		cityName = cityName.trim();
		        	}
		        	if(pAreaName != null){
		        		pAreaName=pAreaName.trim();
		        	}
		        	// These preference keys are the ones getCurrentRegion later reads as its
		        	// cached region.
		        	PreferenceUtil.putString2(myActivity, "locationCityName", cityName);
		        	PreferenceUtil.putString2(myActivity, "locationCityNo", cityNo);		        	
		        	PreferenceUtil.putString2(myActivity, "locationPAreaName", pAreaName);
		        	PreferenceUtil.putString2(myActivity, "locationPAreaNo", pAreaNo);
		        	PreferenceUtil.putString2(myActivity, "locationAddress", location.getAddrStr());
		        	
		        	Logger.debug(TAG, "get cityname:"+cityName);
		        	Logger.debug(TAG, "get cityNo:"+cityNo);
		        	Logger.debug(TAG, "get pAreaName:"+pAreaName);
		        	Logger.debug(TAG, "get pAreaNo:"+pAreaNo);
		        	if(areaName !=null){
		        		areaName = areaName.trim();
		        	}
		        	PreferenceUtil.putString2(myActivity, "locationAreaName", areaName);
		        	Logger.debug(TAG, "get areaName:"+areaName);
		        	
		        	String code;
			        String msg;
			        
			        // Either an empty district or an empty city gives code "-1". For example, city
			        // "X" with district "" still returns the coordinates, but with the error
			        // message.
			        if(areaName == null || areaName.equals("") || cityName == null || cityName.equals("")){
			        	code = "-1";
			            msg = myActivity.getString(R.string.msg_get_location_error);
			        }else {			        	
			        	code = "0";
			            msg = "success";
			        }
			        final JSONObject dataObject = new JSONObject();			       
			        // A JSONException here is only printed, and whatever fields were already put
			        // are still sent.
			        try {
			        	dataObject.put("code", code);
			        	dataObject.put("msg", msg);
			            JSONObject positionData=new JSONObject();
			        	positionData.put("latitude", latitude);
			        	positionData.put("longitude", longitude);
						dataObject.put("data", positionData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The callback script is loaded on the UI thread of the bridge's activity, not
					// on the listener's own activity.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							Logger.info(TAG, WebBridgeScripts.appCallbackScript(mkey, dataObject));
							xwalkView.load(WebBridgeScripts.appCallbackScript(mkey, dataObject), null);;
						}
					});
	            }
			}								
		}
	}
	
	/**
	 * Turns a Umeng share outcome into an H5 callback under the stored key: success is code "0",
	 * error "-1" and cancel "-2". Each outcome also shows the matching toast.
	 */
	private class MyShareListener implements UMShareListener {
		
        private String key;
		
		public MyShareListener(String key) {
			this.key = key;
		}
		
        @Override
        @JavascriptInterface
        public void onResult(SHARE_MEDIA platform) {   
        	// Unlike the other replies, this one has no "data" field.
        	JSONObject dataObject = new JSONObject();
        	try {
        		dataObject.put("code", "0");
				dataObject.put("msg", StringUtil.getString2(R.string.toast_share_success));
			} catch (JSONException e) {
				e.printStackTrace();
			}          		

            xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            Toast.makeText(mContext, StringUtil.getString2(R.string.toast_share_success),Toast.LENGTH_SHORT ).show();
        }

        @Override
        @JavascriptInterface
        public void onError(SHARE_MEDIA platform, Throwable t) {
        	JSONObject dataObject = new JSONObject();
        	try {
        		dataObject.put("code", "-1");
				dataObject.put("msg", StringUtil.getString2(R.string.toast_share_fail));
			} catch (JSONException e) {
				e.printStackTrace();
			}
              
            xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            Toast.makeText(mContext, StringUtil.getString2(R.string.toast_share_fail),Toast.LENGTH_SHORT ).show();
        }

        @Override
        @JavascriptInterface
        public void onCancel(SHARE_MEDIA platform) {
        	JSONObject dataObject = new JSONObject();
        	try {
        		dataObject.put("code", "-2");
				dataObject.put("msg", StringUtil.getString2(R.string.toast_share_cancel));
			} catch (JSONException e) {
				e.printStackTrace();
			}              

            xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
            Toast.makeText(mContext, StringUtil.getString2(R.string.toast_share_cancel),Toast.LENGTH_SHORT ).show();
        }
    }

	
	@Override
	@JavascriptInterface
	public void launchAppPay(String jsonString) throws JSONException {
		// Routes a payment to one of three flows, chosen from data.payResponse.
		Logger.info(TAG, "launchAppPay jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		JSONObject payInfoObject = jsonObject.getJSONObject("data");
		// Throws JSONException when payResponse is missing, so nothing below runs without it.
		JSONObject bodyObject = payInfoObject.getJSONObject("payResponse");	
		if(!DialogUtil.isBlank(payInfoObject.toString())){//返回H5参数不为空的情况
			// pay_type is cleared first and then set to tradeId, so a missing tradeId leaves it as
			// "".
			PreferenceUtil.putString2(mContext, "pay_type", "");
			String payType = bodyObject.optString("tradeId");
			PreferenceUtil.putString2(mContext, "pay_type", payType);
			Logger.info(TAG, "payType:" + payType);
			// Routing order: a tradeId containing "web_pay" opens the web payment page; otherwise
			// a "bank" array means Alipay; everything else goes to WeChat. For example, tradeId
			// "card_web_pay" goes to the web page even if "bank" is present.
			if(payType.contains("web_pay")){//网页支付，payType即支付页的flag
				jumpToWebPayPage(payType, bodyObject, key);
			}else if(bodyObject.optJSONArray("bank") != null){//支付宝
				aliPay(bodyObject, key);
			}else{
				wxPay(bodyObject,key);
			}
		}
	}
	
	/**
	 * Opens PayXwalkViewActivity on the first bank entry's responseStr URL. It does nothing unless
	 * "bank" is a non-empty array.
	 */
	public void jumpToWebPayPage(String flag, JSONObject bodyObject,String key) throws JSONException {
		if(bodyObject.optJSONArray("bank") != null && bodyObject.optJSONArray("bank").length() > 0){
			String webPayUrl = bodyObject.optJSONArray("bank").getJSONObject(0).optString("responseStr");//通道地址
			// The key is sent to the host as a KEYJSCALLBACK message before the activity starts,
			// so the host already holds it when the result arrives at its onActivityResult with
			// requestCode.
			if(!DialogUtil.isBlank(key)){//回调key值
				Logger.info(TAG, "key = " + key);
	        	Message message = mHandler.obtainMessage(KEYJSCALLBACK,key);
	        	message.sendToTarget();
			}						
			Intent intent = new Intent();
			// The payment type (the tradeId containing "web_pay") travels to the payment activity
			// as "flag".
			intent.putExtra("flag", flag);//支付类型       	
			intent.putExtra("web_pay_url", webPayUrl);//参数            
			intent.setClass(mContext, PayXwalkViewActivity.class);
			mContext.startActivityForResult(intent, requestCode);
		}
	}
	
    /**
     * Sends a WeChat pay request built by sendPayReq. WeChat must be installed, support the API,
     * and report a supported API value of at least the fixed threshold; otherwise only
     * SDK_WXPAY_NOTSPOURT is posted with the key.
     */
    public void wxPay(JSONObject bodyObject,String key) throws JSONException {
    	if(api.isWXAppInstalled() && api.isWXAppSupportAPI() && api.getWXAppSupportAPI() >= 0x22000001){
    		if(bodyObject != null){
	        		api.sendReq(sendPayReq(bodyObject)); 	        		
	    			// isWxPay is set to true right after the request is sent, and SDK_WXPAY_FLAG
	    			// then gives the host the key.
	    			PreferenceUtil.putBoolean2(mContext, "isWxPay", true);
    		        Message message = mHandler.obtainMessage(SDK_WXPAY_FLAG,key);
    	        	message.sendToTarget();	        		
			}
		}else{
			Message message = mHandler.obtainMessage(SDK_WXPAY_NOTSPOURT,key);
        	message.sendToTarget();	        		
		}        	
    }
	/**
	 * Copies the server's fields into a PayReq; package is read from "package_".
	 */
	public PayReq sendPayReq(JSONObject jsonObject) {		
		PayReq req = new PayReq();
		if(jsonObject == null){
			return null;
		}else{
			req.appId			= jsonObject.optString("appid");
			req.partnerId		= jsonObject.optString("partnerid");		
			req.prepayId		= jsonObject.optString("prepayid");
			req.nonceStr		= jsonObject.optString("noncestr");
			// The timestamp is read as a number and turned back into text, so a missing or
			// non-numeric value becomes "0".
			req.timeStamp		= String.valueOf(jsonObject.optLong("timestamp"));
			req.packageValue	= jsonObject.optString("package_");
			req.sign			= jsonObject.optString("sign");
		}
		return req;
    }
    
    
    public void aliPay(JSONObject bodyObject,String key) throws JSONException {
    	
    	// Does nothing unless "bank" is a non-empty array; only its first entry's content and sign
    	// are used.
    	if(bodyObject.optJSONArray("bank") != null && bodyObject.optJSONArray("bank").length() > 0){
    		JSONObject jsonObject=bodyObject.optJSONArray("bank").getJSONObject(0);
        	final String content = jsonObject.optString("content");
        	final String sign = jsonObject.optString("sign");
        	Logger.info(TAG, "content=" + content);
        	Logger.info(TAG, "sign=" + sign);
        	// Builds the order string content&sign="sign"&sign_type="RSA". With content "a=1" and
        	// sign "S" it becomes a=1&sign="S"&sign_type="RSA".
        	final StringBuffer payInfo = new StringBuffer();
        	payInfo.append(content);
        	payInfo.append("&sign=\"");
        	payInfo.append(sign);
        	payInfo.append("\"&sign_type=\"RSA\"");        
        	// PayTask.pay blocks until the user finishes paying, so it runs on a new thread and
        	// the result is handed to the host handler.
        	Runnable payRunnable = new Runnable() {  
        		@Override
        		public void run() {             
        			// 构造PayTask 对象  
        			PayTask alipay = new PayTask(mContext);  
        			// 调用支付接口，获取支付结果  
        			String result = alipay.pay(payInfo.toString(),true);                
        			Message msg = new Message();  
        			msg.what = SDK_PAY_FLAG;  
        			// The key and the raw SDK result are joined with ";" for the host to separate.
        			msg.obj=key + ";" + result;
        			mHandler.sendMessage(msg);  
        		}  
        	};          
        	// 异步调用  
        	Thread payThread = new Thread(payRunnable);  
        	payThread.start(); 		
		}
    }

	@Override
	@JavascriptInterface
	public void user_checkUpdate(String jsonString) throws JSONException {
		// Forwards an update check to the host as "key|data". For example, key "k1" with data
		// "abc" gives "k1|abc". The resource id R.string.checkUpdate serves as the Message what.
		Logger.info(TAG, "user_register jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		String body = jsonObject.optString("data");
		// If either key or data is blank, nothing is sent.
		if(!DialogUtil.isBlank(key) && !DialogUtil.isBlank(body)){
			String paramsBody = key + "|" + body;
	        Logger.info(TAG, "paramsBody = " + paramsBody);
		    Message message = mHandler.obtainMessage(R.string.checkUpdate, paramsBody);
		    message.sendToTarget();
		}		
	}

	@Override
	@JavascriptInterface
	public void makeCall(String jsonString) throws JSONException {
		// Opens the dialer with data.tel; no callback is sent to H5.
		Logger.info(TAG, "makeCall jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		JSONObject dataObject = jsonObject.getJSONObject("data");
		String tel = dataObject.optString("tel");
		// Hyphens are removed, so "010-1234" dials "0101234".
		if(tel.contains("-")){
			tel = tel.replace("-", "");
		}
		Uri callUri = Uri.parse("tel:"+tel);
		// ACTION_DIAL only fills in the number; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
		mContext.startActivity(intent);		
	}

	@Override
	@JavascriptInterface
	public void promptController(String jsonString) throws JSONException {
		// Vibrates and/or plays a sound when data.shock and/or data.bell is exactly "1"; any other
		// value, including missing, does nothing.
		Logger.info(TAG, "promptController jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		JSONObject paramsObject = jsonObject.getJSONObject("data");
		String indexShock = paramsObject.optString("shock");
		String indexBell = paramsObject.optString("bell");	
		if("1".equals(indexShock) && "1".equals(indexBell)){
			shock();
			bellRing();
		}else if("1".equals(indexShock)){
			shock();
		}else if("1".equals(indexBell)){
			bellRing();
		}		
	}
	
	    /**
	     * Plays the default notification sound once. The player is released when playback
	     * completes, or right away if setup throws.
	     */
	    public void bellRing(){ 
        MediaPlayer mp = new MediaPlayer(); 
        try { 
        	mp.setDataSource(mContext,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)); 
            // prepare() is synchronous, so the sound source is loaded on the calling thread before
            // start.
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
	    
    public void shock(){

    	Vibrator   vibrator   =    (Vibrator)mContext.getSystemService(mContext.VIBRATOR_SERVICE);
    	 
    	// The durations are in milliseconds: wait 100, vibrate 400, wait 100, vibrate 400, about
    	// one second in total.
    	long [] pattern = {100,400,100,400}; // 停止 开启 停止 开启 
    	 
    	// A repeat index of -1 plays the pattern once.
    	vibrator.vibrate(pattern,-1);           //不重复

    }

	@Override
	@JavascriptInterface
	public void popToSelectedController(String jsonString) throws JSONException {
		// Returns to DyMainActivity with data.url and closes the other activities; no callback is
		// sent to H5.
		Logger.info(TAG, "popToSelectedController jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		JSONObject dataObject = jsonObject.getJSONObject("data");
		String url = dataObject.optString("url");
		Logger.info(TAG, "url = " + url);
		Intent intent = new Intent(mContext, DyMainActivity.class);
		intent.putExtra("url", url);
		// CLEAR_TOP brings an existing DyMainActivity forward and finishes everything above it
		// instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		// AppManager then finishes whatever is left apart from the root.
		AppManager.getInstance().finishAllExceptRoot();
	}

	@Override
	@JavascriptInterface
	public void openUrl(String jsonString) throws JSONException {
		
	}


	

	@Override
	@JavascriptInterface
	public void showCinemaMap(String jsonString) throws JSONException {
		// Opens CinemaMapActivity with the cinema's name, address and latlng string; no callback
		// is sent to H5.
		Logger.info(TAG, "showCinemaMap jsonString = " + jsonString);
		final JSONObject jsonObject = new JSONObject(jsonString);
		final String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		final JSONObject paramsObject = jsonObject.getJSONObject("data");
		final String cinemaName = paramsObject.optString("cinemaName");
		final String cinemaAddress = paramsObject.optString("cinemaAddress");
		final String latlng = paramsObject.optString("latlng");
		Logger.debug(TAG, "json latlng = " + latlng);
		// Without latlng the map is not opened, and a toast is shown on the UI thread instead.
		if(!DialogUtil.isBlank(latlng)){
			Intent intent = new Intent();
			intent.setClass(mContext, CinemaMapActivity.class);
			intent.putExtra("cinemaName", cinemaName);
			intent.putExtra("cinemaAddress", cinemaAddress);
			intent.putExtra("latlng", latlng);
			mContext.startActivity(intent);
		}else{
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.showToast(mContext,
							mContext.getString(R.string.dialog_empty_data));
				}
			});		}
		
	}

	@Override
	@JavascriptInterface
	public void setUserInfo(String jsonString) throws JSONException {
		// Stores data.user_id and data.mobile in preferences, then appends a user-info report to
		// monitorlog.txt; no callback is sent to H5.
		Logger.info(TAG, "setUserInfo jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		JSONObject dataObject = jsonObject.getJSONObject("data");
		String userId = dataObject.optString("user_id");
		String mobile = dataObject.optString("mobile");
		PreferenceUtil.putString2(mContext, "mobile", mobile);
		PreferenceUtil.putString2(mContext, "userId", userId);
		
        CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildUserInfoReport());
     	
	}

	@Override
	@JavascriptInterface
	public void getSelectedRegion(String jsonString) throws JSONException {
		Logger.info(TAG, "getSelectedRegion jsonString = " + jsonString);
        String code = "0";
        final String key = new JSONObject(jsonString).optString("key");
        Logger.info(TAG, "key = " + key);
        // A blank key returns silently, since there would be nowhere to send the reply.
        if(DialogUtil.isBlank(key)){
            return;
        }
        JSONObject paramsObject = null;
        String setlectedInfos = PreferenceUtil.getString(mContext, "setlectedInfos", "");
        // Stored values shorter than 3 characters are treated as empty and replaced by "{}". This
        // keeps new JSONObject from throwing on "".
        if(DialogUtil.isBlank(setlectedInfos) || setlectedInfos.length() < 3){
            paramsObject = new JSONObject();//避免空字符串报错
            setlectedInfos = paramsObject.toString();
        }else{
            paramsObject = new JSONObject(setlectedInfos);
        }
        String msg;
        // Code is always "0"; only the message changes. "{}" (length 2) or a 3-character value
        // such as "{ }" gets the no-selection message, while longer stored JSON gets "success".
        if (setlectedInfos.length() > 3) {//正常情况下当前的城市信息
            msg = "success";
        } else {
            msg = StringUtil.getString2(R.string.get_user_selected_region);
        }
        final JSONObject dataObject = new JSONObject();
        dataObject.put("code", code);
        dataObject.put("msg", msg);
        dataObject.put("data", paramsObject);  
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
			}
		});
	}

	@Override
	@JavascriptInterface
	public void setSelectedRegion(String jsonString) throws JSONException {
		// Saves the region chosen in H5 and echoes it back under data.
		Logger.info(TAG, "setSelectedRegion jsonString = " + jsonString);
        String code = "";
        String msg = "";
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        Logger.info(TAG, "key = " + key);
        // getJSONObject throws JSONException when "data" is missing, so a reply is sent only for
        // calls that carry a region object.
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        if (paramsObject != null) {//获取地区信息        	
        	code = "0";
        	msg = "success";
        	// The whole region JSON is saved, along with its areaNo and areaName.
        	PreferenceUtil.saveSelectedArea(mContext, paramsObject.toString(), paramsObject.optString("areaNo"),paramsObject.optString("areaName"));
        }
        final JSONObject dataObject = new JSONObject();
        dataObject.put("code", code);
        dataObject.put("msg", msg);
        dataObject.put("data", paramsObject); 
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				Logger.info(TAG, WebBridgeScripts.appCallbackScript(key, dataObject));
				xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
			}
		});
	}


	@Override
	@JavascriptInterface
	public void getCurrentRegion(String jsonString) throws JSONException {        
		// Answers with the cached city region if it is fresh and complete; otherwise starts a new
		// location fix whose listener replies.
		Logger.info(TAG, "getCurrentRegion jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		final String key = jsonObject.optString("key");
		// 获取系统当前时间（毫秒为单位）
		long currentTime = System.currentTimeMillis();
		// 获取定位时间(毫秒为单位)
		long locationTimePre = PreferenceUtil.getLong(mContext, "locationTime", 0L);
		// 定位时间与系统当前时间的时间间隔(分钟)
		long intervalTime = ((currentTime - locationTimePre) / (1000 * 60));
		// 上次定位的地址信息
		if (locationTimePre > 0 && intervalTime < VALID_TIME) {
			// A locationTime of 0 (never located, or reset below) always forces relocation.
			Logger.info(TAG, "last time location info");

			String cityName = PreferenceUtil.getString(mContext, "locationCityName", "");
			String cityNo = PreferenceUtil.getString(mContext, "locationCityNo", "");
			String pAreaNo = PreferenceUtil.getString(mContext, "locationPAreaNo", "");
			String pAreaAddress = PreferenceUtil.getString(mContext, "locationAddress", "");
			String code = "0";
			String msg;
			// Incomplete cached data still gets a reply, with code "-1". locationTime is reset to
			// 0 so the next call relocates instead of reusing the same gaps.
			if (pAreaNo.equals("") || cityName.equals("") || cityNo.equals("")) {
				code = "-1";
				msg = StringUtil.getString2(R.string.dialog_location_error);
				PreferenceUtil.putLong2(mContext, "locationTime", 0l);
			} else {
				msg = "success";
			}
			JSONObject params = new JSONObject();
			params.put("code", code);
			params.put("msg", msg);
			JSONObject data = new JSONObject();
			// H5 receives the city number under areaNo, and the level is always "2".
			data.put("areaNo", cityNo);//该参数实际上是cityNo
			data.put("areaName", cityName);
			data.put("areaLevel", "2");//固定传2
			data.put("pAreaNo", pAreaNo);
			data.put("areaAddress", pAreaAddress);
			params.put("data", data);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					xwalkView.load(WebBridgeScripts.appCallbackScript(key, params), null);
				}
			});
		} else {
			Logger.info(TAG, "reload location");
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// XwalkRegionLocationListener gets the key, the view and the progress dialog,
					// so the reply for this path comes from it and not from this method.
					XwalkRegionLocationListener locationListener = new XwalkRegionLocationListener(mContext, key, xwalkView,progressDialog);
					LocationManager.getInstance().init(mContext,locationListener);
					LocationManager.getInstance().startLocation();
				}
			});
		}	
	}




	@Override
	@JavascriptInterface
	public void getCurrentPosition(String jsonString) throws JSONException {
		// Returns the device coordinates, either from a new fix or from the last values saved in
		// preferences.
		Logger.info(TAG, "getCurrentPosition jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		final String key = jsonObject.optString("key");
		String data = jsonObject.optString("data");
		// data is read as text and parsed again, so a missing data field ("") makes new JSONObject
		// throw JSONException.
		boolean isRelocate = new JSONObject(data).optBoolean("isRelocate");
		if(isRelocate){//a重新定位坐标
			Logger.info(TAG, "isRelocate true...");
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					// Relocation hands the reply to PositionBDLocationListener under this key.
					PositionBDLocationListener locationListener = new PositionBDLocationListener(mContext, key);
				    LocationManager.getInstance().init(mContext,locationListener);
				    LocationManager.getInstance().startLocation();						
				}
			});
		}else{//b暂时直接用上次定位坐标	        
			// Both coordinates default to 0.0 if no fix has ever been saved.
			float latitude = PreferenceUtil.getFloat(mContext, "latitude", 0.0f);
	        float longitude = PreferenceUtil.getFloat(mContext, "longitude", 0.0f);
	        String code;
	        String msg;	        
	        // Only a missing network connection gives code "-1"; the stored coordinates are
	        // returned either way.
	        if (!MobileUtil.isNetworkConnected(mContext)) {	        	
	        	code = "-1";
	            msg = mContext.getString(R.string.msg_get_location_error);
	        } else {
	        	code = "0";
	            msg = "success";
	        }
	        final JSONObject dataObject = new JSONObject();
	        dataObject.put("code", code);
	        dataObject.put("msg", msg);
	        JSONObject positionData=new JSONObject();
	        positionData.put("latitude", latitude);
	        positionData.put("longitude", longitude);
			dataObject.put("data", positionData);
	        mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.info(TAG, WebBridgeScripts.appCallbackScript(key, dataObject));
					xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
				}
			});
		}
	}




	@Override
	@JavascriptInterface
	public void clearCache(String jsonString) throws JSONException {
		Logger.info(TAG, "clearCache start");
		try {
			// get() blocks the bridge thread until ClearCacheTask finishes, so the size measured
			// afterwards reflects the cleared state. Any exception is only printed, and success is
			// still reported.
			new ClearCacheTask().execute(0).get();// 清除完成后再统计缓存大小
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.info(TAG, "clearCache jsonString = " + jsonString);
		final String key = new JSONObject(jsonString).optString("key");
		Logger.info(TAG, "key = " + key);
		final JSONObject dataObject = new JSONObject();
		dataObject.put("code", "0");
		dataObject.put("msg", "success");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.info(TAG, "clearCache xwalkview");
				// The XWalkView's own cache and back history are cleared on the UI thread before
				// the remaining cache size is measured and returned in data.cacheSize.
				xwalkView.clearCache(true);
				xwalkView.getNavigationHistory().clear();
				String sumCache = CacheUtils.getTotalCacheSize(false);
				JSONObject cacheData = new JSONObject();
				try {
					cacheData.put("cacheSize", sumCache);
					dataObject.put("data", cacheData);
					xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	@JavascriptInterface
	public void getCacheSize(String jsonString) throws JSONException {
		Logger.info(TAG, "getCacheSize");
		// The size is measured on the bridge thread, and only the reply is posted to the UI
		// thread.
		String sumCache = CacheUtils.getTotalCacheSize(false);
		final String key = new JSONObject(jsonString).optString("key");
		final JSONObject dataObject = new JSONObject();
		dataObject.put("code", "0");
		dataObject.put("msg", "success");
		JSONObject cacheData = new JSONObject();
		cacheData.put("cacheSize", sumCache);
		dataObject.put("data", cacheData);
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.info(TAG, WebBridgeScripts.appCallbackScript(key, dataObject));
				xwalkView.load(WebBridgeScripts.appCallbackScript(key, dataObject), null);
			}
		});
		
	}

	@Override
	@JavascriptInterface
	public void close(String jsonString) throws JSONException {
		// Chooses how far to unwind the activity stack from data.isRoot; no callback is sent to
		// H5.
		Logger.info(TAG, "close jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		final JSONObject paramsObject = jsonObject.getJSONObject("data");		
		String isRoot = paramsObject.optString("isRoot");
		// optInt gives 0 when closeNumber is missing; only the "3" branch uses it.
		int closeNumber = paramsObject.optInt("closeNumber");	
		
		if("1".equals(isRoot)){//关闭除主页之外的所有子webview
			Logger.info(TAG, "\u5173\u95ed\u6240\u6709\u5b50webview");
			Logger.info(TAG,"activity size = "+AppManager.getActivityStack().size());
			AppManager.getInstance().finishAllExceptRoot();
		}else if("2".equals(isRoot)){//结束除当前页面和MainActivity外的子activity
			Logger.info(TAG, "\u7ed3\u675f\u9664\u5f53\u524d\u9875\u9762\u548cMainActivity\u5916\u7684\u5b50activity");
			AppManager.getInstance().finishActivitiesBetweenRootAndTop();
		}else if("3".equals(isRoot)){//结束除当前页面和MainActivity外，指定数量的多个连续activity,停留在当前页
			Logger.info(TAG, "\u7ed3\u675f\u9664\u5f53\u524d\u9875\u9762\u548cMainActivity\u5916\uff0c\u6307\u5b9a\u6570\u91cf\u7684\u591a\u4e2a\u8fde\u7eedactivity,\u505c\u7559\u5728\u5f53\u524d\u9875");
			AppManager.getInstance().finishPreviousActivities(closeNumber);
		}else{//返回上一个h5页面
			Logger.info(TAG, "\u8fd4\u56de\u4e0a\u4e00\u4e2ah5\u9875\u9762");
	        Message goBackMsg =  mHandler.obtainMessage(TRANSWEBVIEW);
	        goBackMsg.sendToTarget();
		}
	}


	@Override
	@JavascriptInterface
	public void notbackpressed(String jsonString) throws JSONException {
		
	}
	
	@Override
	@JavascriptInterface
	public void toUpdateApp(String jsonString) throws JSONException {
		// Builds an UpdateInfo from data and lets UpdateHelper.checkUpdate run on the UI thread;
		// no callback is sent to H5.
		Logger.info(TAG, "toUpDateApp jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		JSONObject paramsObject = jsonObject.getJSONObject("data");
		int version_code = paramsObject.optInt("version_code");
		String version_name = paramsObject.optString("version_name");
		
		String bundle_id = paramsObject.optString("bundleid");
		String description = paramsObject.optString("description");
		int isForce = paramsObject.optInt("updatingsort");
		String cacheSize = paramsObject.optString("size");
		String downUrl = paramsObject.optString("url");

		final UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.desc = description;
		// Only updatingsort equal to 1 makes the update mandatory; a missing or other value is
		// treated as optional.
		updateInfo.forceUpdate = (isForce == 1);
		updateInfo.newVerCode = version_code;
		updateInfo.verName = version_name;
		updateInfo.sofewareUrl = downUrl;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UpdateHelper.checkUpdate(mContext, updateInfo, updateInfo.forceUpdate);
			}
		});
	}

	@Override
	@JavascriptInterface
	public void checkHaveNewApp(String jsonString) throws JSONException {
		// Tells H5 whether an APK for data.versionName has already been downloaded, along with the
		// installed version code.
		Logger.info(TAG, "checkHaveNewApp jsonString = " + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		final String key = jsonObject.optString("key");
		Logger.info(TAG, "key = " + key);
		JSONObject dataObject = jsonObject.getJSONObject("data");
		String versionName = dataObject.optString("versionName");
		final boolean isExists = UpdateHelper.isApkDownloaded(versionName);
		final JSONObject callBackObject = new JSONObject();
		
		try {		
			// An empty versionName gives code -1 and a fixed error message, but the download flag
			// and version code are still included.
			callBackObject.put("code", StringUtils.isEmpty(versionName)? -1 : 0);
			callBackObject.put("msg", StringUtils.isEmpty(versionName)? "\u7248\u672c\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a" : "success");
			JSONObject downloadData=new JSONObject();	
			downloadData.put("alreadyDownload", isExists?1:0);
			downloadData.put("versionCode", UpdateHelper.getVersionCode(mContext));
			callBackObject.put("data", downloadData);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				Logger.info(TAG, WebBridgeScripts.appCallbackScript(key, callBackObject));
				xwalkView.load(WebBridgeScripts.appCallbackScript(key, callBackObject), null);;
			}
		});
	}

    @Override
    @JavascriptInterface
    public void downLoadApp(String jsonString) throws JSONException {
        // Replies code 0 straight away, then either installs an APK already downloaded or starts
        // downloading it.
        Logger.info(TAG, "downLoadApp jsonString = " + jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        final String key = jsonObject.optString("key");
        Logger.info(TAG, "key = " + key);
        JSONObject paramsObject = jsonObject.getJSONObject("data");
        // getName keeps only the last path component, so "a/b/2.1" becomes "2.1". This name is
        // used both for the download check and for the "<name>.apk" file path.
        String versionName = new File(paramsObject.optString("versionName")).getName();
        String url = paramsObject.optString("url");
        final JSONObject callBackJson = new JSONObject();
        callBackJson.put("code", 0);
        callBackJson.put("msg", "");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, WebBridgeScripts.appCallbackScript(key, callBackJson));
                xwalkView.load(WebBridgeScripts.appCallbackScript(key, callBackJson), null);
            }
        });
        if (UpdateHelper.isApkDownloaded(versionName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer is pointed at <external storage root>/<versionName>.apk; NEW_TASK is
            // added to the intent.
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), versionName + ".apk")), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
            // All activities are finished once the installer has been launched.
            AppManager.getInstance().finishAllActivities();
        } else {
            // When no downloaded APK exists, UpdateHelper downloads from data.url under the same
            // version name.
            UpdateHelper.downloadUpdate(mContext, url, versionName);
        }
    }

}

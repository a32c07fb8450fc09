/*
 * Handles a location fix for a WebView page. It dismisses the progress dialog, resolves city and
 * province numbers through AreaDao, and stores coordinates, names, numbers, address and fix time
 * in preferences. It then sends a JSON result into the page through
 * WebBridgeScripts.appCallbackScript under the given key. Every path calls notifyResult before
 * LocationManager.stopLocation; a null fix or blank city writes 0 to locationTime instead of the
 * current time.
 */
package cn.ellator.thmovie.film.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.webkit.WebView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.area.DatabaseHelper;
import cn.ellator.thmovie.film.area.db.AreaDao;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.WebBridgeScripts;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

/**
 * 用于百度地图SDK定位回调
 * 
 */
public class WebRegionLocationListener implements BDLocationListener {

	private static final String LOG_TAG = "RegionBDLocationListener";

	private Activity activity;
	private String key;
	private WebView webView;
	private ProgressDialog progressDialog;

	public WebRegionLocationListener(Activity activity, String key,
			WebView webView, ProgressDialog progressDialog) {
		this.activity = activity;
		this.key = key;
		this.webView = webView;
		this.progressDialog = progressDialog;
	}

	@Override
	@JavascriptInterface
	public void onReceiveLocation(BDLocation location) {
		Logger.log(LOG_TAG, "Region onReceiveLocation...");

		String cityName = "";
		String cityNo = "";
		String pAreaName = "";
		String pAreaNo = "";
		String areaName = "";
		float latitude;
		float longitude;

		// The dialog is closed before any branch, so it also goes away on failure paths.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (location == null) {
			PreferenceUtil.putLong2(MyAppApplication.getAppContext(),"locationTime", 0L);
			// All three values are still "" here, so the page receives code "-1".
			notifyResult(cityNo, pAreaNo, cityName);
			// 完成定位,停止服务
			LocationManager.getInstance().stopLocation();
		} else {
			// Offline: a toast and a failure to the page, and locationTime keeps its previous
			// value.
			if (!MobileUtil.isNetworkConnected(activity)) {
				DialogUtil.showGravityToast(activity, StringUtil.getString2(R.string.net_error), Gravity.CENTER);
				// Nothing has been resolved yet, so this also sends code "-1".
				notifyResult(cityNo, pAreaNo, cityName);
				LocationManager.getInstance().stopLocation();
				return;
			}
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			cityName = location.getCity();
			pAreaName = location.getProvince();
			areaName = location.getDistrict();
			
			// 设置定位坐标
			PreferenceUtil.putFloat2(activity, "latitude", latitude);
			PreferenceUtil.putFloat2(activity, "longitude", longitude);
			Logger.debug(LOG_TAG, "get latitude:" + latitude);
			Logger.debug(LOG_TAG, "get longitude:" + longitude);
			if (!DialogUtil.isBlank(cityName)) {
				SQLiteDatabase db = DatabaseHelper.getInstance(
						MyAppApplication.getAppContext()).getReadableDatabase();
				// A pAreaNo left "" because the province is blank makes notifyResult report code
				// "-1", even though this branch stores the names and a fresh locationTime.
				cityNo = AreaDao.findCityNo(db, cityName);
				if (!DialogUtil.isBlank(pAreaName)) {
					pAreaNo = AreaDao.findProvinceNo(DatabaseHelper.getInstance(activity)
							.getReadableDatabase(), pAreaName);
				}
				PreferenceUtil.putString2(activity, "locationCityName", cityName);
				PreferenceUtil.putString2(activity, "locationCityNo", cityNo);
				PreferenceUtil.putString2(activity, "locationPAreaName", pAreaName);
				PreferenceUtil.putString2(activity, "locationPAreaNo", pAreaNo);
				Logger.debug(LOG_TAG, "get cityname:" + cityName);
				Logger.debug(LOG_TAG, "get cityNo:" + cityNo);
				Logger.debug(LOG_TAG, "get pAreaName:" + pAreaName);
				Logger.debug(LOG_TAG, "get pAreaNo:" + pAreaNo);
				
				// 设置定位区名
				PreferenceUtil.putString2(activity, "locationAreaName", areaName);
				Logger.debug(LOG_TAG, "get areaName:" + areaName);

				//设置定位地址
				String address = location.getAddrStr();
				PreferenceUtil.putString2(activity, "locationAddress", address);
				Logger.debug(LOG_TAG, "get Address:" + address);

				// 记录本次定位时间
				long currentTime = System.currentTimeMillis();
				PreferenceUtil.putLong2(activity, "locationTime", currentTime);
				
				// Success stores locationTime before answering the page.
				notifyResult(cityNo, pAreaNo, cityName);
				// 完成定位,停止服务
				LocationManager.getInstance().stopLocation();
				
			} else {
				// 获取城市没有值，则提示定位失败
				// 清除定位时间
				PreferenceUtil.putLong2(MyAppApplication.getAppContext(),
						"locationTime", 0L);
				notifyResult(cityNo, pAreaNo, cityName);
				LocationManager.getInstance().stopLocation();
			}
		}
	}

	/**
	 * Builds {code, msg, data}. When all three values are non-empty it sends code "0" and msg
	 * "success", with data holding areaNo, areaName, areaLevel "2" and pAreaNo. Otherwise it sends
	 * code "-1", the permission-error string and an empty data object. For example cityName "A",
	 * cityNo "1", pAreaNo "" gives code "-1".
	 */
	private void notifyResult(final String cityNo, final String pAreaNo,
			String cityName) {
		String code = "0";
		String msg = "";
		final JSONObject dataObject = new JSONObject();
		JSONObject object = new JSONObject();
		try {
			if (StringUtils.isEmpty(pAreaNo) || StringUtils.isEmpty(cityName)
					|| StringUtils.isEmpty(cityNo)) {
				code = "-1";
				msg = StringUtil
						.getString2(R.string.dialog_location_error_permissions);
			} else {
				msg = "success";
				object.put("areaNo", cityNo);
				object.put("areaName", cityName);
				object.put("areaLevel", "2");
				object.put("pAreaNo", pAreaNo);
			}
			dataObject.put("code", code);
			dataObject.put("msg", msg);
			dataObject.put("data", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WebView calls belong on the UI thread; runOnUiThread runs the load at once if already
		// there and posts it otherwise.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(WebBridgeScripts.appCallbackScript(key, dataObject), null);
			}
		});
	}

}

/*
 * Handles a location fix from the Baidu SDK: it checks the network, stores the coordinates and the
 * resolved city, province and district in preferences, and looks up their area numbers through
 * AreaDao. It then reports either the city name or "-2" to a LocationCallback. Each path ends with
 * LocationManager.stopLocation, so one started request gives one result before the listener is
 * unregistered. Success records the current time under locationTime, while reportFailure resets it
 * to 0.
 */
package cn.ellator.thmovie.film.location;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.xwalk.core.JavascriptInterface;

/**
 * 
 * 用于百度地图SDK定位回调
 * 
 */
public class CityLocationListener implements BDLocationListener {

	private static final String LOG_TAG = "MyBDLocationListener";
	private LocationCallback callback;

	/**
	 * handleMessage is called directly below rather than through sendMessage, so the callback runs
	 * synchronously on the thread that delivers the fix, before stopLocation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (callback != null) {
				callback.onResult((String) msg.obj);
			}
		}
	};

	public CityLocationListener(Activity activity, LocationCallback callback) {
		this.callback = callback;
	}

	@Override
	@JavascriptInterface
	public void onReceiveLocation(BDLocation location) {
		Logger.log(LOG_TAG, "onReceiveLocation...");
		// The message comes from the pool but only carries msg.obj; it is never queued.
		Message msg = handler.obtainMessage();
		if (location == null) {
			reportFailure(msg);
		} else {
			// With no network, a toast is shown, the callback gets "-2" and locating stops.
			// locationTime keeps its old value.
			if (!MobileUtil.isNetworkConnected(MyAppApplication.getAppContext())) {
				DialogUtil.showGravityToast(MyAppApplication.getAppContext(),
						StringUtil.getString2(R.string.net_error), Gravity.CENTER);
				msg.obj = "-2";
				handler.handleMessage(msg);
				LocationManager.getInstance().stopLocation();
				return;
			}
			String cityName = "";
			String cityNo = "";
			String pAreaName = "";
			String pAreaNo = "";
			String areaName = "";
			float latitude;
			float longitude;
			// Coordinates are narrowed to float and saved before the city check, so a fix with no
			// city still replaces them; near 40 degrees a float steps by about 4e-6 degrees.
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			// 设置经纬度
			PreferenceUtil.putFloat2(MyAppApplication.getAppContext(), "latitude",latitude);
			PreferenceUtil.putFloat2(MyAppApplication.getAppContext(), "longitude",longitude);
			Logger.debug(LOG_TAG, "get latitude:" + latitude);
			Logger.debug(LOG_TAG, "get longitude:" + longitude);
			cityName = location.getCity();
			if (!DialogUtil.isBlank(cityName)) {
				SQLiteDatabase db = DatabaseHelper.getInstance(MyAppApplication.getAppContext()).getReadableDatabase();
				// cityNo keeps whatever findCityNo returns, which is null when zero or several
				// rows match; pAreaNo stays "" when the province is blank, and both are stored as
				// they are.
				cityNo = AreaDao.findCityNo(db, cityName);
				pAreaName = location.getProvince();
				if (!DialogUtil.isBlank(pAreaName)) {
					pAreaNo = AreaDao.findProvinceNo(DatabaseHelper.getInstance(MyAppApplication.getAppContext())
							.getReadableDatabase(), pAreaName);
				}
				// All names and numbers are written before the callback fires, so a receiver
				// reading these preferences in onResult sees this fix's values.
				PreferenceUtil.putString2(MyAppApplication.getAppContext(), "locationCityName", cityName);
				PreferenceUtil.putString2(MyAppApplication.getAppContext(), "locationCityNo", cityNo);
				PreferenceUtil.putString2(MyAppApplication.getAppContext(), "locationPAreaName", pAreaName);
				PreferenceUtil.putString2(MyAppApplication.getAppContext(), "locationPAreaNo", pAreaNo);
				Logger.debug(LOG_TAG, "get cityname:" + cityName);
				Logger.debug(LOG_TAG, "get cityNo:" + cityNo);
				Logger.debug(LOG_TAG, "get pAreaName:" + pAreaName);
				Logger.debug(LOG_TAG, "get pAreaNo:" + pAreaNo);
				areaName = location.getDistrict();
				PreferenceUtil.putString2(MyAppApplication.getAppContext(), "locationAreaName",areaName);
				Logger.debug(LOG_TAG, "get areaName:" + areaName);
				String address = location.getAddrStr();
				PreferenceUtil.putString2(MyAppApplication.getAppContext(), "locationAddress",address);
				Logger.debug(LOG_TAG, "get Address:" + address);
				if(!DialogUtil.isBlank(cityName)){
					msg.obj = cityName;
					handler.handleMessage(msg);
				} else {
					msg.obj = "-2";
					handler.handleMessage(msg);
				}
				//记录本次定位时间
				long currentTime = System.currentTimeMillis();
				PreferenceUtil.putLong2(MyAppApplication.getAppContext(),"locationTime", currentTime);
				//完成定位,停止服务
				LocationManager.getInstance().stopLocation();
			} else {
				//获取城市没有值，则提示定位失败
				reportFailure(msg);
			}
		}
	}
	
	/**
	 * Shared failure path for a null fix or a blank city name: it reports "-2", writes 0 to
	 * locationTime and stops the SDK client.
	 */
	private void reportFailure(Message msg) {
		msg.obj = "-2";
		handler.handleMessage(msg);
		PreferenceUtil.putLong2(MyAppApplication.getAppContext(),"locationTime", 0L);
		LocationManager.getInstance().stopLocation();
	}

	/**
	 * 定位结果回调
	 */
	public interface LocationCallback {
		/**
		 * @param cityName
		 *            定位结果(定位失败时为"-2")
		 */
		void onResult(String cityName);
	}

}

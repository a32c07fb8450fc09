/*
 * Holds the single LocationClient used for Baidu location requests and the listener registered on
 * it. Callers must call init first, which picks the client, registers a listener and applies the
 * request options. startLocation then starts the client and asks for a fix; stopLocation
 * unregisters the stored listener and stops the client. Until init runs, start, stop and offline
 * requests do nothing because client is null.
 */
package cn.ellator.thmovie.film.location;

import android.app.Activity;

import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.util.Logger;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位工具
 * 
 * 
 */
public class LocationManager {

	private static final String LOG_TAG = "XfkLocationManager";
	private static LocationManager instance;
	private LocationClient client;
	private BDLocationListener listener;
	/**
	 * Scan interval in milliseconds: 2 × 60 × 1000 = 120000, two minutes.
	 */
	private static final int SCAN_SPAN = 2 * 60 * 1000;

	/**
	 * 单例模式,获取LocationManager对象的实例
	 * 
	 * @return LocationManager对象实例
	 */
	public static LocationManager getInstance() {
		// Created lazily on the first call, with no locking.
		if (instance == null) {
			instance = new LocationManager();
		}
		return instance;
	}

	public BDLocationListener getListener() {
		return listener;
	}

	/**
	 * 私有化构造方法
	 */
	private LocationManager() {

	}

	public void init(Activity activity, BDLocationListener locationListener) {
		// Prefers the client held by the application; a client created here is held only by this
		// instance.
		client = ((MyAppApplication) activity.getApplication()).locationClient;
		if (client == null) {
			client = new LocationClient(activity);
		}
		this.listener = locationListener;
		registerListener(locationListener);
	}

	private void registerListener(BDLocationListener locationListener) {
		client.registerLocationListener(locationListener);
		applyOption();
	}

	/**
	 * 请求定位数据配置
	 */
	private void applyOption() {
		LocationClientOption option = new LocationClientOption();
		// 坐标类型设置
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationDescribe(true);
		client.setLocOption(option);
	}

	/**
	 * 请求离线定位
	 */
	public void requestOfflineLocation() {
		if (client != null) {
			client.requestOfflineLocation();// 离线定位请求接口
		}
	}

	/**
	 * 停止定位服务
	 */
	public void stopLocation() {
		Logger.log(LOG_TAG, "stopLocation");
		if (client != null) {
			if (listener != null) {
				client.unRegisterLocationListener(listener);
			}
			client.stop();// 关闭定位SDK
		}
	}

	/**
	 * 启动定位服务
	 */
	public void startLocation() {
		if (client != null) { 
			client.start();// 开始定位SDK
			client.requestLocation();
		}
	}
}

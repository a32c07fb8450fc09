/*
 * Produces a stable device identifier and a JSON object of telephony and Wi-Fi identifiers.
 * getDeviceId returns a value cached in preferences and, only when that is missing, builds one
 * from the first usable source among Wi-Fi MAC, ANDROID_ID, IMEI, SIM serial and a random UUID,
 * then stores it. The UUID has its own stored key, so every fallback to it yields the same value
 * across calls.
 */
package cn.ellator.thmovie.film.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 获取设备信息类 deviceInfo
 */
public class DeviceInfo {

	/**
	 * 获取设备唯一标识
	 */
	public static String getDeviceId(Context context) {
		// The read here and the write below must use the identical key literal, or a new id would
		// be generated on every call.
		String deviceid = PreferenceUtil.getString(context, "deviceid'", null);
		if (deviceid == null || "".equals(deviceid)) {
			deviceid = generateDeviceId(context);
			PreferenceUtil.putString2(context, "deviceid'", deviceid);
		}
		return deviceid;
	}

	private static String generateDeviceId(Context context) {
		// The prefix goes in first, so every result starts with "android-" whichever source wins,
		// e.g. "android-" followed by the ANDROID_ID.
		StringBuilder deviceId = new StringBuilder();
		deviceId.append("android-");
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String wifiMac = info.getMacAddress();
			// Android 6 and later give every app the same placeholder MAC, which names no device.
			if (!DialogUtil.isBlank(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)) {
				deviceId.append(wifiMac);
				return deviceId.toString();
			}

			// Second choice, reached when the MAC is blank or the placeholder.
			final String device_id = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(device_id)) {
				deviceId.append(device_id);
				return deviceId.toString();
			}

			// IMEI, then SIM serial, are tried only if ANDROID_ID is empty.
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (!DialogUtil.isBlank(imei)) {
				deviceId.append(imei);
				return deviceId.toString();
			}

			String sn = tm.getSimSerialNumber();
			if (!DialogUtil.isBlank(sn)) {
				deviceId.append(sn);
				return deviceId.toString();
			}

			String uuid = getUuid(context);
			if (!DialogUtil.isBlank(uuid)) {
				deviceId.append(uuid);
				return deviceId.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Each earlier branch returns right after appending, so when an exception lands here
			// only the prefix is present and the UUID completes it.
			deviceId.append(getUuid(context));
		}

		return deviceId.toString();
	}

	/**
	 * 获取设备的唯一标识UUID
	 * @param context
	 *            上下文
	 * @return String 设备的唯一标识
	 */
	public static String getUuid(Context context) {
		// The empty default makes the first call generate and store a random UUID; later calls
		// return the stored one.
		String uuid = PreferenceUtil.getString(context, "uuid", "");
		if (DialogUtil.isBlank(uuid)) {
			uuid = UUID.randomUUID().toString();
			PreferenceUtil.putString2(context,"uuid", uuid);
		}
		Logger.log("getUUID", uuid);
		return uuid;
	}

	/**
	 * 获取imei、mac地址
	 */
	public static JSONObject getDeviceInfoJson(Context context) {
		// The caller gets either a complete object or null, never a partly filled one.
		JSONObject json = null;
		try {
			json = new JSONObject();
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceid = telephonyManager.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// device_id falls back from IMEI to the MAC, then to ANDROID_ID; with an empty IMEI it
			// simply repeats the mac value.
			if (TextUtils.isEmpty(deviceid))
				deviceid = mac;
			if (TextUtils.isEmpty(deviceid))
				deviceid = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			json.put("device_id", deviceid);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

}

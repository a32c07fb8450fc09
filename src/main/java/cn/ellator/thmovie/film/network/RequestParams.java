/*
 * Builds the request envelope {"head":…, "body":…} that the order interface expects. The head
 * carries the trade id, a second-resolution timestamp, a validCode digested from that timestamp
 * plus HttpRequest2.SIGN_KEY, and HttpRequest2.APP_KEY. Both key fields are read at call time.
 */
package cn.ellator.thmovie.film.network;

import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
	public static final String TAG = "MakeRequestParams";

	/**
	 * 创建并获取请求的头信息
	 * @param tradeId
	 * @return JSONObject
	 */ 
	public static JSONObject buildHeadObject(String tradeId) {
		JSONObject headObject = new JSONObject();
		String currentTime = StringUtils.formatCurrentTime("yyyyMMddHHmmss");//请求时时间戳
		// Because the timestamp is mixed in, validCode changes every second, and it also changes
		// whenever SIGN_KEY is switched.
		String validCode = StringUtils.digest(currentTime + HttpRequest2.SIGN_KEY);
		try {
			headObject.put("tradeId", tradeId);
			headObject.put("timestamp", currentTime);
			headObject.put("validCode", StringUtils.encode(validCode));
			headObject.put("appKey", HttpRequest2.APP_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug(TAG, "requestHeadInfos= " + headObject.toString());
		return headObject;
	}
	
	/**
	 * 创建所有的请求参数
	 * @param tradeId
	 * @param jsonObject
	 * @return
	 */
	public static String buildRequestParams(String tradeId, JSONObject jsonObject){
		JSONObject valueObject = new JSONObject();
		try {
			valueObject.put("head", buildHeadObject(tradeId));
			// A null body gives an envelope holding only head.
			if (jsonObject != null) {
				valueObject.put("body", jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String allParams = valueObject.toString();
		Logger.debug(TAG, "requestDataParam=" + allParams);
		return allParams;
	}
	
}

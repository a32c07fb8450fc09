/*
 * Parses the "head" part of a server reply into ResponseHeadData. The instance side is a lazily
 * created singleton holding an OrderServiceImpl, while parseHeadInfo is static and uses no
 * instance state. A reply like {"head":{...},"body":{...}} yields the head object mapped by Gson.
 */
package cn.ellator.thmovie.film.service;

import cn.ellator.thmovie.film.bean.user.data.ResponseHeadData;
import cn.ellator.thmovie.film.network.OrderService;
import cn.ellator.thmovie.film.network.OrderServiceImpl;
import cn.ellator.thmovie.film.util.Logger;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析网络返回的各部分数据封装到相应的对象
 */
public class NetworkDataParser {
	
	private static final String TAG = "NetWorkDataParser";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static NetworkDataParser instance;
	private OrderService networkClient;
	
	private NetworkDataParser() {
		this.networkClient = new OrderServiceImpl();
	}

	/**
	 * The null check and creation are not synchronized.
	 */
	public static NetworkDataParser getInstance() {
		if (null == instance) {
			instance = new NetworkDataParser();
		}
		return instance;
	}
	
	/** 根据传进来的内容，解析其中的head部分封装成ResponseHeadData */
	public static ResponseHeadData parseHeadInfo(String jsonParam) {

		JSONObject jsonObject = null;
		String headJson = null;

		try {
			// If jsonParam is not valid JSON this throws first, headJson stays null and the method
			// returns null.
			jsonObject = new JSONObject(jsonParam);
			// Throws when "head" is missing, leaving headJson null. Gson then returns null for it.
			headJson = jsonObject.getString("head");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs the raw head text, or "null" when parsing failed.
		Logger.debug(TAG, "获取网络后台返回的头信息:" + headJson);

		Gson gson = new Gson();
		// getString returns the nested object's JSON text, which Gson parses again here.
		return gson.fromJson(headJson,
				ResponseHeadData.class);
	}
}

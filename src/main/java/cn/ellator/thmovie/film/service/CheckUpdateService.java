/*
 * Posts an upgrade-check request and turns the reply into CheckUpdateData. The caller's JSON
 * string is parsed, sent through HttpRequest with the checkUpdate resource string and the given
 * key and app key, and the reply text is mapped by Gson.
 */
package cn.ellator.thmovie.film.service;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.bean.user.http.HttpRequest;
import cn.ellator.thmovie.film.data.CheckUpdateData;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.StringUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/** 请求检查软件升级 */
public class CheckUpdateService {

	private static final String TAG = "NewEllatorUnityUser";
	public static String queryAccountInfoKey = "'queryAccountInfo";
	
	/**
	 * Synchronized on the instance, so it only serializes calls made through the same
	 * CheckUpdateService object.
	 */
	public synchronized CheckUpdateData checkUpdate(
			String url,
			String key,
			String appKey,
			String jsonString) {

		Logger.info(TAG, "exeCheckUpdate");
		try {
			HttpRequest httpRequest = new HttpRequest();
			// Building the JSONObject comes before the request, so malformed jsonString fails with
			// JSONException and no request is sent.
			String jsonParam = httpRequest.getNetDataInformation(url,
					StringUtil.getString2(R.string.checkUpdate),
					key, appKey, new JSONObject(jsonString));

			Logger.debug(TAG, "获取网络后台返回的jsonstring:" + jsonParam);
			Gson gson = new Gson();
			// A null reply string makes Gson return null rather than throw.
			return gson.fromJson(jsonParam, CheckUpdateData.class);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after any caught encoding, I/O or JSON error, so callers must handle a null
		// result.
		return null;
	}
}

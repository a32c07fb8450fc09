/*
 * Builds the JSON envelope sent to the server for each trade. requestDataInformation wraps a head
 * from requestHeadInformation and, when given, the caller's body into {"head":{...},"body":{...}}
 * and returns it as a string. The head carries tradeId, appKey, a timestamp in yyyyMMddHHmmss form
 * and a validCode derived from that timestamp and the key, so the code differs whenever the
 * timestamp differs. A JSONException is printed and the partly filled object is still returned.
 */
package cn.ellator.thmovie.film.bean.user.http;

import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: DataTransform
 * @描述:  与服务端交互数据组装转换工具类
 */
public class DataTransform {
    /**
     * 日志输出的标签
     */
    public static final String TAG = "DataTransform";

    /**
     * 自定义请求头
     *
     * @param tradeId 交易代码
     * @param key     MacKey
     * @param appKey  应用代码
     * @return JSON
     */
    private static JSONObject requestHeadInformation(String tradeId, String key, String appKey) {
        JSONObject headValueObject = new JSONObject();

        try {
            headValueObject.put("tradeId", tradeId);
            //生成时间戳
            String currentTime = StringUtils.formatCurrentTime("yyyyMMddHHmmss");
            //由时间戳和key生成校验码
            String validCode = StringUtils.digest(currentTime + key);

            // The same timestamp string that fed the digest is sent. validCode is the digest of
            // the timestamp followed directly by the key, with no separator, then passed through
            // StringUtils.encode.
            headValueObject.put("timestamp", currentTime);
            headValueObject.put("validCode", StringUtils.encode(validCode));
            headValueObject.put("appKey", appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "requestHeadInformation===headValueObject===>" + headValueObject.toString());

        return headValueObject;
    }

    /**
     * 自定义数据内容
     *
     * @param tradeId    交易代码
     * @param key        MacKey
     * @param appKey     应用代码
     * @param body       交易请求包中的body内容
     * @return JSON
     */
    public static String requestDataInformation(String tradeId, String key, String appKey, JSONObject body) {
        JSONObject valueObject = new JSONObject();

        try {
            valueObject.put("head", requestHeadInformation(tradeId, key, appKey));

            //请求中含有Body
            if (body != null) {
                // A null body leaves the key out entirely, so the envelope then holds only head.
                valueObject.put("body", body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "requestDataInformation===valueObject===>" + valueObject.toString());

        return valueObject.toString();
    }
}

/*
 * Builds "javascript:" URLs that call functions on the page's webBridge object, and builds JSON
 * payloads that report results back to the page. Each script builder logs the URL through Logger
 * and returns it for the caller to load into the web view. Text arguments pass through jsString so
 * they arrive as escaped JavaScript string literals; numbers are wrapped in single quotes, so the
 * page gets them as strings too. The JSON helpers turn string maps into nested JSONObjects for
 * callbacks.
 */
package cn.ellator.thmovie.film.util;

import cn.ellator.thmovie.R;

import android.content.Intent;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridgeScripts {

    /**
     * 客户端 webBridge.buttonClicked 系统按钮点击事件调用
     * @param type 点击按钮样式
     */
    public static String buttonClickedScript(int type) {
        StringBuilder sb = new StringBuilder();
        // For type 3 this gives javascript:webBridge.buttonClicked('3').
        sb.append("javascript:webBridge.buttonClicked('").append(type).append("')");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    /**
     * 切换城市
     */
    public static String changeCityScript(String locationCityNo) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:webBridge.changeCity(").append(jsString(locationCityNo)).append(")");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    public static String showKeyboardScript(int height) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:webBridge.showKeyboard('").append(height).append("')");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    public static String hideKeyboardScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:webBridge.hiddenKeyboard()");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    public static String appCallbackScript(String key, Object dataObject) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(key)) {
            // With a key the page gets two string arguments, otherwise only the data; a JSONObject
            // is passed as its JSON text, e.g. key "pay" with {"code":0} gives
            // appCallback("pay","{\"code\":0}").
            sb.append("javascript:webBridge.appCallback(" + jsString(key) + "," + jsString(dataObject) + ")");
        } else {
            sb.append("javascript:webBridge.appCallback(" + jsString(dataObject) + ")");
        }
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    /**
     * 未安装微信或版本不支持时回调给页面的支付结果
     */
    public static JSONObject wxMissingResult() {
        JSONObject payObject = new JSONObject();
        try {
            // code is an int here, while webPayResult sends the string "0".
            payObject.put("code", -1);
            payObject.put("msg", StringUtil.getString2(R.string.wx_error));
            payObject.put("payResult", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payObject;
    }

    /**
     * 网页支付页(PayXwalkViewActivity)关闭后回调给页面的结果，data为其返回的flag和backType
     */
    public static JSONObject webPayResult(Intent data) {
        JSONObject dataObject = new JSONObject();
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("payFlag", data.getStringExtra("flag"));
            // backType falls back to 0 when the extra is absent; data must be non-null.
            paramsObject.put("backType", data.getIntExtra("backType", 0));
            dataObject.put("code", "0");
            dataObject.put("msg", "success");
            dataObject.put("data", paramsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * 传递视频播放占位符
     * @param playController 播放占位符控换 字符串
     */
    public static String androidVideoPlayScript(String playController) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:webBridge.androidVideoPlay(").append(jsString(playController)).append(")");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    /**
     * 告知H5 返回后的网络状态
     */
    public static String networkStatusScript(String dataString) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:webBridge.tellPageNetworkStatus(").append(jsString(dataString)).append(")");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    public static String switchFilmCinemaScript(String indexString) {
        StringBuilder sb = new StringBuilder();
        // The index is appended unquoted, so the page evaluates it as JavaScript; "1" arrives as
        // the number 1.
        sb.append("javascript:webBridge.switchFilmCinema(").append(indexString).append(")");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    /**
     * 客户端调用h5方式 处理最右按钮逻辑
     */
    public static String clickRightEnsureScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:webBridge.clickRightEnsure()");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    public static String shareFilmInfoScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:webBridge.shareFilmInfo()");
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    public static String saveBase64ImgScript(String data, int reset) {
        StringBuilder sb = new StringBuilder();
        // -1 means no second argument; any other value is sent as a quoted string, e.g. reset 2
        // gives saveBase64ToImg("...",'2').
        if (reset == -1) {
            sb.append("javascript:webBridge.saveBase64ToImg(").append(jsString(data)).append(")");
        } else {
            sb.append("javascript:webBridge.saveBase64ToImg(").append(jsString(data)).append(",'")
                    .append(String.valueOf(reset)).append("')").toString();
        }
        Logger.debug("JSFunction", sb.toString());
        return sb.toString();
    }

    /**
     * 将值转为 JavaScript 字符串字面量
     */
    private static String jsString(Object value) {
        // JSONObject.quote escapes quotes, backslashes and control characters and adds the
        // surrounding double quotes; null becomes the text "null" in quotes.
        return JSONObject.quote(String.valueOf(value));
    }

    public static JSONObject buildRequestJson(Map<String, String> params, Map<String, String> data) {
        // The null-or-empty check happens before "data" is added, so an empty params map still
        // returns null.
        if (params == null || params.size() == 0) {
            return null;
        }
        /** 最外层Map 添加data 参数 */
        params.put("data", "");
        /** 封装JSONObject方式(只有两层嵌套) */
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        JSONObject allJson = new JSONObject();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                // Only code, msg and data are copied; any other key in params is dropped. Adding
                // "data" above writes into the caller's map and replaces any value it held.
                if (key.equals("code") || key.equals("msg")) {
                    allJson.put(key, value);
                } else if (key.equals("data")) {
                    // When data is null or empty, toJsonObject returns null, and putting null
                    // removes the key, so the result then has no "data" entry.
                    allJson.put(key, toJsonObject(data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allJson;
    }

    /**
     * 转换 Map 为 JSONObject, 跳过值为 null 的项
     */
    public static JSONObject toJsonObject(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        JSONObject object = new JSONObject();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with null values are left out rather than stored as JSON null.
            if (value != null) {
                try {
                    object.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }
}

/*
 * Reads string resources through the application context. It reports a failed request by logging
 * the code and message and then showing the message as a toast. When the message is null or empty,
 * the generic request_failue string is shown instead.
 */
package cn.ellator.thmovie.film.util;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.MyAppApplication;

/**
 * 字符串资源工具类
 */
public class StringUtil {

    private static final String TAG = "StringUtil";

    /**
     * 读取字符串资源
     *
     * @param resId R.string 中的资源id
     */
    public static String getString2(int resId) {
        return MyAppApplication.getAppContext().getString(resId);
    }

    /**
     * 提示请求失败的原因。服务端未给出原因时显示通用的请求失败提示
     *
     * @param code 业务状态码
     * @param msg  失败原因
     */
    public static void showErrorMessage(int code, String msg) {
        Logger.error(TAG, "code = " + code + ", msg = " + msg);
        String text = StringUtils.isEmpty(msg) ? getString2(R.string.request_failue) : msg;
        DialogUtil.showToast(MyAppApplication.getAppContext(), text);
    }
}

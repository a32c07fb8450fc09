/*
 * Holds the server session id in a synchronized singleton and builds two kinds of monitoring
 * record as single-line JSON. buildPageLoadReport puts the timings it is given next to the current
 * session id. buildUserInfoReport gathers the saved user id and mobile, device, app version,
 * network and memory at call time from PreferenceUtil, MobileUtil and others. Each record ends
 * with a newline, so records appended to the log file stay one per line.
 */
package cn.ellator.thmovie.film.util;

import android.content.Context;
import android.os.Build;

import cn.ellator.thmovie.film.MyAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话管理：保存服务端会话id，生成写入监控日志(monitorlog.txt)的报文
 */
public class SessionManager {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss:SSS";

    private static SessionManager instance;

    private String sessionId;

    private SessionManager() {
    }

    /**
     * Synchronized so that threads calling it for the first time at the same moment still get one
     * instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * @return 服务端下发的会话cookie，如 "sid=ab12"；尚未取得时为 null
     */
    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 页面加载监控报文，一条一行
     *
     * @param page              页面标识，如 "home" 或页面路径
     * @param startTime         开始加载的时间(ms)
     * @param responseDuration  开始加载到收到响应的耗时(ms)
     * @param closeLoadDuration 收到响应到页面文档加载完成的耗时(ms)
     * @param loadDuration      开始加载到页面文档加载完成的耗时(ms)
     * @param finishDuration    开始加载到页面全部加载结束的耗时(ms)，未结束时为 0
     * @return JSON文本加换行
     */
    public static String buildPageLoadReport(String page, long startTime, long responseDuration,
                                             long closeLoadDuration, long loadDuration, long finishDuration) {
        JSONObject report = new JSONObject();
        try {
            report.put("type", "pageLoad");
            report.put("page", page);
            // The pattern puts milliseconds after a colon, not a dot, as in 12:30:05:042.
            report.put("startTime", StringUtils.formatTime(startTime, TIME_PATTERN));
            report.put("responseTime", responseDuration);
            report.put("closeLoadTime", closeLoadDuration);
            report.put("loadTime", loadDuration);
            report.put("finishTime", finishDuration);
            // org.json drops a key whose value is null, so records made before setSessionId has
            // been called have no sessionId field at all.
            report.put("sessionId", getInstance().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return report.toString() + "\n";
    }

    /**
     * 用户与设备信息报文，一条一行。用户信息取自登录时保存的 "userId" 与 "mobile"
     *
     * @return JSON文本加换行
     */
    public static String buildUserInfoReport() {
        // Null until MyAppApplication.onCreate has run, so this builder is meant for use after the
        // application has started.
        Context context = MyAppApplication.getAppContext();
        JSONObject report = new JSONObject();
        try {
            report.put("type", "userInfo");
            report.put("time", StringUtils.formatCurrentTime(TIME_PATTERN));
            // Empty strings when nothing was saved, such as before login.
            report.put("userId", PreferenceUtil.getString(context, "userId", ""));
            report.put("mobile", PreferenceUtil.getString(context, "mobile", ""));
            report.put("deviceId", DeviceInfo.getDeviceId(context));
            report.put("model", Build.MODEL);
            report.put("osVersion", Build.VERSION.RELEASE);
            report.put("appVersion", UpdateHelper.getVersionName(context));
            // The raw type number, or -1 when offline.
            report.put("networkType", MobileUtil.getActiveNetworkType(context));
            report.put("totalMemory", MobileUtil.formatFileSize(MobileUtil.getTotalMemory(context), false));
            // Width and height in pixels, such as 1080x1920.
            report.put("screen", MobileUtil.getScreenWidth() + "x" + MobileUtil.getScreenHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return report.toString() + "\n";
    }
}

/*
 * Static device queries over Android system services: network state, storage, installed packages,
 * screen and memory sizes, and received traffic. The network checks derive from
 * getActiveNetworkType, which gives -1 when there is no connectivity service, no active network,
 * or one not yet connected. sampleNetSpeed is the one method with state. It keeps its previous
 * sample in the public lastRxBytes and lastTimeStamp, so all callers share one baseline, and the
 * first call, which starts from zeros, mainly sets that baseline.
 */
package cn.ellator.thmovie.film.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;

import java.text.DecimalFormat;

/**
 * 手机设备相关工具类：网络、屏幕、内存、存储、流量
 */
public class MobileUtil {

    private static final String TAG = "MobileUtil";

    /** 上次采样时的累计接收流量(KB)，由 sampleNetSpeed 更新 */
    public static long lastRxBytes;
    /** 上次采样的时间(ms)，由 sampleNetSpeed 更新 */
    public static long lastTimeStamp;

    /**
     * @return 当前网络类型，即 ConnectivityManager.TYPE_MOBILE(0) / TYPE_WIFI(1) 等；无可用网络时为 -1
     */
    @SuppressWarnings("deprecation")
    public static int getActiveNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkConnected(Context context) {
        return getActiveNetworkType(context) != -1;
    }

    public static boolean isWifiConnected(Context context) {
        return getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package it does not know, and that is
        // read as not installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** @return 屏幕宽度(px) */
    public static int getScreenWidth() {
        // Resources.getSystem needs no Context, so these two can be called from any code.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** @return 屏幕高度(px) */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: with density 2.75, 10 dp is 27.5, giving 28 px. In pxToDp,
        // 100 px is 36.36, giving 36.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return 单个应用可用的内存上限(MB)
     */
    public static int getMemoryClass(Context context) {
        return getActivityManager(context).getMemoryClass();
    }

    /** @return 系统总内存(字节) */
    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    /** @return 系统当前可用内存(字节) */
    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    private static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        getActivityManager(context).getMemoryInfo(info);
        return info;
    }

    /**
     * 格式化字节数，如 1536 -> "1.50KB"。负数(如内存差值)带负号
     *
     * @param si true 时按1000进位，false 时按1024进位
     */
    public static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        String[] units = {"B", "KB", "MB", "GB"};
        double value = Math.abs((double) size);
        int index = 0;
        // Divides until the value is under one unit or reaches GB, the largest unit. With 1024,
        // 1536 becomes 1.50KB and -2048 becomes -2.00KB. With 1000, 1536 becomes 1.54KB. Sizes
        // past GB stay in GB, such as 5120.00GB. The decimal separator follows the default locale.
        while (value >= unit && index < units.length - 1) {
            value /= unit;
            index++;
        }
        return (size < 0 ? "-" : "") + new DecimalFormat("#0.00").format(value) + units[index];
    }

    /**
     * @return 设备开机以来累计接收的流量(KB)；设备不支持统计时为 0
     */
    public static long getRxBytesKb() {
        long bytes = TrafficStats.getTotalRxBytes();
        // TrafficStats.UNSUPPORTED is -1, and mapping it to 0 keeps it out of the speed math.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes / 1024;
    }

    /**
     * 以 lastRxBytes / lastTimeStamp 为起点计算这段时间的下行网速，并把当前值记为下次的起点
     *
     * @return 网速(KB/s)
     */
    public static long sampleNetSpeed() {
        long nowRx = getRxBytesKb();
        long now = System.currentTimeMillis();
        long interval = now - lastTimeStamp;
        // Integer math in KB and ms: 300 KB more over 2000 ms gives 300*1000/2000 = 150 KB/s. An
        // interval of zero or less, such as two calls in the same millisecond, gives 0 instead of
        // dividing by zero.
        long speed = interval > 0 ? (nowRx - lastRxBytes) * 1000 / interval : 0;
        lastRxBytes = nowRx;
        lastTimeStamp = now;
        Logger.debug(TAG, "net speed = " + speed + "KB/s");
        return speed;
    }
}

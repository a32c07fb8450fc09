package cn.ellator.thmovie.film.util;

import android.util.Log;

/**
 * 日志工具类，对 android.util.Log 的静态封装
 */
public class Logger {

    /** Logcat drops the tail of a single entry past about 4000 characters. */
    private static final int MAX_CHUNK = 4000;

    /**
     * Writes the whole message at debug level. Long text such as JSON bodies is split into
     * consecutive entries of at most MAX_CHUNK characters, so nothing is cut off.
     */
    public static void log(String tag, String msg) {
        String text = String.valueOf(msg);
        int start = 0;
        do {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + MAX_CHUNK)));
            start += MAX_CHUNK;
        } while (start < text.length());
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

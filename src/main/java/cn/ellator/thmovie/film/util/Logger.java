/*
 * Thin static wrappers over android.util.Log. Each passes msg through String.valueOf, so a null
 * message is logged as the text null. log and debug both write at debug level.
 */
package cn.ellator.thmovie.film.util;

import android.util.Log;

/**
 * 日志工具类，对 android.util.Log 的静态封装
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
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

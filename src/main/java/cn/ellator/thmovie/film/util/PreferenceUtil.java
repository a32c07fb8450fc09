package cn.ellator.thmovie.film.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ellator.thmovie.film.MyAppApplication;

/**
 * SharedPreferences 工具类。所有键值保存在同一个文件中
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "thmovie_config";

    /**
     * The application context is used whatever the caller passes, so every screen reads and
     * writes the same file. The passed context is only a fallback for when the application has
     * not been created yet.
     */
    private static SharedPreferences getPreferences(Context context) {
        Context appContext = MyAppApplication.getAppContext();
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString2(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt2(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong2(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getPreferences(context).getFloat(key, defValue);
    }

    public static void putFloat2(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 保存用户选择的城市
     *
     * @param infos    选择结果的JSON文本，如 {"areaNo":"...","areaName":"..."}
     * @param cityNo   城市编号
     * @param cityName 城市名称
     */
    public static void saveSelectedArea(Context context, String infos, String cityNo, String cityName) {
        // The three keys are written in one edit, so a reader never sees a half-saved choice.
        getPreferences(context).edit()
                .putString("setlectedInfos", infos)
                .putString("setlectedCityNo", cityNo)
                .putString("setlectedCityName", cityName)
                .apply();
    }
}

/*
 * Empties app-related directories: internal cache, files, databases, shared prefs, an image folder
 * on external storage, a web-view core cache and caller-given paths. Most methods go through one
 * private helper that removes the direct children of a directory and ignores the result of each
 * delete. clearAll chains the image folder, the web-view cache and the extra paths.
 */
package cn.ellator.thmovie.film.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * @desc 清除缓存
 */
public class CacheCleaner {
    /**
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)<br>
     *
     * @param context
     */
    public static void clearCache(Context context) {
        clearDirectory(context.getCacheDir());
    }

    /**
     * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases)<br>
     *
     * @param context
     */
    public static void clearDatabases(Context context) {
        // The path is built from the package name in the fixed /data/data layout instead of being
        // asked from the Context.
        clearDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    /**
     * 清除本应用SharedPreference(/data/data/com.xxx.xxx/shared_prefs)<br>
     *
     * @param context
     */
    public static void clearSharedPrefs(Context context) {
        clearDirectory(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    /**
     * 删除名为dbName的数据库（内部） <br>
     *
     * @param context
     * @param dbName
     */
    public static void deleteDatabase(Context context, String dbName) {
        // Unlike its neighbours, this goes through the framework's database deletion instead of
        // the directory helper.
        context.deleteDatabase(dbName);
    }

    /**
     * 清除/data/data/com.xxx.xxx/files下的内容<br>
     *
     * @param context
     */
    public static void clearFiles(Context context) {
        clearDirectory(context.getFilesDir());
    }

    public static void clearImagesCache() {
        // The whole step, including the success log, is skipped when external storage is
        // unavailable; the log is written whatever the individual deletes returned.
        if (MobileUtil.isExternalStorageAvailable()) {
            File imagesFolder = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "dyImages");
            clearDirectory(imagesFolder);
            Logger.log("ClearCacheTask", "cleanImagesCache is success");
        }
    }

    public static void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null, which the helper's null check turns into a
            // no-op.
            clearDirectory(context.getExternalCacheDir());
        }
    }

    public static void clearXwalkCache(Context context) {
        File target = new File("/data/data/" + context.getPackageName() + "/app_xwalkcore/Default/Cache/");//这应该是清除app缓存部分
        clearDirectory(target);
        Logger.log("cleanXwalkData", "清除缓存...");
    }

    public static void clearPath(String path) {
        clearDirectory(new File(path));
    }

    /**
     * Order is image folder, web-view cache, then each path in turn; with no paths only the first
     * two run.
     */
    public static void clearAll(Context context, String... paths) {
        clearImagesCache();
        clearXwalkCache(context);
        for (String item : paths) {
            clearPath(item);
        }
        Logger.log("cacheAll", "clear all cache success");
    }

    /**
     * A missing path, a plain file or null does nothing.
     */
    private static void clearDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory())
            for (File child : directory.listFiles()) {
                // File.delete only removes files and empty directories, so a subdirectory that
                // still has contents survives along with everything inside it.
                child.delete();
            }
    }
}

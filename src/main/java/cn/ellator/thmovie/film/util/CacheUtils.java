/*
 * Locates, measures, deletes, reads and appends to the app's files on external storage and in its
 * internal cache directory, and switches a Crosswalk web view to cache-first loading. The path
 * helpers build locations under the external storage root (dy_cache, dyImages, xfklog); most
 * return null or an empty path when MobileUtil reports no external storage, while the dyImages
 * helpers fall back to the internal cache directory. Size reporting walks directory trees with
 * getFileSize and turns byte totals into unit strings with formatSize. The readers and log writers
 * close every stream through closeQuietly and print I/O failures instead of throwing, so callers
 * get null or nothing written.
 */
package cn.ellator.thmovie.film.util;

import android.os.Environment;
import android.util.Log;

import cn.ellator.thmovie.film.MyAppApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkViewBridge;

public class CacheUtils {

    public static final String IMAGE_CACHE_DIR_NAME = "WebScanerImageCache"; // 缓存本地图片的文件夹名
    public static final String APP_CACHE_DIR_NAME = "Web_Scaner_App_Cache"; // APP缓存文件夹名
    /**
     * Subdirectory of the external storage root that writeExceptionLog and appendToLogFile append
     * to.
     */
    public static final String LOG_DIR_NAME = "xfklog";
    public static final String MONITOR_DIR_NAME = "monitor";

    /**
     * 缓存文件路径
     *
     * @param pathSign 标识
     * @param name     文件名
     */
    public static String buildStoragePath(String pathSign, String name) {
        StringBuilder sb = new StringBuilder();
        // Without external storage the builder stays empty, so callers get "" rather than a
        // relative path.
        if (MobileUtil.isExternalStorageAvailable()) {
            // getDyCacheDirPath already returns an absolute path under external storage.
            sb.append(CacheUtils.getDyCacheDirPath()) //  dy_cache 文件夹
                    .append(File.separator).append(pathSign);
            // An empty name yields the directory itself; for example pathSign "img" and name
            // "a.jpg" give <external root>/dy_cache/img/a.jpg.
            if (!"".equals(name)) {
                sb.append(File.separator).append(name);
            }
        }
        return sb.toString();
    }

    /**
     * 获取缓存大小
     *
     * @param isMB 判断是否以字节做单位 isMb == true 为以MB做单位显示
     */
    public static String getTotalCacheSize(boolean isMB) {
        // Only the external dyImages tree is held in sumCache at first; the app cache and
        // Crosswalk cache are measured again below for the total.
        long sumCache = 0;

        // java代码中做的路径缓存
        if (MobileUtil.isExternalStorageAvailable()) {
            File fileCustom = new File(Environment.getExternalStorageDirectory() + File.separator + "dyImages");
            sumCache = getFileSize(fileCustom);
            Logger.debug("cacheImgDir", "cacheImgDir cache size:" + formatSize(sumCache));
        }

        // 系统缓存路径
        File fileCache = MyAppApplication.getAppContext().getCacheDir();
        Logger.debug("getCacheDir", "getCacheDir cache size:" + formatSize(getFileSize(fileCache)));

        // XWalkView 的缓存路径
        File fileWebView = new File("/data/data/" + MyAppApplication.getAppContext().getPackageName()
                + "/app_xwalkcore/Default/Cache/");
        Logger.debug("webviewCache", "webviewCache cache size:" + formatSize(getFileSize(fileWebView)));

        // True returns formatSize output, whose unit is chosen by magnitude (B, KB, MB or GB), not
        // always MB; false returns the raw byte count as a decimal string.
        if (isMB) {
            return formatSize(sumCache + getFileSize(fileCache) + getFileSize(fileWebView));
        }
        sumCache = sumCache + getFileSize(fileCache) + getFileSize(fileWebView);
        return String.valueOf(sumCache);
    }

    public static String getDyCacheSize() {
        String sumCache = "0";
        if (MobileUtil.isExternalStorageAvailable()) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "dy_cache");
            // Reports "0" without a unit when there is no external storage, but a formatted value
            // such as "0.00B" for an empty or absent directory.
            sumCache = formatSize(getFileSize(file));
        }
        return sumCache;
    }

    /**
     * @return dy_cache 文件路径
     */
    public static File getDyCacheDir() {
        if (MobileUtil.isExternalStorageAvailable()) {
            return new File(Environment.getExternalStorageDirectory() + File.separator + "dy_cache");
        }
        return null;
    }

    /**
     * @return dy_cache 文件路径
     */
    public static String getDyCacheDirPath() {
        File f = getDyCacheDir();
        return f != null ? f.getPath() : null;
    }

    /**
     * @return dyImages 文件路径
     */
    public static File getDyImagesDir() {
        // Unlike getDyCacheDir this never returns null: without external storage it points into
        // the app's internal cache directory.
        if (MobileUtil.isExternalStorageAvailable()) {
            return new File(Environment.getExternalStorageDirectory() + File.separator + "dyImages");
        } else {
            return new File(MyAppApplication.getAppContext().getCacheDir() + File.separator + "dyImages");
        }
    }

    public static String getDyImagesDirPath() {
        File f = getDyImagesDir();
        return f != null ? f.getPath() : null;
    }

    public static File getAppImagesDir() {
        File f = new File(MyAppApplication.getAppContext().getCacheDir() + File.separator + "dyImages");
        // Creates the directory on demand so callers can write into it straight away.
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    public static String getAppImagesDirPath() {
        File f = getAppImagesDir();
        return f != null ? f.getPath() : null;
    }

    /**
     * 获取文件大小
     *
     * @param f 文件或文件夹
     */
    public static long getFileSize(File f) {
        // Recurses into subdirectories and adds plain file lengths; a path that does not exist is
        // not a directory and File.length gives 0 for it, so it adds nothing.
        long size = 0;
        if (f.isDirectory()) {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } else {
            size = size + f.length();
        }
        return size;
    }

    /**
     * 根据byte 大小 来判断显示多大单位的 格式化方法
     *
     * @param f 大小
     * @return xxxB/KB/MB/GB
     */
    private static String formatSize(long f) {
        String sizeString;
        DecimalFormat df = new DecimalFormat("#0.00");
        // Each threshold is a power of 1024; for example 1536 bytes is at least 1024 but below
        // 1048576, so it becomes 1536/1024 = "1.50KB", and 500 bytes becomes "500.00B".
        if (f < 1024) {
            sizeString = df.format(f) + "B";
        } else if (f < Math.pow(1024, 2)) {
            sizeString = df.format((double) f / 1024) + "KB";
        } else if (f < Math.pow(1024, 3)) {
            sizeString = df.format((double) f / Math.pow(1024, 2)) + "MB";
        } else {
            sizeString = df.format((double) f / Math.pow(1024, 3)) + "GB";
        }
        return sizeString;
    }

    /**
     * 递归删除文件/文件夹
     *
     * @param file 文件
     */
    public static boolean deleteRecursively(File file) {
        boolean result = false;
        if (file.exists()) {
            // Children are removed first because File.delete fails on a directory that still has
            // entries.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
            // True means only that the file existed on entry; the outcome of delete is not
            // checked.
            result = true;
        }
        return result;
    }

    /**
     * 设置缓存模式
     */
    public static void setWebViewCacheMode(XWalkView xw) {
        Method method = null;
        try {
            // getBridge is looked up as a declared method and made accessible so it can be called
            // even if it is not public; any reflection failure is printed and the cache mode stays
            // as it was.
            method = XWalkView.class.getDeclaredMethod("getBridge");
            method.setAccessible(true);
            XWalkViewBridge bridge = (XWalkViewBridge) method.invoke(xw);
            // 1: 优先使用缓存
            bridge.getSettings().setCacheMode(1);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static byte[] readFileRange(String filePath, int start, int length) {
        byte[] cover = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            int count = length;
            // The returned array always has the requested length; skip and read counts are not
            // checked, so bytes past the end of the file stay zero, and any exception (missing
            // file, negative length) gives null.
            cover = new byte[count];
            fis.skip(start);
            fis.read(cover, 0, count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return cover;
    }

    public static byte[] readFileBytes(String filePath) {
        byte[] cover = null;
        FileInputStream fis = null;
        try {
            File file = null;
            file = new File(filePath);
            // The buffer is sized from the file length cast to int and filled by one read call;
            // null is returned on any exception.
            int count = (int) file.length();
            fis = new FileInputStream(file);

            cover = new byte[count];
            fis.read(cover, 0, count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return cover;
    }

    public static String readFileText(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        String cover = null;
        FileInputStream fis = null;
        try {
            File file = null;
            file = new File(filePath);
            int count = (int) file.length();
            fis = new FileInputStream(file);

            byte[] buffer = new byte[count];
            fis.read(buffer, 0, count);
            // Decodes with the platform default charset; an empty path gives "" while a read
            // failure gives null.
            cover = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return cover;
    }

    /**
     * Null is ignored and close failures are only logged, so this can run in any finally block
     * without masking the original outcome.
     */
    public static void closeQuietly(Closeable closeObj) {
        if (closeObj != null) {
            try {
                closeObj.close();
            } catch (IOException e) {
                Log.e("ReadFileUtils Error", "Method:readFile, Action:closeReader\t" + e.getMessage());
            }
        }
    }

    protected static void writeExceptionLog(String filename, Throwable ex) {
        if (MobileUtil.isExternalStorageAvailable()) { // 存在SD卡

            // 异常日志的文件夹的路径
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + LOG_DIR_NAME
                    + File.separator;

            ByteArrayOutputStream baos = null;
            PrintStream printStream = null;
            String errorText = null;
            try {
                // The stack trace is printed into an in-memory stream and turned into text before
                // any file is opened.
                baos = new ByteArrayOutputStream();
                printStream = new PrintStream(baos);
                ex.printStackTrace(printStream);
                byte[] data = baos.toByteArray();
                errorText = new String(data);
                data = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (printStream != null) {
                        //关闭流
                        printStream.close();
                        printStream = null;
                    }
                    if (baos != null) {
                        //关闭流
                        baos.close();
                        baos = null;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, filename);
            FileOutputStream fileOutputStream = null;
            try {
                // Append mode lets repeated failures accumulate in one file; the log directory is
                // created first if missing.
                fileOutputStream = new FileOutputStream(file, true); // 以追加方式加入
                fileOutputStream.write(errorText.getBytes()); // 写入
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fileOutputStream);
            }
        }
    }

    public static void appendToLogFile(String filename, String content) {
        // Does nothing when there is no external storage; otherwise the content bytes, in the
        // default charset, are appended to xfklog/filename.
        if (MobileUtil.isExternalStorageAvailable()) { // 存在SD卡
            // 异常日志的文件夹的路径
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LOG_DIR_NAME
                    + File.separator;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, filename);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file, true); // 以追加方式加入
                fileOutputStream.write(content.getBytes()); // 写入
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fileOutputStream);
            }
        }
    }
}

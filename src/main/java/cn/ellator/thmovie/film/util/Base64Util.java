/*
 * Static helpers with no shared state that turn Bitmaps into Base64 text and back, save them to
 * files, and read them from files or resources. The text side writes unwrapped Base64 and decodes
 * with the DEFAULT flag. The reading side picks a pixel format or a power-of-two sample size to
 * keep memory down. Bad input mostly comes back as "", null or false rather than as an exception.
 */
package cn.ellator.thmovie.film.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片与Base64文本互转，图片读取、压缩与保存
 */
public class Base64Util {

    /** 上传图片解码时的目标宽高(px)，图片按不小于此尺寸的最大2次幂比例缩小 */
    public static final int IMAGE_SIZE = 800;
    /** 头像裁剪输出的宽(px) */
    public static final int CROP_WIDTH = 300;
    /** 头像裁剪输出的高(px) */
    public static final int CROP_HEIGHT = 300;

    /**
     * 图片转Base64文本(不换行，可直接放入JS字符串)
     *
     * @return bitmap 为 null 时返回 ""
     */
    public static String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG and WEBP apply the quality number; PNG is lossless and ignores it.
        bitmap.compress(format, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Base64文本转图片
     *
     * @return 文本为空或不是有效图片时返回 null
     */
    public static Bitmap decodeBase64ToBitmap(String base64) {
        if (StringUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // DEFAULT also accepts text with line breaks. Malformed padding throws
            // IllegalArgumentException, caught below, while bytes that are not an image make
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存图片到文件，路径以 .png 结尾时存为PNG，否则存为JPEG；上级目录不存在时创建
     *
     * @return 是否保存成功；bitmap 为 null 时返回 false
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // If the directory cannot be made, FileOutputStream throws FileNotFoundException, an
        // IOException, and the catch returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Lower-cased first, so photo.PNG is saved as PNG too. A .jpg or .webp extension, or none
        // at all, gives JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean saved = bitmap.compress(format, 100, out);
            out.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CacheUtils.closeQuietly(out);
        }
    }

    /**
     * 读取图片文件(原尺寸)
     *
     * @param lowMemory true 时按 RGB_565 解码，占用内存减半但不保留透明度
     * @return 文件不存在或不是图片时返回 null
     */
    public static Bitmap loadBitmap(String path, boolean lowMemory) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取图片资源，按 RGB_565 解码以节省内存
     *
     * @param resId R.drawable 中的资源id
     */
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            CacheUtils.closeQuietly(is);
        }
    }

    /**
     * 按目标尺寸缩小读取图片文件，避免大图占用过多内存
     *
     * @param reqWidth  目标宽(px)
     * @param reqHeight 目标高(px)
     * @return 文件不存在或不是图片时返回 null
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the size into outWidth and outHeight. It allocates no pixels
        // and returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The largest power of two that still keeps both sides at or above the requested size.
        int inSampleSize = 1;
        // A 3000x2000 photo with a request of 800x800 has halves of 1500 and 1000. At sample 1
        // both are at least 800, so the sample doubles to 2. At 2 they divide to 750 and 500, so
        // the loop stops and the image decodes at 1500x1000. An unreadable file reports sizes that
        // are not above the request, so the sample stays 1 and the second decode returns null.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

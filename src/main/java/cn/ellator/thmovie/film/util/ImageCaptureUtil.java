/*
 * Starts the system camera, gallery and crop screens for a calling Activity. Each returns later
 * through that Activity's onActivityResult under the request code noted above. Crop results come
 * back differently by platform: from SDK 23 the crop app writes a file whose Uri is kept in the
 * static cropImageUri, and below that the bitmap comes back inside the result Intent while
 * cropImageUri is null. Each cropImage call overwrites that field, so the result handler must read
 * it before another crop starts.
 */
package cn.ellator.thmovie.film.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图与系统裁剪。结果回到调用方 Activity 的 onActivityResult：
 * 拍照为请求码2，相册选图为11，裁剪为3
 */
public class ImageCaptureUtil {

    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_PICK_IMAGE = 11;
    private static final int REQUEST_CROP_IMAGE = 3;

    /** 裁剪结果保存的位置。SDK 23 起裁剪结果写入此文件，而不是放在返回的 Intent 里 */
    public static Uri cropImageUri;

    /**
     * 调用系统相机拍照
     *
     * @param output 照片保存位置
     */
    public static void takePhoto(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app, which runs in its own process, write the photo to the caller's Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 从系统相册选择一张图片
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * 调用系统裁剪
     *
     * @param source  待裁剪的图片
     * @param outputX 输出宽(px)，不大于0时不限定
     * @param outputY 输出高(px)，不大于0时不限定
     * @param mode    1 为正方形裁剪框；其它值时，宽高都给出则按宽高比例裁剪，否则自由裁剪
     * @return 裁剪结果的保存位置(SDK 23 起)，之前的版本结果在返回 Intent 的 "data" 中，返回 null
     */
    public static Uri cropImage(Activity activity, Uri source, int outputX, int outputY, int mode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // CROP_WIDTH and CROP_HEIGHT with mode 1 give a 1:1 frame and a 300x300 output. Mode 0
        // with both sizes 0 gives a free frame and no fixed output size.
        if (mode == 1) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else if (outputX > 0 && outputY > 0) {
            intent.putExtra("aspectX", outputX);
            intent.putExtra("aspectY", outputY);
        }
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The crop app runs in another process, so the file goes to the shared images folder.
            File dir = CacheUtils.getDyImagesDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Fixed file name, so each crop replaces the file left by the previous one.
            cropImageUri = Uri.fromFile(new File(dir, "crop_image.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
            intent.putExtra("outputFormat", "JPEG");
            intent.putExtra("return-data", false);
        } else {
            // Cleared so a handler on older platforms does not pick up the Uri of an earlier crop.
            cropImageUri = null;
            intent.putExtra("return-data", true);
        }
        activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);
        return cropImageUri;
    }
}

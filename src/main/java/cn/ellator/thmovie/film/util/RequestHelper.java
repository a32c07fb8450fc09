/*
 * Wraps the xUtils http and image modules in static helpers. Each request method builds an xUtils
 * RequestParams from a URL and an optional map and starts the request asynchronously. It returns
 * the Cancelable, and the outcome goes to the caller's callback. All image calls share one
 * ImageOptions.
 */
package cn.ellator.thmovie.film.util;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.network.HttpRequest2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class RequestHelper {
    /**
     * Shared options: GIFs are kept animated, images are centre-cropped and memory-cached, and
     * app_welcome is shown when loading fails.
     */
    private static final org.xutils.image.ImageOptions IMAGE_OPTIONS = new org.xutils.image.ImageOptions.Builder()
            .setIgnoreGif(false)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setFailureDrawableId(R.drawable.app_welcome).setUseMemCache(true)
            .build();

    /**
     * GET请求
     *
     * @param url      接口地址
     * @param map      需要传递的参数
     * @param callback 请求结果回调
     */
    public static <T> Callback.Cancelable get(String url, Map<String, String> map, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        // A null map sends the URL without extra query parameters.
        if (map != null) {
            for (String key : map.keySet()) {
                params.addQueryStringParameter(key, map.get(key));
            }
        }
        Log.e("doGet", "params  ===>  " + params.toString());
        return org.xutils.x.http().get(params, callback);
    }

    /**
     * POST请求
     *
     * @param url      接口地址
     * @param map      需要传递的参数
     * @param callback 请求结果回调
     */
    public static <T> Callback.Cancelable post(String url, Map<String, Object> map, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (String key : map.keySet()) {
                // Values are taken as Object, so non-string values, such as files, can go into the
                // body.
                params.addBodyParameter(key, map.get(key));
            }
        }
        Log.e("doPost", "params  ===>  " + params.toString());
        return org.xutils.x.http().post(params, callback);
    }


    /**
     * 带cookie的POST请求
     *
     * @param url      接口地址
     * @param cookie   cookie
     * @param map      需要传递的参数
     * @param callback 请求结果回调
     */
    public static <T> Callback.Cancelable postWithCookie(String url, String cookie, Map<String, Object> map, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (String key : map.keySet()) {
                params.addBodyParameter(key, map.get(key));
            }
        }
        // 在添加cookie之前打印，避免cookie写入日志
        Log.e("doPost", "params  ===>  " + params.toString());
        // The cookie header is added only after logging, so the logged params never contain it.
        params.addHeader("cookie", cookie);
        return org.xutils.x.http().post(params, callback);
    }


    /**
     * @param url
     * @param map
     * @param callback
     */
    public static <T> Callback.Cancelable postNoCache(String url, Map<String, Object> map, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (String key : map.keySet()) {
                params.addBodyParameter(key, map.get(key));
            }
        }
        // Sends the body parameters as one JSON document instead of form fields.
        params.setAsJsonContent(true);
        return org.xutils.x.http().post(params, callback);
    }

    /**
     * @param url   下载地址
     * @param saveFilePath 存储文件路径
     */
    public static <T> Callback.Cancelable download(String url, String saveFilePath, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        // Auto-resume lets a repeated download to the same path continue a partial file; the
        // connect timeout reuses the 30-second value from HttpRequest2.
        params.setAutoResume(true);
        params.setSaveFilePath(saveFilePath);
        params.setConnectTimeout(HttpRequest2.CONNECT_TIMEOUT);
        return org.xutils.x.http().get(params, callback);
    }

    /**
     * 编码加载url网络图片至imageView并显示
     *
     * @param imageView
     * @param imageUrl
     * @param callback
     */
    public static void loadImage(ImageView imageView, String imageUrl, Callback.CommonCallback<Drawable> callback) {
        try {
            imageUrl = URLEncoder.encode(imageUrl, "UTF-8").replace("%3A", ":")
                    .replace("%2F", "/").replace("%3F", "?").replace("%3D", "=")
                    .replace("%26", "&").replace("%2C", ",").replace("%20", " ")
                    .replace("+", "%20").replace("%2B", "+").replace("%23", "#")
                    .replace("#", "%23");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the URL is used unchanged.
            e.printStackTrace();
        }
        org.xutils.x.image().bind(imageView, imageUrl, IMAGE_OPTIONS, callback);
    }

    /**
     * This overload skips the encoding step and takes no callback.
     */
    public static void loadImage(ImageView imageView, String imageUrl) {
        org.xutils.x.image().bind(imageView, imageUrl, IMAGE_OPTIONS);
    }

    /**
     * 下载图片
     *
     * @param imageUrl
     * @param callback
     */
    public static void downloadImage(String imageUrl, Callback.CacheCallback<File> callback) {
        // Delivers the image as a cached file instead of binding it to a view.
        org.xutils.x.image().loadFile(imageUrl, IMAGE_OPTIONS, callback);
    }

    public static void loadDrawable(String imageUrl, Callback.CacheCallback<Drawable> callback) {
        org.xutils.x.image().loadDrawable(imageUrl, IMAGE_OPTIONS, callback);
    }

}

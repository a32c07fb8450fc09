package cn.ellator.thmovie.film.util;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import cn.ellator.thmovie.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.e_2;

public class RequestHelper {
    private static final org.xutils.a.g IMAGE_OPTIONS = new org.xutils.a.g.a_2()
            .e(false)
            .b(ImageView.ScaleType.CENTER_CROP)
            .c(R.drawable.app_welcome).h(true)
            .b();

    /**
     * GET请求
     *
     * @param url      接口地址
     * @param map      需要传递的参数
     * @param callback 请求结果回调
     */
    public static <T> Callback.c get(String url, Map<String, String> map, Callback.d<T> callback) {
        e_2 params = new e_2(url);
        if (map != null) {
            for (String key : map.keySet()) {
                params.c(key, map.get(key));
            }
        }
        Log.e("doGet", "params  ===>  " + params.toString());
        return org.xutils.f.d().a(params, callback);
    }

    /**
     * POST请求
     *
     * @param url      接口地址
     * @param map      需要传递的参数
     * @param callback 请求结果回调
     */
    public static <T> Callback.c post(String url, Map<String, Object> map, Callback.d<T> callback) {
        e_2 params = new e_2(url);
        if (map != null) {
            for (String key : map.keySet()) {
                params.a(key, map.get(key));
            }
        }
        Log.e("doPost", "params  ===>  " + params.toString());
        Callback.c cancelable = org.xutils.f.d().b(params, callback);
        return cancelable;
    }


    /**
     * 带cookie的POST请求
     *
     * @param url      接口地址
     * @param cookie   cookie
     * @param map      需要传递的参数
     * @param callback 请求结果回调
     */
    public static <T> Callback.c postWithCookie(String url, String cookie, Map<String, Object> map, Callback.d<T> callback) {
        e_2 params = new e_2(url);
        if (map != null) {
            for (String key : map.keySet()) {
                params.a(key, map.get(key));
            }
        }
        // 在添加cookie之前打印，避免cookie写入日志
        Log.e("doPost", "params  ===>  " + params.toString());
        params.a("cookie", cookie);
        Callback.c cancelable = org.xutils.f.d().b(params, callback);
        return cancelable;
    }


    /**
     * @param url
     * @param map
     * @param callback
     */
    public static <T> Callback.c postNoCache(String url, Map<String, Object> map, Callback.d<T> callback) {
        e_2 params = new e_2(url);
        if (map != null) {
            for (String key : map.keySet()) {
                params.a(key, map.get(key));
            }
        }
        ((org.xutils.http.a_2) params).a(true);
        Callback.c cancelable = org.xutils.f.d().a(params, callback);
        return cancelable;
    }

    /**
     * @param url   下载地址
     * @param saveFilePath 存储文件路径
     */
    public static <T> Callback.c download(String url, String saveFilePath, Callback.d<T> callback) {
        e_2 params = new e_2(url);
        params.d(true);
        params.g(saveFilePath);
        params.a(30 * 1000);
        return org.xutils.f.d().a(params, callback);
    }

    /**
     * 编码加载url网络图片至imgv并显示
     *
     * @param imgv
     * @param imagUrl
     * @param callback
     */
    public static void loadImage(ImageView imgv, String imagUrl, Callback.d<Drawable> callback) {
        try {
            String new_url = URLEncoder.encode(imagUrl, "UTF-8").replace("%3A", ":")
                    .replace("%2F", "/").replace("%3F", "?").replace("%3D", "=")
                    .replace("%26", "&").replace("%2C", ",").replace("%20", " ")
                    .replace("+", "%20").replace("%2B", "+").replace("%23", "#")
                    .replace("#", "%23");
            imagUrl = new_url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        org.xutils.f.e().a(imgv, imagUrl, IMAGE_OPTIONS, callback);
    }

    public static void loadImage(ImageView imgv, String imagUrl) {
        org.xutils.f.e().a(imgv, imagUrl, IMAGE_OPTIONS);
    }

    /**
     * 下载图片
     *
     * @param imagUrl
     * @param callback
     */
    public static void downloadImage(String imagUrl, Callback.a_2<File> callback) {
        org.xutils.f.e().a(imagUrl, IMAGE_OPTIONS, callback);
    }

    public static void loadDrawable(String imagUrl, Callback.a_2<Drawable> callback) {
        org.xutils.f.e().a(imagUrl, IMAGE_OPTIONS, (Callback.d) callback);
    }

}

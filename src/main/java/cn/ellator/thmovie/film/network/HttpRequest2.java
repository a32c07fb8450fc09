/*
 * Holds the app's backend addresses, account values and signing keys as mutable statics, plus two
 * blocking POST helpers. Each DEFAULT_* constant snapshots its field's value at class load, so
 * useDefaultConfig can undo any reassignment. buildStartUrls recomputes the derived start and
 * index URLs after HOST or HOME_PATH change. postRequestStream wraps a JSON string as zip/param
 * form fields and hands back the raw response stream. postRequest sends the string unchanged and
 * returns the reply text. Neither throws on I/O failure or a non-200 reply: they return null or ""
 * instead.
 */
package cn.ellator.thmovie.film.network;

import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpRequest2 {
    public static final String TAG = "HttpRequest";
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR_NETWORK = -100;
    public static final int RESULT_ERROR_PARAM = -20;

    //测试环境
    public static final String TEST_BIZ_URL = "http://192.168.9.75:8080/portal/mobile/biz.do?";
    public static String TEST_HOST = "http://172.16.10.18";
    public static String PHP_TEST_HOST = "http://phptest.vendor.example";

    /**
     * HOST is copied from TEST_HOST once, at class load, so assigning TEST_HOST later does not
     * move HOST.
     */
    public static String HOST = TEST_HOST;

    public static String APP_NAME = "cinema";

    /**
     * HOME_PATH is normally a path appended to HOST, but an environment whose HOST is empty puts
     * the complete address here instead, and buildStartUrls handles that case.
     */
    public static String HOME_PATH = "/dyh5/web/index/index_2?b=dy2&ch=0009&a=110100&ci=66778833";
    //启动影院
    private static final String CINEMA_START_PATH = "/dyh5/web/cinema/startapp?b=dy2&ch=0009&a=110100&ci=66778833&type=";
    /**
     * Concatenated once, with whatever HOST held during static initialisation, e.g. HOST +
     * CINEMA_START_PATH + "1". Reassigning HOST leaves both start URLs and INDEX_URL stale until
     * buildStartUrls runs.
     */
    public static String CINEMA_START_URL_TYPE1 = HOST + CINEMA_START_PATH + 1;
    public static String CINEMA_START_URL_TYPE2 = HOST + CINEMA_START_PATH + 2;
    //首页
    public static String INDEX_URL = HOST + HOME_PATH;


    //==================================PHP接口=======================================

    //正在热映
    public static String FILM_PLAY_URL = "https://apptest.cinema.example/?r=film/isplay";

    //发现页面FIND_URL PHP接口
    public static String FIND_URL = "https://apptest.cinema.example/v4.0/index.php?r=find/index";
    public static String JF_URL = "https://jf.cinema.example/v4.0/index.php";

    //我的页面MY_MENU_URL PHP接口
    public static String MY_MENU_URL = "https://apptest.cinema.example/v4.0/index.php?r=usermenu/mymenu";

    //获取全部城市信息
    public static String CITY_URL = "https://apptest.cinema.example/v4.0/index.php?r=default/city";

    //========================PHP H5导航接口====================
    public static String CART_URL = "https://apptest.cinema.example/v4.0/yspapp/apptest/web/index.php?r=cart/index&_target=blank";
    public static String ORDER_LIST_URL = "https://apptest.cinema.example/v4.0/yspapp/apptest/web/index.php?r=order/list&_target=blank";

    //皮肤
    public static String SKIN_URL = System.getProperty("film.skin.url", "https://apptest.cinema.example/v4.0/index.php?r=default/getskin");

    //用户中心接口
    public static String USER_API_URL = "http://user.cinema.example:8030/API/ApiDoing.aspx";
    public static String USER_NAME = "YOUR_USER_NAME";
    public static String USER_PASSWORD = "YOUR_PASSWORD";

    //==================================订单接口=======================================

    public static String INTERFACE_URL = "http://interface.cinema.example:8023/Interface/MobileInterface.ashx";
    /**
     * SIGN_KEY is not sent itself. RequestParams.buildHeadObject digests it together with the
     * request timestamp into validCode, while APP_KEY goes into the request head as appKey.
     */
    public static String SIGN_KEY = "YOUR_SIGN_KEY";//签名
    public static String APP_KEY = "YOUR_APP_KEY";

    //微信开放平台AppID
    public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";

    //类加载时的默认地址，useDefaultConfig()据此还原
    private static final String DEFAULT_HOST = HOST;
    /**
     * These snapshots must stay declared after the fields they copy, because static initialisers
     * run top to bottom and a snapshot taken earlier would not hold the field's value.
     */
    private static final String DEFAULT_HOME_PATH = HOME_PATH;
    private static final String DEFAULT_CINEMA_START_URL_TYPE1 = CINEMA_START_URL_TYPE1;
    private static final String DEFAULT_CINEMA_START_URL_TYPE2 = CINEMA_START_URL_TYPE2;
    private static final String DEFAULT_INDEX_URL = INDEX_URL;
    private static final String DEFAULT_FILM_PLAY_URL = FILM_PLAY_URL;
    private static final String DEFAULT_FIND_URL = FIND_URL;
    private static final String DEFAULT_JF_URL = JF_URL;
    private static final String DEFAULT_MY_MENU_URL = MY_MENU_URL;
    private static final String DEFAULT_CITY_URL = CITY_URL;
    private static final String DEFAULT_CART_URL = CART_URL;
    private static final String DEFAULT_ORDER_LIST_URL = ORDER_LIST_URL;
    /**
     * SKIN_URL already includes any film.skin.url system property override, so restoring the
     * default keeps that override.
     */
    private static final String DEFAULT_SKIN_URL = SKIN_URL;
    private static final String DEFAULT_USER_API_URL = USER_API_URL;
    private static final String DEFAULT_USER_NAME = USER_NAME;
    private static final String DEFAULT_USER_PASSWORD = USER_PASSWORD;
    private static final String DEFAULT_INTERFACE_URL = INTERFACE_URL;
    private static final String DEFAULT_SIGN_KEY = SIGN_KEY;
    private static final String DEFAULT_APP_KEY = APP_KEY;

    /**
     * 按当前HOST重拼启动影院地址和首页地址（SelectActivity切换HOST后调用）；
     * HOST为空的环境（HOME_PATH即完整地址）启动影院仍用默认HOST
     */
    public static void buildStartUrls() {
        // An empty HOST still yields usable start URLs via DEFAULT_HOST. INDEX_URL, however, uses
        // HOST as is, so with HOST "" it becomes HOME_PATH alone.
        String startHost = StringUtils.isEmpty(HOST) ? DEFAULT_HOST : HOST;
        CINEMA_START_URL_TYPE1 = startHost + CINEMA_START_PATH + 1;
        CINEMA_START_URL_TYPE2 = startHost + CINEMA_START_PATH + 2;
        // CINEMA_START_PATH is a private constant, so only HOST decides the start URLs, while the
        // index URL follows both HOST and HOME_PATH.
        INDEX_URL = HOST + HOME_PATH;
    }

    /**
     * 还原为默认环境：地址及与之配套的账号、密钥恢复为本类声明时的值（撤销SelectActivity的环境切换）
     */
    public static void useDefaultConfig() {
        // The derived URLs are restored from their own snapshots rather than rebuilt, so this
        // needs no buildStartUrls call afterwards. TEST_HOST, PHP_TEST_HOST and APP_NAME are not
        // reset here.
        HOST = DEFAULT_HOST;
        HOME_PATH = DEFAULT_HOME_PATH;
        CINEMA_START_URL_TYPE1 = DEFAULT_CINEMA_START_URL_TYPE1;
        CINEMA_START_URL_TYPE2 = DEFAULT_CINEMA_START_URL_TYPE2;
        INDEX_URL = DEFAULT_INDEX_URL;
        FILM_PLAY_URL = DEFAULT_FILM_PLAY_URL;
        FIND_URL = DEFAULT_FIND_URL;
        JF_URL = DEFAULT_JF_URL;
        MY_MENU_URL = DEFAULT_MY_MENU_URL;
        CITY_URL = DEFAULT_CITY_URL;
        CART_URL = DEFAULT_CART_URL;
        ORDER_LIST_URL = DEFAULT_ORDER_LIST_URL;
        SKIN_URL = DEFAULT_SKIN_URL;
        USER_API_URL = DEFAULT_USER_API_URL;
        USER_NAME = DEFAULT_USER_NAME;
        USER_PASSWORD = DEFAULT_USER_PASSWORD;
        INTERFACE_URL = DEFAULT_INTERFACE_URL;
        SIGN_KEY = DEFAULT_SIGN_KEY;
        APP_KEY = DEFAULT_APP_KEY;
    }


    /**
     * post请求形式拿回InputStream
     *
     * @param _url   请求地址
     * @param params json格式
     * @param zip    是否压缩
     * @return InputStream，请求失败时为null
     */
    public static InputStream postRequestStream(String _url, String params, boolean zip) {
        // null is the failure result and is returned for a bad URL, any IOException, or a non-200
        // status.
        InputStream mInputStream = null;
        URL mUrl = null;
        HttpURLConnection mHttpUrlConnection = null;
        String url = _url;
        Logger.info(TAG, "url>" + url);
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return mInputStream;
        } catch (IOException e) {
            e.printStackTrace();
            return mInputStream;
        }
        try {
            mHttpUrlConnection = (HttpURLConnection) mUrl.openConnection();
            mHttpUrlConnection.setDoInput(true);
            mHttpUrlConnection.setDoOutput(true);
            mHttpUrlConnection.setUseCaches(false);
            mHttpUrlConnection.setRequestMethod("POST");

            // The JSON is sent as a form field, not as the raw body. For example, params {"a":1}
            // with zip false becomes zip=false&param=%7B%22a%22%3A1%7D. params must not be null,
            // since only IOException is caught.
            params = "zip=" + zip + "&param=" + URLEncoder.encode(params, "UTF-8");

            Logger.info(TAG, "params>" + params);
            byte[] requestStringBytes;
            requestStringBytes = params.getBytes("UTF-8");

            mHttpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            // The timeout must be set before getOutputStream, which opens the connection.
            mHttpUrlConnection.setConnectTimeout(CONNECT_TIMEOUT);

            OutputStream mOutputStream = mHttpUrlConnection.getOutputStream();
            mOutputStream.write(requestStringBytes);
            mOutputStream.flush();
            mOutputStream.close();


            // getResponseCode completes the exchange. Only exactly 200 returns the stream, which
            // the caller then owns and must read and close.
            int mResponseCode = mHttpUrlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == mResponseCode) {
                mInputStream = mHttpUrlConnection.getInputStream();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return mInputStream;
        } catch (IOException e) {
            e.printStackTrace();
            return mInputStream;
        }
        return mInputStream;
    }

    /**
     * post请求
     *
     * @param _url   请求地址
     * @param params json格式
     * @return 返回结果，请求失败时为空字符串
     */
    public static String postRequest(String _url, String params) {
        // "" is returned both on failure and for a 200 reply with an empty body, so callers cannot
        // tell the two apart.
        String mResult = "";
        URL mUrl = null;
        HttpURLConnection mHttpUrlConnection = null;
        String url = _url;
        Logger.info(TAG, "url>" + url);
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return mResult;
        } catch (IOException e) {
            e.printStackTrace();
            return mResult;
        }
        try {
            mHttpUrlConnection = (HttpURLConnection) mUrl.openConnection();
            mHttpUrlConnection.setDoInput(true);
            mHttpUrlConnection.setDoOutput(true);
            mHttpUrlConnection.setUseCaches(false);
            mHttpUrlConnection.setRequestMethod("POST");

            Logger.debug(TAG, "params>" + params);
            // Unlike postRequestStream, the string is posted as is, with no zip/param wrapping or
            // URL encoding.
            byte[] requestStringBytes = params.getBytes("UTF-8");

            mHttpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            mHttpUrlConnection.setConnectTimeout(CONNECT_TIMEOUT);

            OutputStream mOutputStream = mHttpUrlConnection.getOutputStream();
            mOutputStream.write(requestStringBytes);
            mOutputStream.flush();
            mOutputStream.close();

            int mResponseCode = mHttpUrlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == mResponseCode) {
                // The whole body is read into memory before returning; any other status leaves the
                // result as "".
                mResult = StringUtils.inputStreamToString(mHttpUrlConnection.getInputStream());
                Logger.debug(TAG, "mResult>" + mResult);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return mResult;
        } catch (IOException e) {
            e.printStackTrace();
            return mResult;
        }
        return mResult;
    }

}

/*
 * Sends each envelope as a form-encoded HTTP POST and keeps a session cookie across requests.
 * requestHttp writes the zip and param fields and attaches the stored SessionManager session id as
 * a cookie. On HTTP 200 it returns the response stream; any other status, or a URL, encoding or
 * I/O error, yields null. A 200 response carrying Set-Cookie while no id is stored sets the
 * session id that later requests send. The two static helpers read and log a connection's response
 * headers.
 */
package cn.ellator.thmovie.film.bean.user.http;

import cn.ellator.thmovie.film.bean.user.util.ValuesConstant;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @类名: HttpRequest
 * @描述:  获得资源具体实现
 */
public class HttpRequest extends HttpAbstract {

    private static final String TAG = "HttpRequest";

    private SessionManager session = SessionManager.getInstance();


    @Override
    protected InputStream requestHttp(String url, String strRequest, boolean zip) {
        InputStream inputStream = null;
        HttpURLConnection conn;
        OutputStream out;

        Logger.verbose(TAG, "url==>" + url);

        try {
            URL httpURL = new URL(url);

            conn = (HttpURLConnection) httpURL.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            StringBuilder tempParams = new StringBuilder();
            // The body is a form string such as zip=false&param=%7B%22head%22..., the envelope URL-encoded as UTF-8.
            tempParams.append("zip=").append(zip).append("&param=").append(URLEncoder.encode(strRequest, "UTF-8"));
            Logger.verbose(TAG, "tempParams==>" + tempParams.toString());
            byte[] paramBytes = tempParams.toString().getBytes("UTF-8");

            // These headers must be set before getOutputStream opens the connection. The length
            // counts the encoded bytes actually written.
            conn.setRequestProperty("Content-length", "" + paramBytes.length);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setConnectTimeout(ValuesConstant.CONNECTION_TIME_OUT);
            //添加当前sessionId
            if (session.getSessionId() != null) {
                // The stored value is the name=value part of an earlier Set-Cookie, sent back
                // unchanged.
                conn.setRequestProperty("cookie", session.getSessionId());
                Logger.verbose(TAG, "request session attached");
            }

            out = conn.getOutputStream();
            out.write(paramBytes);
            out.flush();
            out.close();

            // 通过判断响应码处理
            int responseCode = conn.getResponseCode();
            // On any other status only the code is logged and null is returned; the error stream
            // is not read.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                Logger.verbose(TAG, "request is ok!");
                inputStream = conn.getInputStream();
                String cookieVal = null;
                // 记录session
                if (session.getSessionId() == null) {
                    // getHeaderField returns one Set-Cookie value, the last if several are sent.
                    // It is read only while no session id is stored, so a later cookie never
                    // replaces the saved one.
                    cookieVal = conn.getHeaderField("Set-Cookie");
                    if (cookieVal != null) {
                        // 没有属性的Cookie不含";"，此时取整个值
                        int end = cookieVal.indexOf(";");
                        // For example, sid=ab12; Path=/ is stored as sid=ab12.
                        session.setSessionId(end >= 0 ? cookieVal.substring(0, end) : cookieVal);
                    }
                }
                Logger.verbose(TAG, "cookie received:" + (cookieVal != null));
            } else {
                Logger.info(TAG, "response code : " + responseCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * @描述: 打印响应头
     */
    public static void printResponseHeader(HttpURLConnection http) {

        // Logs each header as its key plus a colon, then a dot and the value; a null key adds
        // nothing before the dot.
        Map<String, String> header = getHttpResponseHeader(http);

        for (Map.Entry<String, String> entry : header.entrySet()) {

            String key = entry.getKey() != null ? entry.getKey() + ":" : "";

            Logger.debug(TAG, key + "." + entry.getValue());

            if (key.equals("Set-Cookie")) {

            }

        }
    }

    /**
     * @描述: 获取响应头
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {

        Map<String, String> header = new LinkedHashMap<String, String>();

        // Walks header indexes from 0 until getHeaderField returns null. Repeated names such as
        // several Set-Cookie lines share one map key, so only the last value survives.
        // LinkedHashMap keeps the order in which each key was first inserted.
        for (int i = 0; ; i++) {

            String value = http.getHeaderField(i);

            if (value == null) break;

            header.put(http.getHeaderFieldKey(i), value);

        }

        return header;

    }

}

/*
 * Performs an HTTP GET on a fresh background thread, buffers the body as text, then hands the
 * outcome back on the main thread through DyResponseListener. The worker thread does all network
 * I/O and fills a shared StringBuilder. Only after the connection is done does it post an empty
 * message to a Handler bound to the main looper. That handler's handleMessage reads the builder,
 * maps it to a code and calls onResponse. Callers choose the JSON target class and a request ID;
 * the ID is passed back unchanged so one listener can tell several requests apart.
 */
package cn.ellator.thmovie.film.network.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.network.msg.ResponseBaseMsg;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class HttpGetApi {

    private static final String LOG_TAG = "BaseApi";

    /**
     * 使用GET方式请求
     *
     * @param url          地址
     * @param msgClass     实体类
     * @param requestId    请求ID
     * @param timeOut      设定的超时时间
     */
    public static void requestGet(final int requestId, final String url,
                                  final Class<? extends ResponseBaseMsg> msgClass,
                                  final DyResponseListener listener,
                                  final int timeOut) {
        // Each call starts its own thread with no pooling or cancellation, so the listener is
        // invoked once per call after the request has finished or failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                Logger.log(LOG_TAG, "请求超时时间" + timeOut);
                Logger.log(LOG_TAG, "请求开始时间" + start);
                final StringBuilder stringBuilder = new StringBuilder();
                InputStream inputStream = null;
                Logger.log(LOG_TAG, "url = " + url);
                try {
                    URL requestUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) requestUrl
                            .openConnection();
                    connection.setRequestMethod("GET");
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    // The connect and read timeouts share one millisecond value, so with the 30000
                    // default each phase may wait up to 30 seconds on its own.
                    connection.setConnectTimeout(timeOut);
                    connection.setReadTimeout(timeOut);
                    int responseCode = connection.getResponseCode();
                    // Only a 200 response has its body read; any other status leaves the builder
                    // empty, which the main-thread step reports as CODE_FAILED.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        inputStream = connection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                                inputStream));
                        String line = null;
                        // readLine strips line terminators and none are added back, so a
                        // multi-line body is joined into one line; JSON still parses because line
                        // breaks are only whitespace there.
                        while (null != (line = bufferedReader.readLine())) {
                            stringBuilder.append(line);
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is null when the status was not 200 or opening failed, so close
                    // is only attempted on a stream that was obtained.
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                long end = System.currentTimeMillis();
                Logger.log(LOG_TAG, "请求截止时间" + end);
                Logger.log(LOG_TAG, "请求相差时间" + (end - start));
                // Looper.getMainLooper binds this handler to the UI thread even though it is built
                // on the worker thread, so listener code runs where it may touch views.
                Handler mainHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (null != listener) {
                            String jsonString = stringBuilder.toString();
                            // Example: a 404 status or a timeout both leave the text empty and
                            // produce CODE_FAILED (-100) with a resource string as the message.
                            if (StringUtils.isEmpty(jsonString)) {
                                listener.onResponse(requestId,
                                        RequestConstants.CODE_FAILED, null,
                                        StringUtil.getString2(R.string.request_failue));
                            } else {
                                Logger.log(LOG_TAG, "requestDoGet jsonString = "
                                        + jsonString);
                                String responseText = "";
                                int retCode;
                                // Stays null when parsing throws, so on CODE_PARSE_ERROR (-20) the
                                // listener gets a null message object together with the empty
                                // responseText.
                                ResponseBaseMsg responseMsg = null;
                                try {
                                    Gson gson = new Gson();
                                    // msgClass decides which fields Gson fills, while code and msg
                                    // come from the ResponseBaseMsg accessors, so the server's own
                                    // code is passed to the listener unchanged.
                                    responseMsg = gson.fromJson(jsonString,
                                            msgClass);
                                    retCode = responseMsg.getCode();
                                    responseText = responseMsg.getMsg();
                                } catch (JsonParseException e) {
                                    retCode = RequestConstants.CODE_PARSE_ERROR;
                                }
                                listener.onResponse(requestId, retCode,
                                        responseMsg, responseText);
                            }
                        }
                    }
                };
                // The message carries no data; it only schedules handleMessage on the main thread
                // once the request has ended.
                mainHandler.obtainMessage().sendToTarget();
            }
        }).start();
    }

    /**
     * 使用GET方式请求（默认超时时长：30秒）
     *
     * @param url      地址
     * @param msgClass 实体类
     * @param requestId 请求ID
     */
    public static void requestGet(final int requestId, final String url,
                                final Class<? extends ResponseBaseMsg> msgClass,
                                final DyResponseListener listener) {
        // Delegates with RequestConstants.DEFAULT_TIMEOUT, 30000 ms, for both connect and read.
        requestGet(requestId, url , msgClass, listener, RequestConstants.DEFAULT_TIMEOUT);
    }
}

/*
 * Defines the request flow shared by concrete transports. getNetDataInformation builds the JSON
 * envelope through DataTransform, hands it to the subclass's requestHttp, and reads the returned
 * stream into a string. Subclasses supply only requestHttp, which sends the envelope and returns
 * the response stream; HttpRequest returns null when the call fails.
 */
package cn.ellator.thmovie.film.bean.user.http;

import android.util.Log;

import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * @类名: HttpAbstract
 * @描述:  获得资源操作抽象类
 */
public abstract class HttpAbstract {

    private final String TAG = "HttpAbstract";

    /**
     * 服务端响应返回的数据处理
     *
     * @param url     访问路径
     * @param tradeId 交易代码，每个操作对应一个交易代码
     * @param macKey  MacKey
     * @param appKey  应用代码
     * @param body    对应交易中body内容
     * @return String
     * @throws UnsupportedEncodingException
     */
    public String getNetDataInformation(String url,
                                        String tradeId, String macKey, String appKey,
                                        JSONObject body) throws IOException, UnsupportedEncodingException {
        Logger.info(TAG, "getNetDataInformation===>body参数===>" + body);
        String reply, strRequest;
        boolean zip = false;

        strRequest = DataTransform.requestDataInformation(tradeId, macKey, appKey, body);	//组装请求参数
        Logger.info(TAG, "getNetDataInformation===>完整请求参数===>" + body);
        InputStream is = this.requestHttp(url, strRequest, zip);
        reply = StringUtils.inputStreamToString(is);		//服务端返回数据
        // When zip is set, the reply text is Base64 that decodes to gzip bytes, which are inflated
        // back into the final string.
        if (zip) {
            Log.d(TAG, "baos.toString->" + reply);
            byte[] zippedReply = StringUtils.decodeBase64(reply);
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(zippedReply));
            reply = StringUtils.inputStreamToString(gzip);
        }
        // Returns the reply as raw text; no JSON parsing happens here.
        Log.d(TAG, "getNetDataInformation->" + tradeId + "->" + reply);
        return reply;
    }

    /**
     * 发起请求　１．拼装请求参数  ２．请求服务端   ３．返回服务端响应的数据流
     */
    protected abstract InputStream requestHttp(String url, String strRequest, boolean zip);

}

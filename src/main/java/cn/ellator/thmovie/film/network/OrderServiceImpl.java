/*
 * Implements the order-cancel and ad-sync calls. Each builds an operation-specific JSON body and
 * picks its trade id from a string resource. It then passes both to getNetDataInfos. That method
 * wraps them in the head/body envelope from RequestParams, posts it through
 * HttpRequest2.postRequestStream and returns the reply text. HttpRequest2.INTERFACE_URL is read on
 * every call, so an environment switch applies to the next request.
 */
package cn.ellator.thmovie.film.network;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderServiceImpl implements OrderService {
    public static final String TAG = "NetWorkImplement";

    /**
     * 获取网络接口返回数据信息
     *
     * @param url        请求的url
     * @param tradeId    tradeId
     * @param jsonObject 请求的参数(body)
     * @return 返回String
     * @throws IOException
     */
    public String getNetDataInfos(String url, String tradeId, JSONObject jsonObject)
            throws IOException {
        // Logs the full request body, including any sign value passed in.
        Logger.debug(TAG, "getNetDataInfos>url=" + url + "\ntradeId=" + tradeId + "\njsonObject=" + jsonObject);
        String dataInfos = null;
        // The same flag is sent as the zip field and decides below whether the reply is decoded,
        // keeping request and reply handling in step.
        boolean isZip = false;
        // postRequestStream returns null for a network error or a non-200 reply, and that null is
        // passed straight to inputStreamToString.
        InputStream inputStream = HttpRequest2.postRequestStream(url, RequestParams.buildRequestParams(tradeId, jsonObject), isZip);
        dataInfos = StringUtils.inputStreamToString(inputStream);
        // A zipped reply is expected as Base64 text of gzip bytes: it is decoded first, then
        // decompressed and read as text.
        if (isZip) {
            byte[] compressed = StringUtils.decodeBase64(dataInfos);
            // GZIPInputStream throws an IOException when the decoded bytes lack a gzip header, and
            // that exception propagates to the caller.
            GZIPInputStream zipInputStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
            dataInfos = StringUtils.inputStreamToString(zipInputStream);
        }
        Logger.debug(TAG, "getNetDataInfos>" + tradeId + "=" + dataInfos);
        return dataInfos;
    }



    /**
     * 取消订单
     *
     * @param orderNo  订单号
     * @param orderType 订单类型
     * @param userId  用户id
     * @return
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    @Override
    public String cancelOrder(String orderNo, String orderType, String userId)
            throws JSONException, UnsupportedEncodingException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderNo", orderNo);
        jsonObject.put("orderType", orderType);
        jsonObject.put("userId", userId);
        // The server tells operations apart by this trade id, and all calls share one endpoint.
        return getNetDataInfos(HttpRequest2.INTERFACE_URL, StringUtil.getString2(R.string.cancelOrder), jsonObject);

    }

    /**
     * 取消使用折扣券下单
     *
     * @param orderNo 订单号
     * @param mobile  手机号
     * @param sign    签名
     * @return
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    @Override
    public String cancelDiscountTicketPay(String orderNo, String mobile, String sign)
            throws JSONException, UnsupportedEncodingException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderNo", orderNo);
        // The phone number goes out under the key mobileNo, not mobile.
        jsonObject.put("mobileNo", mobile);
        jsonObject.put("sign", sign);
        return getNetDataInfos(HttpRequest2.INTERFACE_URL, StringUtil.getString2(R.string.canceldiscountTicketPay), jsonObject);

    }

    /**
     * 取消使用代金券下单
     *
     * @param orderNo 订单号
     * @param userId  用户id
     * @param sign    签名
     * @return
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    @Override
    public String cancelCouponTicketPay(String orderNo, String userId, String sign)
            throws JSONException, UnsupportedEncodingException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderNo", orderNo);
        jsonObject.put("userId", userId);
        jsonObject.put("sign", sign);
        return getNetDataInfos(HttpRequest2.INTERFACE_URL, StringUtil.getString2(R.string.cancelCouponTicketPay), jsonObject);

    }

    /**
     * 取消移动下单
     *
     * @param orderNo 订单号
     * @param mobile  手机号
     * @param sign    签名
     * @return
     * @throws JSONException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    @Override
    public String cancelCmccPay(String orderNo, String mobile, String sign)
            throws JSONException, UnsupportedEncodingException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderNo", orderNo);
        jsonObject.put("mobileNo", mobile);
        jsonObject.put("sign", sign);
        // The body keys match cancelDiscountTicketPay; only the trade id differs.
        return getNetDataInfos(HttpRequest2.INTERFACE_URL, StringUtil.getString2(R.string.cancelCmccPay), jsonObject);
    }

    /**
     * 同步广告
     */
    @Override
    public String syncAds(String syncTime, int imageSizeType) throws JSONException, UnsupportedEncodingException, IOException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("syncTime", syncTime);
        // imageSizeType is put as an int, so it is serialised as a JSON number, not a string.
        jsonObject.put("imageSizeType", imageSizeType);
        return getNetDataInfos(HttpRequest2.INTERFACE_URL, StringUtil.getString2(R.string.syncAds), jsonObject);
    }

}

package cn.ellator.thmovie.film.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public interface OrderService {


    /**
     * 取消订单
     */
    String cancelOrder(String orderNo, String orderType, String userId)
            throws JSONException, UnsupportedEncodingException, IOException;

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
    String cancelDiscountTicketPay(String orderNo, String mobile, String sign)
            throws JSONException, UnsupportedEncodingException, IOException;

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
    String cancelCouponTicketPay(String orderNo, String userId, String sign)
            throws JSONException, UnsupportedEncodingException, IOException;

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
    String cancelCmccPay(String orderNo, String mobile, String sign)
            throws JSONException, UnsupportedEncodingException, IOException;

    /**
     * 同步广告
     */
    String syncAds(String syncTime, int imageSizeType) throws JSONException, UnsupportedEncodingException, IOException;

}

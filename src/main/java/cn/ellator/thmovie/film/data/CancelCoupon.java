/*
 * Maps the reply to a coupon-ticket payment cancellation: HeadInfo supplies the head, and the
 * nested body carries order number, amount, payment status and signature, filled by Gson in
 * CancelCouponTask.
 */
package cn.ellator.thmovie.film.data;

import cn.ellator.thmovie.film.data.basic.HeadInfo;

import java.io.Serializable;

public class CancelCoupon extends HeadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Read from the "body" key; null if the reply has none.
	 */
	private CancelCouponbody body;

	public CancelCouponbody getBody() {
		return body;
	}

	public static class CancelCouponbody implements Serializable {
		public String orderNo;// 订单号
		public float orderPrice;// 订单金额
		public int orderStatus; // 支付状态
		public String sign;// 签名
	}
}

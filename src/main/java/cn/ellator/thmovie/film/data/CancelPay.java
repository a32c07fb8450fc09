/*
 * Maps the reply to a pay cancellation: HeadInfo supplies the head, and the body holds the cancel
 * status, order number and signature, which CancelPayTask fills by Gson from the server's JSON.
 */
package cn.ellator.thmovie.film.data;

import cn.ellator.thmovie.film.data.basic.HeadInfo;

import java.io.Serializable;

public class CancelPay extends HeadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private CancelPaybody body;

	public CancelPaybody getBody() {
		return body;
	}

	public static class CancelPaybody implements Serializable {
		public int cancelStatus; // 取消状态
		public String orderNo;// 订单号
		public String sign;// 签名
	}

}

/*
 * Cancels a coupon-ticket payment on a worker thread: it calls cancelCouponTicketPay with the
 * order number, user id and signature and returns the reply parsed into CancelCoupon for BaseTask
 * to deliver to the listener.
 */
package cn.ellator.thmovie.film.task;

import cn.ellator.thmovie.film.data.CancelCoupon;
import cn.ellator.thmovie.film.network.OrderServiceImpl;
import cn.ellator.thmovie.film.util.Logger;

import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class CancelCouponTask extends BaseTask {
	
	private String orderNo;
	private String userId;
	private String sign;
	
	public CancelCouponTask(String orderNo, String userId, String sign, ThreadFinishListener threadFinishListener){
		super(threadFinishListener);
		this.orderNo = orderNo;
		this.userId = userId;
		this.sign = sign;
	}

	@Override
	protected Object doInBackground() throws IOException, JSONException {
		Logger.debug("-->", "doInBackGround orderNo:" + orderNo);
		
		OrderServiceImpl service = new OrderServiceImpl();
		// The raw reply is not checked; a null reply makes Gson return null, which still reaches
		// onResult.
		String responseData = service.cancelCouponTicketPay(orderNo, userId, sign);
		return new Gson().fromJson(responseData, CancelCoupon.class);
	}

}

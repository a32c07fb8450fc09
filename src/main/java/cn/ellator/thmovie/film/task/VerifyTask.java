package cn.ellator.thmovie.film.task;

import cn.ellator.thmovie.film.data.basic.HeadInfo;
import cn.ellator.thmovie.film.network.OrderServiceImpl;

import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

/**
 * Calls cancelDiscountTicketPay on a worker thread with order number, mobile and signature, and
 * returns only the reply's head as HeadInfo for BaseTask to deliver to the listener.
 */
public class VerifyTask extends BaseTask {
	
	private String orderNo;
	private String mobile;
	private String sign;
	
	public VerifyTask(String orderNo, String mobile, String sign, ThreadFinishListener threadFinishListener){
		super(threadFinishListener);
		this.orderNo = orderNo;
		this.mobile = mobile;
		this.sign = sign;
	}

	@Override
	protected Object doInBackground() throws IOException, JSONException {
		OrderServiceImpl service = new OrderServiceImpl();
		String responseData = service.cancelDiscountTicketPay(orderNo, mobile, sign);
		// Parsing into HeadInfo keeps just the head; any body fields in the reply are dropped.
		return new Gson().fromJson(responseData, HeadInfo.class);
	}

}

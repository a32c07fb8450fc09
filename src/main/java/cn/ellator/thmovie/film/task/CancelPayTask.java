/*
 * Cancels a pay order on a worker thread: it calls cancelCmccPay with order number, mobile and
 * signature, then parses the reply into CancelPay for BaseTask to pass on.
 */
package cn.ellator.thmovie.film.task;

import cn.ellator.thmovie.film.data.CancelPay;
import cn.ellator.thmovie.film.network.OrderServiceImpl;

import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class CancelPayTask extends BaseTask {
	
	private String orderNo;
	private String mobile;
	private String sign;
	
	public CancelPayTask(String orderNo, String mobile, String sign, ThreadFinishListener threadFinishListener){
		super(threadFinishListener);
		this.orderNo = orderNo;
		this.mobile = mobile;
		this.sign = sign;
	}

	@Override
	protected Object doInBackground() throws IOException, JSONException {
		OrderServiceImpl service = new OrderServiceImpl();
		// Errors thrown here skip onResult; BaseTask reports only onFinish.
		String responseData = service.cancelCmccPay(orderNo, mobile, sign);
		return new Gson().fromJson(responseData, CancelPay.class);
	}

}

/*
 * Cancels an order on a worker thread: it calls cancelOrder with the order number, type and user
 * id and maps only the reply's head into HeadInfo for BaseTask to deliver.
 */
package cn.ellator.thmovie.film.task;

import cn.ellator.thmovie.film.data.basic.HeadInfo;
import cn.ellator.thmovie.film.network.OrderServiceImpl;
import cn.ellator.thmovie.film.util.Logger;

import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class HeadInfoTask extends BaseTask {
	
	private String orderNo;
	private String orderType;
	private String userId;
	
	public HeadInfoTask(String orderNo, String orderType, String userId, ThreadFinishListener threadFinishListener){
		super(threadFinishListener);
		this.orderNo = orderNo;
		this.orderType = orderType;
		this.userId = userId;
	}
	
	@Override
	protected Object doInBackground() throws IOException, JSONException {
		Logger.debug("-->", "doInBackGround orderNo:" + orderNo);

		OrderServiceImpl service = new OrderServiceImpl();
		// Any "body" in the reply is ignored because HeadInfo declares only the head field.
		String responseData = service.cancelOrder(orderNo, orderType, userId);
		return new Gson().fromJson(responseData, HeadInfo.class);
	}

}

/*
 * Fetches advert data on a worker thread: it calls syncAds with the stored sync time and image
 * size type and returns the reply parsed into AdvertInfo for BaseTask to deliver.
 */
package cn.ellator.thmovie.film.task;

import cn.ellator.thmovie.film.data.AdvertInfo;
import cn.ellator.thmovie.film.network.OrderServiceImpl;

import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

public class AdvertTask extends BaseTask {
	
	private int imageSizeType;
	private String syncTime;
	
	public AdvertTask(String syncTime, int imageSizeType, ThreadFinishListener threadFinishListener){
		super(threadFinishListener);
		this.syncTime = syncTime;
		this.imageSizeType = imageSizeType;
	}

	@Override
	protected Object doInBackground() throws IOException, JSONException {
		OrderServiceImpl service = new OrderServiceImpl();
		// Network or JSON errors propagate to BaseTask.run, which then only reports onFinish.
		String responseData = service.syncAds(syncTime, imageSizeType);
		return new Gson().fromJson(responseData, AdvertInfo.class);
	}

}

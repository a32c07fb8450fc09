/*
 * Runs the upgrade check on a worker thread, using the HttpRequest2 user API address and
 * credentials together with the caller's JSON request body.
 */
package cn.ellator.thmovie.film.task;

import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.service.CheckUpdateService;

import java.io.IOException;

import org.json.JSONException;

public class CheckUpdateTask extends BaseTask {
	
	private String jsonString;
	
	public CheckUpdateTask(String jsonString, ThreadFinishListener threadFinishListener){
		super(threadFinishListener);
		this.jsonString = jsonString;
	}

	@Override
	protected Object doInBackground() throws IOException, JSONException {
		CheckUpdateService updateService = new CheckUpdateService();
		// CheckUpdateService catches its own errors and returns null, so the listener's onResult
		// can receive null instead of BaseTask skipping it.
		return updateService.checkUpdate(
				HttpRequest2.USER_API_URL, HttpRequest2.USER_PASSWORD,
				HttpRequest2.USER_NAME, jsonString);
	}

}

/*
 * Logs each WebView loading-progress update, then leaves the update to the default WebChromeClient
 * handling.
 */
package cn.ellator.thmovie.film.activity.vas;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.ellator.thmovie.film.util.Logger;

public class ProgressChromeClient extends WebChromeClient {
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	protected String tag = getClass().getName();

	@Override
	public void onProgressChanged(WebView view, int newProgress){
		Logger.log(tag, "onProgressChanged..." + newProgress);
		super.onProgressChanged(view, newProgress);
	}

}

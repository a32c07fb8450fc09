/*
 * Clears cached data off the UI thread, with the mode taken from the first execute argument: 0
 * clears everything through CacheCleaner.clearAll, and any other value clears only the Xwalk
 * cache.
 */
package cn.ellator.thmovie.film.data;

import android.os.AsyncTask;

import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.util.CacheCleaner;
import cn.ellator.thmovie.film.util.Logger;

public class ClearCacheTask extends AsyncTask<Integer, Void, Void> {

	@Override
	protected Void doInBackground(Integer... params) {
		
		// Unboxes the first argument, so executing with no argument or a null one throws instead
		// of clearing; for example, execute(1) takes the else branch.
		if (params[0] == 0) {
			CacheCleaner.clearAll(MyAppApplication.getAppContext(),
					new String[] { "" });
			Logger.debug("ClearCacheTask", "clear 0 mode");
		} else {
			CacheCleaner.clearXwalkCache(MyAppApplication.getAppContext());
			Logger.debug("ClearCacheTask", "clear 1 mode");
		}
		Logger.debug("ClearCacheTask","清空完成");
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Does nothing beyond the superclass; there is no UI callback after clearing.
		super.onPostExecute(result);
	}

}

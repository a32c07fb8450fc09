/*
 * Base WebChromeClient that logs each progress change under the runtime class name and then defers
 * to the default handling.
 */
package cn.ellator.thmovie.film.bean;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.ellator.thmovie.film.util.Logger;

public abstract class BaseChromeClient extends WebChromeClient {
    /**
     * Set from getClass(), so each subclass logs under its own name.
     */
    protected String TAG = getClass().getName();

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView view, int newProgress) {
        Logger.log(this.TAG, "onProgressChanged..." + newProgress);
        super.onProgressChanged(view, newProgress);
    }
}

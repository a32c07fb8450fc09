// Stand-in for org.xwalk.core.XWalkResourceClient of Crosswalk: the load callbacks of an XWalkView.
// The stand-in XWalkView calls onLoadStarted, onLoadFinished and onDocumentLoadedInFrame for each
// page load, or onLoadStarted and onReceivedLoadError for a load a run made fail.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    /** No dialog can ask for a user name here, so the request is cancelled. */
    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        if (handler != null) {
            handler.cancel();
        }
    }

    /** No certificate store is there, so the request is cancelled. */
    public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest handler) {
        if (handler != null) {
            handler.cancel();
        }
    }

    /** An invalid certificate stops the load. */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    /** False lets the view load the url itself. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    /** Null lets the view fetch the resource itself. */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    /** Null lets the view fetch the resource itself. */
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        return null;
    }
}

// Stand-in for Tencent VasSonic's SonicSessionClient (com.tencent.sonic.sdk): the web-view side of a
// session. Nothing is cached, so resources come from the network and the page loads by its URL.
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {

    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    /** Loads the URL in the client's web view. */
    public abstract void loadUrl(String url, Bundle extraData);

    /** The web view is ready: the session's URL is loaded. False if no session is bound. */
    public boolean clientReady() {
        return session != null && session.onClientReady();
    }

    /** No cached copy of the resource: null lets the web view fetch it itself. */
    public Object requestResource(String url) {
        return null;
    }

    /** Nothing is cached, so a finished page leaves nothing to store. */
    public void pageFinish(String url) {
    }
}

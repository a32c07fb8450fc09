// Stand-in for Tencent VasSonic's SonicSession (com.tencent.sonic.sdk): a pass-through session; once
// its client is ready, the client loads the session's URL in its web view.
package com.tencent.sonic.sdk;

public class SonicSession {

    private final String url;
    private final SonicSessionConfig config;
    private SonicSessionClient sessionClient;

    SonicSession(String url, SonicSessionConfig config) {
        this.url = url;
        this.config = config;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (sessionClient != null) {
            return false;
        }
        sessionClient = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    boolean onClientReady() {
        if (sessionClient == null) {
            return false;
        }
        sessionClient.loadUrl(url, null);
        return true;
    }

    /** Ends the session: its client is let go, so nothing more loads through it. */
    public void destroy() {
        sessionClient = null;
    }
}

// Stand-in for org.xwalk.core.internal.XWalkSettingsInternal of Crosswalk: the settings of one
// XWalkView, reached through XWalkView.getSettings() or the bridge. It keeps what is set so a run can
// read it back; nothing renders, so the values change no behaviour.
package org.xwalk.core.internal;

import android.os.Build;
import android.webkit.WebSettings;

public class XWalkSettingsInternal {

    private String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") Crosswalk";
    private boolean javaScriptEnabled;
    private int cacheMode = WebSettings.LOAD_DEFAULT;
    private boolean supportZoom = true;

    public String getUserAgentString() {
        return userAgent;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public boolean supportZoom() {
        return supportZoom;
    }

    public void setSupportZoom(boolean support) {
        supportZoom = support;
    }
}

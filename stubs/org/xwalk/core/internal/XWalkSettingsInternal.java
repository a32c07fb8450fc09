// Stand-in for org.xwalk.core.internal.XWalkSettingsInternal of Crosswalk: the settings of one
// XWalkView, reached through XWalkView.getSettings() or the bridge. It keeps the user agent the app
// reads back; nothing renders, so the other settings change no behaviour and are not kept.
package org.xwalk.core.internal;

import android.os.Build;

public class XWalkSettingsInternal {

    private String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") Crosswalk";

    public String getUserAgentString() {
        return userAgent;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setJavaScriptEnabled(boolean enabled) {
    }

    public void setCacheMode(int mode) {
    }

    public void setSupportZoom(boolean support) {
    }
}

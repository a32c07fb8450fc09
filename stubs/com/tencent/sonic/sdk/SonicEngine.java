// Stand-in for Tencent VasSonic's SonicEngine (com.tencent.sonic.sdk): hands out pass-through
// sessions that cache nothing.
package com.tencent.sonic.sdk;

import android.text.TextUtils;

public class SonicEngine {

    private static SonicEngine instance;

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            instance = new SonicEngine();
        }
        return instance;
    }

    /** A session for the URL, or null when there is no URL to load. */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new SonicSession(url, config);
    }
}

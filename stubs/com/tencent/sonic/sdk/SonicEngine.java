// Stand-in for Tencent VasSonic's SonicEngine (com.tencent.sonic.sdk): created once by the app, it
// hands out pass-through sessions that cache nothing.
package com.tencent.sonic.sdk;

import android.text.TextUtils;

public class SonicEngine {

    private static SonicEngine instance;

    private SonicEngine() {
    }

    /** Creates the engine once, where the app starts; later calls return the same engine. */
    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine();
        }
        return instance;
    }

    /** The engine made by createInstance; before that there is none. */
    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("no engine yet: createInstance was not called");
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

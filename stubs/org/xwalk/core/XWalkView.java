// Stand-in for org.xwalk.core.XWalkView of Crosswalk. Nothing is fetched or rendered: each load is
// recorded (getLoadedUrls) and, unless it is a "javascript:" url, enters the history and runs the
// page callbacks of the clients on the main looper in Crosswalk's order: onPageLoadStarted,
// onLoadStarted, onLoadFinished, onDocumentLoadedInFrame, onPageLoadStopped(FINISHED). A url a run
// marked with failUrl gets onPageLoadStarted, onLoadStarted, onReceivedLoadError and
// onPageLoadStopped(FAILED) instead. Objects handed to addJavascriptInterface are kept by name so a
// run can call them as a page would (getJavascriptInterface). As in Crosswalk, getNavigationHistory
// throws when called off the UI thread.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.xwalk.core.internal.XWalkSettingsInternal;
import org.xwalk.core.internal.XWalkViewBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {

    public static final int RELOAD_NORMAL = 0;

    /** Only the main frame exists here. */
    private static final long MAIN_FRAME_ID = 0;

    /** Error code by url prefix, for the loads a run made fail. */
    private static final Map<String, Integer> failingUrls = new LinkedHashMap<String, Integer>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final XWalkViewBridge bridge = new XWalkViewBridge();
    private final XWalkNavigationHistory history = new XWalkNavigationHistory(this);
    private final List<String> loadedUrls = new ArrayList<String>();
    private final List<String> clearedCache = new ArrayList<String>();
    private final Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();
    private XWalkResourceClient resourceClient;
    private XWalkUIClient uiClient;
    private boolean destroyed;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** From now on every load of a url starting with urlPrefix fails with errorCode (e.g. -2, -8). */
    public static void failUrl(String urlPrefix, int errorCode) {
        synchronized (failingUrls) {
            failingUrls.put(urlPrefix, errorCode);
        }
    }

    public static void clearFailingUrls() {
        synchronized (failingUrls) {
            failingUrls.clear();
        }
    }

    /** Loads url; content, when not empty, stands for the page itself and is not parsed. */
    public void load(String url, String content) {
        loadedUrls.add(url);
        if (url != null && url.startsWith("javascript:")) {
            return;
        }
        history.add(url);
        runPageLoad(url);
    }

    /** Every url handed to load, "javascript:" ones included, oldest first. */
    public List<String> getLoadedUrls() {
        return loadedUrls;
    }

    public String getLastLoadedUrl() {
        return loadedUrls.isEmpty() ? null : loadedUrls.get(loadedUrls.size() - 1);
    }

    /** What a link the page follows does: the resource client may take the url over, else it is loaded. */
    public boolean followLink(String url) {
        if (resourceClient != null && resourceClient.shouldOverrideUrlLoading(this, url)) {
            return false;
        }
        load(url, null);
        return true;
    }

    void runPageLoad(final String url) {
        final Integer errorCode = failingCode(url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (uiClient != null) {
                    uiClient.onPageLoadStarted(XWalkView.this, url);
                }
                if (resourceClient != null) {
                    resourceClient.onLoadStarted(XWalkView.this, url);
                    if (errorCode != null) {
                        resourceClient.onReceivedLoadError(XWalkView.this, errorCode, "net error " + errorCode, url);
                    } else {
                        resourceClient.onLoadFinished(XWalkView.this, url);
                        resourceClient.onDocumentLoadedInFrame(XWalkView.this, MAIN_FRAME_ID);
                    }
                }
                if (uiClient != null) {
                    uiClient.onPageLoadStopped(XWalkView.this, url,
                            errorCode != null ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
                }
            }
        });
    }

    private static Integer failingCode(String url) {
        synchronized (failingUrls) {
            for (Map.Entry<String, Integer> entry : failingUrls.entrySet()) {
                if (url != null && url.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /** Loads the current history entry again; mode (RELOAD_NORMAL or ignoring the cache) makes no difference here. */
    public void reload(int mode) {
        String url = history.getCurrentUrl();
        if (url != null) {
            runPageLoad(url);
        }
    }

    /** The url of the current history entry, or null before the first page load. */
    public String getUrl() {
        return history.getCurrentUrl();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("XWalkView methods must be called on the UI thread");
        }
        return history;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public XWalkUIClient getUIClient() {
        return uiClient;
    }

    /** Reached by the project through reflection only, as in Crosswalk. */
    private XWalkViewBridge getBridge() {
        return bridge;
    }

    public XWalkSettingsInternal getSettings() {
        return bridge.getSettings();
    }

    public String getUserAgentString() {
        return bridge.getSettings().getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        bridge.getSettings().setUserAgentString(userAgent);
    }

    /** Nothing is cached here; the request is recorded ("*" for the whole cache) so a run can see it. */
    public void clearCache(boolean includeDiskFiles) {
        clearedCache.add("*");
    }

    public void clearCacheForSingleFile(String url) {
        clearedCache.add(url);
    }

    public List<String> getClearedCache() {
        return clearedCache;
    }

    /** No script runs here, so there are no timers to pause or resume. */
    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    /** No file chooser or other activity is started by the stand-in, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /** After this no page callbacks are delivered, also for loads already posted. */
    public void onDestroy() {
        destroyed = true;
    }
}

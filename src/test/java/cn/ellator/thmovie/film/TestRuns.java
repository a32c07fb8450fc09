package cn.ellator.thmovie.film;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, the main looper run until work posted back lands, the page's callback. */
public final class TestRuns {

    private static BackendServer backend;

    /** The backend stand-in, started once with the host setting that points the app at it. */
    public static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            backend = BackendServer.startForApp();
        }
        return backend;
    }

    public interface Condition {
        boolean holds();
    }

    public static void until(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.holds() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.holds());
    }

    public interface Call {
        void run() throws Exception;
    }

    /** Makes the call on a thread of its own, as the web view calls the page's bridge, and waits for it. */
    public static void onBridgeThread(Call call) throws Exception {
        Exception[] thrown = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    /** Swipes a pager one page on, as a finger would, and lets it settle. */
    public static void swipe(ViewPager pager) {
        assertTrue(pager.beginFakeDrag());
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.fakeDragBy(-0.7f * pager.getWidth() / 5);
        }
        pager.endFakeDrag();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The data a javascript:webBridge.appCallback(key, "json") script hands the page. */
    public static JSONObject callbackData(String script) throws JSONException {
        String prefix = "javascript:webBridge.appCallback(";
        assertTrue(script, script != null && script.startsWith(prefix));
        JSONArray args = new JSONArray("[" + script.substring(prefix.length(), script.length() - 1) + "]");
        return new JSONObject(args.getString(args.length() - 1));
    }
}

/*
 * Starts VasMainActivity through its launcher intent and plays its web page by reflectively
 * calling methods of the appBridge object that the shadow WebView holds. Answers are read back
 * from the WebView's last loaded URL, a javascript:webBridge.appCallback script, and parsed by
 * TestRuns.callbackData. Each test covers one group of bridge methods: load reporting, the error
 * view, back and close, navigation, cache, version and update jobs, dialling, location, sharing
 * and saving images. The static activity stack is cleared before each test and the static location
 * fix after it, so no test sees another's state.
 */
package cn.ellator.thmovie.film.activity.vas;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.TestRuns;
import cn.ellator.thmovie.film.activity.dy.DyFirstDegWebViewActivity;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.UpdateHelper;

import backend.BackendServer;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.tencent.sonic.sdk.SonicSession;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vas start: VasMainActivity on the system WebView, its page played through the appBridge interface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VasStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start and used by every test; the controller also drives later lifecycle steps and
     * new intents.
     */
    private ActivityController<VasMainActivity> controller;
    private VasMainActivity activity;
    private WebView webView;

    @Before
    public void clearStack() {
        AppManager.getActivityStack().clear();
    }

    @After
    public void clearFix() {
        LocationClient.setFix(null);
    }

    /** Starts the screen the way the launcher does. */
    private void start() {
        // The launcher query fails the test if the manifest no longer lists VasMainActivity as a
        // launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean listed = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) {
            listed |= info.activityInfo.name.equals(VasMainActivity.class.getName());
        }
        assertTrue("a launcher entry", listed);
        // The same ACTION_MAIN/LAUNCHER intent, aimed at the class, so the activity starts exactly
        // as from the launcher.
        controller = Robolectric.buildActivity(VasMainActivity.class,
                new Intent(launch).setClass(app, VasMainActivity.class)).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.xv);
    }

    /** What a page does: calls an appBridge method the system WebView exposes, i.e. one marked android.webkit.JavascriptInterface. */
    private void page(String method, String json) throws Exception {
        // The object registered under "appBridge" with addJavascriptInterface.
        Object bridge = shadowOf(webView).getJavascriptInterface("appBridge");
        Method m = bridge.getClass().getMethod(method, String.class);
        // Since API 17 the WebView exposes only annotated methods to page scripts, so an
        // unannotated method would be unreachable from a real page.
        assertTrue(method + " is exposed to the page", m.isAnnotationPresent(JavascriptInterface.class));
        // Lets invoke work even when the bridge's own class is not public.
        m.setAccessible(true);
        // Called directly on the test thread with the page's JSON as the single argument.
        m.invoke(bridge, json);
    }

    /** The data of the page's callback under the key. */
    private JSONObject answer(final String key) throws Exception {
        // The quoted key and the trailing comma keep answers for other keys from matching; key
        // "size" gives the prefix javascript:webBridge.appCallback("size",.
        final String prefix = "javascript:webBridge.appCallback(" + JSONObject.quote(key) + ",";
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                String url = shadowOf(webView).getLastLoadedUrl();
                return url != null && url.startsWith(prefix);
            }
        });
        // The data object is the script's last argument.
        return TestRuns.callbackData(shadowOf(webView).getLastLoadedUrl());
    }

    private static void idle() {
        // Runs every task posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartLoadsTheIndexThroughSonicAndReportsTheLoad() throws Exception {
        // External storage must be mounted for the load report to be written to
        // xfklog/monitorlog.txt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        assertEquals(HttpRequest2.INDEX_URL, shadowOf(webView).getLastLoadedUrl());
        // Kept so that, after destroy, the test can check that the session's client was detached.
        SonicSession session = activity.sonicSession;
        View loading = activity.findViewById(R.id.load_bg);
        // The loading cover stays up until the page reports it is visible.
        assertEquals(View.VISIBLE, loading.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = HttpRequest2.INDEX_URL;
        // Each 30 ms sleep puts at least 30 ms into the interval the next callback measures, which
        // is why every timing below is checked against 30.
        Thread.sleep(30);
        client.onPageStarted(webView, url, null);
        Thread.sleep(30);
        client.onPageCommitVisible(webView, url);
        assertEquals(View.GONE, loading.getVisibility());
        Thread.sleep(30);
        client.onPageFinished(webView, url);
        // The last line of the log is the JSON report of this load.
        List<String> log = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "xfklog/monitorlog.txt").toPath());
        JSONObject report = new JSONObject(log.get(log.size() - 1));
        assertEquals("home", report.getString("page"));
        long first = report.getLong("responseTime");
        long visible = report.getLong("closeLoadTime");
        assertTrue(first >= 30 && visible >= 30);
        // loadTime is the sum of the two intervals; for example, 31 + 30 gives 61.
        assertEquals(first + visible, report.getLong("loadTime"));
        // finishTime also covers the third sleep, so it must reach the sum plus 30.
        assertTrue(report.getLong("finishTime") >= first + visible + 30);

        controller.pause().stop().destroy();
        assertEquals(null, session.getSessionClient());
    }

    @Test
    public void failedLoadShowsTheTimeOutViewAndReloadLoadsTheIndexAgain() throws Exception {
        start();
        // A host-lookup error on the index URL must bring up the fail layout with the time-out
        // text.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "down", HttpRequest2.INDEX_URL);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_fail_layout).getVisibility());
        assertEquals(app.getString(R.string.connect_time_out), ((TextView) activity.findViewById(R.id.tv_load_fail)).getText().toString());

        // Loads something else first so the last loaded URL changes; only a fresh load of the
        // index after the click can then pass the final check.
        webView.loadUrl("javascript:void(0)");
        activity.findViewById(R.id.reload_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.load_fail_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_bg).getVisibility());
        assertEquals(HttpRequest2.INDEX_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backAsksThePageThenARootCloseToastsAndASecondExitsWhileAChildCloseGoesBack() throws Exception {
        start();
        // With back history present, a close from the page goes back one step even when it says
        // isRoot "1".
        shadowOf(webView).setCanGoBack(true);
        page("close", "{\"key\":\"k\",\"data\":{\"isRoot\":\"1\"}}");
        idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // The back key makes the activity load a script calling appBridge.close('…'); the JSON
        // between the quotes is cut out, and 17 is the length of "appBridge.close('".
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        String script = shadowOf(webView).getLastLoadedUrl();
        String closeJson = script.substring(script.indexOf("appBridge.close('") + 17, script.lastIndexOf("')"));
        // Handing that JSON back as the page would: the first close only toasts and keeps the
        // activity open, and the second finishes it and kills the process.
        page("close", closeJson);
        assertEquals(app.getString(R.string.exitsystem), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        page("close", closeJson);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Killed processes are static shadow state, so they are cleared for later tests.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void openUrlOpensANewPageOrLoadsInPlaceAndPopReturnsToTheStart() throws Exception {
        start();
        // target "blank" opens DyFirstDegWebViewActivity, passing the url and param.style as the
        // topBarStyle extra.
        page("openUrl", "{\"key\":\"k\",\"data\":{\"url\":\"http://h5.example/film\",\"target\":\"blank\",\"param\":{\"style\":\"2\"}}}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DyFirstDegWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://h5.example/film", opened.getStringExtra("url"));
        assertEquals("2", opened.getStringExtra("topBarStyle"));

        // target "self" loads the address in the same WebView; idle lets that load run before the
        // check.
        page("openUrl", "{\"key\":\"k\",\"data\":{\"url\":\"http://h5.example/cinema\",\"target\":\"self\"}}");
        idle();
        assertEquals("http://h5.example/cinema", shadowOf(webView).getLastLoadedUrl());

        // popToSelectedController starts VasMainActivity again; newIntent delivers the intent to
        // the running activity, which then loads the given url.
        page("popToSelectedController", "{\"key\":\"k\",\"data\":{\"url\":\"http://h5.example/mine\"}}");
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(VasMainActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);
        assertEquals("http://h5.example/mine", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void cacheSizeAndClearAnswerThePageAndABigWebViewCacheIsClearedAtStart() throws Exception {
        File cache = new File(app.getCacheDir(), "WebView");
        cache.mkdirs();
        RandomAccessFile big = new RandomAccessFile(new File(cache, "data_1"), "rw");
        // A 26 MiB file in the WebView cache folder is the test's way of making the cache big
        // enough to be cleared at start; the clear is polled for rather than assumed to run before
        // start returns.
        big.setLength(26L * 1024 * 1024);
        big.close();
        start();
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return shadowOf(webView).wasClearCacheCalled();
            }
        });

        page("getCacheSize", "{\"key\":\"size\"}");
        JSONObject size = answer("size");
        assertEquals("0", size.getString("code"));
        // cacheSize is a decimal string of bytes and must count the file's 26 MiB, that is
        // 27262976.
        assertTrue(Long.parseLong(size.getJSONObject("data").getString("cacheSize")) >= 26L * 1024 * 1024);

        page("clearCache", "{\"key\":\"clear\"}");
        assertEquals("0", answer("clear").getString("code"));
        // clearCache also clears the WebView's history.
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void versionAndUpdateJobsAnswerThePage() throws Exception {
        BackendServer backend = TestRuns.backend();
        int code = UpdateHelper.getVersionCode(app);
        // One code above the installed one, so the backend's checkUpdate finds a newer version.
        backend.setVersion(code + 1, "9.1", false, "faster", new byte[1024]);
        start();

        page("getCurrentVersion", "{\"key\":\"ver\"}");
        assertEquals(code, answer("ver").getJSONObject("data").getInt("versionCode"));

        page("checkHaveNewApp", "{\"key\":\"have\",\"data\":{\"versionName\":\"\"}}");
        // An empty versionName is answered with code -1.
        assertEquals(-1, answer("have").getInt("code"));

        // The current code is sent as verCode, and the backend answers "0" with the newer
        // version's name.
        page("user_checkUpdate", "{\"key\":\"check\",\"data\":{\"verCode\":" + code + "}}");
        JSONObject check = answer("check");
        assertEquals("0", check.getString("code"));
        assertEquals("9.1", check.getJSONObject("data").getString("verName"));

        page("toUpdateApp", "{\"key\":\"to\",\"data\":{\"version_code\":" + (code + 1)
                + ",\"version_name\":\"9.1\",\"description\":\"faster\",\"updatingsort\":0,\"url\":\"http://h5.example/a.apk\"}}");
        // toUpdateApp answers by showing a dialog rather than through the callback.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        page("downLoadApp", "{\"key\":\"down\",\"data\":{\"versionName\":\"9.1\",\"url\":\"http://h5.example/a.apk\"}}");
        assertEquals(0, answer("down").getInt("code"));
        // downLoadApp answers code 0 and starts a download service carrying the url.
        assertEquals("http://h5.example/a.apk", shadowOf(app).getNextStartedService().getStringExtra("url"));
        page("downLoadApp", "{\"key\":\"down\",\"data\":{\"versionName\":\"release/9.1\",\"url\":\"http://h5.example/a.apk\"}}");
        // A versionName with a folder in front still gives the bare name as the service's name
        // extra.
        assertEquals("the apk stays in its folder", "9.1", shadowOf(app).getNextStartedService().getStringExtra("name"));
    }

    @Test
    public void makeCallOpensTheDiallerWithTheNumber() throws Exception {
        start();
        page("makeCall", "{\"key\":\"k\",\"data\":{\"tel\":\"010-8888-6666\"}}");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the number with its dashes removed.
        assertEquals("tel:01088886666", dial.getDataString());
    }

    @Test
    public void currentRegionIsLocatedThenAnsweredFromTheLastFix() throws Exception {
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeGpsLocation);
        fix.setProvince("广东省");
        fix.setCity("广州市");
        fix.setDistrict("天河区");
        // A GPS fix with province, city and district set; the first request is answered from it.
        LocationClient.setFix(fix);
        start();

        page("getCurrentRegion", "{\"key\":\"r1\"}");
        JSONObject located = answer("r1");
        assertEquals("0", located.getString("code"));
        assertEquals("440100", located.getJSONObject("data").getString("areaNo"));

        // With no fix available, the second answer must come from the fix stored by the first
        // request.
        LocationClient.setFix(null);
        page("getCurrentRegion", "{\"key\":\"r2\"}");
        assertEquals("440000", answer("r2").getJSONObject("data").getString("pAreaNo"));
    }

    @Test
    public void shareGoesToWeChatAndAnswersThePage() throws Exception {
        start();
        page("shareToWeixinFriendsWithData", "{\"key\":\"share\",\"data\":{\"type\":\"wechat\",\"title\":\"Film\","
                + "\"content\":\"Tonight\",\"iconUrl\":\"http://h5.example/i.png\",\"url\":\"http://h5.example/film\"}}");
        assertEquals("0", answer("share").getString("code"));
        List<ShareAction> shared = UMShareAPI.get(app).getSharedActions();
        ShareAction last = shared.get(shared.size() - 1);
        // Type "wechat" goes to SHARE_MEDIA.WEIXIN, and the last recorded ShareAction keeps the
        // page's url as its target.
        assertEquals(SHARE_MEDIA.WEIXIN, last.getPlatform());
        assertEquals("http://h5.example/film", last.getTargetUrl());
    }

    @Test
    public void imageIsSavedToPhotosAndAnUnreadableOneIsRefused() throws Exception {
        start();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 4x4 PNG sent as a data URL, the form the page uses.
        String base64 = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        page("saveImageToPhotos", "{\"key\":\"save\",\"data\":{\"base64String\":\"" + base64 + "\"}}");
        assertEquals("0", answer("save").getString("code"));
        // The last broadcast is the media scan for the saved file, and its path must point to a
        // non-empty file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        page("saveImageToPhotos", "{\"key\":\"bad\",\"data\":{\"base64String\":\"data:image/png;base64,bm90IGFuIGltYWdl\"}}");
        // Image data that cannot be read is refused with code "-1".
        assertEquals("-1", answer("bad").getString("code"));
    }
}

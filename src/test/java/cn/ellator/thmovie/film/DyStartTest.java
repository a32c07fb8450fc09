/*
 * Checks the dy start flow and the web screens behind it under Robolectric, with a BackendServer
 * per test serving start images, ads and version data. StartUpActivity picks a pageType for
 * DyMainActivity, the index page's appBridge opens and closes child pages, the ad screen counts
 * down, pay and update results reach the page as webBridge.appCallback scripts, and page loads go
 * to a monitor log. Most checks call the crosswalkWebAppBridge object with a key/data JSON string,
 * as the page script would, then read the intent, view state or last loaded url that follows. The
 * helpers wait through TestRuns.until for each screen's first load before a test touches its
 * bridge.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.dy.BaseActivity;
import cn.ellator.thmovie.film.activity.dy.DyFirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.dy.DyMainActivity;
import cn.ellator.thmovie.film.activity.dy.DySeventhDegWebViewActivity;
import cn.ellator.thmovie.film.activity.dy.ShowAdsActivity;
import cn.ellator.thmovie.film.activity.dy.StartUpActivity;
import cn.ellator.thmovie.film.activity.dy.UserGuideActivity;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.data.AdsImages;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.PreferenceUtil;

import backend.BackendServer;

import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dy start (StartUpActivity), its index screen, child pages, ad screen and pay results. */
@RunWith(RobolectricTestRunner.class)
public class DyStartTest {

    /**
     * Preferences written through this application carry across all the screens opened within one
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown; the add and set calls register what the start, ad
     * and update requests get back from it.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A stand-in of its own, as the plain start needs an ad list that no other test has filled. The shared one is
        // started and HttpRequest2 has read its skin address first, so tests that follow keep reaching it.
        TestRuns.backend();
        HttpRequest2.useDefaultConfig();
        backend = BackendServer.startForApp();
        // Without this, activities from an earlier test would stay on AppManager's stack, which
        // the close cases below depend on.
        AppManager.getActivityStack().clear();
    }

    @After
    public void tearDown() {
        backend.stop();
        // The WeChat-installed flag is static and the pay test sets it true, so it is reset after
        // every test.
        WXAPIFactory.setWXAppInstalledForTest(false);
    }

    @Test
    public void startShowsTheGuideFirstThenTheIndexThenTheAds() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean listed = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // The |= keeps the flag true once any launcher entry is StartUpActivity, so the assert
            // proves the manifest lists it as a launcher.
            listed |= info.activityInfo.name.equals(StartUpActivity.class.getName());
        }
        assertTrue(listed);
        backend.addStartImage("start.png", BackendServer.png(4, 4, 0x3366cc), "http://h5.example/start");

        // The first launch with a start image registered gives pageType 2, and the index then
        // sends the user to UserGuideActivity.
        Intent first = start();
        assertEquals(2, first.getIntExtra("pageType", -1));
        // The image url is saved some time after the launch, so the test waits for the preference
        // instead of reading it at once.
        TestRuns.until(() -> !PreferenceUtil.getString(app, "startPage", "").isEmpty());
        assertEquals(backend.imageUrl("start.png"), PreferenceUtil.getString(app, "startPage", ""));
        DyMainActivity guided = main(first).get();
        assertEquals(UserGuideActivity.class.getName(), shadowOf(guided).getNextStartedActivity().getComponent().getClassName());

        // The second launch, with no ad registered yet, gives pageType 0: the index loads
        // INDEX_URL first and starts nothing else.
        Intent plain = start();
        assertEquals(0, plain.getIntExtra("pageType", -1));
        DyMainActivity index = main(plain).get();
        assertEquals(HttpRequest2.INDEX_URL, web(index).getLoadedUrls().get(0));
        assertNull(shadowOf(index).getNextStartedActivity());

        // With an ad stamped now, the third launch gives pageType 1, saves the ad list under
        // AdsUrls, and the index starts ShowAdsActivity for a result.
        backend.addAd("ad.png", BackendServer.png(4, 4, 0xcc3333), "http://h5.example/ad", System.currentTimeMillis());
        Intent withAds = start();
        assertEquals(1, withAds.getIntExtra("pageType", -1));
        assertTrue(PreferenceUtil.getString(app, "AdsUrls", "").contains(backend.imageUrl("ad.png")));
        ShadowActivity.IntentForResult ads = shadowOf(main(withAds).get()).getNextStartedActivityForResult();
        assertEquals(ShowAdsActivity.class.getName(), ads.intent.getComponent().getClassName());
    }

    @Test
    public void indexOpensChildPagesExitsOnTheSecondBackAndLoadsAUrlHandedBack() throws Exception {
        ActivityController<DyMainActivity> controller = main(new Intent(app, DyMainActivity.class));
        DyMainActivity main = controller.get();
        XWalkView web = web(main);
        crosswalkWebAppBridge bridge = bridge(web);

        // Target _blank opens a child page for a result, passing url and the param style as
        // topBarStyle; target self, in the next call, loads the url in the index's own view.
        bridge.openUrl("{\"key\":\"k1\",\"data\":{\"url\":\"http://h5.example/film\",\"target\":\"_blank\",\"param\":{\"style\":\"2\"}}}");
        ShadowActivity.IntentForResult child = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DyFirstDegWebViewActivity.class.getName(), child.intent.getComponent().getClassName());
        assertEquals("http://h5.example/film", child.intent.getStringExtra("url"));
        assertEquals("2", child.intent.getStringExtra("topBarStyle"));
        bridge.openUrl("{\"key\":\"k2\",\"data\":{\"url\":\"http://h5.example/self\",\"target\":\"self\"}}");
        TestRuns.until(() -> "http://h5.example/self".equals(web.getUrl()));
        // the page calls the bridge on a thread of its own: a close that is not the root's goes back
        TestRuns.onBridgeThread(() -> bridge.close("{\"key\":\"c\",\"data\":{\"isRoot\":\"1\"}}"));
        // The url is awaited rather than asserted because the close comes from another thread and
        // is handled later.
        TestRuns.until(() -> HttpRequest2.INDEX_URL.equals(web.getUrl()));

        // Back asks the page; a page without webBridge.onBackPressed calls appBridge.close with what the script holds.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back only loads a script. closeArgument pulls out the JSON that script would pass to
        // appBridge.close, so the test can make that call itself.
        String rootClose = closeArgument(web.getLastLoadedUrl());
        TestRuns.onBridgeThread(() -> bridge.close(rootClose));
        // The first root close only shows the exitsystem toast and leaves the process alive.
        TestRuns.until(() -> main.getString(R.string.exitsystem).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A second back, answered the same way, kills the process and finishes the index.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        bridge.close(closeArgument(web.getLastLoadedUrl()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());

        // A child page going back to the index hands it a url; the index is kept (singleTask) and gets onNewIntent.
        ActivityController<DyMainActivity> again = main(new Intent(app, DyMainActivity.class));
        DyFirstDegWebViewActivity page = open(DyFirstDegWebViewActivity.class, child.intent);
        // The child answers by starting the index with the url to show, and it finishes itself.
        bridge(web(page)).popToSelectedController("{\"key\":\"k3\",\"data\":{\"url\":\"http://h5.example/orders\"}}");
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                app.getPackageManager().getActivityInfo(new ComponentName(app, DyMainActivity.class), 0).launchMode);
        // With singleTask a running index gets this intent through onNewIntent and not as a new
        // instance; newIntent delivers it that way here.
        again.newIntent(back);
        TestRuns.until(() -> "http://h5.example/orders".equals(web(again.get()).getUrl()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void childPagesCloseWithEachIsRoot() throws Exception {
        DyMainActivity main = main(new Intent(app, DyMainActivity.class)).get();
        // Each openFrom asks the page below for a _blank page and checks the class it starts,
        // giving index, then first-degree page, then seventh-degree page.
        DyFirstDegWebViewActivity first = openFrom(main, DyFirstDegWebViewActivity.class);
        DySeventhDegWebViewActivity seventh = openFrom(first, DySeventhDegWebViewActivity.class);

        // 4: the page below shows its loading layer, gets result 51 and reloads.
        bridge(web(seventh)).close("{\"key\":\"c\",\"data\":{\"isRoot\":\"4\"}}");
        assertTrue(seventh.isFinishing());
        TestRuns.until(() -> loading(first) == View.VISIBLE);
        // The result is delivered by hand from the seventh page's class, and only after it does
        // the loading layer go back to GONE.
        shadowOf(first).receiveResult(new Intent(app, DySeventhDegWebViewActivity.class), 51, null);
        TestRuns.until(() -> loading(first) == View.GONE);

        // 1: every page above the index closes.
        DySeventhDegWebViewActivity top = openFrom(first, DySeventhDegWebViewActivity.class);
        bridge(web(top)).close("{\"key\":\"c\",\"data\":{\"isRoot\":\"1\"}}");
        assertTrue(top.isFinishing() && first.isFinishing());
        assertFalse(main.isFinishing());

        // 4 from the index's child: the index shows its loading layer and reloads on 51.
        DyFirstDegWebViewActivity child = openFrom(main, DyFirstDegWebViewActivity.class);
        bridge(web(child)).close("{\"key\":\"c\",\"data\":{\"isRoot\":\"4\"}}");
        assertTrue(child.isFinishing());
        TestRuns.until(() -> loading(main) == View.VISIBLE);
        shadowOf(main).receiveResult(new Intent(app, DyFirstDegWebViewActivity.class), 51, null);
        TestRuns.until(() -> loading(main) == View.GONE);

        // any other: back to the previous page, here the first page closes.
        DyFirstDegWebViewActivity last = openFrom(main, DyFirstDegWebViewActivity.class);
        bridge(web(last)).close("{\"key\":\"c\",\"data\":{\"isRoot\":\"0\"}}");
        // isRoot 0 finishes the page later, so the test waits for it instead of asserting at once.
        TestRuns.until(last::isFinishing);
        assertFalse(main.isFinishing());
    }

    @Test
    public void childPagesFollowTheirTopBarAndSwipeSettings() throws Exception {
        DyMainActivity main = main(new Intent(app, DyMainActivity.class)).get();
        DyFirstDegWebViewActivity first = openFrom(main, DyFirstDegWebViewActivity.class);
        DySeventhDegWebViewActivity seventh = openFrom(first, DySeventhDegWebViewActivity.class);
        // The same checks run on the first-degree and the seventh-degree page.
        for (BaseActivity page : Arrays.asList(first, seventh)) {
            View topBar = page.findViewById(R.id.ll_common_header);
            assertEquals(View.GONE, topBar.getVisibility());   // opened with style 1
            crosswalkWebAppBridge bridge = bridge(web(page));
            // hide 2 shows the top bar and hide 3 hides it again; each change lands after the call
            // returns, hence the waits.
            bridge.topBarVisible("{\"key\":\"t\",\"data\":{\"hide\":\"2\"}}");
            TestRuns.until(() -> topBar.getVisibility() == View.VISIBLE);
            bridge.topBarVisible("{\"key\":\"t\",\"data\":{\"hide\":\"3\"}}");
            TestRuns.until(() -> topBar.getVisibility() == View.GONE);
            // With swipe-back off, scrollToFinishActivity reports false and the page stays. Turned
            // back on, it reports true and the page then finishes, which also closes it before the
            // next pass.
            bridge.setSwipeBackState("{\"key\":\"s\",\"data\":{\"state\":false}}");
            assertFalse(page.getSwipeBackLayout().scrollToFinishActivity());
            bridge.setSwipeBackState("{\"key\":\"s\",\"data\":{\"state\":true}}");
            assertTrue(page.getSwipeBackLayout().scrollToFinishActivity());
            TestRuns.until(page::isFinishing);
        }
    }

    @Test
    public void adScreenCountsDownOncePerSecondAndOpensTheAdWhenTapped() throws Exception {
        backend.addAd("ad.png", BackendServer.png(4, 4, 0xcc3333), "http://h5.example/ad", 0);
        // The ad list goes straight into AdsUrls, so the ad screen reads it without a start run;
        // the entry holds the image url, the page url and 3000, and the countdown below starts at
        // 3.
        PreferenceUtil.putString2(app, "AdsUrls", new Gson().toJson(Arrays.asList(
                new AdsImages(backend.imageUrl("ad.png"), "http://h5.example/ad", "3000"))));

        ShowAdsActivity ads = Robolectric.buildActivity(ShowAdsActivity.class).setup().get();
        TextView count = (TextView) ads.findViewById(R.id.tv_ads_count_down);
        // The clock is advanced only once the ad bitmap has replaced the layout's picture, so the
        // countdown is measured from a loaded ad.
        TestRuns.until(() -> showsAd((ImageView) ads.findViewById(R.id.iv_ads_page)));
        for (String shown : new String[]{"3", "2", "1", "0"}) {
            // The first value shows 100 ms in and each later one 1000 ms after the last, so 3, 2,
            // 1 and 0 appear over about 3.1 s; one more second after 0 finishes the screen.
            idleFor(shown.equals("3") ? 100 : 1000);
            assertEquals(shown, count.getText().toString());
        }
        assertFalse(ads.isFinishing());
        idleFor(1000);
        assertTrue(ads.isFinishing());

        ShowAdsActivity tapped = Robolectric.buildActivity(ShowAdsActivity.class).setup().get();
        ImageView image = (ImageView) tapped.findViewById(R.id.iv_ads_page);
        TestRuns.until(() -> showsAd(image));
        // A tap before the countdown ends opens the ad's url in DyFirstDegWebViewActivity, marks
        // pageSource as ShowAdsActivity and finishes the ad screen.
        image.performClick();
        Intent page = shadowOf(tapped).getNextStartedActivity();
        assertEquals(DyFirstDegWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.example/ad", page.getStringExtra("url"));
        assertEquals("ShowAdsActivity", page.getStringExtra("pageSource"));
        assertTrue(tapped.isFinishing());
    }

    /** The 4-pixel ad image has replaced the layout's own picture: the load callback has run. */
    private static boolean showsAd(ImageView image) {
        // The instanceof check comes first, so a drawable of another type or a null one gives
        // false instead of a failed cast.
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 4;
    }

    @Test
    public void payResultsReachTheIndexPage() throws Exception {
        ActivityController<DyMainActivity> controller = main(new Intent(app, DyMainActivity.class));
        XWalkView web = web(controller.get());
        crosswalkWebAppBridge bridge = bridge(web);
        // %s becomes the key the reply is sent under, so each case below waits for its own
        // callback.
        String pay = "{\"key\":\"%s\",\"data\":{\"payResponse\":{\"tradeId\":\"wxPay\",\"appid\":\"wx1\"}}}";

        bridge.launchAppPay(String.format(pay, "noWeChat"));   // WeChat missing: message 7
        JSONObject missing = callback(web, "noWeChat");
        // Without WeChat installed, the reply comes with code -1 and the wx_error text.
        assertEquals(-1, missing.getInt("code"));
        assertEquals(app.getString(R.string.wx_error), missing.getString("msg"));

        WXAPIFactory.setWXAppInstalledForTest(true);   // sent to WeChat: message 6 keeps the key for onResume
        bridge.launchAppPay(String.format(pay, "weChat"));
        // Idling lets the request go out before the pause. The result is then written to
        // wxPayResult, and on resume the saved key is answered from it, with isWxPay false
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        PreferenceUtil.putString2(app, "wxPayResult", "{\"code\":\"0\",\"msg\":\"success\",\"payResult\":\"0\"}");
        controller.resume();
        assertEquals("success", callback(web, "weChat").getString("msg"));
        assertFalse(PreferenceUtil.getBoolean(app, "isWxPay", true));

        bridge.aliPay(new JSONObject("{\"bank\":[{\"content\":\"c\",\"sign\":\"s\"}]}"), "ali");   // Alipay: message 4
        JSONObject ali = callback(web, "ali");
        // The reply carries payResult 6001, code "-1" as a string and the wx_code_fail text.
        assertEquals("6001", ali.getString("payResult"));
        assertEquals("-1", ali.getString("code"));
        assertEquals(app.getString(R.string.wx_code_fail), ali.getString("msg"));
    }

    @Test
    public void guidePagesThroughItsImagesAndLeavesOnTheLastPage() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.pager);
        // Three guide pages: two swipes reach index 2 without leaving, and one swipe past the last
        // page finishes the guide.
        assertEquals(3, pager.getAdapter().getCount());
        TestRuns.swipe(pager);
        TestRuns.swipe(pager);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(guide.isFinishing());
        TestRuns.swipe(pager);   // once more on the last page
        assertTrue(guide.isFinishing());
    }

    @Test
    public void updateCheckFromTheIndexPageIsAnswered() throws Exception {
        // The server offers version code 9 named 5.0; the page reports verCode 1, and the
        // callback's data carries verName 5.0.
        backend.setVersion(9, "5.0", false, "", new byte[]{1});
        XWalkView web = web(main(new Intent(app, DyMainActivity.class)).get());
        bridge(web).user_checkUpdate("{\"key\":\"upd\",\"data\":{\"verCode\":\"1\"}}");
        assertEquals("5.0", callback(web, "upd").getJSONObject("data").getString("verName"));
    }

    @Test
    public void pageLoadReportsNameThePageAndTimeTheResponse() throws Exception {
        // With external storage mounted, the monitor log is written under CacheUtils.LOG_DIR_NAME,
        // and lastReport reads its newest line.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(Environment.getExternalStorageDirectory(), CacheUtils.LOG_DIR_NAME + "/monitorlog.txt");
        DyMainActivity main = main(new Intent(app, DyMainActivity.class)).get();
        XWalkView index = web(main);
        index.followLink("http://h5.example/next");
        // The sleep puts at least 30 ms between following the link and its load, so the report for
        // the index, named home, must show a responseTime of 30 or more.
        Thread.sleep(30);
        TestRuns.until(() -> "http://h5.example/next".equals(index.getUrl()));
        JSONObject home = lastReport(log);
        assertEquals("home", home.getString("page"));
        assertTrue(home.toString(), home.getLong("responseTime") >= 30);

        DyFirstDegWebViewActivity first = openFrom(main, DyFirstDegWebViewActivity.class);
        for (BaseActivity page : Arrays.asList(first, openFrom(first, DySeventhDegWebViewActivity.class))) {
            XWalkView web = web(page);
            web.followLink("http://h5.example/film/2");
            web.getUIClient().onReceivedTitle(web, "Film 2");   // the title arrives while the page loads
            shadowOf(Looper.getMainLooper()).idle();
            // On child pages the report names the page by its url, even though a title arrives
            // during the load.
            assertEquals("http://h5.example/film/2", lastReport(log).getString("page"));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Starts StartUpActivity from the launcher and returns what it opens once the start pages have answered. */
    private Intent start() {
        Intent launch = new Intent(app, StartUpActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();
        // Each pass advances the main looper by 100 ms until StartUpActivity has started
        // something. peek leaves that intent in place for getNextStartedActivity below.
        TestRuns.until(() -> {
            idleFor(100);
            return shadowOf(startUp).peekNextStartedActivity() != null;
        });
        // By then StartUpActivity has finished itself, and the screen it opened must be
        // DyMainActivity.
        assertTrue(startUp.isFinishing());
        Intent next = shadowOf(startUp).getNextStartedActivity();
        assertEquals(DyMainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the index screen and waits for its first page. */
    private ActivityController<DyMainActivity> main(Intent intent) {
        ActivityController<DyMainActivity> controller = Robolectric.buildActivity(DyMainActivity.class, intent).setup();
        // The index loads its first url after setup, so callers get a controller whose view has
        // loaded at least one url.
        TestRuns.until(() -> !web(controller.get()).getLoadedUrls().isEmpty());
        return controller;
    }

    /** Has the page in from open a child (target _blank, top-bar style 1) and opens the screen it starts. */
    private <T extends Activity> T openFrom(Activity from, Class<T> screen) throws Exception {
        // Which class is started depends on the asking page: the index opens
        // DyFirstDegWebViewActivity and a first-degree page opens DySeventhDegWebViewActivity.
        bridge(web(from)).openUrl("{\"key\":\"o\",\"data\":{\"url\":\"http://h5.example/page\",\"target\":\"_blank\",\"param\":{\"style\":\"1\"}}}");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        // As in main, a page counts as ready once its view has loaded a url.
        TestRuns.until(() -> !web(page).getLoadedUrls().isEmpty());
        return page;
    }

    private static XWalkView web(Activity activity) {
        View view = activity.findViewById(R.id.xv);
        // Screens give their XWalkView one of two ids: xv is tried first, then xwalkView.
        return (XWalkView) (view != null ? view : activity.findViewById(R.id.xwalkView));
    }

    private static crosswalkWebAppBridge bridge(XWalkView web) {
        crosswalkWebAppBridge bridge = (crosswalkWebAppBridge) web.getJavascriptInterface("appBridge");
        // Fails here if the page has no appBridge interface, rather than with a null pointer later
        // in the test.
        assertNotNull(bridge);
        return bridge;
    }

    private static int loading(Activity activity) {
        // Visibility of the load_bg layer, the loading overlay the close cases wait on.
        return activity.findViewById(R.id.load_bg).getVisibility();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs whatever falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The JSON a "javascript:try{webBridge.onBackPressed()}catch(e){appBridge.close('...')}" script passes to close. */
    private static String closeArgument(String script) {
        String start = "appBridge.close('";
        assertTrue(script, script.startsWith("javascript:try{webBridge.onBackPressed()}"));
        // Takes the text between the first appBridge.close(' and the last '): for
        // "javascript:try{webBridge.onBackPressed()}catch(e){appBridge.close('X')}" it returns X.
        return script.substring(script.indexOf(start) + start.length(), script.lastIndexOf("')"));
    }

    /** The data of the page callback with this key, once it has been loaded. */
    private static JSONObject callback(XWalkView web, String key) throws Exception {
        // JSONObject.quote writes the key with its quotes, as in "upd", so the prefix matches only
        // the callback for this key.
        String prefix = "javascript:webBridge.appCallback(" + JSONObject.quote(key) + ",";
        TestRuns.until(() -> web.getLastLoadedUrl().startsWith(prefix));
        // Parsing the callback's data is left to TestRuns.callbackData once that callback is the
        // last url loaded.
        return TestRuns.callbackData(web.getLastLoadedUrl());
    }

    private static JSONObject lastReport(File log) throws Exception {
        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        // Each report is one JSON line, so the last line is the newest report; an empty log fails
        // here on index -1.
        return new JSONObject(lines.get(lines.size() - 1));
    }
}

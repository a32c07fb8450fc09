/*
 * Robolectric tests that start MainActivity, switch its tab host and check each tab's fragment,
 * page, bridge calls and dialogs. The start helpers set up the activity and then call idle. The
 * tab helper selects an index and finds the fragment by that tab's title from R.array.options. The
 * web helper reaches the XWalkView inside the fragment's pull-to-refresh wrapper. Bridge calls go
 * through page, which invokes a method by reflection only if it carries @JavascriptInterface.
 * Answers are read by callback, which waits for a javascript:webBridge.appCallback load with the
 * given key. Tests that need a particular start state store preferences before start.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.MainActivity;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.fragment.ActivitysFragment;
import cn.ellator.thmovie.film.fragment.BuyTicketsFragment;
import cn.ellator.thmovie.film.fragment.HomeFragment;
import cn.ellator.thmovie.film.fragment.MallFragment;
import cn.ellator.thmovie.film.fragment.MyFragment;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.UpdateHelper;
import cn.ellator.thmovie.film.widget.GuideDialog;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.xutils.cache.LruDiskCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs (home, find, mall, mine, tickets) and their pages, started as MovieWelcomeActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The Robolectric application, used for resources, preferences, intents and the package
     * manager throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume. The idle that follows lets the pages begin loading
     * before a test inspects the activity.
     */
    private static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class)).get();
    }

    /**
     * Calls TestRuns.until with a condition that is true at once, so its only effect is whatever
     * that helper runs before its first check.
     */
    private static void idle() {
        TestRuns.until(() -> true);
    }

    /**
     * The fragment tag is the tab title at the same index of R.array.options, so the tab order and
     * that array must match. Idling after the switch lets the tab's fragment be created before the
     * lookup.
     */
    private Fragment tab(MainActivity main, int index) {
        main.tabHost.setCurrentTab(index);
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(app.getResources().getStringArray(R.array.options)[index]);
    }

    /**
     * getView is non-null only after the fragment has made its view, which tab ensures by idling
     * first.
     */
    private static XWalkView web(Fragment fragment) {
        return ((PullToRefreshXwalkView) fragment.getView().findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();
    }

    /**
     * Looks inside the indicator view of the tab at index; textview, imageview and tv_msg_tip are
     * ids within each indicator.
     */
    private static View tabView(MainActivity main, int index, int id) {
        return main.tabHost.getTabWidget().getChildAt(index).findViewById(id);
    }

    /** Hands the MainActivity start a tab page made to the one MainActivity, as the system does for a singleTask activity. */
    private void popTo(ActivityController<MainActivity> controller) throws Exception {
        // Takes the intent the tab page started and checks that it targets MainActivity with
        // launchMode singleTask in the manifest. Delivering it through newIntent mirrors how the
        // system routes such an intent to the running instance instead of creating a second one.
        Intent pop = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), pop.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(pop.getComponent(), 0).launchMode);
        controller.newIntent(pop);
        idle();
    }

    /** Calls a bridge method as the page does: only methods marked @JavascriptInterface are reachable. */
    private static void page(XWalkView web, String method, String json) throws Exception {
        // The bridge is registered under the name appBridge. getMethod finds only public methods
        // that take a single String.
        Object bridge = web.getJavascriptInterface("appBridge");
        Method m = bridge.getClass().getMethod(method, String.class);
        // Fails here when the annotation is missing, since the page could not call the method even
        // though reflection can.
        assertTrue(method + " is not reachable from the page", m.isAnnotationPresent(JavascriptInterface.class));
        m.invoke(bridge, json);
        idle();
    }

    private static JSONObject callback(XWalkView web, String key) throws Exception {
        // JSONObject.quote adds the surrounding double quotes, so the key update gives
        // javascript:webBridge.appCallback("update",. The trailing comma stops a shorter key such
        // as up from matching that load.
        String prefix = "javascript:webBridge.appCallback(" + JSONObject.quote(key) + ",";
        // Waits until a matching load appears, then hands that URL to TestRuns.callbackData to
        // parse the answer.
        TestRuns.until(() -> find(web, prefix) != null);
        return TestRuns.callbackData(find(web, prefix));
    }

    /**
     * Returns the first matching URL in load order, or null if there is none; null entries in the
     * list are skipped.
     */
    private static String find(XWalkView web, String prefix) {
        for (String url : web.getLoadedUrls()) {
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
        }
        return null;
    }

    @Test
    public void eachTabShowsItsTitleAndIconAndLoadsItsPage() {
        // Resets HttpRequest2 to its default configuration before start, so the page constants
        // compared below are the same ones the fragments use.
        HttpRequest2.useDefaultConfig();
        MainActivity main = start();
        String[] titles = app.getResources().getStringArray(R.array.options);
        // kinds and pages run parallel to titles: 0 home, 1 find, 2 mall, 3 mine, 4 tickets.
        Class<?>[] kinds = {HomeFragment.class, ActivitysFragment.class, MallFragment.class, MyFragment.class, BuyTicketsFragment.class};
        String[] pages = {HttpRequest2.HOST + HttpRequest2.HOME_PATH, HttpRequest2.FIND_URL, HttpRequest2.JF_URL, HttpRequest2.MY_MENU_URL,
                HttpRequest2.FILM_PLAY_URL};
        assertEquals(5, main.tabHost.getTabWidget().getTabCount());
        for (int i = 0; i < 5; i++) {
            Fragment fragment = tab(main, i);
            assertTrue(titles[i], kinds[i].isInstance(fragment));
            assertEquals(titles[i], ((TextView) tabView(main, i, R.id.textview)).getText().toString());
            assertNotNull(((ImageView) tabView(main, i, R.id.imageview)).getDrawable());
            // Index 0 is the first URL each tab loaded, its start page, and later javascript:
            // loads do not change it.
            assertEquals(pages[i], web(fragment).getLoadedUrls().get(0));
        }
    }

    @Test
    public void homePageShowsAboveTheTabBarWithNoBackArrow() {
        MainActivity main = start();
        View home = tab(main, 0).getView();
        View bar = main.tabHost.getTabWidget();
        TextView city = home.findViewById(R.id.back_bt);
        // The bar's bottom equals the host's height, so the tab bar sits at the bottom edge.
        assertEquals(main.tabHost.getHeight(), bar.getBottom());
        // 54 dp converted to pixels: density 1.0 gives 54, and density 2.0 gives 108.
        assertEquals(Math.round(54 * app.getResources().getDisplayMetrics().density), bar.getHeight());
        assertTrue(city.getHeight() > 0 && home.findViewById(R.id.film_cinema_change).getHeight() > 0);
        assertTrue(home.getHeight() > main.tabHost.getHeight() / 2);
        assertNull("a root page has nowhere to go back to", city.getCompoundDrawables()[0]);
    }

    @Test
    public void homeFilmCinemaSwitchAndCityLabelReachThePage() throws Exception {
        // Stored before start. The guide test, which leaves this unset, gets a GuideDialog on
        // start.
        PreferenceUtil.putBoolean2(app, "isShowGuide", true);
        Fragment home = tab(start(), 0);
        XWalkView web = web(home);
        TextView city = (TextView) home.getView().findViewById(R.id.back_bt);

        home.getView().findViewById(R.id.cinema_rb).performClick();
        // The cinema segment sends index 1 and the film segment sends index 0, both as JSON
        // strings.
        assertEquals("javascript:webBridge.switchFilmCinema({\"selectedSegmentIndex\":\"1\"})", web.getLastLoadedUrl());
        home.getView().findViewById(R.id.film_rb).performClick();
        assertEquals("javascript:webBridge.switchFilmCinema({\"selectedSegmentIndex\":\"0\"})", web.getLastLoadedUrl());
        // The city label sends buttonClicked('0'), and the right header sends buttonClicked('1').
        city.performClick();
        assertEquals("javascript:webBridge.buttonClicked('0')", web.getLastLoadedUrl());
        home.getView().findViewById(R.id.header_right_layout).performClick();
        assertEquals("javascript:webBridge.buttonClicked('1')", web.getLastLoadedUrl());

        // changeTextContent puts the page's areaName on the city label.
        page(web, "changeTextContent", "{\"key\":\"k1\",\"data\":{\"areaNo\":\"440300\",\"areaName\":\"深圳\"}}");
        assertEquals("深圳", city.getText().toString());
        // setSelectedRegion both shows the name and stores it under the setlectedCityName key,
        // which the next assertion compares.
        page(web, "setSelectedRegion", "{\"key\":\"k2\",\"data\":{\"areaNo\":\"110100\",\"areaName\":\"北京\"}}");
        assertEquals(PreferenceUtil.getString(app, "setlectedCityName", ""), city.getText().toString());
        assertEquals("北京", city.getText().toString());
    }

    @Test
    public void redDotShowsAndHidesOnEachTab() throws Exception {
        MainActivity main = start();
        // Only tabs 0 to 3 are checked. The index field names the tab whose dot changes, and
        // hiding sets GONE, not INVISIBLE.
        for (int i = 0; i < 4; i++) {
            XWalkView web = web(tab(main, i));
            View dot = tabView(main, i, R.id.tv_msg_tip);
            page(web, "showRedDot", "{\"key\":\"k\",\"data\":{\"index\":" + i + ",\"show\":true}}");
            assertEquals(View.VISIBLE, dot.getVisibility());
            page(web, "showRedDot", "{\"key\":\"k\",\"data\":{\"index\":" + i + ",\"show\":false}}");
            assertEquals(View.GONE, dot.getVisibility());
        }
    }

    @Test
    public void reloadOnATabRefreshesEveryTabPage() throws Exception {
        MainActivity main = start();
        XWalkView[] webs = new XWalkView[5];
        int[] loads = new int[5];
        for (int i = 0; i < 5; i++) {
            webs[i] = web(tab(main, i));
            // Counts are taken after every tab has been shown, so all five web views exist and
            // each has loaded its start page.
            loads[i] = webs[i].getLoadedUrls().size();
        }
        // After the loop the current tab is 4. Its reload button adds exactly one load to every
        // tab, and that load is each tab's start page.
        main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag()).getView()
                .findViewById(R.id.reload_btn).performClick();
        for (int i = 0; i < 5; i++) {
            assertEquals(loads[i] + 1, webs[i].getLoadedUrls().size());
            assertEquals(webs[i].getLoadedUrls().get(0), webs[i].getLastLoadedUrl());
        }
        // Sends onReload from the mine page's own bridge; the mine page's last load is its start
        // page again.
        page(webs[3], "onReload", "{\"key\":\"k\",\"data\":{}}");
        assertEquals("the mine page reloads itself", webs[3].getLoadedUrls().get(0), webs[3].getLastLoadedUrl());
    }

    @Test
    public void eachTabPageClosesBackToThePreviousPageFromTheBridgeThread() throws Exception {
        MainActivity main = start();
        for (int i = 0; i < 5; i++) {
            XWalkView web = web(tab(main, i));
            String first = web.getUrl();
            // A second page is loaded first, so close has a previous page to go back to.
            web.load("http://h5.example/next", null);
            idle();
            Object bridge = web.getJavascriptInterface("appBridge");
            // Runs the call through TestRuns.onBridgeThread rather than on the test thread. The
            // idle afterwards lets the work close hands off run before the URL is checked.
            TestRuns.onBridgeThread(() -> bridge.getClass().getMethod("close", String.class)
                    .invoke(bridge, "{\"key\":\"k\",\"data\":{\"isRoot\":\"0\"}}"));
            idle();
            assertEquals(first, web.getUrl());
        }
    }

    @Test
    public void aBlankTargetLinkOnATabPageOpensOnlyInANewPage() {
        MainActivity main = start();
        for (int i = 0; i < 5; i++) {
            XWalkView web = web(tab(main, i));
            String first = web.getUrl();
            // false means the tab's view does not navigate. The link instead starts an activity
            // for result with the URL as its url extra.
            assertFalse("tab " + i + " keeps its page", web.followLink("http://h5.example/order?_target=blank"));
            idle();
            assertEquals(first, web.getUrl());
            // getNextStartedActivityForResult removes the intent it returns, so each loop pass
            // reads only the start made by its own tab.
            assertEquals("http://h5.example/order?_target=blank", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("url"));
        }
    }

    @Test
    public void indexExtraSelectsTheTabAndUrlLoadsInIt() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        MainActivity main = controller.get();

        // SeventhDegWebViewActivity.goToMineTab
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("index", "mine").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        idle();
        // The index extra mine selects tab 3.
        assertEquals(3, main.tabHost.getCurrentTab());

        // the mine page opens a page, which closes back with "index"
        XWalkView mine = web(tab(main, 3));
        // A blank target from a tab page starts FirstDegWebViewActivity for result.
        page(mine, "openUrl", "{\"key\":\"k\",\"data\":{\"url\":\"http://h5.example/order\",\"target\":\"blank\"}}");
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FirstDegWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Even a canceled result carrying index mall switches MainActivity to tab 2.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, new Intent().putExtra("index", "mall"));
        idle();
        assertEquals(2, main.tabHost.getCurrentTab());

        // the home page pops back with a url: the one MainActivity loads it in the tab
        Fragment home = tab(main, 0);
        // With a url, popToSelectedController starts MainActivity. popTo hands that intent back,
        // and the URL then loads in the home tab's page.
        page(web(home), "popToSelectedController", "{\"key\":\"k\",\"data\":{\"url\":\"http://h5.example/event\"}}");
        popTo(controller);
        assertEquals("http://h5.example/event", web(home).getLastLoadedUrl());
    }

    @Test
    public void ticketsPagePopSelectsTheTabItNumbers() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        // A numeric index in the pop data selects that tab; here 2 is the mall tab.
        page(web(tab(controller.get(), 4)), "popToSelectedController", "{\"key\":\"k\",\"data\":{\"index\":2}}");
        popTo(controller);
        assertEquals(2, controller.get().tabHost.getCurrentTab());
    }

    @Test
    public void urlGivenAtStartOpensOnceFromTheHomeTab() {
        PreferenceUtil.putInt2(app, "firstIn", 1);   // not the first start: no guide
        // Stores the installed version code as the previously seen one, with firstIn set above,
        // before the activity starts.
        PreferenceUtil.putInt2(app, "oldVerCode", UpdateHelper.getVersionCode(app));
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("url", "http://h5.example/event")).get();
        // The url extra is opened from the home tab in a FirstDegWebViewActivity.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstDegWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://h5.example/event", opened.getStringExtra("url"));
        // sFirstLaunch is false once the URL has been opened. Switching to tab 1 afterwards starts
        // nothing, so the URL opens only once.
        assertFalse(MainActivity.sFirstLaunch);
        tab(main, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backTwiceOnTheHomeTabExits() {
        MainActivity main = start();
        // Killed processes are cleared before and after the test so that no other test sees a kill
        // from this one.
        ShadowProcess.clearKilledProcesses();
        main.onBackPressed();
        // The first back shows the exitsystem toast without killing the process. The second back
        // kills this process and finishes the activity.
        assertEquals(app.getString(R.string.exitsystem), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void guideDialogStepsThroughItsPagesOnTheFirstStartOnly() {
        // No preferences are stored here, so this start shows the guide.
        start();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog);
        ArrayList<View> word = new ArrayList<View>();
        guide.getWindow().getDecorView().findViewsWithText(word, app.getString(R.string.iknow), View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the next button has a word", word.get(0).isShown());
        ImageView picture = (ImageView) guide.findViewById(R.id.iv_guide_dialog);
        // Five pictures, shown in this order. The fifth click on next dismisses the dialog.
        int[] pages = {R.drawable.bg_guid_home, R.drawable.bg_guid_find1, R.drawable.bg_guid_find2, R.drawable.bg_guid_mall, R.drawable.bg_guid_my};
        for (int page : pages) {
            assertTrue(guide.isShowing());
            // Constant states are compared because getDrawable returns a new drawable each time,
            // while drawables from the same resource share one state.
            assertSame(app.getDrawable(page).getConstantState(), picture.getDrawable().getConstantState());
            guide.findViewById(R.id.ib_guide_next).performClick();
        }
        assertFalse(guide.isShowing());

        // A second start shows no new dialog, so the latest dialog is still the guide from the
        // first start.
        start();
        assertSame(guide, ShadowDialog.getLatestDialog());
    }

    /** Starts for a user who chose 北京 and is located in 深圳. */
    private MainActivity startLocatedInAnotherCity() {
        // The stored selected city number differs from the located city number. With these values,
        // start shows a dialog asking to change city.
        PreferenceUtil.putBoolean2(app, "isShowGuide", true);
        PreferenceUtil.putString2(app, "setlectedCityNo", "110100");
        PreferenceUtil.putString2(app, "locationCityNo", "440300");
        PreferenceUtil.putString2(app, "locationCityName", "深圳");
        return start();
    }

    @Test
    public void cityChangeCheckOffersTheLocatedCity() {
        Fragment home = tab(startLocatedInAnotherCity(), 0);
        // Confirming puts the located name on the label, sends changeCity with the located number
        // as a JSON string, and stores that number as the selected city.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("深圳", ((TextView) home.getView().findViewById(R.id.back_bt)).getText().toString());
        assertEquals("javascript:webBridge.changeCity(\"440300\")", web(home).getLastLoadedUrl());
        assertEquals("440300", PreferenceUtil.getString(app, "setlectedCityNo", ""));
    }

    @Test
    public void declinedCityChangeIsNotAskedAgainWhenTheHomeTabShowsAgain() {
        MainActivity main = startLocatedInAnotherCity();
        Dialog ask = ShadowDialog.getLatestDialog();
        // After cancel, leaving the home tab and coming back shows no new dialog, and the declined
        // one stays hidden.
        ask.findViewById(R.id.cancel).performClick();
        tab(main, 1);
        tab(main, 0);
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertFalse(ask.isShowing());
    }

    /** The skin service's images replace every tab icon (the name is short: it is part of the app's cache path). */
    @Test
    public void tabSkin() throws Exception {
        BackendServer backend = TestRuns.backend();
        // Points the skin request at the local backend before start.
        HttpRequest2.SKIN_URL = backend.baseUrl() + BackendServer.SKIN_PATH;
        // xUtils keeps the JVM's first Application (x.Ext.init sets it once) and makes its image cache in that app's
        // cache dir. Its file locks are keyed by a hash of the file path that collides for Robolectric's long temp
        // paths, so parallel downloads fail there: xUtils is pointed at this test's app, whose path is short.
        Field xApp = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, app);
        // Drops any disk cache already registered under xUtils_img, so the next image request
        // makes a new one for the application set above.
        Field caches = LruDiskCache.class.getDeclaredField("DISK_CACHE_MAP");
        caches.setAccessible(true);
        ((Map<?, ?>) caches.get(null)).remove("xUtils_img");
        // Only tabs 0 to 3 get skin images. Normal images are 10 + i px wide and selected images
        // 20 + i, so tab 3 has 13 and 23.
        for (int i = 0; i < 4; i++) {
            backend.addTabImages("tab" + i + "n.png", BackendServer.png(10 + i, 10, 0x999999),
                    "tab" + i + "s.png", BackendServer.png(20 + i, 20, 0x2196f3));
        }
        MainActivity main = start();
        File press = new File(CacheUtils.getAppImagesDirPath(), "tabImg3_press.jpg");
        // Waits until the last selected image is saved and tab 3 shows its 13 px normal image,
        // which marks all downloads as applied.
        TestRuns.until(() -> press.exists() && shownWidth(main, 3) == 13);
        for (int i = 0; i < 4; i++) {
            assertTrue(new File(CacheUtils.getAppImagesDirPath(), "tabImg" + i + "_normal.jpg").exists());
            // tab 0 is selected and shows its selected image, the others their normal one
            assertEquals(i == 0 ? 20 : 10 + i, shownWidth(main, i));
        }
    }

    private static int shownWidth(MainActivity main, int index) {
        // getCurrent gives the drawable the icon shows in its present state, so a selected tab
        // yields its selected image.
        return ((BitmapDrawable) ((ImageView) tabView(main, index, R.id.imageview)).getDrawable().getCurrent()).getBitmap().getWidth();
    }

    @Test
    public void payAndUpdateCallsFromATabPageAnswerThePage() throws Exception {
        // The backend offers version code 7 named 3.0, and the test marks WeChat as not installed.
        TestRuns.backend().setVersion(7, "3.0", false, "new seats", new byte[]{1, 2, 3});
        WXAPIFactory.setWXAppInstalledForTest(false);
        XWalkView web = web(tab(start(), 2));
        crosswalkWebAppBridge bridge = (crosswalkWebAppBridge) web.getJavascriptInterface("appBridge");

        // Without WeChat, launchAppPay answers under its key with the integer code -1 and the
        // wx_error text.
        bridge.launchAppPay("{\"key\":\"noWeChat\",\"data\":{\"payResponse\":{\"tradeId\":\"wxPay\",\"appid\":\"wx1\"}}}");
        JSONObject missing = callback(web, "noWeChat");
        assertEquals(-1, missing.getInt("code"));
        assertEquals(app.getString(R.string.wx_error), missing.getString("msg"));

        // aliPay takes the parsed data and the key separately. Its answer holds payResult 6001,
        // with code -1 given as a string.
        bridge.aliPay(new JSONObject("{\"bank\":[{\"content\":\"c\",\"sign\":\"s\"}]}"), "ali");
        JSONObject ali = callback(web, "ali");
        assertEquals("6001", ali.getString("payResult"));
        assertEquals("-1", ali.getString("code"));
        assertEquals(app.getString(R.string.wx_code_fail), ali.getString("msg"));

        // A check from version code 1 against the backend's version 7 answers code 0 and the
        // backend's version name.
        bridge.user_checkUpdate("{\"key\":\"update\",\"data\":{\"verCode\":\"1\"}}");
        JSONObject update = callback(web, "update");
        assertEquals("0", update.getString("code"));
        assertEquals("3.0", update.getJSONObject("data").getString("verName"));
    }
}

/*
 * Robolectric tests of the page-to-app bridge. Each test opens a web view screen and calls a
 * method of its appBridge object the way a page script would. It then reads the answer the app
 * sends back as a javascript:webBridge.appCallback(...) URL loaded into the view, or checks the
 * intent, dialog, toast or file the call produced. Static helpers open screens from intents,
 * invoke bridge methods by reflection, collect callback URLs and wait through TestRuns.until.
 * Before each test, state that tests share is reset: the activity stack, the injected location
 * fix, the WeChat-installed flag and external storage.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Base64;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.CinemaMapActivity;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.SeventhDegWebViewActivity;
import cn.ellator.thmovie.film.location.LocationManager;
import cn.ellator.thmovie.film.services.SoftwareUpdateService;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.PreferenceUtil;

import backend.BackendServer;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The bridge jobs (JOBS.md 11-20), played as a page of a tab-opened FirstDeg or of a Seventh would play them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

    /**
     * The page URL loaded by every screen these tests open.
     */
    static final String PAGE = "http://h5.example/dyh5/web/film/list";

    @Before
    public void emptyStack() {
        // Empties AppManager's activity stack so screens opened by earlier tests are not still on
        // it.
        AppManager.getActivityStack().clear();
        LocationClient.setFix(null);
        // Tests start with WeChat reported as not installed; the pay test depends on this.
        WXAPIFactory.setWXAppInstalledForTest(false);
        // Mounted external storage is needed by the tests that write apk, log and image files
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void noFix() {
        LocationClient.setFix(null);
    }

    // ------------------------------------------------------------------ playing a page

    static <T extends Activity> T open(Class<T> screen, String url, String title, String style) {
        // The screens read their page from the url, title and topBarStyle extras. setup() drives
        // the activity through create, start and resume, so the web view exists when the activity
        // is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("url", url).putExtra("title", title).putExtra("topBarStyle", style);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen another one started, opened with the intent it was started with. */
    @SuppressWarnings("unchecked")
    static Activity openStarted(Activity from) throws Exception {
        // Takes the next started intent off the shadow's queue, so each call consumes one start.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", started);
        // Loads the screen class named in the intent's component and opens it with that same
        // intent, extras included.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static XWalkView webView(Activity screen) {
        // The page's XWalkView sits inside the pull-to-refresh wrapper with id
        // pull_refresh_xwalkview.
        return ((PullToRefreshXwalkView) screen.findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();
    }

    /** Calls appBridge.method(json) as the page does: only methods marked as JavaScript interface are reachable. */
    static void call(XWalkView view, String method, String json) throws Exception {
        Object bridge = view.getJavascriptInterface("appBridge");
        // Walks up the class hierarchy, because bridge methods may be declared on a superclass and
        // getDeclaredMethods covers only one class.
        for (Class<?> c = bridge.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Skips a method that lacks the JavascriptInterface annotation or does not take
                // exactly one parameter, so such a method fails the test just as a page could not
                // reach it.
                if (m.getName().equals(method) && m.getParameterTypes().length == 1
                        && m.isAnnotationPresent(JavascriptInterface.class)) {
                    // setAccessible lets the call reach methods declared in non-public classes.
                    m.setAccessible(true);
                    try {
                        m.invoke(bridge, json);
                    } catch (InvocationTargetException e) {
                        // Rethrows the bridge method's own exception instead of the reflection
                        // wrapper, so a failure points at the app code.
                        throw (Exception) e.getCause();
                    }
                    return;
                }
            }
        }
        // Reached only when no annotated one-argument method of that name exists anywhere in the
        // hierarchy.
        fail("the page can't reach appBridge." + method);
    }

    static List<String> callbacks(XWalkView view) {
        List<String> found = new ArrayList<String>();
        // Only loaded URLs that start with the callback prefix count; other loads, such as the
        // page URL itself, are ignored.
        for (String url : view.getLoadedUrls()) {
            if (url != null && url.startsWith("javascript:webBridge.appCallback(")) {
                found.add(url);
            }
        }
        return found;
    }

    /** Calls the method with {"key":"k1","data":data} and returns what the page is called back with under k1. */
    static JSONObject ask(final XWalkView view, String method, String data) throws Exception {
        // Counting the callbacks before the call lets the answer be picked out as the first new
        // one, even when earlier calls already answered this view.
        final int before = callbacks(view).size();
        // Example: method getCacheSize with data {} sends {"key":"k1","data":{}}.
        call(view, method, "{\"key\":\"k1\",\"data\":" + data + "}");
        // Bridge methods may answer later on another thread or post, so the wait lasts until a new
        // callback URL appears.
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return callbacks(view).size() > before;
            }
        });
        String script = callbacks(view).get(before);
        // The text between the prefix and the closing parenthesis is the argument list. Wrapping
        // it in brackets parses it as a JSON array, whose first item must be the key k1.
        JSONArray args = new JSONArray("[" + script.substring("javascript:webBridge.appCallback(".length(), script.length() - 1) + "]");
        assertEquals("k1", args.getString(0));
        return TestRuns.callbackData(script);
    }

    /**
     * Waits on a condition that already holds, which lets pending work run. It is used after calls
     * whose effect is a dialog, toast, intent or result, not a callback.
     */
    static void idle() {
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return true;
            }
        });
    }

    static XWalkView tabPage() {
        // Opens the page as a tab-opened FirstDegWebViewActivity, with the tab's title text and
        // top bar style 0.
        return webView(open(FirstDegWebViewActivity.class, PAGE, "影片_film/list", "0"));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ------------------------------------------------------------------ 11 cache

    @Test
    public void cacheSizeIsReportedAndClearingEmptiesTheCache() throws Exception {
        // A 4096-byte file in the images cache folder gives the reported size a known lower bound.
        File cached = new File(CacheUtils.getDyImagesDir(), "page.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        XWalkView view = tabPage();

        JSONObject size = ask(view, "getCacheSize", "{}");
        assertEquals("0", size.getString("code"));
        long before = Long.parseLong(size.getJSONObject("data").getString("cacheSize"));
        // The size is at least 4096, since other cached files may add to it.
        assertTrue(size.toString(), before >= 4096);

        JSONObject cleared = ask(view, "clearCache", "{}");
        assertEquals("0", cleared.getString("code"));
        // The web view's own cache must be cleared as well as the files.
        assertTrue(view.getClearedCache().contains("*"));
        assertTrue(!cached.exists());
        // Clearing must take exactly the file's 4096 bytes off the total; for example, 6144 before
        // gives 2048 after.
        assertEquals(before - 4096, Long.parseLong(cleared.getJSONObject("data").getString("cacheSize")));
    }

    // ------------------------------------------------------------------ 12 version

    @Test
    public void versionAndDownloadedApkAreReported() throws Exception {
        XWalkView view = tabPage();
        JSONObject version = ask(view, "getCurrentVersion", "{}");
        assertEquals("1.0", version.getJSONObject("data").getString("versionName"));

        // An empty file named after the version in external storage is what the app must treat as
        // an already downloaded apk.
        new File(Environment.getExternalStorageDirectory(), "2.0.apk").createNewFile();
        JSONObject downloaded = ask(view, "checkHaveNewApp", "{\"versionName\":\"2.0\"}");
        // getInt also parses a code sent as text, so this check passes whether the code is a
        // number or a string.
        assertEquals(0, downloaded.getInt("code"));
        assertEquals(1, downloaded.getJSONObject("data").getInt("alreadyDownload"));

        // An empty versionName is refused with code -1 and a message.
        JSONObject noName = ask(view, "checkHaveNewApp", "{\"versionName\":\"\"}");
        assertEquals(-1, noName.getInt("code"));
        assertEquals("\u7248\u672c\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", noName.getString("msg"));
    }

    @Test
    public void userCheckUpdateAsksTheUserApiAndAnswersThePage() throws Exception {
        BackendServer backend = TestRuns.backend();
        // The backend now offers version code 7 with name 3.0, a description and a three-byte
        // package.
        backend.setVersion(7, "3.0", false, "new seats", new byte[]{1, 2, 3});
        XWalkView view = tabPage();

        // A client at version 1 is behind 7, so the page gets the new name and the new version
        // code.
        JSONObject newer = ask(view, "user_checkUpdate", "{\"verCode\":\"1\",\"channel\":\"dy&vas\"}");
        assertEquals("0", newer.getString("code"));
        assertEquals("3.0", newer.getJSONObject("data").getString("verName"));
        assertEquals(7, newer.getJSONObject("data").getInt("newVerCode"));

        // At version 7 there is nothing newer, so the backend's no-update code becomes the
        // answer's code and no data is sent.
        JSONObject latest = ask(view, "user_checkUpdate", "{\"verCode\":\"7\"}");
        assertEquals(BackendServer.ERR_NO_UPDATE, latest.getString("code"));
        assertTrue(latest.toString(), !latest.has("data"));
    }

    @Test
    public void downLoadAppAndToUpdateAppStartTheDownload() throws Exception {
        XWalkView view = tabPage();
        // The download runs in SoftwareUpdateService, which is started with the url and the
        // version name as extras.
        JSONObject started = ask(view, "downLoadApp", "{\"versionName\":\"4.0\",\"url\":\"http://h5.example/apk/4.0.apk\"}");
        assertEquals(0, started.getInt("code"));
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SoftwareUpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://h5.example/apk/4.0.apk", download.getStringExtra("url"));
        assertEquals("4.0", download.getStringExtra("name"));
        // A versionName containing a slash must still give the name 4.0, so the apk is not written
        // into a subfolder.
        ask(view, "downLoadApp", "{\"versionName\":\"release/4.0\",\"url\":\"http://h5.example/apk/4.0.apk\"}");
        assertEquals("the apk stays in its folder", "4.0", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("name"));

        // toUpdateApp answers with a dialog rather than a callback, so it is called directly and
        // the dialog is checked afterwards.
        call(view, "toUpdateApp", "{\"key\":\"k2\",\"data\":{\"version_code\":9,\"version_name\":\"5.0\",\"description\":\"faster\","
                + "\"updatingsort\":0,\"url\":\"http://h5.example/apk/5.0.apk\"}}");
        // Lets the call's work run before the test looks for the dialog.
        idle();
        assertNotNull("the update is offered", ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ 13 user

    @Test
    public void setUserInfoKeepsTheUserForLaterCalls() throws Exception {
        XWalkView view = tabPage();
        // The user's id and mobile number must be stored in preferences for later calls.
        call(view, "setUserInfo", "{\"key\":\"k1\",\"data\":{\"user_id\":\"u42\",\"mobile\":\"13800000000\"}}");
        assertEquals("u42", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "userId", ""));
        assertEquals("13800000000", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "mobile", ""));
        // The last line of the monitor log on external storage is a JSON record holding the
        // deviceId.
        List<String> log = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "xfklog/monitorlog.txt").toPath());
        String deviceId = new JSONObject(log.get(log.size() - 1)).getString("deviceId");
        assertTrue("not the placeholder MAC every device reports: " + deviceId, !deviceId.contains("02:00:00:00:00:00"));
    }

    // ------------------------------------------------------------------ 14 region

    static BDLocation fix(String province, String city, String district) {
        // A GPS-type fix at fixed coordinates with a fixed address string; only the province, city
        // and district change from test to test.
        BDLocation location = new BDLocation();
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setLatitude(23.13);
        location.setLongitude(113.26);
        location.setProvince(province);
        location.setCity(city);
        location.setDistrict(district);
        location.setAddrStr("\u5e7f\u5dde\u5e02\u5929\u6cb3\u8def1\u53f7");
        return location;
    }

    @Test
    public void selectedRegionIsStoredAndReadBack() throws Exception {
        XWalkView view = tabPage();
        JSONObject none = ask(view, "getSelectedRegion", "{}");
        // With nothing selected yet, the answer carries the get_user_selected_region message and
        // empty data.
        assertEquals(string(R.string.get_user_selected_region), none.getString("msg"));
        assertEquals(0, none.getJSONObject("data").length());

        // Area 440100 is stored and must be returned by the next getSelectedRegion call, together
        // with the message success.
        JSONObject set = ask(view, "setSelectedRegion", "{\"areaNo\":\"440100\",\"areaName\":\"\u5e7f\u5dde\u5e02\"}");
        assertEquals("0", set.getString("code"));
        JSONObject selected = ask(view, "getSelectedRegion", "{}");
        assertEquals("success", selected.getString("msg"));
        assertEquals("440100", selected.getJSONObject("data").getString("areaNo"));
    }

    @Test
    public void positionFixIsReusedForTheCurrentRegion() throws Exception {
        XWalkView view = tabPage();
        LocationClient.setFix(fix("\u5e7f\u4e1c\u7701", "\u5e7f\u5dde\u5e02", "\u5929\u6cb3\u533a"));
        // isRelocate true asks for a new fix, and the answer carries that fix's latitude.
        JSONObject position = ask(view, "getCurrentPosition", "{\"isRelocate\":true}");
        assertEquals("0", position.getString("code"));
        assertEquals(23.13, position.getJSONObject("data").getDouble("latitude"), 0.001);

        LocationClient.setFix(null);   // no new fix: the region must come from the one just made
        JSONObject region = ask(view, "getCurrentRegion", "{}");
        assertEquals("0", region.getString("code"));
        assertEquals("440100", region.getJSONObject("data").getString("areaNo"));
        // The province code comes back with the city code; both are looked up from the fix's
        // names, and the address is the fix's address string.
        assertEquals("440000", region.getJSONObject("data").getString("pAreaNo"));
        assertEquals("\u5e7f\u5dde\u5e02\u5929\u6cb3\u8def1\u53f7", region.getJSONObject("data").getString("areaAddress"));
    }

    @Test
    public void currentRegionLocatesAndAMissingRegionFails() throws Exception {
        XWalkView view = tabPage();
        // With no fix available, the region request fails with code -1.
        JSONObject missing = ask(view, "getCurrentRegion", "{}");
        assertEquals("-1", missing.getString("code"));

        LocationClient.setFix(fix("\u5e7f\u4e1c\u7701", "\u5e7f\u5dde\u5e02", "\u5929\u6cb3\u533a"));
        JSONObject region = ask(view, "getCurrentRegion", "{}");
        assertEquals("0", region.getString("code"));
        assertEquals("440100", region.getJSONObject("data").getString("areaNo"));

        // Counts the callbacks so far, to prove that the offline request below adds none.
        int answers = callbacks(view).size();
        LocationManager.getInstance().requestOfflineLocation();   // the client's next scan finds it stopped
        idle();
        assertEquals("the page is answered once", answers, callbacks(view).size());
    }

    // ------------------------------------------------------------------ 15 device

    @Test
    public void promptVibratesAndMakeCallDialsTheNumber() throws Exception {
        FirstDegWebViewActivity screen = open(FirstDegWebViewActivity.class, PAGE, "影片_film/list", "0");
        // shock 1 with bell 0 asks for vibration alone; the pattern checked below is the one the
        // app must use.
        call(webView(screen), "promptController", "{\"key\":\"k1\",\"data\":{\"shock\":\"1\",\"bell\":\"0\"}}");
        Vibrator vibrator = (Vibrator) screen.getSystemService(Activity.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());

        // makeCall opens the dialer instead of placing the call, with the dashes removed:
        // 010-8888-6666 becomes tel:01088886666.
        call(webView(screen), "makeCall", "{\"key\":\"k1\",\"data\":{\"tel\":\"010-8888-6666\"}}");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01088886666", dial.getDataString());
    }

    // ------------------------------------------------------------------ 16 images

    static String pngBase64() {
        // A 4x4 PNG as a data URL, the form the page sends; NO_WRAP keeps the Base64 on one line
        // inside the JSON string.
        return "data:image/png;base64," + Base64.encodeToString(BackendServer.png(4, 4, 0x3366cc), Base64.NO_WRAP);
    }

    @Test
    public void saveImageToPhotosSavesAndReportsAFailure() throws Exception {
        XWalkView view = tabPage();
        JSONObject saved = ask(view, "saveImageToPhotos", "{\"base64String\":\"" + pngBase64() + "\"}");
        assertEquals("0", saved.getString("code"));
        // The saved image must be the only file in the images folder.
        File[] images = CacheUtils.getDyImagesDir().listFiles();
        assertTrue("the image is in the album folder", images != null && images.length == 1);
        // The first broadcast asks the media scanner to index the new file so it shows up in the
        // photo album.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // A data URL with nothing after the comma holds no image, so saving answers -1.
        JSONObject failed = ask(view, "saveImageToPhotos", "{\"base64String\":\"data:image/png;base64,\"}");
        assertEquals("-1", failed.getString("code"));
    }

    /** Plays the camera: writes the photo where the app asked it to and returns RESULT_OK. */
    static void takePhoto(Activity screen) throws Exception {
        // The app must have started the camera with an EXTRA_OUTPUT file uri to write into.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes an 8x8 PNG at the path the app asked for, then delivers RESULT_OK to the screen
        // as a camera would.
        File photo = new File(output.getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(BackendServer.png(8, 8, 0x00ff00));
        out.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Lets the result's handling run before the caller checks what the screen started next.
        idle();
    }

    @Test
    public void headPhotoFromTheCameraGoesToCropOnBothContainers() throws Exception {
        // Both web view containers must follow a head photo with a crop request.
        Activity first = open(FirstDegWebViewActivity.class, PAGE, "我的_user/info", "0");
        call(webView(first), "replaceHead", "{\"key\":\"k1\",\"data\":{\"index\":\"0\"}}");
        takePhoto(first);
        assertEquals("com.android.camera.action.CROP", shadowOf(first).getNextStartedActivity().getAction());

        Activity seventh = open(SeventhDegWebViewActivity.class, PAGE, "我的_user/info", "0");
        call(webView(seventh), "replaceHead", "{\"key\":\"k1\",\"data\":{\"index\":\"0\"}}");
        takePhoto(seventh);
        assertEquals("com.android.camera.action.CROP", shadowOf(seventh).getNextStartedActivity().getAction());
    }

    @Test
    public void multiplePicUploadsPhotoReachesThePage() throws Exception {
        Activity[] screens = {open(FirstDegWebViewActivity.class, PAGE, "评论_film/comment", "0"),
                open(SeventhDegWebViewActivity.class, PAGE, "评论_film/comment", "0")};
        for (Activity screen : screens) {
            call(webView(screen), "multiplePicUploads", "{\"key\":\"k1\",\"data\":{\"index\":\"1\",\"enableCrop\":false}}");
            takePhoto(screen);
            // The photo reaches the page as a webBridge.saveBase64ToImg call rather than an
            // appCallback.
            String last = webView(screen).getLastLoadedUrl();
            assertTrue(last, last.startsWith("javascript:webBridge.saveBase64ToImg("));
            // The first argument of that call is the photo as Base64.
            String photo = new JSONArray("[" + last.substring(last.indexOf('(') + 1, last.length() - 1) + "]").getString(0);
            byte[] jpeg = Base64.decode(photo, Base64.DEFAULT);
            // A decoded width of 8 shows that it is the camera's 8x8 photo being sent.
            assertEquals(screen.getClass().getSimpleName() + " sent the camera's photo", 8,
                    BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        }
    }

    @Test
    public void replaceHeadAfterAnUploadCropsASquareHead() throws Exception {
        for (Activity screen : new Activity[]{open(FirstDegWebViewActivity.class, PAGE, "我的_user/info", "0"),
                open(SeventhDegWebViewActivity.class, PAGE, "我的_user/info", "0")}) {
            // With enableCrop, cropW 400 and cropH 300, the crop after the photo asks for outputX
            // 400.
            call(webView(screen), "multiplePicUploads", "{\"key\":\"k1\",\"data\":{\"index\":\"1\",\"enableCrop\":true,\"cropW\":400,\"cropH\":300}}");
            takePhoto(screen);
            // Reading the crop intent consumes it, so the next check sees the one started from
            // replaceHead.
            assertEquals(400, shadowOf(screen).getNextStartedActivity().getIntExtra("outputX", 0));
            // A head crop after an upload must not keep the upload's 400 by 300 size; it must ask
            // for a 300 by 300 square.
            call(webView(screen), "replaceHead", "{\"key\":\"k2\",\"data\":{\"index\":\"0\"}}");
            takePhoto(screen);
            Intent crop = shadowOf(screen).getNextStartedActivity();
            assertEquals(screen.getClass().getSimpleName(), 300, crop.getIntExtra("outputX", 0));
            assertEquals(300, crop.getIntExtra("outputY", 0));
        }
    }

    // ------------------------------------------------------------------ 17 share

    @Test
    public void sharesGoToWeChatAndThePageHearsTheResult() throws Exception {
        XWalkView view = tabPage();
        // Share actions recorded so far, so the ones started by this test are found by index.
        int before = UMShareAPI.get(RuntimeEnvironment.getApplication()).getSharedActions().size();
        JSONObject friends = ask(view, "shareToWeixinFriendsWithData", "{\"type\":\"wechat\",\"title\":\"Film\",\"content\":\"Tonight\","
                + "\"iconUrl\":\"http://h5.example/i.png\",\"url\":\"http://h5.example/film/1\"}");
        assertEquals("0", friends.getString("code"));
        // The page is told success with the toast_share_success text.
        assertEquals(string(R.string.toast_share_success), friends.getString("msg"));
        ShareAction shared = UMShareAPI.get(RuntimeEnvironment.getApplication()).getSharedActions().get(before);
        // Type wechat maps to SHARE_MEDIA.WEIXIN, and the title, target url and icon url are
        // passed through unchanged.
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("Film", shared.getTitle());
        assertEquals("http://h5.example/film/1", shared.getTargetUrl());
        assertEquals("http://h5.example/i.png", shared.getMedia().getUrl());

        // Type circle maps to WEIXIN_CIRCLE, and the Base64 image is shared as a bitmap.
        ask(view, "shareBigImageToWeiXin", "{\"type\":\"circle\",\"uploadImageType\":2,\"base64String\":\"" + pngBase64() + "\"}");
        ShareAction big = UMShareAPI.get(RuntimeEnvironment.getApplication()).getSharedActions().get(before + 1);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, big.getPlatform());
        assertNotNull(big.getMedia().getBitmap());
        // A data URL with no image data fails with -1.
        assertEquals("-1", ask(view, "shareBigImageToWeiXin",
                "{\"type\":\"circle\",\"uploadImageType\":2,\"base64String\":\"data:image/png;base64,\"}").getString("code"));
    }

    // ------------------------------------------------------------------ 18 map

    @Test
    public void showCinemaMapOpensTheMapOrSaysThereIsNoData() throws Exception {
        FirstDegWebViewActivity screen = open(FirstDegWebViewActivity.class, PAGE, "影院_cinema/detail", "0");
        // The name, the address and the latlng text must reach CinemaMapActivity unchanged as
        // extras.
        call(webView(screen), "showCinemaMap", "{\"key\":\"k1\",\"data\":{\"cinemaName\":\"Star\",\"cinemaAddress\":\"1 Road\",\"latlng\":\"23.1,113.3\"}}");
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(CinemaMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Star", map.getStringExtra("cinemaName"));
        assertEquals("1 Road", map.getStringExtra("cinemaAddress"));
        assertEquals("23.1,113.3", map.getStringExtra("latlng"));

        // An empty latlng starts no screen and shows the dialog_empty_data toast instead.
        call(webView(screen), "showCinemaMap", "{\"key\":\"k1\",\"data\":{\"cinemaName\":\"Star\",\"latlng\":\"\"}}");
        // Lets the toast be posted before its text is read.
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(string(R.string.dialog_empty_data), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ 21 (message 7 only): WeChat missing

    @Test
    public void payWithoutWeChatTellsThePageWeChatIsMissing() throws Exception {
        XWalkView view = tabPage();
        // With WeChat not installed, as set before each test, launchAppPay answers -1 with the
        // wx_error text.
        JSONObject missing = ask(view, "launchAppPay", "{\"payResponse\":{\"tradeId\":\"wxPay\",\"appid\":\"wx1\"}}");
        assertEquals(-1, missing.getInt("code"));
        assertEquals(string(R.string.wx_error), missing.getString("msg"));
    }
}

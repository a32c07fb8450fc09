/*
 * Drives the remaining screens with Robolectric. These are the SelectActivity launcher, which
 * rewrites HttpRequest2's static addresses for a chosen environment, the first-start guide, the
 * TemplateActivity loading views, the two customer-service web pages with their picture chooser,
 * and the update download started from a page's bridge. Each test first gets the TestRuns backend
 * and marks external storage mounted. Each test ends by restoring HttpRequest2's default
 * configuration, since choosing an environment changes static fields that later tests would see.
 * Results are read from shadows: started activities and services, the latest dialog, loaded URLs
 * and notifications.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.MainActivity;
import cn.ellator.thmovie.film.activity.MovieWelcomeActivity;
import cn.ellator.thmovie.film.activity.QiyuCustomActivity;
import cn.ellator.thmovie.film.activity.SelectActivity;
import cn.ellator.thmovie.film.activity.TemplateActivity;
import cn.ellator.thmovie.film.activity.TestCustomActivity;
import cn.ellator.thmovie.film.activity.UserGuideActivity;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.receiver.MyReceiver;
import cn.ellator.thmovie.film.services.SoftwareUpdateService;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.UpdateHelper;
import cn.ellator.thmovie.film.widget.MyGifView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The environment chooser, the MF guide, the loading screen, the customer-service pages and the update download. */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host setting first: every plain http request, to the environments' fixed addresses too, reaches the stand-in. */
    @Before
    public void hostSettingAndMountedStorage() throws Exception {
        TestRuns.backend();
        // The album, camera and download tests write files under the external storage directory,
        // so storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void defaultEnvironment() {
        // SelectActivity writes HOST, the start and city URLs, SIGN_KEY and USER_NAME as static
        // fields. Restoring the defaults keeps a chosen environment out of later tests.
        HttpRequest2.useDefaultConfig();
    }

    private static void idle() {
        TestRuns.until(() -> true);
    }

    /** The state MainActivity leaves after a guided first start and the welcome's count: no guide again. */
    private void guideSeen() {
        PreferenceUtil.putInt2(app, "firstIn", 1);
        PreferenceUtil.putInt2(app, "oldVerCode", UpdateHelper.getVersionCode(app));
    }

    // ------------------------------------------------------------------ environment chooser

    @Test
    public void theChooserIsALauncherAndChoosingRewritesTheAddressesThenOpensMain() {
        // The package manager answers from the manifest Robolectric loads, so this checks that
        // SelectActivity is declared as a launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<String>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(info.activityInfo.name);
        }
        assertTrue(entries.toString(), entries.contains(SelectActivity.class.getName()));

        // The launcher intent is retargeted to SelectActivity, and setup already shows the chooser
        // dialog.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class,
                new Intent(launcher).setClass(app, SelectActivity.class)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // At least nine entries are expected, because the next test picks items 0 to 8.
        assertTrue(list.getCount() >= 9);
        list.performItemClick(null, 1, 1);   // the PHP test environment
        // Clicking an item only selects it, and the positive button applies the choice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The chosen host also becomes the prefix of the derived start and city URLs, so those
        // URLs are rebuilt, not fixed.
        assertEquals(HttpRequest2.PHP_TEST_HOST, HttpRequest2.HOST);
        assertTrue(HttpRequest2.CINEMA_START_URL_TYPE1, HttpRequest2.CINEMA_START_URL_TYPE1.startsWith(HttpRequest2.PHP_TEST_HOST + "/"));
        assertTrue(HttpRequest2.CINEMA_START_URL_TYPE2.startsWith(HttpRequest2.PHP_TEST_HOST + "/") && HttpRequest2.CINEMA_START_URL_TYPE2.endsWith("type=2"));
        assertEquals(HttpRequest2.PHP_TEST_HOST + "/xfk/web/index.php?r=default/city&_target=blank", HttpRequest2.CITY_URL);
        // In this environment, the sign key and user name come from the t_ string resources.
        assertEquals(app.getString(R.string.t_key), HttpRequest2.SIGN_KEY);
        assertEquals(app.getString(R.string.t_user_app_key), HttpRequest2.USER_NAME);
        // Applying a choice opens MainActivity and finishes the chooser.
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    @Test
    public void everyEnvironmentLeavesWholeStartAddressesAndTheNextStartReachesTheBackend() throws Exception {
        // Chooses each of the first nine items on a fresh SelectActivity, so item 8 is the one
        // left chosen after the loop.
        for (int env = 0; env < 9; env++) {
            Robolectric.buildActivity(SelectActivity.class).setup();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, env, env);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // new URL throws on a malformed address, and getHost is empty when there is no host,
            // so each environment must leave whole absolute start URLs.
            assertTrue(HttpRequest2.CINEMA_START_URL_TYPE1, !new URL(HttpRequest2.CINEMA_START_URL_TYPE1).getHost().isEmpty());
            assertTrue(HttpRequest2.CINEMA_START_URL_TYPE2, !new URL(HttpRequest2.CINEMA_START_URL_TYPE2).getHost().isEmpty());
        }
        // the last one, 预发布环境v4.0, then starts
        TestRuns.backend().addStartImage("env-start.png", BackendServer.png(4, 4, 0x2D6CDF), "http://h5.example/start");
        Robolectric.buildActivity(MovieWelcomeActivity.class).setup();
        // startPage is read with an empty default, so a non-empty value shows the welcome's
        // request was answered under the chosen environment.
        TestRuns.until(() -> !PreferenceUtil.getString(app, "startPage", "").isEmpty());
    }

    // ------------------------------------------------------------------ MF guide

    /** Swipes the pager by a fraction of its width as a finger would, and lets it settle. */
    @Test
    public void aFirstStartShowsTheGuideAndAnExtraSwipeOpensTheCityPage() {
        // No firstIn is stored yet, so MainActivity's setup starts UserGuideActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, guideIntent).setup().get();
        // The guide starts nothing by itself.
        assertNull(shadowOf(guide).getNextStartedActivity());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        idle();
        // After idling, the first page's ImageView has a drawable.
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());

        // Two swipes move from page 0 to the last page, 2, without finishing the guide.
        TestRuns.swipe(pager);
        TestRuns.swipe(pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(!guide.isFinishing());
        TestRuns.swipe(pager);   // the extra swipe past the last page
        Intent city = shadowOf(guide).getNextStartedActivity();
        assertEquals(FirstDegWebViewActivity.class.getName(), city.getComponent().getClassName());
        // The url extra is whatever CITY_URL holds at this moment.
        assertEquals(HttpRequest2.CITY_URL, city.getStringExtra("url"));
        assertTrue(guide.isFinishing());

        // the welcome counts the start: a later start opens no second guide
        PreferenceUtil.putInt2(app, "firstIn", 1);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ loading screen

    @Test
    public void theTemplateScreenPlaysBothLoadingAnimations() {
        TemplateActivity template = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // The background of iv_loading is an AnimationDrawable that is already running after
        // setup.
        assertTrue(((AnimationDrawable) template.findViewById(R.id.iv_loading).getBackground()).isRunning());
        assertEquals(View.VISIBLE, template.findViewById(R.id.progressbar).getVisibility());
        // The second animation is the MyGifView under progressbar, which is visible.
        assertTrue(template.findViewById(R.id.progressbar) instanceof MyGifView);
    }

    // ------------------------------------------------------------------ customer service

    private static final class Answers<T> implements ValueCallback<T> {
        /**
         * Records every value a chooser callback receives, in order, so a test can check both how
         * often it was answered and with what.
         */
        final List<T> values = new ArrayList<T>();

        @Override
        public void onReceiveValue(T value) {
            values.add(value);
        }
    }

    private static WebChromeClient.FileChooserParams accepting(String type) {
        // Minimal FileChooserParams: open mode, one accept type and no capture. The title,
        // filename hint and intent are null.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    /** Asks for a picture as the page's file input does, then picks "camera" (0) or "album" (1) in the dialog. */
    private static ShadowActivity.IntentForResult choose(Activity screen, WebView web, Answers<Uri[]> answers, int item) {
        // Calls the chrome client's chooser as the WebView does for a file input. It expects a
        // list dialog of sources to be showing.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers, accepting("image/*"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getListView().performItemClick(null, item, item);
        idle();
        // The source item starts an activity for a result, which the caller answers with
        // receiveResult.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Picks from an album whose provider gives no file path, as newer systems do; returns what the page got. */
    private static List<Uri[]> albumPickWithNoPath(Activity screen, WebView web) {
        Answers<Uri[]> answers = new Answers<Uri[]>();
        ShadowActivity.IntentForResult album = choose(screen, web, answers, 1);
        // A content URI with no file path behind it.
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return answers.values;
    }

    @Test
    public void aCustomerServiceLinkOnTheMinePageOpensQiyuWhoseAlbumPickReachesThePage() throws Exception {
        // Without this state, MainActivity would start the guide first, and the next started
        // activity checked below would not be the chat page.
        guideSeen();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Tab 3 is the mine page, whose fragment is found by the current tab tag.
        main.tabHost.setCurrentTab(3);
        idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
        XWalkView mineWeb = ((PullToRefreshXwalkView) mine.getView().findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();
        String link = "http://h5.example/customerservice/chat?u=42";
        Object bridge = mineWeb.getJavascriptInterface("appBridge");
        // openUrl is called directly with target blank and a title ending in _customerservice. The
        // app is expected to start QiyuCustomActivity for a result.
        bridge.getClass().getMethod("openUrl", String.class).invoke(bridge, "{\"key\":\"k\",\"data\":{\"url\":\"" + link
                + "\",\"target\":\"blank\",\"param\":{\"title\":\"在线客服_customerservice\",\"style\":\"0\"}}}");
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QiyuCustomActivity.class.getName(), opened.getComponent().getClassName());

        QiyuCustomActivity qiyu = Robolectric.buildActivity(QiyuCustomActivity.class, opened).setup().get();
        WebView web = (WebView) qiyu.findViewById(R.id.web_view_custom);
        // The chat page loads the link exactly as given.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The header text follows the title the page reports through onReceivedTitle.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "在线客服");
        assertEquals("在线客服", ((TextView) qiyu.findViewById(R.id.header_title)).getText().toString());

        Answers<Uri[]> answers = new Answers<Uri[]>();
        ShadowActivity.IntentForResult album = choose(qiyu, web, answers, 1);
        // Item 1, the album, starts ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Creates a real file in external storage, so the returned file URI points to an existing
        // path.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(qiyu).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The page gets exactly one answer, holding the picked file's URI.
        assertEquals(1, answers.values.size());
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, answers.values.get(0));
        // The album pick without a path is answered with a single null instead of being left
        // waiting.
        assertEquals(Collections.singletonList((Uri[]) null), albumPickWithNoPath(qiyu, web));

        // an old-WebView request while one is pending: the pending one is answered empty, the new one gets the dialog
        Method legacy = shadowOf(web).getWebChromeClient().getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        legacy.setAccessible(true);
        Answers<Uri> pending = new Answers<Uri>();
        Answers<Uri> second = new Answers<Uri>();
        legacy.invoke(shadowOf(web).getWebChromeClient(), pending, "image/*");
        Dialog first = ShadowDialog.getLatestDialog();
        legacy.invoke(shadowOf(web).getWebChromeClient(), second, "image/*");
        // The pending request got exactly one null before the second request opened its own
        // dialog.
        assertEquals(Collections.singletonList((Uri) null), pending.values);
        assertTrue(second.values.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() != first);

        // a request for another type (a PDF), new or old WebView, is answered empty; a pending image request still waits
        Answers<Uri[]> waiting = new Answers<Uri[]>();
        Answers<Uri[]> pdf = new Answers<Uri[]>();
        Answers<Uri> oldPdf = new Answers<Uri>();
        // An image request that stays pending while requests for other types arrive.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, waiting, accepting("image/*"));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, pdf, accepting("application/pdf"));
        legacy.invoke(shadowOf(web).getWebChromeClient(), oldPdf, "application/pdf");
        assertEquals(Collections.singletonList((Uri[]) null), pdf.values);
        assertEquals(Collections.singletonList((Uri) null), oldPdf.values);
        // Answering the other types leaves the pending image request untouched.
        assertTrue(waiting.values.isEmpty());
    }

    @Test
    public void theTestCustomPageHidesItsLoadingWhenLoadedAndHandsACameraShotToThePage() throws Exception {
        TestCustomActivity custom = Robolectric.buildActivity(TestCustomActivity.class,
                new Intent(app, TestCustomActivity.class)).setup().get();
        WebView web = (WebView) custom.findViewById(R.id.web_view_custom);
        // The intent carries no url extra, so the address comes from the activity itself.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://qiyukf.com/client?"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        View loading = custom.findViewById(R.id.progressbar);
        // The loading view stays visible until onPageFinished hides it.
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, loading.getVisibility());

        Answers<Uri[]> answers = new Answers<Uri[]>();
        // Item 0, the camera, starts ACTION_IMAGE_CAPTURE with the target file URI in
        // EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = choose(custom, web, answers, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs in the test, so the test writes the shot itself at the output path.
        FileOutputStream shot = new FileOutputStream(output.getPath());
        shot.write(new byte[]{9, 9});
        shot.close();
        // The result has no data intent, so the answer must come from the EXTRA_OUTPUT URI.
        shadowOf(custom).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers.values.size());
        assertArrayEquals(new Uri[]{output}, answers.values.get(0));

        // a cancelled camera answers the page empty
        Answers<Uri[]> cancelled = new Answers<Uri[]>();
        ShadowActivity.IntentForResult again = choose(custom, web, cancelled, 0);
        // A cancelled camera gets one null answer, so the page's input is released.
        shadowOf(custom).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList((Uri[]) null), cancelled.values);
        assertEquals(Collections.singletonList((Uri[]) null), albumPickWithNoPath(custom, web));

        // an old-WebView request while one is pending: the pending one is answered empty, the new one gets the dialog
        Method legacy = shadowOf(web).getWebChromeClient().getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        legacy.setAccessible(true);
        Answers<Uri> pending = new Answers<Uri>();
        legacy.invoke(shadowOf(web).getWebChromeClient(), pending, "image/*");
        // A second request while the first is pending answers the first with null.
        legacy.invoke(shadowOf(web).getWebChromeClient(), new Answers<Uri>(), "image/*");
        assertEquals(Collections.singletonList((Uri) null), pending.values);
    }

    // ------------------------------------------------------------------ update download

    @Test
    public void downLoadAppDownloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
        // 200 KB where byte i is i*7 cut to a byte, so a shifted, truncated or repeated chunk
        // would fail the byte comparison below.
        byte[] apk = new byte[200 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // The backend offers version name 4.1 with these bytes as its APK.
        TestRuns.backend().setVersion(5, "4.1", false, "faster", apk);
        Intent pageIntent = new Intent(app, FirstDegWebViewActivity.class)
                .putExtra("url", "http://h5.example/dyh5/web/usermenu/about").putExtra("title", "关于_usermenu/about").putExtra("topBarStyle", "0");
        FirstDegWebViewActivity page = Robolectric.buildActivity(FirstDegWebViewActivity.class, pageIntent).setup().get();
        XWalkView web = ((PullToRefreshXwalkView) page.findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();
        Object bridge = web.getJavascriptInterface("appBridge");
        // Called as the page would call it, with the version name and the APK link.
        bridge.getClass().getMethod("downLoadApp", String.class).invoke(bridge,
                "{\"key\":\"down\",\"data\":{\"versionName\":\"4.1\",\"url\":\"http://h5.example/apk/4.1.apk\"}}");

        // Robolectric only records the service start, so the service is built from that intent and
        // run below.
        Intent download = shadowOf(app).getNextStartedService();
        ResolveInfo resolved = app.getPackageManager().resolveService(download, 0);
        assertNotNull("the service is in the manifest", resolved);
        assertNotNull("the receiver is in the manifest", app.getPackageManager().getReceiverInfo(new ComponentName(app, MyReceiver.class), 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // onStartCommand with start id 1 is expected to post the progress notification under id 0.
        Robolectric.buildService(SoftwareUpdateService.class, download).create().startCommand(0, 1);
        assertEquals(R.layout.notify_update_progressbar_layout, shadowOf(notifications).getNotification(0).contentView.getLayoutId());

        List<Intent> started = new ArrayList<Intent>();
        // Each poll drains all started activities and keeps only ACTION_VIEW ones. Other starts
        // therefore don't end the wait, and a second installer start would be counted.
        TestRuns.until(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    started.add(next);
                }
            }
            return !started.isEmpty();
        });
        assertEquals("the installer is opened once", 1, started.size());
        // The APK is saved at the external storage root, named after the version name plus .apk.
        File file = new File(Environment.getExternalStorageDirectory(), "4.1.apk");
        assertEquals(Uri.fromFile(file), started.get(0).getData());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Gives the service a turn after it opens the installer, before the notification is
        // checked.
        idle();
        assertNull("no download notification stays after the install", shadowOf(notifications).getNotification(0));

        Object later = web.getJavascriptInterface("appBridge");
        // With the file on storage, checkHaveNewApp for the same version is expected to report
        // alreadyDownload 1.
        later.getClass().getMethod("checkHaveNewApp", String.class).invoke(later, "{\"key\":\"have\",\"data\":{\"versionName\":\"4.1\"}}");
        idle();
        JSONObject have = TestRuns.callbackData(web.getLastLoadedUrl());
        assertEquals(1, have.getJSONObject("data").getInt("alreadyDownload"));

        // A fresh service with no pending download.
        SoftwareUpdateService restarted = Robolectric.buildService(SoftwareUpdateService.class).create().get();
        restarted.onStartCommand(null, 0, 2);   // the system restarts the killed sticky service with no intent
        assertTrue("it stops, having nothing to download", shadowOf(restarted).isStoppedBySelf());
    }
}

/*
 * Drives MovieWelcomeActivity under Robolectric against the shared BackendServer, which each test
 * first loads with start images, ads or a version. Every activity the app starts is drained into
 * the started list, and the main looper is pumped through TestRuns.until until the wanted intent
 * shows up. Lookups can then see earlier starts that the shadow's queue has already handed out.
 * After each test, the backend's version is put back to APP_VERSION, so the next test's start sees
 * no update offer.
 */
package cn.ellator.thmovie.film;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.MainActivity;
import cn.ellator.thmovie.film.activity.MovieWelcomeActivity;
import cn.ellator.thmovie.film.activity.UserGuideActivity;
import cn.ellator.thmovie.film.activity.dy.DyFirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.dy.ShowAdsActivity;
import cn.ellator.thmovie.film.util.PreferenceUtil;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher MovieWelcomeActivity: the start through the splash to MainActivity, and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents already taken from the shadow application's queue; getNextStartedActivity hands each
     * one out only once, so they are kept here for find.
     */
    private final List<Intent> started = new ArrayList<Intent>();

    /** The app's own version code (the manifest's): the stand-in then offers no update. */
    private static final int APP_VERSION = 1;

    /**
     * The backend is a static in TestRuns and keeps its version across tests; a code equal to
     * APP_VERSION makes checkUpdate fail its version.code > verCode test, so no update is offered.
     */
    @After
    public void offerNoUpdate() throws Exception {
        TestRuns.backend().setVersion(APP_VERSION, "1.0", false, "", new byte[]{1});
    }

    /** Runs the main looper until an activity started since the last call satisfies the condition. */
    private Intent startedUntil(final String className, final String action) {
        // keepStarted always returns true, so it only drains the queue on each poll, and it must
        // come before find in the && so the newest starts are searched.
        TestRuns.until(() -> keepStarted() && find(className, action) != null);
        return find(className, action);
    }

    private boolean keepStarted() {
        // Takes every intent queued so far; the loop ends when the queue returns null.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return true;
    }

    private Intent find(String className, String action) {
        for (Intent intent : started) {
            // && binds tighter than ||, so this is a class-name match or an action match; passing
            // null for either one skips that test.
            if (className != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(className)
                    || action != null && action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theStartStoresTheStartImageAndReachesMainActivityWhichEndsTheSplash() throws Exception {
        BackendServer backend = TestRuns.backend();
        backend.addStartImage("welcome-start.png", BackendServer.png(4, 4, 0x2D6CDF), "http://h5.example/start");
        backend.addAd("welcome-ad.png", BackendServer.png(4, 4, 0xE8552D), "http://h5.example/ad", 0);
        backend.setVersion(APP_VERSION, "1.0", false, "", new byte[]{1});

        MovieWelcomeActivity welcome = Robolectric.buildActivity(MovieWelcomeActivity.class).setup().get();
        Intent main = startedUntil(MainActivity.class.getName(), null);
        // startPage is polled for on its own rather than assumed stored once MainActivity has
        // started.
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return !PreferenceUtil.getString(app, "startPage", "").isEmpty();
            }
        });

        assertEquals(1, main.getIntExtra("pageType", 0));
        // The stored start page must be an address under the backend's /img/ path, i.e. an image
        // from the startapp type=1 list.
        assertTrue(PreferenceUtil.getString(app, "startPage", "").startsWith(backend.baseUrl() + "/img/"));
        // Only creating MainActivity is expected to end the splash, so welcome.isFinishing is
        // checked after this line.
        Robolectric.buildActivity(MainActivity.class, main).create();
        assertTrue(welcome.isFinishing());

        // a first start: MainActivity opens the ad and the guide once each, and the guide opens no second welcome
        Intent ads = startedUntil(ShowAdsActivity.class.getName(), null);
        Robolectric.buildActivity(UserGuideActivity.class, startedUntil(UserGuideActivity.class.getName(), null)).setup();
        TestRuns.until(this::keepStarted);
        // The three are MainActivity, ShowAdsActivity and UserGuideActivity; a fourth would fail
        // here and the list is printed as the message.
        assertEquals(started.toString(), 3, started.size());

        // the ad from the start-page list opens its own link when tapped (every ad the tests add links to h5.example)
        ImageView image = (ImageView) Robolectric.buildActivity(ShowAdsActivity.class, ads).setup().get().findViewById(R.id.iv_ads_page);
        image.performClick();
        String link = startedUntil(DyFirstDegWebViewActivity.class.getName(), null).getStringExtra("url");
        assertTrue(link, link.startsWith("http://h5.example/"));
    }

    @Test
    public void backOnTheOptionalUpdateDialogOpensMainActivityOnce() throws Exception {
        TestRuns.backend().addAd("welcome-ad.png", BackendServer.png(4, 4, 0xE8552D), "http://h5.example/ad", 0);
        // A code one above APP_VERSION with force set to false makes the offered update optional.
        TestRuns.backend().setVersion(APP_VERSION + 1, "1.1", false, "选座更快", new byte[]{1});
        Robolectric.buildActivity(MovieWelcomeActivity.class).setup();
        // Also waits for AdsUrls, so the ad list is stored before the dialog is dismissed.
        TestRuns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !PreferenceUtil.getString(app, "AdsUrls", "").isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A full press, down then up, as a device delivers it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        startedUntil(MainActivity.class.getName(), null);
        // Removes the first MainActivity start, so find can only see a second one after the
        // remaining work is drained.
        started.remove(find(MainActivity.class.getName(), null));
        TestRuns.until(this::keepStarted);
        assertNull(find(MainActivity.class.getName(), null));
    }

    @Test
    public void aNewerVersionShowsItsNameAndDescriptionAndUpdatingDownloadsTheApkThenTheStartGoesOn() throws Exception {
        // 64 KiB where byte i is (byte) i, so a truncated or misordered download fails the
        // byte-for-byte check below.
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        TestRuns.backend().setVersion(APP_VERSION + 1, "1.1", false, "选座更快", apk);

        Robolectric.buildActivity(MovieWelcomeActivity.class).setup();
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("1.1") && message.contains("选座更快"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the button's listener runs from the main looper; one task at a time, so the download cannot end first
        while (shadowOf(notifications).getNotification(0) == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The first notification shown after the click must use the progress-bar layout.
        assertEquals(R.layout.notify_update_progressbar_layout,
                shadowOf(notifications).getNotification(0).contentView.getLayoutId());

        // The install is found by its ACTION_VIEW action, since it names no class; its data is the
        // downloaded file.
        Intent install = startedUntil(null, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The progress notification is gone once the download has been handed to the installer.
        assertEquals(0, shadowOf(notifications).size());
        assertNotNull(startedUntil(MainActivity.class.getName(), null));
    }
}

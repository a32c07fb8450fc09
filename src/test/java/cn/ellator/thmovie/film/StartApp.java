/*
 * Drives the app's start by hand under Robolectric. start() seeds a BackendServer from system
 * properties, warms up class loading and opens an entry activity. It then lets settle() and
 * follow() run the main looper against wall-clock time while they mirror started and finished
 * activities as a stack of ActivityControllers. follow() compares the current dialogs, toasts,
 * top-screen texts and notifications with the last ones kept in fields and prints each change
 * through event(); settle() stops once nothing has changed for QUIET_MS. An optional dialog action
 * is then applied, and report() prints the final screen, its texts, stored preferences, downloaded
 * APKs and a screenshot.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.service.CheckUpdateService;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.UpdateHelper;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: surefire runs it only when asked, see README "Start").
 * Starts the backend stand-in with the host setting, seeds it, launches an entry activity under Robolectric, runs the
 * main looper in step with real time while it starts further screens, and prints the screen reached, its visible
 * texts and a screenshot. Properties: entry (activity class, simple or full; default the manifest launcher),
 * version=none|optional|forced (what the update check finds), backend=up|down, dialog=update|later|back (what to do
 * on an update dialog once the start has settled).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * settle() ends after this long with no change from follow(); being longer than 3 s, a quiet 3
     * s wait during the start does not end settling early.
     */
    private static final long QUIET_MS = 3500;
    /**
     * Hard cap for one settle() call, reached when something keeps changing, such as a
     * notification whose progress keeps moving.
     */
    private static final long MAX_MS = 60000;
    /**
     * Real-time sleep per settle() step; the looper is then advanced by the time that really
     * passed, at most four steps (200 ms).
     */
    private static final long STEP_MS = 50;

    /**
     * The Robolectric application, used for package lookups, shadows of started activities and
     * notifications, and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stack of live activities in start order; the last one is the top screen. open() pushes and
     * follow() removes finished ones.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private long startTime;
    /**
     * The showing dialog whose owner is the top activity, recomputed on every follow(); if several
     * match, the last one in the shown list wins.
     */
    private Dialog shownDialog;
    /**
     * Dialogs that were showing at the previous follow(), kept to detect newly shown and closed
     * dialogs.
     */
    private List<Dialog> showingDialogs = new ArrayList<Dialog>();
    /**
     * Toast text plus the toast's identity hash, so the same text shown twice still counts as a
     * new toast.
     */
    private String lastToast;
    private String lastNotification;
    /**
     * Top screen's texts at the previous follow(); a change resets the quiet time but is not
     * printed.
     */
    private String lastTexts;

    @Test
    public void start() throws Exception {
        String entry = System.getProperty("entry", "");
        String version = System.getProperty("version", "none");
        String backendState = System.getProperty("backend", "up");
        String dialogAction = System.getProperty("dialog", "");

        BackendServer backend = BackendServer.startForApp();
        int appVersion = UpdateHelper.getVersionCode(app);
        backend.addStartImage("start.png", BackendServer.png(320, 470, 0x2D6CDF), "http://h5.example/start");
        backend.addAd("ad1.png", BackendServer.png(320, 470, 0xE8552D), "http://h5.example/ad", System.currentTimeMillis());
        // 300 KiB of pseudo-random bytes from a fixed seed, so the offered APK payload is
        // identical on every run.
        byte[] apk = new byte[300 * 1024];
        new Random(1).nextBytes(apk);
        // optional and forced offer versionCode + 1, with the forced flag only for forced; any
        // other value offers the app's own versionCode.
        if ("optional".equals(version)) {
            backend.setVersion(appVersion + 1, "1.1", false, "选座更快，修复已知问题", apk);
        } else if ("forced".equals(version)) {
            backend.setVersion(appVersion + 1, "2.0", true, "支付接口升级，旧版本停用", apk);
        } else {
            backend.setVersion(appVersion, "1.0", false, "", apk);
        }
        // With backend=down the server is stopped before launch, while the host properties keep
        // pointing at its closed port.
        if ("down".equals(backendState)) {
            stopKeepingHostSetting(backend);
        }
        System.out.println("backend stand-in " + backend.baseUrl() + " " + backendState + ", app versionCode " + appVersion
                + ", offered version: " + version);

        // Robolectric loads and instruments classes on first use: a cold first activity and a cold update check take
        // seconds where a device takes milliseconds, and would lose the race with the splash's 3 s (real time) timer.
        // Warm both up first (a plain activity, one update check) so the start runs at a device's pace.
        long warm = System.currentTimeMillis();
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        new CheckUpdateService().checkUpdate(HttpRequest2.USER_API_URL, HttpRequest2.USER_PASSWORD, HttpRequest2.USER_NAME,
                "{\"verCode\":" + appVersion + "}");
        System.out.println("warm-up: " + (System.currentTimeMillis() - warm) + " ms");
        Class<? extends Activity> entryClass = entryClass(entry);
        System.out.println("entry: " + entryClass.getName());
        startTime = System.currentTimeMillis();
        // The intent carries the launcher's action and category, as a start from the home screen
        // would.
        open(new Intent(app, entryClass).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        settle();

        // The dialog action is applied only when, after settling, a dialog owned by the top
        // activity is showing; otherwise it is silently skipped.
        if (!dialogAction.isEmpty() && shownDialog != null) {
            event("dialog: " + dialogAction);
            if ("back".equals(dialogAction)) {
                // Both halves of the key press are sent, since a dialog acts on the key-up that
                // follows a tracked key-down.
                shownDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                shownDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                ((AlertDialog) shownDialog).getButton("update".equals(dialogAction)
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            // the button's listener runs from the looper: one task at a time, to see what it shows before later work
            String before = notifications();
            // Runs queued tasks one by one and stops at the first change in notifications or when
            // the looper is idle, so the first notification the click causes is printed before
            // settle() runs later work.
            while (notifications().equals(before) && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Recording the new notifications here keeps the next follow() from printing the same
            // change again.
            if (!notifications().equals(lastNotification)) {
                lastNotification = notifications();
                event("notifications: " + lastNotification);
            }
            settle();
        }
        report();
        // With backend=down the server was already stopped before launch.
        if (!"down".equals(backendState)) {
            backend.stop();
        }
    }

    /** Stops the stand-in but keeps the app pointed at its (now closed) port, so nothing reaches the real hosts. */
    private static void stopKeepingHostSetting(BackendServer backend) {
        // These properties are read before stop() and written back after it, so the app keeps the
        // same proxy and skin settings.
        String[] names = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts", BackendServer.SKIN_URL_PROPERTY};
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = System.getProperty(names[i]);
        }
        backend.stop();
        for (int i = 0; i < names.length; i++) {
            System.setProperty(names[i], values[i]);
        }
    }

    /** The activity named (full name, or a name the manifest's activities end with), or the manifest launcher. */
    @SuppressWarnings("unchecked")
    private Class<? extends Activity> entryClass(String name) throws Exception {
        String found = null;
        // An empty name takes the component of the package's launch intent.
        if (name.isEmpty()) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            found = launch.getComponent().getClassName();
        } else {
            ActivityInfo[] activities = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                // The leading dot makes the suffix match whole class names: "Main" matches
                // "a.b.Main" but not "a.b.MyMain"; if several activities match, the last one in
                // manifest order wins.
                if (info.name.equals(name) || info.name.endsWith("." + name)) {
                    found = info.name;
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("no activity " + name + " in the manifest");
            }
        }
        return (Class<? extends Activity>) Class.forName(found);
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Follows the platform's order: pause the screen below, create and resume the new one,
        // then stop the one below.
        ActivityController<? extends Activity> below = top();
        if (below != null) {
            below.pause();
        }
        event("started " + cls.getSimpleName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        long t0 = System.currentTimeMillis();
        // setup() runs create, start, postCreate, resume and visible on the new activity.
        screens.add(Robolectric.buildActivity(cls, intent).setup());
        event("setup took " + (System.currentTimeMillis() - t0) + " ms");
        // A screen below that finished meanwhile is left paused; follow() sees isFinishing() and
        // destroys it.
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    private ActivityController<? extends Activity> top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** Runs the main looper in step with real time until nothing has happened for QUIET_MS (at most MAX_MS). */
    private void settle() throws Exception {
        // Both limits are measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + MAX_MS;
        long quietSince = System.currentTimeMillis();
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MS) {
            Thread.sleep(STEP_MS);
            long now = System.currentTimeMillis();
            // Capping the advance at 200 ms keeps a slow step, such as a 2 s activity setup, from
            // moving the looper's clock 2 s at once; that step advances it only 200 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - last, 4 * STEP_MS)));
            last = now;
            // Any change seen by follow() restarts the quiet period.
            if (follow()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Starts what was started, ends what finished, and notes dialogs, toasts and notifications; true when any. */
    private boolean follow() throws ClassNotFoundException {
        boolean changed = false;
        Intent next;
        // Drains every queued start; opening an in-app activity can queue more, and the loop picks
        // those up too. Intents outside the package are only printed.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                event("started (outside the app) " + next);
            }
        }
        // Walks from the top down, so removing index i leaves the indices still to visit
        // unchanged.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                changed = true;
                boolean wasTop = screen == top();
                // Only the top screen is resumed, so only it needs pause and stop before destroy.
                if (wasTop) {
                    screen.pause().stop();
                }
                screen.destroy();
                screens.remove(i);
                event("finished " + screen.get().getClass().getSimpleName());
                // When the top screen finished, the screen below becomes visible again and is
                // restarted and resumed.
                if (wasTop && top() != null) {
                    top().restart().resume();
                }
            }
        }
        List<Dialog> showing = new ArrayList<Dialog>();
        shownDialog = null;
        // Every shown dialog that is still showing is kept; a new one prints its texts and its
        // owning activity.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing.add(d);
                if (!showingDialogs.contains(d)) {
                    changed = true;
                    event("dialog shown on " + owner(d) + ": " + texts(d.getWindow().getDecorView()));
                }
                // Only dialogs owned by the top activity count for the dialog action, the report
                // and the screenshot.
                if (top() != null && owner(d).equals(top().get().getClass().getSimpleName())) {
                    shownDialog = d;
                }
            }
        }
        for (Dialog d : showingDialogs) {
            if (!showing.contains(d)) {
                changed = true;
                event("dialog closed on " + owner(d));
            }
        }
        showingDialogs = showing;
        String toast = ShadowToast.getTextOfLatestToast();
        Toast latest = ShadowToast.getLatestToast();
        // The identity hash separates toasts that carry equal text.
        String toastKey = toast + "@" + System.identityHashCode(latest);
        if (latest != null && !toastKey.equals(lastToast)) {
            changed = true;
            lastToast = toastKey;
            event("toast: " + toast);
        }
        // With no screen left the texts are empty, so closing the last screen still counts as a
        // change.
        String shownTexts = top() == null ? "" : texts(top().get().getWindow().getDecorView()).toString();
        if (!shownTexts.equals(lastTexts)) {
            changed = true;
            lastTexts = shownTexts;
        }
        String notification = notifications();
        if (!notification.equals(lastNotification)) {
            changed = true;
            lastNotification = notification;
            event("notifications: " + notification);
        }
        return changed;
    }

    /** Simple name of the activity a dialog was made on. */
    private static String owner(Dialog dialog) {
        // Unwraps wrapper contexts, such as a dialog's themed context, until an Activity is
        // reached; a chain that never reaches one ends in its innermost base context.
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == null ? "?" : context.getClass().getSimpleName();
    }

    /**
     * Gives one entry per posted notification. One with a contentView is inflated to read its text
     * and progress bar, giving e.g. "<text> progress 40%"; a failure, such as a missing view,
     * records the exception instead of ending the run. The list's toString is what follow()
     * compares.
     */
    private String notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<String>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            String text = "notification";
            if (n.contentView != null) {
                try {
                    View view = n.contentView.apply(app, null);
                    ProgressBar bar = (ProgressBar) view.findViewById(R.id.content_view_progress_ref);
                    text = ((TextView) view.findViewById(R.id.content_view_text1)).getText() + " progress "
                            + bar.getProgress() + "%";
                } catch (RuntimeException e) {
                    text = "notification (" + e + ")";
                }
            }
            shown.add(text);
        }
        return shown.toString();
    }

    private void event(String what) {
        // Prints seconds since startTime with one decimal, padded to five characters: 12345 ms
        // prints "[ 12.3s]".
        System.out.println(String.format("[%5.1fs] %s", (System.currentTimeMillis() - startTime) / 1000.0, what));
    }

    private void report() throws IOException {
        System.out.println("---");
        ActivityController<? extends Activity> top = top();
        // With no screen left, the report also tells whether the app killed its own process.
        if (top == null) {
            System.out.println("reached: no screen (every activity finished)"
                    + (ShadowProcess.wasKilled(Process.myPid()) ? "; the app killed its process" : ""));
        } else {
            Activity activity = top.get();
            System.out.println("reached: " + activity.getClass().getName());
            System.out.println("texts: " + texts(activity.getWindow().getDecorView()));
            if (shownDialog != null) {
                System.out.println("dialog: " + texts(shownDialog.getWindow().getDecorView()));
            }
            System.out.println("screenshot: " + screenshot(activity));
        }
        // Preference values the start stores, printed empty when absent.
        System.out.println("stored startPage: " + PreferenceUtil.getString(app, "startPage", ""));
        System.out.println("stored AdsUrls: " + PreferenceUtil.getString(app, "AdsUrls", ""));
        // Any .apk in the external storage root is listed with its size, to show a finished update
        // download.
        File[] apks = Environment.getExternalStorageDirectory().listFiles();
        if (apks != null) {
            for (File f : apks) {
                if (f.getName().endsWith(".apk")) {
                    System.out.println("downloaded: " + f + " (" + f.length() + " bytes)");
                }
            }
        }
    }

    /** The shown TextViews' texts under a view, in drawing order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown() is false for a view inside a hidden parent, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become " / " so each text stays on one output line.
            out.add(((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity (and a shown dialog, centred over a dim) into a PNG in the build directory. */
    private File screenshot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Width and height are at least 1, because createBitmap rejects zero sizes, as for a decor
        // view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (shownDialog != null) {
            View dialogDecor = shownDialog.getWindow().getDecorView();
            // A black layer at alpha 0x99 (about 60 %) dims the activity before the dialog is
            // drawn over it.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 1080-wide bitmap with a 900-wide dialog shifts it right by 90.
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        // Written under the build.dir property, or "target" when unset; the file is named after
        // the activity, so a rerun replaces it.
        File dir = new File(System.getProperty("build.dir", "target"), "start");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        OutputStream out = new FileOutputStream(file);
        // The stream is closed in finally even when compress() throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}

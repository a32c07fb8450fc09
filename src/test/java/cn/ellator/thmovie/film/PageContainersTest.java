/*
 * Robolectric tests of the web page containers FirstDegWebViewActivity, SeventhDegWebViewActivity,
 * PlayVideoActivity and PayXwalkViewActivity. They cover how bridge openUrl calls nest one inside
 * another, how close with each isRoot value finishes screens, and each container's extras: title
 * bar, badges, load failure, network and orientation. Activities are opened and driven through
 * helpers shared from BridgeJobsTest: open, openStarted, call, ask, webView and idle. Each test
 * begins with an empty AppManager activity stack and ends with no failing URLs left on XWalkView.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.PayXwalkViewActivity;
import cn.ellator.thmovie.film.activity.PlayVideoActivity;
import cn.ellator.thmovie.film.activity.SeventhDegWebViewActivity;
import cn.ellator.thmovie.film.util.CacheUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static cn.ellator.thmovie.film.BridgeJobsTest.PAGE;
import static cn.ellator.thmovie.film.BridgeJobsTest.ask;
import static cn.ellator.thmovie.film.BridgeJobsTest.call;
import static cn.ellator.thmovie.film.BridgeJobsTest.idle;
import static cn.ellator.thmovie.film.BridgeJobsTest.open;
import static cn.ellator.thmovie.film.BridgeJobsTest.openStarted;
import static cn.ellator.thmovie.film.BridgeJobsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page containers (JOBS.md 10): opened from a tab link and from each other, and left again. */
@RunWith(RobolectricTestRunner.class)
public class PageContainersTest {

    @Before
    public void emptyStack() {
        // Clears the stack so that counts and isRoot closes in each test see only the activities
        // that test opened.
        AppManager.getActivityStack().clear();
    }

    @After
    public void loadsSucceed() {
        // Clears URLs marked to fail so a failure set in one test does not break loads in the
        // next.
        XWalkView.clearFailingUrls();
    }

    /**
     * Values are pasted into the JSON without escaping, so they must contain no quotes or
     * backslashes. In these tests a title has the form name_path, for example 订单_order/detail, and
     * a style such as 2_完成 puts the text after the underscore on the right button.
     */
    static String openUrl(String url, String target, String title, String style, String showTopBar) {
        return "{\"key\":\"k1\",\"data\":{\"url\":\"" + url + "\",\"target\":\"" + target + "\",\"showTopBar\":\"" + showTopBar
                + "\",\"param\":{\"title\":\"" + title + "\",\"style\":\"" + style + "\"}}}";
    }

    /**
     * isRoot is sent as a string and closeNumber as a number.
     */
    static String close(String isRoot, int closeNumber) {
        return "{\"key\":\"k1\",\"data\":{\"isRoot\":\"" + isRoot + "\",\"closeNumber\":" + closeNumber + "}}";
    }

    @Test
    public void tabLinkWithoutPagePathTakesTitleAndStyleFromTheUrl() {
        // The title argument loading... has no page path, so the header shows the URL-decoded
        // title query value. style=2 shows the right button.
        String url = "http://h5.example/v4.0/index.php?r=film/detail&title=%E5%BD%B1%E7%89%87%E8%AF%A6%E6%83%85&style=2";
        FirstDegWebViewActivity first = open(FirstDegWebViewActivity.class, url, "loading...", "0");
        idle();
        assertEquals("\u5f71\u7247\u8be6\u60c5", ((TextView) first.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.right_bt).getVisibility());
        assertEquals(url, webView(first).getUrl());

        // Here style comes first and title last; the URL still loads unchanged.
        String styleFirst = "http://h5.example/v4.0/index.php?r=film/video&style=0&title=%E9%A2%84%E5%91%8A";
        assertEquals(styleFirst, webView(open(PlayVideoActivity.class, styleFirst, "loading...", "0")).getUrl());
        // The replace turns &style=2 into &subtitle=x&style=, leaving style empty with an extra
        // parameter before it; the title is still read from the URL.
        Activity seventh = open(SeventhDegWebViewActivity.class, url.replace("&style=2", "&subtitle=x&style="), "loading...", "0");
        assertEquals("\u5f71\u7247\u8be6\u60c5", ((TextView) seventh.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void openUrlNestsSeventhPlayVideoAndPayPages() throws Exception {
        FirstDegWebViewActivity first = open(FirstDegWebViewActivity.class, PAGE, "影片_film/list", "0");
        // A blank target opens SeventhDegWebViewActivity for result, passing the title and
        // topBarStyle through as extras.
        call(webView(first), "openUrl", openUrl("http://h5.example/order", "blank", "订单_order/detail", "2_完成", ""));
        ShadowActivity.IntentForResult child = shadowOf(first).peekNextStartedActivityForResult();
        assertEquals(SeventhDegWebViewActivity.class.getName(), child.intent.getComponent().getClassName());
        assertEquals("订单_order/detail", child.intent.getStringExtra("title"));
        assertEquals("2_完成", child.intent.getStringExtra("topBarStyle"));
        Activity seventh = openStarted(first);
        assertEquals("完成", ((TextView) seventh.findViewById(R.id.right_bt)).getText().toString());

        // The videoplay path in the title opens PlayVideoActivity.
        call(webView(seventh), "openUrl", openUrl("http://h5.example/trailer", "blank", "预告_film/videoplay", "0", ""));
        Activity video = openStarted(seventh);
        assertTrue(video instanceof PlayVideoActivity);
        assertEquals("http://h5.example/trailer", webView(video).getUrl());

        // This call has a title without a path and showTopBar 1, and it opens
        // PayXwalkViewActivity.
        call(webView(seventh), "openUrl", openUrl("http://h5.example/bank", "blank", "支付", "0", "1"));
        Activity pay = openStarted(seventh);
        assertTrue(pay instanceof PayXwalkViewActivity);
        assertEquals("http://h5.example/bank", webView(pay).getUrl());

        // A self target loads in the same view and starts no activity.
        call(webView(seventh), "openUrl", openUrl("http://h5.example/next", "self", "", "", ""));
        idle();
        assertEquals("http://h5.example/next", webView(seventh).getUrl());
        assertNull(shadowOf(seventh).getNextStartedActivity());
    }

    @Test
    public void closeWithEachIsRootLeavesTheRightScreens() throws Exception {
        Activity root = open(FirstDegWebViewActivity.class, PAGE, "影片_film/list", "0");
        Activity s1 = open(SeventhDegWebViewActivity.class, PAGE, "一_a/a", "0");
        Activity s2 = open(SeventhDegWebViewActivity.class, PAGE, "二_a/b", "0");
        Activity s3 = open(SeventhDegWebViewActivity.class, PAGE, "三_a/c", "0");
        Activity s4 = open(SeventhDegWebViewActivity.class, PAGE, "四_a/d", "0");

        // From s4, isRoot 3 with closeNumber 1 finishes only s3, the page directly below it.
        call(webView(s4), "close", close("3", 1));
        assertTrue(s3.isFinishing() && !s2.isFinishing() && !s4.isFinishing());
        // isRoot 2 then finishes s1 and s2, keeping the root below them and s4 itself.
        call(webView(s4), "close", close("2", 0));
        assertTrue(s1.isFinishing() && s2.isFinishing() && !root.isFinishing() && !s4.isFinishing());

        Activity s5 = open(SeventhDegWebViewActivity.class, PAGE, "五_a/e", "0");
        // isRoot 0 finishes only the calling page after idle, leaving s4 under it.
        call(webView(s5), "close", close("0", 0));
        idle();
        assertTrue(s5.isFinishing() && !s4.isFinishing());
        // isRoot 1 from s4 finishes s4 and leaves only the root, so the stack holds one activity.
        call(webView(s4), "close", close("1", 0));
        assertTrue(s4.isFinishing() && !root.isFinishing());
        assertEquals(1, AppManager.getActivityStack().size());

        call(webView(root), "close", close("0", 0));
        idle();
        assertTrue("a FirstDeg page goes back out of its screen", root.isFinishing());
    }

    @Test
    public void payPageClosedByItsPageReturnsToTheOpener() throws Exception {
        Activity seventh = open(SeventhDegWebViewActivity.class, PAGE, "订单_order/detail", "0");
        call(webView(seventh), "openUrl", openUrl("http://h5.example/bank", "blank", "支付", "0", "1"));
        Activity pay = openStarted(seventh);
        call(webView(pay), "close", close("0", 0));
        idle();
        assertTrue(pay.isFinishing());
        // Closing the pay page sets result code PAY_REQUEST_CODE with flag tp_web for the opener.
        assertEquals(Constants.PAY_REQUEST_CODE, shadowOf(pay).getResultCode());
        assertEquals("tp_web", shadowOf(pay).getResultIntent().getStringExtra("flag"));
    }

    @Test
    public void seventhPageScrollColorAndCmccCancelAreReachable() throws Exception {
        Activity seventh = open(SeventhDegWebViewActivity.class, "http://h5.example/pay?orderNo=A100&payType=Cmcc", "支付_pay/cmcc", "1");
        View bar = seventh.findViewById(R.id.top_bar_color_fl);
        // A scrollY of 200 with a hex color gives the bar full alpha and that color.
        call(webView(seventh), "onPageScroll", "{\"key\":\"k1\",\"data\":{\"color\":\"#ff0000\",\"scrollY\":200}}");
        idle();
        assertEquals(1f, bar.getAlpha(), 0f);
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
        // setColorGradDepth takes the color as an int rather than a hex string.
        call(webView(seventh), "setColorGradDepth", "{\"key\":\"k1\",\"data\":{\"color\":" + Color.BLUE + "}}");
        assertEquals(Color.BLUE, ((ColorDrawable) bar.getBackground()).getColor());

        // Once isCancel is 1, back shows a dialog and adds no load to the page.
        call(webView(seventh), "isCancelMobilePay", "{\"key\":\"k1\",\"data\":{\"isCancel\":\"1\"}}");
        int loads = webView(seventh).getLoadedUrls().size();
        seventh.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue("back asks to cancel the CMCC pay", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("back is not handed to the page", loads, webView(seventh).getLoadedUrls().size());
    }

    @Test
    public void childPageResultIsNotReadAsACameraPhoto() throws Exception {
        // An empty photoimage.jpg is left in the images directory, as an earlier camera shot would
        // leave one.
        File photo = new File(CacheUtils.getDyImagesDir(), "photoimage.jpg");
        photo.getParentFile().mkdirs();
        new FileOutputStream(photo).close();
        FirstDegWebViewActivity first = open(FirstDegWebViewActivity.class, PAGE, "影片_film/list", "0");
        call(webView(first), "openUrl", openUrl("http://h5.example/order", "blank", "订单_order/detail", "0", ""));
        Intent child = shadowOf(first).getNextStartedActivity();
        // A RESULT_OK from a child page starts no crop activity, even with that file present.
        shadowOf(first).receiveResult(child, Activity.RESULT_OK, new Intent());
        idle();
        assertNull("no crop of an old photo", shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void failedLoadShowsTheFailureAndReloads() throws Exception {
        // Loads of this URL fail with error code -2, and the failure view shows the
        // connect_time_out text.
        XWalkView.failUrl("http://h5.example/down", -2);
        Activity seventh = open(SeventhDegWebViewActivity.class, "http://h5.example/down", "影片_film/list", "0");
        idle();
        assertEquals(View.VISIBLE, seventh.findViewById(R.id.load_fail_layout).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connect_time_out),
                ((TextView) seventh.findViewById(R.id.tv_load_fail)).getText().toString());
        // With failures cleared, reload loads the same URL as the next entry and hides the failure
        // view.
        XWalkView.clearFailingUrls();
        int loads = webView(seventh).getLoadedUrls().size();
        seventh.findViewById(R.id.reload_btn).performClick();
        idle();
        assertEquals("http://h5.example/down", webView(seventh).getLoadedUrls().get(loads));
        assertEquals("the good load takes the failure view away", View.GONE, seventh.findViewById(R.id.load_fail_layout).getVisibility());
    }

    @Test
    public void cartBadgeAndMessageCountShowThePageNumbers() throws Exception {
        // topBarStyle 7 shows the cart badge with goodsNum as its text.
        Activity first = open(FirstDegWebViewActivity.class, PAGE, "商品_product/view", "7");
        call(webView(first), "changeCartGoods", "{\"key\":\"k1\",\"data\":{\"goodsNum\":\"3\",\"triggerSource\":\"0\"}}");
        idle();
        TextView badge = first.findViewById(R.id.detail_shopping_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        Activity cart = open(SeventhDegWebViewActivity.class, PAGE, "购物车_cart/list", "7");
        call(webView(cart), "changeCartGoods", "{\"key\":\"k1\",\"data\":{\"goodsNum\":\"5\",\"triggerSource\":\"0\"}}");
        // topBarStyle 8 shows the message count from changeMsgCount in the same badge view.
        Activity msg = open(SeventhDegWebViewActivity.class, PAGE, "消息_msg/list", "8");
        call(webView(msg), "changeMsgCount", "{\"key\":\"k1\",\"data\":{\"msgCount\":\"6\",\"triggerSource\":\"0\"}}");
        idle();
        TextView goods = cart.findViewById(R.id.detail_shopping_new);
        TextView count = msg.findViewById(R.id.detail_shopping_new);
        assertTrue(goods.isShown() && count.isShown());
        assertEquals("5", goods.getText().toString());
        assertEquals("6", count.getText().toString());
        Activity plain = open(SeventhDegWebViewActivity.class, PAGE, "影片_film/list", "0");
        // With triggerSource 1 on a style 0 page, the badge text is still set.
        call(webView(plain), "changeCartGoods", "{\"key\":\"k1\",\"data\":{\"goodsNum\":\"2\",\"triggerSource\":\"1\"}}");
        assertEquals("2", ((TextView) plain.findViewById(R.id.detail_shopping_new)).getText().toString());
    }

    @Test
    public void playVideoTellsThePageTheNetworkAndHidesItsTitleBar() throws Exception {
        FirstDegWebViewActivity first = open(FirstDegWebViewActivity.class, PAGE, "影片_film/list", "0");
        call(webView(first), "openUrl", openUrl("http://h5.example/trailer", "blank", "预告_film/videoplay", "0", ""));
        Activity video = openStarted(first);
        XWalkView view = webView(video);

        // A connectivity broadcast makes the video page load a tellPageNetworkStatus call.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(view.getLastLoadedUrl(), view.getLastLoadedUrl().startsWith("javascript:webBridge.tellPageNetworkStatus("));
        int type = ((ConnectivityManager) video.getSystemService(Activity.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType();
        // ask returns the answer to notifyNetworkStatus, whose netStatus equals the active
        // network's type.
        JSONObject status = ask(view, "notifyNetworkStatus", "{}");
        assertEquals(type, status.getJSONObject("data").getInt("netStatus"));

        View bar = video.findViewById(R.id.ll_common_header);
        // With a timing of 3000, no animation starts at once; after the main looper runs 3000 ms,
        // the title bar has a fade animation.
        call(view, "notifyTitleShow", "{\"key\":\"k1\",\"data\":{\"timing\":3000}}");
        idle();
        assertNull(bar.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNotNull("the title bar fades out after the timing", bar.getAnimation());
    }

    @Test
    public void playVideoTurnsWithTheDevice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("url", "http://h5.example/trailer").putExtra("title", "预告_film/videoplay").putExtra("topBarStyle", "0");
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent);
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Activity.SENSOR_SERVICE);
        // The accelerometer is added before setup, so it is present while the activity starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        PlayVideoActivity video = controller.setup().get();

        // Gravity of 9.8 along x and none along y means the device lies on its side, which
        // requests landscape orientation.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0f, 0f}).build());
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
    }
}

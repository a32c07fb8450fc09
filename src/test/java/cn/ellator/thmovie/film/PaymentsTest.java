/*
 * Drives the app's paying flows through Robolectric by calling a page's appBridge methods the way
 * page script would. It then reads the webBridge.appCallback URL that the app loads back into the
 * same web view. The helpers open, web and page build a web screen, reach its view and invoke a
 * bridge method by reflection. The helpers callback and find poll the loaded URLs until one
 * carries the expected key. The cancelling tests seed orders in the BackendServer from TestRuns,
 * press back on a pay page, answer any dialog and check the order state the backend then holds.
 * Every test starts with an empty AppManager stack and WeChat marked as not installed.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.MainActivity;
import cn.ellator.thmovie.film.activity.PayXwalkViewActivity;
import cn.ellator.thmovie.film.activity.SeventhDegWebViewActivity;
import cn.ellator.thmovie.film.activity.dy.DyFirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.dy.DyMainActivity;
import cn.ellator.thmovie.film.activity.dy.DySeventhDegWebViewActivity;
import cn.ellator.thmovie.film.activity.vas.VasMainActivity;
import cn.ellator.thmovie.film.data.CancelCoupon;
import cn.ellator.thmovie.film.data.CancelPay;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.task.BaseTask;
import cn.ellator.thmovie.film.task.CancelCouponTask;
import cn.ellator.thmovie.film.task.CancelPayTask;
import cn.ellator.thmovie.film.task.ThreadFinishListener;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.StringUtils;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Paying from a page (WeChat, Alipay, web pay) and cancelling an order on leaving a pay page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * A fixed address passed as the url extra to the screens opened by the paying tests.
     */
    private static final String PAGE = "http://h5.example/dyh5/web/film/list";

    /**
     * The Robolectric application, used as the context for intents and for the preferences the app
     * reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void unpaid() {
        // The stack is reached through a static accessor, so without clearing it the screens built
        // by an earlier test in the same run could still be listed when this test starts.
        AppManager.getActivityStack().clear();
        // Only the WeChat tests switch this flag on, so every other test takes the not-installed
        // path.
        WXAPIFactory.setWXAppInstalledForTest(false);
    }

    @After
    public void reset() {
        // The flag is static state behind WXAPIFactory, so it is reset after the test as well,
        // even when that test failed midway.
        WXAPIFactory.setWXAppInstalledForTest(false);
    }

    // ------------------------------------------------------------------ playing a page

    private ActivityController<? extends Activity> open(Class<? extends Activity> screen, String url, String title) {
        // Each screen gets the three extras the web screens are opened with: the url, a title such
        // as "支付_pay/payorder", and topBarStyle "0".
        Intent intent = new Intent(app, screen).putExtra("url", url).putExtra("title", title).putExtra("topBarStyle", "0");
        // setup() runs the activity through create, start, resume and visible, so the returned
        // screen already holds the web view that the bridge calls need.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * The pay screens wrap their XWalkView in a pull-to-refresh view under pull_refresh_xwalkview,
     * and the bridge is registered on the inner refreshable view.
     */
    private static XWalkView web(Activity screen) {
        return ((PullToRefreshXwalkView) screen.findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();
    }

    /** appBridge.method(json) as the page calls it: only methods marked as JavaScript interface are reachable. */
    private static void page(Object bridge, Class<? extends Annotation> exposed, String method, String json) throws Exception {
        // Walks up from the bridge's class through each superclass, so a method declared on a base
        // bridge is found too.
        for (Class<?> c = bridge.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // A method matches only when it has the name, takes exactly one argument and
                // carries the given annotation. That annotation is the XWalk JavascriptInterface
                // for XWalkView bridges or the platform one for a system WebView. A same-named
                // method without it is skipped, and the test fails below.
                if (m.getName().equals(method) && m.getParameterTypes().length == 1 && m.isAnnotationPresent(exposed)) {
                    // The bridge class or the method may not be public, so access is opened before
                    // invoke.
                    m.setAccessible(true);
                    try {
                        m.invoke(bridge, json);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflective wrapper, so a failing test shows the exception
                        // the bridge method itself threw.
                        throw (Exception) e.getCause();
                    }
                    // Lets the TestRuns helper take one pass before the caller reads the callback
                    // that the bridge method triggered.
                    idle();
                    return;
                }
            }
        }
        // Reached only when no class in the chain declares a matching annotated one-argument
        // method.
        fail("the page can't reach appBridge." + method);
    }

    private static void page(XWalkView web, String method, String json) throws Exception {
        // XWalkView bridges are registered under the name appBridge and are looked up with the
        // XWalk annotation.
        page(web.getJavascriptInterface("appBridge"), org.xwalk.core.JavascriptInterface.class, method, json);
    }

    private static String pay(String key, String payResponse) {
        // Builds the JSON a page sends to launchAppPay, with the pay response embedded unquoted as
        // data.payResponse. For example, pay("first", "{\"tradeId\":\"wxPay\"}") gives
        // {"key":"first","data":{"payResponse":{"tradeId":"wxPay"}}}. The key is inserted without
        // escaping, so it must hold no double quote.
        return "{\"key\":\"" + key + "\",\"data\":{\"payResponse\":" + payResponse + "}}";
    }

    /** The data the page is called back with under the key (the app writes the call with either quote). */
    private static JSONObject callback(XWalkView web, String key) throws Exception {
        // Waits for a callback under this exact key rather than reading the last URL. This way a
        // second pay in the same view can't be answered by the first one's callback.
        TestRuns.until(() -> find(web, key) != null);
        return TestRuns.callbackData(find(web, key));
    }

    private static String find(XWalkView web, String key) {
        // Every loaded URL is scanned, not only the last, because earlier callbacks stay in the
        // list and the key picks the right one.
        String prefix = "javascript:webBridge.appCallback(";
        for (String url : web.getLoadedUrls()) {
            try {
                // Cuts off the prefix and the final parenthesis and wraps the rest in brackets, so
                // the arguments parse as a JSON array. The lenient org.json parser accepts either
                // quote style. For example, appCallback('first',{...}) becomes ['first',{...}],
                // and element 0 is "first".
                if (url != null && url.startsWith(prefix)
                        && new JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]").getString(0).equals(key)) {
                    return url;
                }
            } catch (JSONException e) {
                // Callback arguments that don't parse as JSON fail the test, with the URL as the
                // message.
                fail(url);
            }
        }
        // Null makes callback keep polling.
        return null;
    }

    private static void idle() {
        // The condition holds at once, so the wait ends after TestRuns.until's first check.
        TestRuns.until(() -> true);
    }

    // ------------------------------------------------------------------ paying

    @Test
    public void weChatPayEndsWithThePageToldOfTheStoredResultThenUnpaid() throws Exception {
        // The flag is reset by both @Before and @After, so it holds only within this test.
        WXAPIFactory.setWXAppInstalledForTest(true);
        ActivityController<? extends Activity> controller = open(FirstDegWebViewActivity.class, PAGE, "支付_pay/payorder");
        XWalkView web = web(controller.get());

        // Stores the result the screen is expected to read back under wxPayResult when it resumes
        // after a WeChat pay.
        PreferenceUtil.putString2(app, "wxPayResult", "{\"code\":\"0\",\"msg\":\"success\",\"payResult\":\"0\"}");
        page(web, "launchAppPay", pay("first", "{\"tradeId\":\"wxPay\",\"appid\":\"wx1\",\"prepayid\":\"p1\"}"));
        // Pausing and resuming, as when the user comes back from WeChat, is what makes the screen
        // report the stored result to the page.
        controller.pause().resume();
        assertEquals("success", callback(web, "first").getString("msg"));

        // The second pay has no new stored result, so its answer shows whether the first result
        // was consumed.
        page(web, "launchAppPay", pay("second", "{\"tradeId\":\"wxPay\",\"appid\":\"wx1\",\"prepayid\":\"p2\"}"));
        controller.pause().resume();
        JSONObject second = callback(web, "second");
        // With the first result used, the page is told payResult "-20" with code "-1".
        assertEquals("the first result is not sent again", "-20", second.getString("payResult"));
        assertEquals("-1", second.getString("code"));
        // The default is true when the key is missing, so false proves the app wrote isWxPay false
        // after answering.
        assertFalse(PreferenceUtil.getBoolean(app, "isWxPay", true));
    }

    @Test
    public void weChatPayFromATabPageEndsWithThePageToldItIsUnpaid() throws Exception {
        WXAPIFactory.setWXAppInstalledForTest(true);
        // MainActivity hosts the tab pages, so here the bridge lives in a fragment's view rather
        // than in the activity's own layout.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle();
        MainActivity main = controller.get();
        // The tab at index 2 is found below by the string at index 2 of R.array.options, which is
        // used as its fragment tag.
        main.tabHost.setCurrentTab(2);
        idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(app.getResources().getStringArray(R.array.options)[2]);
        XWalkView web = ((PullToRefreshXwalkView) tab.getView().findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();

        // No wxPayResult is stored in this test, so after resume the tab page is expected to hear
        // it is unpaid, with the wx_code_unknow message.
        page(web, "launchAppPay", pay("tab", "{\"tradeId\":\"wxPay\",\"appid\":\"wx1\"}"));
        controller.pause().resume();
        JSONObject unpaid = callback(web, "tab");
        assertEquals("-20", unpaid.getString("payResult"));
        assertEquals(app.getString(R.string.wx_code_unknow), unpaid.getString("msg"));
    }

    @Test
    public void aliPayEndsWithTheCancelledCode() throws Exception {
        // A request with tradeId aliPay and one bank entry holding the order content and a sign.
        // The test expects the answer payResult "6001".
        String aliPay = "{\"tradeId\":\"aliPay\",\"bank\":[{\"content\":\"partner=\\\"2088\\\"&out_trade_no=\\\"T1\\\"\",\"sign\":\"s1\"}]}";
        XWalkView web = web(open(FirstDegWebViewActivity.class, PAGE, "支付_pay/payorder").get());
        page(web, "launchAppPay", pay("ali", aliPay));
        JSONObject cancelled = callback(web, "ali");
        assertEquals("6001", cancelled.getString("payResult"));
        assertEquals("a failure is not the success code", "-1", cancelled.getString("code"));
        assertEquals(app.getString(R.string.wx_code_fail), cancelled.getString("msg"));

        // the vas page's bridge on the system WebView joins the same way
        VasMainActivity vas = Robolectric.buildActivity(VasMainActivity.class, new Intent(app, VasMainActivity.class)).setup().get();
        // VasMainActivity uses a platform WebView under R.id.xv, so its bridge comes from the
        // Robolectric shadow and is matched with android.webkit.JavascriptInterface.
        WebView vasWeb = (WebView) vas.findViewById(R.id.xv);
        page(shadowOf(vasWeb).getJavascriptInterface("appBridge"), android.webkit.JavascriptInterface.class, "launchAppPay", pay("vasAli", aliPay));
        // The shadow keeps only the last loaded URL, so the test waits until that URL starts with
        // the double-quoted key and a comma. JSONObject.quote("vasAli") gives "vasAli".
        String prefix = "javascript:webBridge.appCallback(" + JSONObject.quote("vasAli") + ",";
        TestRuns.until(() -> String.valueOf(shadowOf(vasWeb).getLastLoadedUrl()).startsWith(prefix));
        assertEquals("6001", TestRuns.callbackData(shadowOf(vasWeb).getLastLoadedUrl()).getString("payResult"));
        assertEquals("-1", TestRuns.callbackData(shadowOf(vasWeb).getLastLoadedUrl()).getString("code"));
    }

    @Test
    public void webPayPageCompleteAndBackEachReturnBackTypeToThePage() throws Exception {
        Activity first = open(FirstDegWebViewActivity.class, PAGE, "支付_pay/payorder").get();
        // A web pay trade carries the bank page address in bank[0].responseStr. Instead of
        // answering at once, the screen starts PayXwalkViewActivity.
        page(web(first), "launchAppPay", pay("icbc", "{\"tradeId\":\"icbc_web_pay\",\"bank\":[{\"responseStr\":\"http://bank.example/icbc\"}]}"));
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(PayXwalkViewActivity.class.getName(), started.getComponent().getClassName());
        // The trade id travels to the pay page as the flag extra and comes back to the page as
        // payFlag.
        assertEquals("icbc_web_pay", started.getStringExtra("flag"));
        // Robolectric only records a started activity, so the pay page is built from the recorded
        // intent.
        Activity payPage = Robolectric.buildActivity(PayXwalkViewActivity.class, started).setup().get();
        assertEquals("http://bank.example/icbc", web(payPage).getUrl());
        payPage.findViewById(R.id.right_bt).performClick();   // complete
        // Robolectric does not route results between activities, so the pay page's result code and
        // intent are handed to the opener by hand.
        shadowOf(first).receiveResult(started, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        JSONObject completed = callback(web(first), "icbc").getJSONObject("data");
        assertEquals("icbc_web_pay", completed.getString("payFlag"));
        // Ending with right_bt gives backType 1, and ending with back_bt below gives 0.
        assertEquals(1, completed.getInt("backType"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.label_close_icbc)));

        // The same exchange from a SeventhDegWebViewActivity, this time ended with the back
        // button.
        Activity seventh = open(SeventhDegWebViewActivity.class, PAGE, "订单_order/detail").get();
        page(web(seventh), "launchAppPay", pay("ccb", "{\"tradeId\":\"ccb_web_pay\",\"bank\":[{\"responseStr\":\"http://bank.example/ccb\"}]}"));
        started = shadowOf(seventh).getNextStartedActivity();
        payPage = Robolectric.buildActivity(PayXwalkViewActivity.class, started).setup().get();
        payPage.findViewById(R.id.back_bt).performClick();   // back
        assertTrue(payPage.isFinishing());
        shadowOf(seventh).receiveResult(started, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        JSONObject backed = callback(web(seventh), "ccb").getJSONObject("data");
        assertEquals("ccb_web_pay", backed.getString("payFlag"));
        assertEquals(0, backed.getInt("backType"));
    }

    /** launchAppPay with a web pay trade from the page, the pay page ended with 完成 (1) then back (0): the page hears each under its key. */
    private static void webPayAnswered(Activity screen, Object bridge, Class<? extends Annotation> exposed, Supplier<String> last) throws Exception {
        // Runs the exchange once per button and puts the button id in the key, so each answer is
        // matched to its own call.
        for (int button : new int[]{R.id.right_bt, R.id.back_bt}) {
            page(bridge, exposed, "launchAppPay", pay("web" + button, "{\"tradeId\":\"icbc_web_pay\",\"bank\":[{\"responseStr\":\"http://bank.example/icbc\"}]}"));
            Intent started = shadowOf(screen).getNextStartedActivity();
            Activity payPage = Robolectric.buildActivity(PayXwalkViewActivity.class, started).setup().get();
            payPage.findViewById(button).performClick();
            shadowOf(screen).receiveResult(started, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
            String prefix = "javascript:webBridge.appCallback(" + JSONObject.quote("web" + button) + ",";
            // last supplies the latest loaded URL, either from an XWalkView or from a WebView's
            // shadow, so one helper serves both kinds of view.
            TestRuns.until(() -> String.valueOf(last.get()).startsWith(prefix));
            JSONObject answer = TestRuns.callbackData(last.get());
            // The screen's class name labels the assertion, so a failure in the caller's loop
            // shows which screen broke.
            assertEquals(screen.getClass().getSimpleName(), "success", answer.getString("msg"));
            assertEquals("icbc_web_pay", answer.getJSONObject("data").getString("payFlag"));
            assertEquals(button == R.id.right_bt ? 1 : 0, answer.getJSONObject("data").getInt("backType"));
        }
    }

    @Test
    public void webPayFromDyVasAndTabPagesReturnsBackTypeUnderTheKey() throws Exception {
        // Each dy screen is opened with the title 支付. DyMainActivity's view is under xv and the
        // other two are under xwalkView.
        for (Class<? extends Activity> dy : Arrays.asList(DyMainActivity.class, DyFirstDegWebViewActivity.class, DySeventhDegWebViewActivity.class)) {
            Activity screen = open(dy, PAGE, "支付").get();
            XWalkView web = (XWalkView) screen.findViewById(dy == DyMainActivity.class ? R.id.xv : R.id.xwalkView);
            webPayAnswered(screen, web.getJavascriptInterface("appBridge"), org.xwalk.core.JavascriptInterface.class, web::getLastLoadedUrl);
        }
        VasMainActivity vas = Robolectric.buildActivity(VasMainActivity.class, new Intent(app, VasMainActivity.class)).setup().get();
        WebView vasWeb = (WebView) vas.findViewById(R.id.xv);
        webPayAnswered(vas, shadowOf(vasWeb).getJavascriptInterface("appBridge"), android.webkit.JavascriptInterface.class,
                () -> shadowOf(vasWeb).getLastLoadedUrl());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        // Uses whichever tab MainActivity shows after setup, found by its current tab tag.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
        XWalkView tabWeb = ((PullToRefreshXwalkView) tab.getView().findViewById(R.id.pull_refresh_xwalkview)).getRefreshableView();
        webPayAnswered(main, tabWeb.getJavascriptInterface("appBridge"), org.xwalk.core.JavascriptInterface.class, tabWeb::getLastLoadedUrl);
    }

    // ------------------------------------------------------------------ cancelling on leaving a pay page

    private static String unique(String prefix) {
        // Appends System.nanoTime, for example "PT" followed by the count, so order numbers added
        // in one run don't collide with one another or with orders the backend already holds.
        return prefix + System.nanoTime();
    }

    private Activity payPage(String orderNo, String path) {
        // A SeventhDegWebViewActivity on a pay page whose address carries r=path, the order
        // number, payType CouponTicketPay and cinema=1. Its title is 支付_ followed by the path.
        return open(SeventhDegWebViewActivity.class,
                "http://h5.example/dyh5/web/?r=" + path + "&orderNo=" + orderNo + "&payType=CouponTicketPay&cinema=1",
                "支付_" + path).get();
    }

    private Activity ticketPayPage(String orderNo, String payType) {
        // The same screen on the pay/type page, where the payType in the address is what each test
        // varies.
        return open(SeventhDegWebViewActivity.class,
                "http://h5.example/dyh5/web/?r=pay/type&orderNo=" + orderNo + "&payType=" + payType + "&cinema=1",
                "支付_pay/type").get();
    }

    /** Back on the page: the page has no onBackPressed of its own, so it closes with the isRoot the app handed it. */
    private static void backHandedToPage(Activity screen) throws Exception {
        // Back makes the screen load a script that calls appBridge.close('...'). The test plays
        // the page's part by calling close with the text between the quotes.
        screen.onBackPressed();
        String script = web(screen).getLastLoadedUrl();
        String start = "appBridge.close('";
        // Takes the text from after the first "appBridge.close('" up to the last "')" in the
        // latest loaded URL.
        page(web(screen), "close", script.substring(script.indexOf(start) + start.length(), script.lastIndexOf("')")));
    }

    private static void confirm() {
        // The latest dialog is the one raised by leaving the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();   // button 1: ok
    }

    private static void untilFinished(Activity screen) {
        // The screen does not close in the same call as back or confirm, so finishing is polled
        // for.
        TestRuns.until(screen::isFinishing);
    }

    @Test
    public void backOnTicketAndMealOrderPagesCancelsTheOrder() throws Exception {
        // Orders are seeded with a number, an owner, a phone, a fourth argument ("0" for the
        // ticket order and "1" for the meal order here), a price and a state.
        BackendServer backend = TestRuns.backend();
        // The stored userId matches the owner given to both orders.
        PreferenceUtil.putString2(app, "userId", "payU1");
        String ticket = unique("PT");
        String meal = unique("PM");
        backend.addOrder(ticket, "payU1", "13800000001", "0", 30f, BackendServer.OPEN);
        backend.addOrder(meal, "payU1", "13800000001", "1", 12f, BackendServer.OPEN);

        Activity ticketPage = payPage(ticket, "pay/payorder");
        backHandedToPage(ticketPage);
        confirm();
        untilFinished(ticketPage);
        assertEquals(BackendServer.CANCELLED, backend.orderState(ticket));
        assertTrue(ShadowToast.showedToast("订单已成功取消"));

        // The meal order goes through the meal/order path with the same steps.
        Activity mealPage = payPage(meal, "meal/order");
        backHandedToPage(mealPage);
        confirm();
        untilFinished(mealPage);
        assertEquals("cancelled as a meal order", BackendServer.CANCELLED, backend.orderState(meal));

        // Clears the toasts recorded so far, so the check below sees only what the unknown order
        // produced.
        ShadowToast.reset();
        // An order number that was never added to the backend.
        Activity unknown = payPage(unique("PX"), "pay/payorder");
        backHandedToPage(unknown);
        confirm();
        untilFinished(unknown);
        assertFalse("no success told for an unknown order", ShadowToast.showedToast("订单已成功取消"));
    }

    @Test
    public void backOnACouponTicketPayCancelsItOrOpensThePayResult() throws Exception {
        BackendServer backend = TestRuns.backend();
        PreferenceUtil.putString2(app, "userId", "payU2");
        String open = unique("PC");
        String paid = unique("PP");
        backend.addOrder(open, "payU2", "13800000002", "0", 25f, BackendServer.OPEN);
        backend.addOrder(paid, "payU2", "13800000002", "0", 25f, BackendServer.PAID);

        Activity openPage = ticketPayPage(open, "CouponTicketPay");
        // On a CouponTicketPay page, back cancels without a dialog, so no confirm() is needed.
        openPage.onBackPressed();
        untilFinished(openPage);
        assertEquals(BackendServer.CANCELLED, backend.orderState(open));
        // A cancelled open order leaves this screen without starting another.
        assertNull(shadowOf(openPage).getNextStartedActivity());

        Activity paidPage = ticketPayPage(paid, "CouponTicketPay");
        paidPage.onBackPressed();
        untilFinished(paidPage);
        Intent result = shadowOf(paidPage).getNextStartedActivity();
        // A paid order is left as it is. The screen instead starts a page on HOME_PATH with
        // r=pay/result and the order number.
        assertEquals(HttpRequest2.HOME_PATH + "?r=pay/result&orderno=" + paid, result.getStringExtra("url"));
        assertEquals(BackendServer.PAID, backend.orderState(paid));

        Activity unknown = ticketPayPage(unique("PX"), "CouponTicketPay");
        unknown.onBackPressed();
        untilFinished(unknown);
        assertNull("an unknown order opens no pay result", shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void backOnADiscountTicketPayCancelsIt() throws Exception {
        BackendServer backend = TestRuns.backend();
        // This test stores only the mobile, not a userId, and it matches the order's phone
        // exactly, including the +86 prefix.
        PreferenceUtil.putString2(app, "mobile", "+8613800000003");
        String open = unique("PD");
        backend.addOrder(open, "payU3", "+8613800000003", "0", 20f, BackendServer.OPEN);

        Activity openPage = ticketPayPage(open, "TicketPay");
        openPage.onBackPressed();
        untilFinished(openPage);
        assertEquals(BackendServer.CANCELLED, backend.orderState(open));

        Activity unknown = ticketPayPage(unique("PX"), "TicketPay");
        unknown.onBackPressed();
        untilFinished(unknown);
        assertNull("an unknown order opens no pay result", shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void backOnACmccPayPageAsksThenCancelsIt() throws Exception {
        BackendServer backend = TestRuns.backend();
        PreferenceUtil.putString2(app, "mobile", "13800000004");
        String open = unique("PK");
        backend.addOrder(open, "payU4", "13800000004", "0", 40f, BackendServer.OPEN);

        Activity openPage = payPage(open, "pay/cmcc");
        // Before back, the page tells the app through isCancelMobilePay that isCancel is "1".
        // After that, back asks before cancelling.
        page(web(openPage), "isCancelMobilePay", "{\"key\":\"k1\",\"data\":{\"isCancel\":\"1\"}}");
        openPage.onBackPressed();
        confirm();
        untilFinished(openPage);
        assertEquals(BackendServer.CANCELLED, backend.orderState(open));
        assertTrue(ShadowToast.showedToast("订单已成功取消"));

        String last = unique("PL");
        backend.addOrder(last, "payU4", "13800000004", "0", 40f, BackendServer.OPEN);
        // Here the address ends with the order number, without the payType and cinema parameters
        // that payPage adds after it.
        Activity lastPage = open(SeventhDegWebViewActivity.class, "http://h5.example/dyh5/web/?r=pay/cmcc&orderNo=" + last, "支付_pay/cmcc").get();
        page(web(lastPage), "isCancelMobilePay", "{\"key\":\"k1\",\"data\":{\"isCancel\":\"1\"}}");
        lastPage.onBackPressed();
        confirm();
        untilFinished(lastPage);
        assertEquals("the order number may end the address", BackendServer.CANCELLED, backend.orderState(last));

        Activity unknown = payPage(unique("PX"), "pay/cmcc");
        page(web(unknown), "isCancelMobilePay", "{\"key\":\"k1\",\"data\":{\"isCancel\":\"1\"}}");
        unknown.onBackPressed();
        confirm();
        // For an unknown order, the test waits for the 订单不存在 toast instead of for the screen to
        // finish.
        TestRuns.until(() -> ShadowToast.showedToast("订单不存在"));
        assertFalse("an unknown order leaves the page open", unknown.isFinishing());
    }

    /** Runs a cancel task as the pay page does and puts its result through serialization, as an intent extra is. */
    private static Object serializedResult(Function<ThreadFinishListener, BaseTask> task) throws Exception {
        // Slot 0 takes the onResult object and slot 1 marks onFinish. An array lets the anonymous
        // listener write them.
        Object[] result = {null, null};
        task.apply(new ThreadFinishListener() {
            public void onResult(Object object) {
                result[0] = object;
            }

            public void onFinish() {
                result[1] = Boolean.TRUE;
            }
        }).start();
        // The wait is on onFinish rather than onResult, so a null result still ends it.
        TestRuns.until(() -> result[1] != null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization throws NotSerializableException if anything
        // reachable from the result, such as its head or body, can't be serialized.
        new ObjectOutputStream(bytes).writeObject(result[0]);
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void cancelResultsKeepHeadAndBodyWhenSerialized() throws Exception {
        BackendServer backend = TestRuns.backend();
        String coupon = unique("PS");
        String cmcc = unique("PM");
        backend.addOrder(coupon, "payU5", "13800000005", "0", 25f, BackendServer.OPEN);
        backend.addOrder(cmcc, "payU5", "13800000005", "0", 25f, BackendServer.OPEN);
        // The sign is StringUtils.digest of the order number, userId and SIGN_KEY joined, then
        // upper-cased. The cmcc sign below uses the phone number in place of the userId.
        String couponSign = StringUtils.digest(coupon + "payU5" + HttpRequest2.SIGN_KEY).toUpperCase();
        CancelCoupon couponResult = (CancelCoupon) serializedResult(l -> new CancelCouponTask(coupon, "payU5", couponSign, l));
        // The errCode "0" and the same order number in the body show that head and body both came
        // through the round trip.
        assertEquals("0", couponResult.getHeadInfo().getErrCode());
        assertEquals(coupon, couponResult.getBody().orderNo);
        String cmccSign = StringUtils.digest(cmcc + "13800000005" + HttpRequest2.SIGN_KEY).toUpperCase();
        CancelPay payResult = (CancelPay) serializedResult(l -> new CancelPayTask(cmcc, "13800000005", cmccSign, l));
        assertEquals("0", payResult.getHeadInfo().getErrCode());
        assertEquals(cmcc, payResult.getBody().orderNo);
    }
}

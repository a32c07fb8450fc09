/*
 * Robolectric tests of the area and location layer. They cover looking up area codes by province
 * and city name in the area database, and the signed request envelope built by DataTransform. They
 * also check that WebRegionLocationListener answers a page with area codes after a location fix,
 * and with a failure when there is none. Fixes are injected through LocationClient.setFix and
 * cleared after each test. The page's answer is read back from the last URL loaded into a WebView.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import cn.ellator.thmovie.film.area.DatabaseHelper;
import cn.ellator.thmovie.film.area.db.AreaDao;
import cn.ellator.thmovie.film.bean.user.http.DataTransform;
import cn.ellator.thmovie.film.location.LocationManager;
import cn.ellator.thmovie.film.location.WebRegionLocationListener;
import cn.ellator.thmovie.film.util.PreferenceUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AreaLayerTest {

    @After
    public void clearFix() {
        // Clears the injected fix so one test's location cannot reach the next.
        LocationClient.setFix(null);
    }

    @Test
    public void areaCodesAreFoundByProvinceAndCityName() {
        SQLiteDatabase db = DatabaseHelper.getInstance(MyAppApplication.getAppContext()).getReadableDatabase();
        assertEquals("440000", AreaDao.findProvinceNo(db, "广东省"));
        assertEquals("440100", AreaDao.findCityNo(db, "广州市"));
        // A city name that is not in the table gives null, not an empty code.
        assertNull(AreaDao.findCityNo(db, "Atlantis"));
        // The lookups must leave no transaction open on the shared readable database.
        assertTrue("the helper's transaction ended", !db.inTransaction());
    }

    @Test
    public void requestEnvelopeIsSignedWithTheTimestampAndKey() throws Exception {
        JSONObject body = new JSONObject().put("verCode", 3);
        JSONObject envelope = new JSONObject(DataTransform.requestDataInformation("checkUpdate", "secret", "app", body));
        JSONObject head = envelope.getJSONObject("head");
        assertEquals("checkUpdate", head.getString("tradeId"));
        assertEquals("app", head.getString("appKey"));
        String timestamp = head.getString("timestamp");
        // Fourteen digits, the length of a yyyyMMddHHmmss timestamp.
        assertTrue(timestamp.matches("\\d{14}"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((timestamp + "secret").getBytes("UTF-8"));
        // Recomputes validCode as the MD5 of the timestamp followed by the key, in lowercase hex;
        // %032x pads with the leading zeros that BigInteger would otherwise drop.
        String expected = String.format("%032x", new BigInteger(1, md5));
        // The envelope carries the digest URL-encoded, so the expected value is encoded the same
        // way before comparing.
        assertEquals(URLEncoder.encode(expected, "UTF-8"), head.getString("validCode"));
        assertEquals(3, envelope.getJSONObject("body").getInt("verCode"));
    }

    @Test
    public void locationFixAnswersThePageWithAreaCodes() throws Exception {
        JSONObject answer = locate(BridgeJobsTest.fix("广东省", "广州市", null));
        assertEquals("0", answer.getString("code"));
        assertEquals("440100", answer.getJSONObject("data").getString("areaNo"));
        assertEquals("440000", answer.getJSONObject("data").getString("pAreaNo"));

        LocationClient.setFix(BridgeJobsTest.fix("广东省", "深圳市", null));
        // A second fix with a different city must not overwrite the stored city, because the
        // region is located only once.
        LocationManager.getInstance().requestOfflineLocation();   // the client's next scan finds it stopped
        // Lets pending work run, so a late second answer would already have landed before the
        // stored city is checked.
        TestRuns.until(() -> true);
        assertEquals("located once", "广州市", PreferenceUtil.getString(MyAppApplication.getAppContext(), "locationCityName", ""));
    }

    @Test
    public void failedFixAnswersThePageWithAFailure() throws Exception {
        JSONObject answer = locate(null);
        // Without a fix the page gets code -1 and an empty data object.
        assertEquals("-1", answer.getString("code"));
        assertEquals(0, answer.getJSONObject("data").length());
    }

    /** Plays a page asking for its region: the listener answers through the web view. */
    private static JSONObject locate(BDLocation handed) throws Exception {
        LocationClient.setFix(handed);
        Activity activity = Robolectric.setupActivity(Activity.class);
        final WebView webView = new WebView(activity);
        // k1 is the callback key the listener answers under, and the WebView is where it loads its
        // answer.
        LocationManager.getInstance().init(activity, new WebRegionLocationListener(activity, "k1", webView, null));
        LocationManager.getInstance().startLocation();
        // Waits until the listener has loaded its callback URL into the web view.
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return shadowOf(webView).getLastLoadedUrl() != null;
            }
        });
        // TestRuns.callbackData extracts the answer object from the loaded callback script.
        return TestRuns.callbackData(shadowOf(webView).getLastLoadedUrl());
    }
}

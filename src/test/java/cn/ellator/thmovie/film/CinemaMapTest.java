/*
 * Runs the cinema-map screen end to end under Robolectric. A page in FirstDegWebViewActivity calls
 * showCinemaMap on its appBridge object, and the CinemaMapActivity it starts is then checked for
 * five things in order: its cinema marker, the route drawn from the saved position, a navigation
 * app picked from a dialog, the located position and the cycle of location modes. The stored
 * position, an installed maps package and a fixed location result are set before the page opens.
 * The fixed location is cleared after each test.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.CinemaMapActivity;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.bridge.JsBridge;
import cn.ellator.thmovie.film.util.PreferenceUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xwalk.core.XWalkView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CinemaMapTest {

    @After
    public void clearFix() {
        // setFix is static, so a fix left here would still answer location requests in later
        // tests; null clears it.
        LocationClient.setFix(null);
    }

    @Test
    public void pageOpensTheCinemaMapThenRouteNavigationPositionAndStyleWork() throws Exception {
        // This saved position is where the route starts: the first polyline point checked below
        // has longitude 113.5, not the 113.95 of the live fix.
        PreferenceUtil.putFloat2(RuntimeEnvironment.getApplication(), "latitude", 22.5f);
        PreferenceUtil.putFloat2(RuntimeEnvironment.getApplication(), "longitude", 113.5f);
        // A package by this name makes Google Maps one of the chooser's entries; its positive
        // button is pressed further down.
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(google);
        // The my-position button must move the map's location data to this fix's longitude,
        // 113.95.
        BDLocation fix = new BDLocation();
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        LocationClient.setFix(fix);

        Intent page = new Intent(RuntimeEnvironment.getApplication(), FirstDegWebViewActivity.class)
                .putExtra("url", "http://h5.example/cinema").putExtra("title", "影院").putExtra("topBarStyle", "1").putExtra("flag", "0");
        Activity web = Robolectric.buildActivity(FirstDegWebViewActivity.class, page).setup().get();
        ((JsBridge) xwalk(web.getWindow().getDecorView()).getJavascriptInterface("appBridge")).showCinemaMap(
                "{\"key\":\"k1\",\"data\":{\"cinemaName\":\"太平洋影城\",\"cinemaAddress\":\"深南大道\",\"latlng\":\"22.543,114.057\"}}");
        // showCinemaMap only starts CinemaMapActivity from the web page, so the screen is built
        // from the intent the web activity recorded.
        CinemaMapActivity screen = Robolectric.buildActivity(CinemaMapActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        // Before a route exists, the cinema marker is the first overlay, and the info window sits
        // at its longitude 114.057.
        Marker cinema = (Marker) map.getOverlays().get(0);
        assertEquals("太平洋影城", cinema.getTitle());
        assertEquals(114.057, map.getInfoWindow().getPosition().longitude, 1e-9);

        View route = map.getInfoWindow().getView().findViewById(R.id.bt_cinema_route_map);
        route.performClick();
        idle();
        // Once the route is drawn, the polyline comes first and runs from the saved position
        // (113.5) to the cinema (114.057), with three overlays in all.
        Polyline line = (Polyline) map.getOverlays().get(0);
        assertEquals(113.5, line.getPoints().get(0).longitude, 1e-6);
        assertEquals(114.057, line.getPoints().get(1).longitude, 1e-9);
        assertEquals(3, map.getOverlays().size());

        // A second click on the same button opens the app chooser instead of drawing the route
        // again.
        route.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The cinema's latlng string goes into the google.navigation query unchanged.
        assertEquals("google.navigation:q=22.543,114.057", shadowOf(screen).getNextStartedActivity().getData().toString());

        screen.findViewById(R.id.location_my_position).performClick();
        idle();
        assertEquals(113.95, map.getLocationData().longitude, 1e-9);

        // The order here is the order the style button cycles through, one mode per click, ending
        // back on NORMAL.
        LocationMode[] modes = {LocationMode.FOLLOWING, LocationMode.COMPASS, LocationMode.NORMAL};
        for (LocationMode mode : modes) {
            screen.findViewById(R.id.map_style).performClick();
            assertEquals(mode, map.getLocationConfigeration().locationMode);
        }
    }

    /**
     * Hands control to TestRuns.until with a condition that holds at once; used after clicks whose
     * effect arrives through posted work.
     */
    private static void idle() {
        TestRuns.until(new TestRuns.Condition() {
            public boolean holds() {
                return true;
            }
        });
    }

    /**
     * Depth-first search for the first XWalkView under view, view itself included; a child's null
     * result lets the loop try the next child, and null comes back when none exists.
     */
    private static XWalkView xwalk(View view) {
        if (view instanceof XWalkView) {
            return (XWalkView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            XWalkView found = xwalk(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Exercises the Local channel of the home screen. It checks how the page picks a city, from a
 * granted GPS fix or a saved city name, and loads that city's news, slides and weather. It also
 * covers paging on pull-up, the cached first page, and the handling of missing permission, missing
 * fix and failed loads. Each test sets the permission and a last known GPS location through the
 * Robolectric shadows before openLocal launches the app and selects the channel tab. app and home
 * are reassigned on every openLocal call, so a test that opens the page twice checks the second
 * instance.
 */
package com.drabetro.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.ChangeLocalCityActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.fragments.CardLocalFragment;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalNewsTest extends AppTest {
    /**
     * The only permission the page asks for; tests compare it with the recorded request and pass
     * it back in permission results.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Bengbu's titles, in the order the list must show them.
     */
    private static final List<String> BENGBU = Arrays.asList("Bengbu glass factory expands",
            "Bengbu rail hub gets a new platform", "Bengbu pearl market draws buyers");
    private ActivityController<Activity> app;
    private HomeAppCardActivity home;

    private static void grantLocation() {
        shadowOf((Application) context()).grantPermissions(LOCATION);
    }

    private static void fixAt(double longitude, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        // The fix is stamped with the current time and registered as the GPS provider's last known
        // location.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Launches the app and selects the Local channel of the home tab with the tab bar. */
    private CardLocalFragment openLocal() throws Exception {
        app = launch();
        home = (HomeAppCardActivity) app.get();
        // The tab bar fills in after the channels arrive, so the wait is for all four tab titles
        // before a tab can be selected.
        waitFor("channel tabs", () -> home.findViewById(R.id.indicator) != null
                && texts((ViewGroup) home.findViewById(R.id.indicator)).size() == 4);
        ((TabPageIndicator) home.findViewById(R.id.indicator)).setCurrentItem(1);
        // Tab 1 hosts a container fragment whose child at index 1 is the Local page. Its view
        // exists only after the pager creates it, hence the second wait.
        Fragment container = tabFragment(home, 1);
        waitFor("the local page", () -> children(container).size() > 1 && children(container).get(1).getView() != null);
        return (CardLocalFragment) children(container).get(1);
    }

    private static ListView list(Fragment page) {
        return newsList(page).getRefreshableView();
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Lets the main thread and the server run a while, for what should not happen. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idle plus a 10 ms sleep give about 300 ms for background work to land.
        // It is used before asserting that something did not change.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** Drags a finger over the list from one height to another. */
    private static void drag(PullToRefreshListView view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up are spaced 50 ms apart in event time, so the view sees a drag rather
        // than a tap at one instant.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private static void pullUp(Fragment page) {
        // A pull-up loads more only when the list already shows its last row, so the selection is
        // moved there and laid out first.
        list(page).setSelection(list(page).getCount() - 1);
        idle();
        // Moving from y 200 to y 50 drags the finger upward, which is the pull-up gesture.
        drag(newsList(page), 200, 50);
    }

    @Test
    public void withoutPermissionTheRefreshWaitsForTheGrant() throws Exception {
        fixAt(117.23, 31.82);
        CardLocalFragment page = openLocal();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The page asks for location with request code 200, and the results below are delivered
        // with that code.
        assertEquals(200, asked.requestCode);
        assertArrayEquals(LOCATION, asked.requestedPermissions);

        home.onRequestPermissionsResult(200, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial loads nothing; settle gives any stray load time to appear before the list is
        // checked as empty.
        settle();
        assertTrue(rows(list(page)).isEmpty());

        grantLocation();
        home.onRequestPermissionsResult(200, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant alone restarts the refresh: the same fix then yields Hefei's first page of 20
        // rows.
        waitFor("Hefei news", () -> rows(list(page)).size() == 20);
    }

    @Test
    public void aFixShowsTheNearestCitysNewsSlidesAndWeather() throws Exception {
        grantLocation();
        fixAt(117.3, 31.9);
        CardLocalFragment page = openLocal();
        // With permission already granted, the page makes no request and uses the fix at once.
        assertNull(shadowOf(home).getLastRequestedPermission());
        waitFor("Hefei news", () -> rows(list(page)).size() == 20);
        assertEquals("Hefei opens new metro interchange", rows(list(page)).get(0));
        assertEquals("Hefei volunteers help elderly with smartphones", rows(list(page)).get(19));
        // Each news row shows only its title text.
        assertEquals(Arrays.asList("Hefei opens new metro interchange"), texts((ViewGroup) list(page).getChildAt(0)));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.LL_local).getVisibility());
        assertEquals(Arrays.asList("Hefei", "12°C", "Sunny"),
                Arrays.asList(text(page, R.id.areaname), text(page, R.id.degrees), text(page, R.id.weather)));

        page.getView().findViewById(R.id.bton_change).performClick();
        Intent change = nextStarted(home);
        assertEquals(ChangeLocalCityActivity.class.getName(), change.getComponent().getClassName());
        // The change button passes the fix as decimal strings, under the key spelled longitue.
        assertEquals("117.3", change.getStringExtra("longitue"));
        assertEquals("31.9", change.getStringExtra("latitude"));
    }

    @Test
    public void aSavedCityShowsAndACityPickedReplacesItOnResume() throws Exception {
        // A saved city name makes the page load that city; no permission or fix is set up here.
        XmlUtils.getInstance(context()).saveKey("name", "Bengbu");
        CardLocalFragment page = openLocal();
        waitFor("Bengbu news", () -> rows(list(page)).equals(BENGBU));
        assertEquals("Bengbu", text(page, R.id.areaname));
        assertEquals("Light rain", text(page, R.id.weather));

        page.getView().findViewById(R.id.bton_change).performClick();
        Intent change = nextStarted(home);
        // With no fix, the change intent carries no coordinates.
        assertFalse(change.hasExtra("longitue"));
        ChangeLocalCityActivity picker = start(ChangeLocalCityActivity.class, change).get();
        ListView cities = (ListView) picker.findViewById(R.id.simple_list);
        waitFor("the cities", () -> rows(cities).size() == 4);
        assertEquals(Arrays.asList("Hefei", "Wuhu", "Bengbu", "Nanjing"), rows(cities));
        // Tapping the second city saves Wuhu under the same name key and closes the picker.
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals("Wuhu", XmlUtils.getInstance(context()).getKeyStringValue("name", ""));

        // The page rereads the saved name when it resumes, so a pause and resume reloads it with
        // Wuhu.
        app.pause().resume();
        waitFor("Wuhu news", () -> rows(list(page)).size() == 4 && "Wuhu".equals(text(page, R.id.areaname)));
        assertEquals("Wuhu river port handles record cargo", rows(list(page)).get(0));
    }

    @Test
    public void pullUpPagesTapsOpenTheDetailAndTheFirstPageIsCached() throws Exception {
        grantLocation();
        fixAt(117.23, 31.82);
        CardLocalFragment page = openLocal();
        waitFor("Hefei page 1", () -> rows(list(page)).size() == 20);
        // A copy of the first 20 titles is kept to compare with the cached rows later.
        List<String> firstPage = new ArrayList<>(rows(list(page)));
        pullUp(page);
        // The second page adds 5 rows, 25 in all, and the further pull below adds none.
        waitFor("Hefei page 2", () -> rows(list(page)).size() == 25);
        assertEquals("Hefei markets prepare for spring festival", rows(list(page)).get(24));
        pullUp(page);
        settle();
        assertEquals(25, rows(list(page)).size());

        ListView list = list(page);
        // Position 25 is passed for the last row. The detail gets 26 entries, with the first row
        // at index 0 and the tapped row at index 25.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), 25, 25);
        Intent detail = nextStarted(home);
        assertEquals(DetailNewsItemActivity.class.getName(), detail.getComponent().getClassName());
        NewsItemEntity entity = (NewsItemEntity) detail.getSerializableExtra("entity");
        assertEquals(26, entity.getLists().size());
        assertEquals("Hefei opens new metro interchange", entity.getLists().get(0).getTitle());
        assertEquals(25, entity.getPosition());
        assertEquals("Hefei markets prepare for spring festival", entity.getLists().get(25).getTitle());

        // Reopening with a failing server shows the cached rows, which are only the first 20
        // titles, not the 25 seen after paging.
        server.setFailing(true);
        CardLocalFragment later = openLocal();
        waitFor("the cached rows", () -> rows(list(later)).equals(firstPage));
        assertEquals(Arrays.asList("Hefei opens new metro interchange"), texts((ViewGroup) list(later).getChildAt(0)));
    }

    @Test
    public void anAnswerWithoutListOrSlidesStillShowsTheWeather() throws Exception {
        // Only the local/list request gets this answer, which has a location block but no list or
        // slides; for other requests the lambda returns null.
        answer(request -> request.startsWith("local/list")
                ? "{\"location\":{\"areaname\":\"Hefei\",\"weather\":\"Sunny\",\"degrees\":\"12 C\"}}" : null);
        grantLocation();
        fixAt(117.3, 31.9);
        CardLocalFragment page = openLocal();
        waitFor("the weather", () -> "Hefei".equals(text(page, R.id.areaname)));
        settle();
        // The weather fields fill in even though the list stays empty.
        assertTrue(rows(list(page)).isEmpty());
    }

    @Test
    public void leavingBeforeAFixStopsTheLocationUpdates() throws Exception {
        grantLocation();
        openLocal();
        // Permission is granted but no fix is set, so the page toasts network_error.
        waitFor("the toast", () -> context().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        app.pause().stop().destroy();
        ShadowToast.reset();
        // Six seconds of main-looper time pass after destroy. No further toast shows that the wait
        // for a location ended with the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void noFixToastsAndAFailedLoadOffersARetry() throws Exception {
        grantLocation();
        CardLocalFragment page = openLocal();
        waitFor("the toast", () -> context().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(list(page)).isEmpty());

        // The second opening finds a fix, but the server fails, so the retry image and the
        // load_fail text show.
        fixAt(118.38, 31.33);
        server.setFailing(true);
        CardLocalFragment again = openLocal();
        waitFor("the failure hint", () -> context().getString(R.string.load_fail).equals(text(again, R.id.add_load_text)));
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.add_load_image).getVisibility());

        server.setFailing(false);
        // Tapping the retry image reloads once the server answers, and the loading layout
        // newslistrela then hides.
        again.getView().findViewById(R.id.add_load_image).performClick();
        waitFor("Wuhu news", () -> rows(list(again)).size() == 4);
        assertEquals(View.GONE, again.getView().findViewById(R.id.newslistrela).getVisibility());
    }
}

/*
 * Covers the home activity's shell: the bottom tab bar built from the configured menus, a header
 * that changes with the selected tab and with web history, back-key handling, city and weather
 * activity results, and EventBus events that hide the chrome or show an overlay. home() waits for
 * the four channel tabs, so the card container is settled before a test acts. Recorder collects
 * the EBEventOnClick events posted while it is registered, letting a test see what the back key
 * asks other parts to do.
 */
package com.drabetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.activities.CardSearchNewsActivity;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.activities.SettingActivity;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.drabetro.cloud.fragments.CardNewsContainers;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.MyFragment;
import com.drabetro.cloud.views.TabItemGroup;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeScreenTest extends AppTest {
    /**
     * Public and static with a public onEvent so the EventBus can find and call the handler;
     * posted keeps every event in arrival order.
     */
    public static class Recorder {
        final List<EBEventOnClick> posted = new ArrayList<>();

        public void onEvent(EBEventOnClick event) {
            posted.add(event);
        }
    }

    private HomeAppCardActivity home() throws Exception {
        HomeAppCardActivity activity = (HomeAppCardActivity) launch().get();
        waitFor("channel tabs", () -> activity.findViewById(R.id.indicator) != null
                && texts((ViewGroup) activity.findViewById(R.id.indicator)).size() == 4);
        return activity;
    }

    private static int backgroundOf(Activity activity, int id) {
        // Assumes the view's background is a ColorDrawable; any other drawable makes this cast
        // throw.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void startShowsTheConfiguredTabsAndTheFirstChannel() throws Exception {
        Activity activity = launch().get();
        assertEquals(HomeAppCardActivity.class, activity.getClass());
        // Three bottom tabs come from the configured menus, and the fragment registered under 1 is
        // the card news container.
        assertEquals(Arrays.asList("Home", "Tip-off", "Hall"), texts((ViewGroup) activity.findViewById(R.id.hometab_itemgroup)));
        Fragment home = tabFragment((FragmentActivity) activity, 1);
        assertEquals(CardNewsContainers.class, home.getClass());
        waitFor("channel tabs", () -> activity.findViewById(R.id.indicator) != null
                && texts((ViewGroup) activity.findViewById(R.id.indicator)).size() == 4);
        assertEquals(Arrays.asList("Headlines", "Local", "Tech", "Web"), texts((ViewGroup) activity.findViewById(R.id.indicator)));
        // The first channel page loads asynchronously, so the wait holds until its list shows all
        // 20 rows.
        waitFor("headlines", () -> !children(home).isEmpty() && children(home).get(0).getView() != null
                && rows(newsList(children(home).get(0)).getRefreshableView()).size() == 20);
        assertEquals("River cleanup volunteers collect two tonnes of litter",
                rows(newsList(children(home).get(0)).getRefreshableView()).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_left).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_logo).getVisibility());
    }

    @Test
    public void tappingABottomTabSwitchesHeaderAndKeepsEachTabsFragment() throws Exception {
        HomeAppCardActivity activity = home();
        Fragment homeTab = tabFragment(activity, 1);
        TabItemGroup tabs = (TabItemGroup) activity.findViewById(R.id.hometab_itemgroup);

        // Child 1 is Tip-off: the header takes its title, hides both side buttons and changes
        // colour, while the home fragment is hidden rather than removed.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals("Tip-off", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.header_left).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.header_right).getVisibility());
        assertEquals(ContextCompat.getColor(activity, R.color.color_005558e), backgroundOf(activity, R.id.home_card_header));
        Fragment tipOff = tabFragment(activity, -3);
        assertTrue(tipOff.isVisible());
        assertTrue(homeTab.isHidden());

        tabs.getChildAt(0).performClick();
        idle();
        // Going back to Home reuses the same fragment instance instead of building a new one.
        assertSame(homeTab, tabFragment(activity, 1));
        assertTrue(homeTab.isVisible());
        assertTrue(tipOff.isHidden());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_right).getVisibility());
        assertEquals(ContextCompat.getColor(activity, R.color.color_ffffff), backgroundOf(activity, R.id.home_card_header));
    }

    @Test
    public void headerButtonsOpenSettingsAndSearchAndWalkTheWebHistory() throws Exception {
        HomeAppCardActivity activity = home();
        activity.findViewById(R.id.header_left).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.header_right).performClick();
        assertEquals(CardSearchNewsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        ((TabPageIndicator) activity.findViewById(R.id.indicator)).setCurrentItem(3);
        CardNewsContainers container = (CardNewsContainers) tabFragment(activity, 1);
        waitFor("the web page", () -> container.getLinkFragment() != null && container.getLinkFragment().getWebView() != null);
        LinkFragment link = container.getLinkFragment();
        // Completing a page load and pushing three history entries gives the web view a history to
        // go back through, which makes the back and home header layout appear.
        shadowOf(link.getWebView()).performSuccessfulPageLoadClientCallbacks();
        for (String page : new String[]{"a", "b", "c"}) {
            shadowOf(link.getWebView()).pushEntryToHistory("https://www.example.com/" + page);
        }
        link.getWebView().loadUrl("https://www.example.com/c");
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_left_layout).getVisibility());

        // Back calls goBack once and history still remains, while home clears it all and restores
        // the usual header.
        activity.findViewById(R.id.header_left_back).performClick();
        assertEquals(1, shadowOf(link.getWebView()).getGoBackInvocations());
        assertTrue(link.getWebView().canGoBack());
        activity.findViewById(R.id.header_left_home).performClick();
        assertFalse(link.getWebView().canGoBack());
        assertEquals(View.GONE, activity.findViewById(R.id.header_left_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_left).getVisibility());
    }

    @Test
    public void backToastsFirstThenFinishesWithinOneSecond() throws Exception {
        HomeAppCardActivity activity = home();
        // The first back press is consumed and only shows a toast; the second comes straight after
        // it and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Press back again to exit Cloud News", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithTheOverlayOpenAsksToCloseItInstead() throws Exception {
        HomeAppCardActivity activity = home();
        Recorder listener = new Recorder();
        List<EBEventOnClick> posted = listener.posted;
        // The default EventBus is shared by every test, so the recorder is unregistered in
        // finally.
        EventBus.getDefault().register(listener);
        try {
            EBEventOnClick open = new EBEventOnClick(false);
            open.isVisible = true;
            EventBus.getDefault().post(open);
            idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.hometab_page_above_home).getVisibility());
            // Events posted while opening the overlay are cleared, so only what the back key posts
            // is counted.
            posted.clear();
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(1, posted.size());
            assertTrue(posted.get(0).clickState);
            assertFalse(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void cityAndWeatherResultsReachTheCityWeatherView() throws Exception {
        HomeAppCardActivity activity = home();
        CityEntity.CityGroup.City city = FastJsonTools.createJsonBean("{\"name\":\"Wuhu\"}", CityEntity.CityGroup.City.class);
        // Request code 502 with a City extra shows the city's name, and 600 with a WeatherEntity
        // and a cityName shows city, weather and degrees joined by spaces.
        shadowOf(activity).callOnActivityResult(502, Activity.RESULT_OK, new Intent().putExtra("City", city));
        TextView cityWeather = (TextView) activity.findViewById(R.id.city_weather);
        assertEquals("Wuhu", cityWeather.getText().toString());
        WeatherEntity weather = FastJsonTools.createJsonBean("{\"weather\":\"Sunny\",\"degrees\":\"12°C\"}", WeatherEntity.class);
        shadowOf(activity).callOnActivityResult(600, Activity.RESULT_OK,
                new Intent().putExtra("WeatherEntity", weather).putExtra("cityName", "Hefei"));
        assertEquals("Hefei Sunny 12°C", cityWeather.getText().toString());
    }

    @Test
    public void withoutConfiguredMenusTheHomeOpensWithTheFixedTabs() throws Exception {
        // The singleton's menu list is emptied in place and refilled from the copy in finally, so
        // later tests still see the configured menus.
        List<MenuEntity> menus = AppData.getInstance().getSplashMenuEntity(context()).getMenu();
        List<MenuEntity> configured = new ArrayList<>(menus);
        menus.clear();
        try {
            Activity activity = launch().get();
            // With no configured menus only the two fixed tabs appear, and a MyFragment is
            // registered under -2.
            assertEquals(Arrays.asList("Tip-off", "Hall"), texts((ViewGroup) activity.findViewById(R.id.hometab_itemgroup)));
            assertEquals(MyFragment.class, tabFragment((FragmentActivity) activity, -2).getClass());
        } finally {
            menus.addAll(configured);
        }
    }

    @Test
    public void eventsShowAndHideHeaderTabBarAndOverlay() throws Exception {
        HomeAppCardActivity activity = home();
        EBEventOnClick stream = new EBEventOnClick(false);
        // isAvStream hides the header and tab bar and makes the pager refuse touches; posting the
        // same event again with isVisiAvStream also set restores both and the pager takes touches
        // again.
        stream.isAvStream = true;
        EventBus.getDefault().post(stream);
        assertEquals(View.GONE, activity.findViewById(R.id.home_card_header).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_tab_rl).getVisibility());
        View pager = activity.findViewById(R.id.card_news_container_slideViewPager);
        // One down event is reused for both touch checks, so only the stream state differs between
        // them.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onTouchEvent(touch));
        stream.isVisiAvStream = true;
        EventBus.getDefault().post(stream);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_card_header).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_tab_rl).getVisibility());
        assertTrue(pager.onTouchEvent(touch));

        // The overlay's visibility follows isVisible, and the looper must run before the change
        // shows.
        EBEventOnClick overlay = new EBEventOnClick(false);
        overlay.isVisible = true;
        EventBus.getDefault().post(overlay);
        idle();
        View above = activity.findViewById(R.id.hometab_page_above_home);
        assertEquals(View.VISIBLE, above.getVisibility());
        overlay.isVisible = false;
        EventBus.getDefault().post(overlay);
        idle();
        assertEquals(View.GONE, above.getVisibility());
    }
}

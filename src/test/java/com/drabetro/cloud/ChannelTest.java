/*
 * Drives the home tab's channel strip through launch, reconciliation with the channel rows stored
 * under parent id 1, page switching, the channel selector activity and EventBus channel updates.
 * Each test opens the home activity through home(n), which returns only once the indicator shows n
 * tabs, then reads the tabs back with channelTabs and the stored rows with storedChannels. store
 * seeds rows before launch so reconciliation has something to compare against. The saved
 * "last_version1" value decides whether those rows are kept in their stored order or replaced by
 * the menu's own order.
 */
package com.drabetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.activities.IndicatorSelectAty;
import com.drabetro.cloud.database.CollectManager;
import com.drabetro.cloud.database.CollectStore;
import com.drabetro.cloud.entities.EBCategoryEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.fragments.CardNewsContainers;
import com.drabetro.cloud.fragments.CardNewsItemFragment;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home tab's channel container: channels reconciled with the stored ones, page switch,
 * channel selector and channel updates.
 */
public class ChannelTest extends AppTest {
    /**
     * The wait ends only when the indicator exists and holds exactly the expected number of tab
     * labels, so callers always get a settled strip rather than one still being filled.
     */
    private HomeAppCardActivity home(int channels) throws Exception {
        HomeAppCardActivity activity = (HomeAppCardActivity) launch().get();
        waitFor("channel tabs", () -> activity.findViewById(R.id.indicator) != null
                && texts((ViewGroup) activity.findViewById(R.id.indicator)).size() == channels);
        return activity;
    }

    private static List<String> channelTabs(HomeAppCardActivity activity) {
        return texts((ViewGroup) activity.findViewById(R.id.indicator));
    }

    /**
     * Reads the "menuchilds" rows whose parentid is "1" and returns their menu ids in the order
     * the query yields them; a null result becomes an empty list, so callers can compare with
     * equals without a null check.
     */
    private static List<Integer> storedChannels() {
        List<MenuChildEntity> rows = CollectManager.getInstance(context()).query(new CollectStore<MenuChildEntity>(context()),
                MenuChildEntity.class, "menuchilds", " where parentid =?", new String[]{"1"});
        List<Integer> ids = new ArrayList<>();
        if (rows != null) {
            for (MenuChildEntity row : rows) {
                ids.add(row.getMenuid());
            }
        }
        return ids;
    }

    /**
     * Inserts one row per id in argument order, so store(103, 999, 101) leaves three rows that a
     * later storedChannels call returns as 103, 999, 101.
     */
    private static void store(int... menuIds) {
        for (int menuId : menuIds) {
            MenuChildEntity channel = new MenuChildEntity(menuId, 0, 1, "news", "channel " + menuId, null, null, 1);
            // Without parent id 1 the row would not match the where clause in storedChannels and
            // would not count as a stored home channel.
            channel.setParentid(1);
            CollectManager.getInstance(context()).insert(new CollectStore<MenuChildEntity>(context()), channel);
        }
    }

    @Test
    public void firstRunStoresTheMenusChannelsInServerOrder() throws Exception {
        HomeAppCardActivity activity = home(4);
        assertEquals(Arrays.asList("Headlines", "Local", "Tech", "Web"), channelTabs(activity));
        // Rows are written after the tabs appear, so the ids are checked only after the wait; with
        // no saved version the menu's order 101 to 104 is stored and version 1 is then recorded.
        waitFor("stored channels", () -> storedChannels().size() == 4);
        assertEquals(Arrays.asList(101, 102, 103, 104), storedChannels());
        assertEquals(1, XmlUtils.getInstance(context()).getKeyIntValue("last_version1", 0));
    }

    @Test
    public void laterRunsKeepTheStoredOrderAndDropChannelsTheMenuNoLongerOffers() throws Exception {
        // Saving version 1 beforehand marks the menu as already seen, so launch keeps the stored
        // rows instead of replacing them.
        XmlUtils.getInstance(context()).saveKey("last_version1", 1);
        store(103, 999, 101);
        // Only two tabs appear: 999 is not in the menu and is dropped, and Local and Web were
        // never stored; the remaining rows keep their stored order 103 then 101, which gives Tech
        // before Headlines.
        HomeAppCardActivity activity = home(2);
        assertEquals(Arrays.asList("Tech", "Headlines"), channelTabs(activity));
        waitFor("the vanished channel deleted", () -> storedChannels().equals(Arrays.asList(103, 101)));
    }

    @Test
    public void aNewerMenuVersionWipesTheStoredChannels() throws Exception {
        // No version is saved here, so the stored 103 and 101 rows are discarded and all four menu
        // channels are stored again in server order.
        store(103, 101);
        HomeAppCardActivity activity = home(4);
        assertEquals(Arrays.asList("Headlines", "Local", "Tech", "Web"), channelTabs(activity));
        waitFor("channels stored again", () -> storedChannels().equals(Arrays.asList(101, 102, 103, 104)));
    }

    @Test
    public void switchingPagesShowsThatChannelsNews() throws Exception {
        HomeAppCardActivity activity = home(4);
        CardNewsContainers container = (CardNewsContainers) tabFragment(activity, 1);
        ViewPager pager = (ViewPager) container.getView().findViewById(R.id.card_news_container_slideViewPager);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // News arrives asynchronously and the pager may hold several pages at once, so every child
        // fragment is scanned until a CardNewsItemFragment lists the tech headline.
        waitFor("the tech page", () -> {
            for (android.support.v4.app.Fragment page : children(container)) {
                if (page instanceof CardNewsItemFragment && page.getView() != null
                        && rows(newsList(page).getRefreshableView()).contains("Phone makers show foldable screens at expo")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theSelectorOpensWithTheChannelsAndSelectsTheTappedOne() throws Exception {
        HomeAppCardActivity activity = home(4);
        CardNewsContainers container = (CardNewsContainers) tabFragment(activity, 1);
        container.getView().findViewById(R.id.rl_frag_dragView).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(IndicatorSelectAty.class.getName(), intent.getComponent().getClassName());
        // The selector is started for the current index 0 and for menu id 1, the same parent id
        // the stored channel rows use.
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals(1, intent.getIntExtra("menuID", -1));

        IndicatorSelectAty selector = start(IndicatorSelectAty.class, intent).get();
        ListView list = (ListView) selector.findViewById(R.id.simple_list);
        // The list adapter fills asynchronously, so the main looper has to run before the labels
        // can be read.
        idle();
        assertEquals(Arrays.asList("Headlines", "Local", "Tech", "Web"), texts(list));
        // Tapping position 2 finishes the selector, and the container's pager is already on page 2
        // when it is checked, with no idle in between.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(selector.isFinishing());
        ViewPager pager = (ViewPager) container.getView().findViewById(R.id.card_news_container_slideViewPager);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void channelUpdatesAddRemoveReplaceAndSelect() throws Exception {
        HomeAppCardActivity activity = home(4);
        CardNewsContainers container = (CardNewsContainers) tabFragment(activity, 1);
        ViewPager pager = (ViewPager) container.getView().findViewById(R.id.card_news_container_slideViewPager);
        EBCategoryEntity add = new EBCategoryEntity();
        // Id -4 is not among the menu's ids; with Type left at its default the channel is appended
        // after Web, and the tab strip is checked straight after post with no idle.
        add.entity = new MenuChildEntity(-4, 0, 1, "news", "Hall", null, null, 1);
        EventBus.getDefault().post(add);
        assertEquals(Arrays.asList("Headlines", "Local", "Tech", "Web", "Hall"), channelTabs(activity));

        EBCategoryEntity remove = new EBCategoryEntity();
        // Type 1 removes the same entity the add event posted, bringing back the original four
        // tabs.
        remove.Type = 1;
        remove.entity = add.entity;
        EventBus.getDefault().post(remove);
        assertEquals(Arrays.asList("Headlines", "Local", "Tech", "Web"), channelTabs(activity));

        EBCategoryEntity replace = new EBCategoryEntity();
        // Type 2 replaces the whole strip with lists in the given order, so Tech comes before
        // Headlines, and the pager returns to page 0.
        replace.Type = 2;
        replace.lists = Arrays.asList(new MenuChildEntity(103, 0, 1, "news", "Tech", null, null, 1),
                new MenuChildEntity(101, 1, 1, "news", "Headlines", null, null, 1));
        replace.entity = replace.lists.get(0);
        EventBus.getDefault().post(replace);
        assertEquals(Arrays.asList("Tech", "Headlines"), channelTabs(activity));
        assertEquals(0, pager.getCurrentItem());

        EBCategoryEntity select = new EBCategoryEntity();
        // Type 3 moves the pager to the given position; Headlines is a news channel, so no link
        // fragment is present afterwards.
        select.Type = 3;
        select.position = 1;
        EventBus.getDefault().post(select);
        assertEquals(1, pager.getCurrentItem());
        assertNull(container.getLinkFragment());
    }
}

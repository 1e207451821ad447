/*
 * Launches the app, takes the first child fragment of tab 1's container, and waits until its
 * pull-to-refresh list shows a given number of rows. The tests then check what the server's answer
 * puts on screen and in the local store. Rows land in the news table under menu id 101, and a
 * later launch shows them before its own refresh. Paging is driven by selecting the last row and
 * reporting an idle scroll state. answer lambdas replace the reply to menu/list requests to set up
 * duplicate and slide-only pages. The activity field holds the latest launch, whose started
 * intents are read for the detail checks.
 */
package com.drabetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.database.CollectManager;
import com.drabetro.cloud.database.CollectStore;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.listener.ItemClickEvent;
import com.drabetro.cloud.views.SlideNewsView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The first channel's news list: cache, refresh, paging, detail and read marks.
 */
public class NewsListTest extends AppTest {
    private HomeAppCardActivity activity;

    private Fragment headlines(int rows) throws Exception {
        activity = (HomeAppCardActivity) launch().get();
        Fragment container = tabFragment(activity, 1);
        // The fragment exists before its view and rows, so the wait covers the child, its view and
        // the expected row count together.
        waitFor("headlines", () -> !children(container).isEmpty() && children(container).get(0).getView() != null
                && rows(newsList(children(container).get(0)).getRefreshableView()).size() == rows);
        return children(container).get(0);
    }

    /** Scrolls to the last row and lets the list come to rest there. */
    private static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        idle();
        // The idle scroll state is reported by hand once the last row is selected, and that report
        // is what starts the next-page load.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static List<NewItem> stored(String table, Class<NewItem> type) {
        // Rows are read back through the app's own store, filtered to menu 101. Callers check the
        // result for null before its size.
        return CollectManager.getInstance(context()).query(new CollectStore<NewItem>(context()), type, table,
                " where menuID=?", new String[]{"101"});
    }

    @Test
    public void refreshShowsSlidesAndNewsFromTheServerAndStoresThem() throws Exception {
        Fragment page = headlines(20);
        ListView list = newsList(page).getRefreshableView();
        // Adapter position 0 is the slide header, not a news row.
        SlideNewsView slides = (SlideNewsView) list.getAdapter().getView(0, null, list);
        assertEquals(3, slides.getSlideEntity().getLists().size());
        assertEquals(View.GONE, page.getView().findViewById(R.id.newslistrela).getVisibility());
        // Storing can finish after the rows are shown, so the table is polled until it holds all
        // 20 rows.
        waitFor("stored rows", () -> stored("news", NewItem.class) != null && stored("news", NewItem.class).size() == 20);
    }

    @Test
    public void aRestartShowsTheStoredRowsBeforeTheRefreshAndKeepsThemWhenItFails() throws Exception {
        List<String> firstRun = rows(newsList(headlines(20)).getRefreshableView());
        waitFor("stored rows", () -> stored("news", NewItem.class) != null && stored("news", NewItem.class).size() == 20);
        // Saves the current time in seconds minus 600 under the menu id key before the second
        // launch.
        XmlUtils.getInstance(context()).saveKey("101", System.currentTimeMillis() / 1000 - 600);
        server.setFailing(true);
        Fragment page = headlines(20);
        // The stored rows are on screen as soon as the page appears, before the failing refresh
        // reports back.
        assertEquals(firstRun, rows(newsList(page).getRefreshableView()));
        waitFor("the failure toast", () -> "Loading failed, tap to retry".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, both the stored rows and the three slides remain.
        assertEquals(firstRun, rows(newsList(page).getRefreshableView()));
        assertEquals(3, ((SlideNewsView) newsList(page).getRefreshableView().getAdapter().getView(0, null, null))
                .getSlideEntity().getLists().size());
    }

    @Test
    public void pullUpAddsPagesUntilTheLastAndAFailureKeepsThePage() throws Exception {
        Fragment page = headlines(20);
        PullToRefreshListView pull = newsList(page);
        server.setFailing(true);
        // A failed next page toasts and keeps the 20 rows, and the next pull asks for page 2
        // again.
        pullUp(pull);
        waitFor("the failure toast", () -> "Could not load the data".equals(ShadowToast.getTextOfLatestToast()));
        server.setFailing(false);
        pullUp(pull);
        waitFor("page 2", () -> rows(pull.getRefreshableView()).size() == 40);
        assertEquals("Charity run raises funds for rural schools", rows(pull.getRefreshableView()).get(20));
        pullUp(pull);
        // Page 3 brings only 5 rows, 45 in all; a fourth pull adds nothing once the last page is
        // in.
        waitFor("page 3", () -> rows(pull.getRefreshableView()).size() == 45);
        pullUp(pull);
        idle();
        assertEquals(45, rows(pull.getRefreshableView()).size());
    }

    private static String story(String id) {
        return "{\"contentid\":\"" + id + "\",\"title\":\"Story " + id + "\",\"appid\":1}";
    }

    @Test
    public void aNextPageLeavesOutRowsAlreadyShown() throws Exception {
        // page=2 is matched only as a whole query parameter. Page 2 gets C and B with nextpage
        // false; every other page gets A and B with nextpage true.
        answer(request -> !request.startsWith("menu/list") ? null : request.matches(".*[?&]page=2(&.*)?")
                ? "{\"list\":{\"lists\":[" + story("C") + "," + story("B") + "],\"total\":40,\"nextpage\":false}}"
                : "{\"list\":{\"lists\":[" + story("A") + "," + story("B") + "],\"total\":40,\"nextpage\":true}}");
        PullToRefreshListView pull = newsList(headlines(2));
        pullUp(pull);
        waitFor("page 2", () -> rows(pull.getRefreshableView()).size() == 3);
        // B repeats on page 2 and is left out, so three rows remain in first-seen order.
        assertEquals(Arrays.asList("Story A", "Story B", "Story C"), rows(pull.getRefreshableView()));
    }

    @Test
    public void anAnswerWithSlidesAndNoListShowsTheSlides() throws Exception {
        answer(request -> !request.startsWith("menu/list") ? null
                : "{\"slide\":{\"lists\":[" + story("S") + "],\"qtime\":\"2026-12-16 08:00:00\"}}");
        ListView list = newsList(headlines(0)).getRefreshableView();
        // The answer has slides but no list, and the slide still binds into the header.
        waitFor("the slide", () -> ((SlideNewsView) list.getAdapter().getView(0, null, list)).getSlideEntity() != null);
        assertEquals("Story S", ((SlideNewsView) list.getAdapter().getView(0, null, list)).getSlideEntity().getLists().get(0).getTitle());
        idle();
        assertTrue(rows(list).isEmpty());
    }

    @Test
    public void tappingARowOrASlideOpensThatItemsDetail() throws Exception {
        Fragment page = headlines(20);
        ListView list = newsList(page).getRefreshableView();
        idle();
        // Flat position 3 is news row 2, because the slide header takes position 0.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent intent = nextStarted(activity);
        assertEquals(DetailNewsItemActivity.class.getName(), intent.getComponent().getClassName());
        NewsItemEntity entity = (NewsItemEntity) intent.getSerializableExtra("entity");
        // The detail gets 23 entries, and its position points at the tapped story, whose content
        // id also joins the app's read ids.
        assertEquals(23, entity.getLists().size());
        assertEquals(rows(list).get(2), entity.getLists().get(entity.getPosition()).getTitle());
        assertTrue(((CmsCloudApplication) context()).getAllReadStrings().contains(entity.getLists().get(entity.getPosition()).getContentid()));

        SlideNewsView slides = (SlideNewsView) list.getAdapter().getView(0, null, list);
        View pager = slides.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and up at one spot on the slide pager act as a tap on the first slide, which
        // opens the detail at position 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        entity = (NewsItemEntity) nextStarted(activity).getSerializableExtra("entity");
        assertEquals(0, entity.getPosition());
        assertEquals(slides.getSlideEntity().getLists().get(0).getTitle(), entity.getLists().get(0).getTitle());
    }

    @Test
    public void anItemClickEventMarksThatRowRead() throws Exception {
        Fragment page = headlines(20);
        ListView list = newsList(page).getRefreshableView();
        NewItem item = (NewItem) list.getAdapter().getItem(3);
        // The event's index 2 counts news rows without the header, so it reaches adapter item 3.
        // That item is marked read in memory, in the app's read set and in the readed table.
        EventBus.getDefault().post(new ItemClickEvent(2));
        assertEquals(1, item.getIsReaded());
        assertTrue(((CmsCloudApplication) context()).getAllReadStrings().contains(item.getContentid()));
        List<NewReadedItem> saved = CollectManager.getInstance(context()).query(new CollectStore<NewReadedItem>(context()),
                NewReadedItem.class, "readed", " where contentid=?", new String[]{item.getContentid()});
        assertEquals(1, saved.size());
    }
}

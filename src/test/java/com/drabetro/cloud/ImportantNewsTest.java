/*
 * Drives the important-news screen against the stub server and checks how it sorts stories into
 * Today, Yesterday and Earlier groups. It also checks which story a tap hands to the detail
 * screen, and how empty and failed answers are shown and retried. The helpers open the activity,
 * wait until the expandable list becomes visible, flatten the adapter into one string per group,
 * and tap a child through its flat list position. Tests that change the server's answer or day do
 * so before opening the activity, because the first load starts as it opens.
 */
package com.drabetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.activities.CardImportantNewsActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.entities.ImportantNewsEntity.ImportantNews;
import com.drabetro.cloud.entities.NewsItemEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImportantNewsTest extends AppTest {
    private static CardImportantNewsActivity open() {
        return start(CardImportantNewsActivity.class, new Intent(context(), CardImportantNewsActivity.class)).get();
    }

    private static ExpandableListView tree(Activity activity) {
        return (ExpandableListView) activity.findViewById(R.id.importantnews_listview);
    }

    private static void waitForGroups(Activity activity) {
        // The list stays hidden while loading and after a failure, so its becoming visible is the
        // sign that the groups were bound.
        waitFor("the groups", () -> tree(activity).getVisibility() == View.VISIBLE);
    }

    /** Each group as "title: child title, child title", marked when it is collapsed. */
    private static List<String> groups(Activity activity) {
        ExpandableListAdapter adapter = tree(activity).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Titles come from the adapter, not from row views, so groups scrolled off screen are
            // still listed. For example, an expanded group with children A and B gives "Today: A,
            // B".
            StringBuilder group = new StringBuilder(tree(activity).isGroupExpanded(g) ? "" : "(collapsed) ");
            group.append(adapter.getGroup(g)).append(":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                group.append(c == 0 ? " " : ", ").append(((ImportantNews) adapter.getChild(g, c)).getTitle());
            }
            groups.add(group.toString());
        }
        return groups;
    }

    /** Taps the shown row of a group's child and returns the detail screen it opened. */
    private static NewsItemEntity tapChild(Activity activity, int group, int child) {
        ExpandableListView tree = tree(activity);
        // With every group expanded and holding two children, group 2 child 1 packs to flat
        // position 8. Group 0 takes rows 0 to 2 and group 1 rows 3 to 5; group 2's header is at 6
        // and its children at 7 and 8.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Selecting scrolls the row into view first. The list only has child views for visible
        // rows, which is why the view is looked up relative to the first visible position.
        tree.setSelection(flat);
        idle();
        tree.performItemClick(tree.getChildAt(flat - tree.getFirstVisiblePosition()), flat, 0);
        Intent detail = nextStarted(activity);
        assertEquals(DetailNewsItemActivity.class.getName(), detail.getComponent().getClassName());
        return (NewsItemEntity) detail.getSerializableExtra("entity");
    }

    @Test
    public void groupsTodayYesterdayAndEarlierAndOpensTheTappedItem() {
        CardImportantNewsActivity activity = open();
        waitForGroups(activity);
        assertEquals(Arrays.asList(
                "Today: Winter heating subsidies raised for pensioners, City council approves new river footbridge",
                "Yesterday: Night market returns to the old river quay, River ferry timetable extended for the holidays",
                "Earlier: High school robotics team wins national prize, River water quality reaches best level in a decade"),
                groups(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.news_content_BigImageView).getVisibility());

        NewsItemEntity entity = tapChild(activity, 2, 1);
        // The screen hands the detail only the tapped story, as a one-item list at position 0, not
        // the whole group.
        assertEquals(1, entity.getLists().size());
        assertEquals(0, entity.getPosition());
        assertEquals("River water quality reaches best level in a decade", entity.getLists().get(0).getTitle());
        assertEquals("https://www.example.com/news/1014", entity.getLists().get(0).getUrl());

        // Keys other than back are returned unhandled, while back is consumed and finishes the
        // activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyGroupsAreLeftOutAndTapsStillOpenTheirOwnItem() {
        // With the server's day moved on, the Today group is empty. It is left out rather than
        // shown empty, and the stories shift into Yesterday and Earlier.
        server.setToday(LocalDate.of(2026, 12, 17));
        CardImportantNewsActivity activity = open();
        waitForGroups(activity);
        assertEquals(Arrays.asList(
                "Yesterday: Winter heating subsidies raised for pensioners, City council approves new river footbridge",
                "Earlier: Night market returns to the old river quay, River ferry timetable extended for the holidays, "
                        + "High school robotics team wins national prize, River water quality reaches best level in a decade"),
                groups(activity));
        // Child 2 of group 1 is now the third Earlier story, so the tap follows the regrouped data
        // and not the positions from the first test.
        assertEquals("High school robotics team wins national prize", tapChild(activity, 1, 2).getLists().get(0).getTitle());
    }

    @Test
    public void anEmptyAnswerShowsNoDataAndATapLoadsAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Only the first request gets three empty arrays; later requests get null from this
        // lambda, so the reload after the tap sees a different answer.
        answer(request -> asked.getAndIncrement() == 0 ? "{\"today\":[],\"yesterday\":[],\"past\":[]}" : null);
        CardImportantNewsActivity activity = open();
        TextView loadText = (TextView) activity.findViewById(R.id.add_load_text);
        // Groups that are all empty count as no data and show the load_fail_null text instead of
        // an empty list.
        waitFor("no data", () -> context().getString(R.string.load_fail_null).equals(loadText.getText().toString()));
        activity.findViewById(R.id.news_content_BigImageView).performClick();
        waitForGroups(activity);
        assertEquals(3, groups(activity).size());
    }

    @Test
    public void aFailureToastsAndTappingTheLoadingLayoutRetries() {
        server.setFailing(true);
        CardImportantNewsActivity activity = open();
        TextView loadText = (TextView) activity.findViewById(R.id.add_load_text);
        waitFor("the failure", () -> context().getString(R.string.load_fail).equals(loadText.getText().toString()));
        // A failed request both toasts dataisfail and shows the load_fail text, and the list stays
        // gone.
        assertEquals(context().getString(R.string.dataisfail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tree(activity).getVisibility());

        server.setFailing(false);
        activity.findViewById(R.id.news_content_BigImageView).performClick();
        // The tap sets the loading text at once, before any answer arrives.
        assertEquals(context().getString(R.string.loading), loadText.getText().toString());
        waitForGroups(activity);
        assertEquals(3, groups(activity).size());
        assertFalse(activity.isFinishing());
    }
}

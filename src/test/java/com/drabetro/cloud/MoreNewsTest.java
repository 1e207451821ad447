/*
 * Checks the screen opened from a "more" button. It titles itself from the MoreBtn extra, lists
 * the first page from the stub server, pages on an upward drag and reloads page 1 on a downward
 * drag. It also marks a tapped row read and opens its detail, and offers a retry after a failed
 * first page. The drag helper moves the list to its top or its end first, because each pull starts
 * only there.
 */
package com.drabetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.MoreActivity;
import com.drabetro.cloud.entities.MoreBtn;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;

import org.junit.Test;

import java.util.List;

public class MoreNewsTest extends AppTest {
    private static MoreActivity open(Intent intent) {
        // setClass retargets whatever intent the test built, keeping its extras.
        return start(MoreActivity.class, intent.setClass(context(), MoreActivity.class)).get();
    }

    private static PullToRefreshListView pullView(Activity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.newslistview);
    }

    private static List<String> shown(Activity activity) {
        return rows(pullView(activity).getRefreshableView());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Drags a finger over the list by dy pixels: down (dy > 0) at its top, up (dy < 0) at its end. */
    private static void drag(Activity activity, int dy) {
        ListView list = pullView(activity).getRefreshableView();
        // A downward pull refreshes only from the top row and an upward pull loads more only from
        // the last row, so the sign of dy picks the row to select.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        idle();
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one timestamp. The down is at the list's middle height, and
            // the move and up are dy pixels away from it.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, action == MotionEvent.ACTION_DOWN ? y : y + dy, 0);
            pullView(activity).dispatchTouchEvent(event);
            // Each obtained event is recycled once it has been dispatched.
            event.recycle();
        }
    }

    @Test
    public void listsTheFirstPagePagesOnReloadsAndOpensTheTappedRow() {
        MoreActivity activity = open(new Intent().putExtra("moreBtn", new MoreBtn("More headlines", 1001, "101")));
        assertEquals("More headlines", title(activity));
        waitFor("the first page", () -> shown(activity).size() == 20);
        assertEquals("Winter heating subsidies raised for pensioners", shown(activity).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        List<String> firstPage = shown(activity);

        drag(activity, -200);
        waitFor("the second page", () -> shown(activity).size() == 40);
        // Page 2 is appended after the first 20 rows, which stay in place.
        assertEquals(firstPage, shown(activity).subList(0, 20));
        drag(activity, 200);
        // Pulling down from the top drops the extra page and shows page 1 alone again.
        waitFor("page 1 again", () -> shown(activity).size() == 20);
        assertEquals(firstPage, shown(activity));

        ListView list = pullView(activity).getRefreshableView();
        idle();
        TextView row = (TextView) list.getChildAt(3);
        list.performItemClick(row, 3, 3);
        // The tap greys the row's text and sets the item's read flag at once, before the detail
        // opens.
        assertEquals(ContextCompat.getColor(activity, R.color.color_999999), row.getCurrentTextColor());
        assertEquals(1, ((NewItem) list.getAdapter().getItem(3)).getIsReaded());
        Intent detail = nextStarted(activity);
        assertEquals(DetailNewsItemActivity.class.getName(), detail.getComponent().getClassName());
        NewsItemEntity entity = (NewsItemEntity) detail.getSerializableExtra("entity");
        assertEquals(3, entity.getPosition());
        // The detail gets the 20 rows shown, with the tapped index as its position.
        assertEquals(20, entity.getLists().size());
        assertEquals(firstPage.get(3), entity.getLists().get(3).getTitle());

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedFirstPageOffersARetry() {
        server.setFailing(true);
        MoreActivity activity = open(new Intent().putExtra("moreBtn", new MoreBtn("More headlines", 1001, "101")));
        View loading = activity.findViewById(R.id.loading_view);
        // The loading view's second child holds the status text.
        TextView message = (TextView) ((ViewGroup) loading).getChildAt(1);
        waitFor("the failed state", () -> context().getString(R.string.load_fail).equals(message.getText().toString()));
        server.setFailing(false);
        // Tapping the whole loading view retries, and the view hides once the page arrives.
        loading.performClick();
        waitFor("the first page", () -> shown(activity).size() == 20);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void withoutAMoreButtonTheTitleIsBlank() {
        MoreActivity activity = open(new Intent());
        // Without a MoreBtn extra the title stays empty, and the load ends with the loading view
        // hidden and no rows.
        assertEquals("", title(activity));
        waitFor("the empty answer", () -> activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals(0, shown(activity).size());
    }
}

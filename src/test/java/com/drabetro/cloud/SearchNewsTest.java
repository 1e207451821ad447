/*
 * Checks the search screen. It starts the audio service on create and again on resume, shows a
 * clear button while the input has text, and rejects blank keywords. A search runs from the
 * keyboard's search action or from the search button. Results are paged by selecting the last row
 * and reporting an idle scroll state, and the load layout shows loading, no data or failure. A
 * retry from that layout repeats the keyword last submitted, and a new search replaces the rows
 * and restarts paging.
 */
package com.drabetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.CardSearchNewsActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.service.AudioPlayerService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SearchNewsTest extends AppTest {
    private static ActivityController<CardSearchNewsActivity> open() {
        return start(CardSearchNewsActivity.class, new Intent(context(), CardSearchNewsActivity.class));
    }

    private static PullToRefreshListView pullView(Activity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.searchnews_listview);
    }

    private static List<String> results(Activity activity) {
        return rows(pullView(activity).getRefreshableView());
    }

    private static String loadText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.add_load_text)).getText().toString();
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(Activity activity, String keyword) {
        EditText input = (EditText) activity.findViewById(R.id.searchnews_input);
        input.setText(keyword);
        // The editor action is fired on the field directly, in place of a key press.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void searchAndWait(Activity activity, String keyword, int rows) {
        search(activity, keyword);
        waitFor(rows + " results", () -> results(activity).size() == rows);
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private static void scrollToEnd(Activity activity) {
        ListView list = pullView(activity).getRefreshableView();
        list.setSelection(list.getCount() - 1);
        idle();
        // An idle scroll state at the last row is what asks for the next page.
        pullView(activity).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void searchShowsResultsPagesOnAndOpensTheTappedRow() {
        ActivityController<CardSearchNewsActivity> controller = open();
        CardSearchNewsActivity activity = controller.get();
        Intent audio = shadowOf(activity).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), audio.getComponent().getClassName());
        // On create, the service starts with a notification, continued playback and no progress
        // updates.
        assertTrue(audio.getBooleanExtra("hasNotification", false));
        assertTrue(audio.getBooleanExtra("isContinue", false));
        assertFalse(audio.getBooleanExtra("isUpdateProgress", true));
        // A pause and resume starts the service once more.
        controller.pause().resume();
        assertEquals(AudioPlayerService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        EditText input = (EditText) activity.findViewById(R.id.searchnews_input);
        View clear = activity.findViewById(R.id.searchnews_clean);
        input.setText("river");
        // The clear button follows the text: it shows once text is typed and hides again after
        // clearing.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // A keyword of spaces counts as empty: it toasts input_search_content and shows no loading
        // layout.
        search(activity, "   ");
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(context().getString(R.string.input_search_content), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.news_content_BigImageView).getVisibility());

        // The spaces around the keyword do not stop the river results from coming back.
        search(activity, " river ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_content_BigImageView).getVisibility());
        // The loading text shows at once on submit, before any answer.
        assertEquals(context().getString(R.string.loading), loadText(activity));
        waitFor("the first page", () -> results(activity).size() == 15);
        assertEquals("River cleanup volunteers collect two tonnes of litter", results(activity).get(0));
        assertEquals(View.VISIBLE, pullView(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.news_content_BigImageView).getVisibility());

        scrollToEnd(activity);
        // The second page holds one row, 16 in all; the next scroll to the end only toasts
        // dataisover and adds nothing.
        waitFor("the second page", () -> results(activity).size() == 16);
        assertEquals("River bridge inspection finds no structural faults", results(activity).get(15));
        // Resetting makes the assertion below see the end-of-data toast from this scroll, not an
        // older toast.
        ShadowToast.reset();
        scrollToEnd(activity);
        assertEquals(context().getString(R.string.dataisover), ShadowToast.getTextOfLatestToast());
        assertEquals(16, results(activity).size());

        ListView list = pullView(activity).getRefreshableView();
        list.setSelection(0);
        idle();
        // After scrolling back to the top, child 2 is list position 2, and the detail gets all 16
        // results with that index.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = nextStarted(activity);
        assertEquals(DetailNewsItemActivity.class.getName(), detail.getComponent().getClassName());
        NewsItemEntity entity = (NewsItemEntity) detail.getSerializableExtra("entity");
        assertEquals(2, entity.getPosition());
        assertEquals(16, entity.getLists().size());
        assertEquals(results(activity).get(2), entity.getLists().get(2).getTitle());
    }

    @Test
    public void theSearchButtonSearchesTheTypedKeyword() {
        CardSearchNewsActivity activity = open().get();
        ((EditText) activity.findViewById(R.id.searchnews_input)).setText("hefei");
        activity.findViewById(R.id.searchnews_search).performClick();
        waitFor("the results", () -> results(activity).size() == 15);
        assertTrue(results(activity).get(0).contains("Hefei"));
    }

    @Test
    public void noMatchShowsNoDataAndAFailureRetriesTheSubmittedKeyword() {
        CardSearchNewsActivity activity = open().get();
        search(activity, "zzz");
        waitFor("no data", () -> context().getString(R.string.load_fail_null).equals(loadText(activity)));
        // No match shows load_fail_null and hides the list.
        assertEquals(View.GONE, pullView(activity).getVisibility());

        server.setFailing(true);
        search(activity, "river");
        waitFor("the failure", () -> context().getString(R.string.load_fail).equals(loadText(activity)));
        // A failed search toasts and shows load_fail, and the list stays hidden.
        assertEquals("stub server failing", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pullView(activity).getVisibility());

        server.setFailing(false);
        ((EditText) activity.findViewById(R.id.searchnews_input)).setText("hefei");
        activity.findViewById(R.id.news_content_BigImageView).performClick();
        waitFor("the retried page", () -> results(activity).size() == 15);
        assertEquals("River cleanup volunteers collect two tonnes of litter", results(activity).get(0));
    }

    @Test
    public void aNewSearchAfterTheLastPageReplacesTheRowsAndPagesAgain() {
        CardSearchNewsActivity activity = open().get();
        searchAndWait(activity, "river", 15);
        scrollToEnd(activity);
        waitFor("the second page", () -> results(activity).size() == 16);
        scrollToEnd(activity);
        assertEquals(context().getString(R.string.dataisover), ShadowToast.getTextOfLatestToast());

        // A new keyword after the end of data replaces all the rows and restarts paging: hefei's
        // second page brings the total to 24.
        searchAndWait(activity, "hefei", 15);
        assertTrue(results(activity).get(0).contains("Hefei"));
        scrollToEnd(activity);
        waitFor("hefei's second page", () -> results(activity).size() == 24);
    }
}

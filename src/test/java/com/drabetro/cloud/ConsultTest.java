/*
 * Exercises the consult page: a ConsultTwoTabFragment added to the home activity's content loads
 * its start data, cached first and then from the server, and then the menus listed by its
 * ConsultContainers child. Tests steer the fake server with setFailing and answer, read the
 * container's list through entries, and read the private startRequest field by reflection to time
 * failures and check cancellation. consultPage sets controller and home, which later steps rely
 * on, so it must run before any nextStarted(home) call or lifecycle change.
 */
package com.drabetro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.consult.ConsultContainers;
import com.drabetro.cloud.activities.consult.ConsultTwoTabFragment;
import com.drabetro.cloud.activities.consult.MyConsultTwoActivity;
import com.drabetro.cloud.activities.consult.SearchConsultActivity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.helper.ConsultDataLoader;
import com.drabetro.cloud.listener.LoginType;
import com.loopj.android.http.RequestHandle;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ConsultTest extends AppTest {
    /**
     * Set by consultPage and kept so a test can pause, stop or destroy the very activity the page
     * lives in.
     */
    private ActivityController<Activity> controller;
    private HomeAppCardActivity home;

    /** Launches the app and adds the consult page to the home screen's content. */
    private ConsultTwoTabFragment consultPage() throws Exception {
        controller = launch();
        home = (HomeAppCardActivity) controller.get();
        ConsultTwoTabFragment consult = new ConsultTwoTabFragment();
        // commitNow attaches the fragment and builds its view before returning, so callers can
        // look up its views at once; a plain commit would leave getView null until the looper ran.
        home.getSupportFragmentManager().beginTransaction().add(R.id.hometab_content, consult).commitNow();
        return consult;
    }

    private ConsultTwoTabFragment loadedConsultPage() throws Exception {
        ConsultTwoTabFragment consult = consultPage();
        // Five entries are the three fixed ones plus the server's two menus; the starts recorded
        // during loading are then cleared, so nextStarted sees only what the test's own taps open.
        waitFor("the consult entries", () -> entries(consult).size() == 5);
        shadowOf(home).clearNextStartedActivities();
        return consult;
    }

    /**
     * The saved start data is what the next page load shows before, or instead of, the server's
     * answer.
     */
    private static void cacheStartData(String json) {
        ConsultDataLoader.saveStartData(context(), FastJsonTools.createJsonBean(json, ConsultStartDataEntity.class));
    }

    private static ConsultContainers container(ConsultTwoTabFragment consult) {
        // The container is looked up by its class-name tag and is null until the page has added
        // it.
        return (ConsultContainers) consult.getChildFragmentManager().findFragmentByTag(ConsultContainers.class.getName());
    }

    /** The names of the consult container's entries, none while it isn't shown. */
    private static List<String> entries(ConsultTwoTabFragment consult) {
        List<String> names = new ArrayList<>();
        // A missing container or an unbuilt view gives an empty list, so polling callers can wait
        // on the size without null checks.
        ListView list = container(consult) == null || container(consult).getView() == null ? null
                : (ListView) view(container(consult), R.id.simple_list);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            names.add(((MenuChildEntity) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Runs the main thread's tasks one by one until the page has sent its start request, and
     * returns that request, which the page keeps to itself.
     */
    private static RequestHandle sentStartRequest(ConsultTwoTabFragment consult) throws Exception {
        // The field is private and read by name, so renaming startRequest in the fragment breaks
        // this helper.
        Field field = ConsultTwoTabFragment.class.getDeclaredField("startRequest");
        field.setAccessible(true);
        // Main-looper tasks are run one at a time, with a 1 ms pause between them, until the page
        // has stored a request; the loop has no other way out.
        while (field.get(consult) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        return (RequestHandle) field.get(consult);
    }

    @Test
    public void cachedStartDataShowsFirstThenAFailureOffersARetryThatLoadsTheServersData() throws Exception {
        // Style 1 with is_force false and is_column 0 lets the page draw its titles from the cache
        // even though the server then fails.
        cacheStartData("{\"style\":1,\"is_force\":false,\"is_column\":0}");
        server.setFailing(true);
        ConsultTwoTabFragment consult = consultPage();
        TextView loading = (TextView) ((ViewGroup) view(consult, R.id.loading_view)).getChildAt(1);
        // The failure text sits in the loading view's second child; because the menus never load,
        // the container is never added.
        waitFor("the failed state", () -> loading.getText().toString().equals("Loading failed, tap to retry"));
        assertEquals(View.VISIBLE, view(consult, R.id.center_title_ll).getVisibility());
        assertEquals("Consult", ((TextView) view(consult, R.id.consult_tv_title)).getText().toString());
        assertEquals(View.GONE, view(consult, R.id.department_tv_title).getVisibility());
        assertNull(container(consult));

        server.setFailing(false);
        // Tapping the loading view retries; success hides it, shows the department title and
        // my-consult button, and overwrites the cached start data, which then holds the server's
        // column url.
        view(consult, R.id.loading_view).performClick();
        waitFor("the server's start data", () -> entries(consult).size() == 5);
        assertEquals(View.GONE, view(consult, R.id.loading_view).getVisibility());
        assertEquals(View.VISIBLE, view(consult, R.id.department_tv_title).getVisibility());
        assertEquals(View.VISIBLE, view(consult, R.id.government_my_consult).getVisibility());
        assertTrue(container(consult).isVisible());
        assertTrue(XmlUtils.getInstance(context()).getKeyStringValue("consult_start_data", "")
                .contains("https://www.example.com/column"));
    }

    @Test
    public void theConsultTabListsTheFixedEntriesAndAFailedMenuRequestOnlyThoseUntilATapReloads() throws Exception {
        ConsultTwoTabFragment consult = consultPage();
        RequestHandle start = sentStartRequest(consult);
        // Polls at most 3000 times, 5 ms apart, about 15 seconds, for the start request to finish,
        // so that only the menu request sent after it meets the failing server.
        for (int i = 0; i < 3000 && !start.isFinished(); i++) {
            Thread.sleep(5);
        }
        server.setFailing(true); // the start data is answered, the menu request that follows fails
        waitFor("the fixed entries", () -> entries(consult).size() == 3);
        // The three fixed entries are listed even though the menu request failed, and the loading
        // view is hidden rather than offering a retry.
        assertEquals(Arrays.asList("Newest", "Must answer", "Ranking"), entries(consult));
        assertTrue(container(consult).isVisible());
        assertEquals(View.GONE, view(consult, R.id.loading_view).getVisibility());

        server.setFailing(false);
        // A tap on the left title sends the menu request again; the two server menus are then
        // appended after the fixed entries.
        view(consult, R.id.consult_tv_title).performClick();
        waitFor("the server's menus", () -> entries(consult).size() == 5);
        assertEquals(Arrays.asList("Newest", "Must answer", "Ranking", "Transport", "Housing"), entries(consult));
    }

    @Test
    public void aColumnFirstStartShowsTheColumnUnderTheLeftTitle() throws Exception {
        // With is_column 1 and column_first 1 the titles swap, left reading Departments and right
        // reading Consult, and the column opens first in a LinkFragment tagged "1" that loads
        // column_url.
        cacheStartData("{\"style\":1,\"is_column\":1,\"column_url\":\"https://www.example.com/first\",\"column_first\":1}");
        server.setFailing(true);
        ConsultTwoTabFragment consult = consultPage();
        waitFor("the cached start data", () -> view(consult, R.id.center_title_ll).getVisibility() == View.VISIBLE);
        assertEquals("Departments", ((TextView) view(consult, R.id.consult_tv_title)).getText().toString());
        assertEquals("Consult", ((TextView) view(consult, R.id.department_tv_title)).getText().toString());
        LinkFragment column = (LinkFragment) consult.getChildFragmentManager().findFragmentByTag("1");
        assertTrue(column.isVisible());
        assertEquals("https://www.example.com/first", shadowOf(column.getWebView()).getLastLoadedUrl());
        // The my-consult button is INVISIBLE here, not GONE as other states leave hidden views, so
        // it keeps its place in the layout.
        assertEquals(View.INVISIBLE, view(consult, R.id.government_my_consult).getVisibility());
    }

    @Test
    public void theDepartmentTitleOpensTheColumn() throws Exception {
        ConsultTwoTabFragment consult = loadedConsultPage();
        // After a server load the right title reads Departments; tapping it shows the column
        // fragment and hides the entries container.
        assertEquals("Departments", ((TextView) view(consult, R.id.department_tv_title)).getText().toString());
        view(consult, R.id.department_tv_title).performClick();
        idle();
        LinkFragment column = (LinkFragment) consult.getChildFragmentManager().findFragmentByTag("1");
        assertTrue(column.isVisible());
        assertEquals("https://www.example.com/column", shadowOf(column.getWebView()).getLastLoadedUrl());
        assertTrue(container(consult).isHidden());
    }

    @Test
    public void myConsultAsksToSignInAndOpensAfterASignIn() throws Exception {
        ConsultTwoTabFragment consult = loadedConsultPage();
        // With no account saved the tap only raises the sign-in dialog and starts nothing.
        view(consult, R.id.government_my_consult).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please sign in first", shadowOf(dialog).getMessage().toString());
        assertNull(nextStarted(home));

        // The positive button dismisses the dialog and starts LoginActivity marked with the
        // MYCONSULT login type.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent login = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginType.MYCONSULT, login.getIntExtra("loginType", 0));

        Activity signIn = start(LoginActivity.class, login).get();
        // The sign-in form is the content view's first child: its first child takes the account
        // text and its second child submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("ann");
        form.getChildAt(1).performClick();
        // A successful MYCONSULT sign-in opens my consult straight away, carrying the start data
        // that holds the server's column url.
        Intent opened = nextStarted(home);
        assertEquals(MyConsultTwoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.example.com/column",
                ((ConsultStartDataEntity) opened.getSerializableExtra("startData")).getColumn_url());

        // Once signed in, the same tap opens my consult directly, without the dialog.
        view(consult, R.id.government_my_consult).performClick();
        assertEquals(MyConsultTwoActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void onlyASuccessfulMyConsultSignInOpensMyConsultAndABrokenAccountCountsAsSignedOut() throws Exception {
        ConsultTwoTabFragment consult = loadedConsultPage();
        // Neither a failed MYCONSULT sign-in nor a successful sign-in of type 0 may open my
        // consult.
        EventBus.getDefault().post(new LoginAccountEntity(false, LoginType.MYCONSULT));
        EventBus.getDefault().post(new LoginAccountEntity(true, 0));
        assertNull(nextStarted(home));

        // An empty JSON object and unparsable text stored as the account both count as signed out,
        // so each tap shows the dialog and starts nothing.
        for (String account : new String[]{"{}", "not json"}) {
            XmlUtils.getInstance(context()).saveKey("account_info", account);
            view(consult, R.id.government_my_consult).performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertNull(nextStarted(home));
        }
    }

    @Test
    public void notesOpenTheSearchAndTheGuideAndRefreshEventsReachThePage() throws Exception {
        ConsultTwoTabFragment consult = loadedConsultPage();
        view(consult, R.id.government_consult_notes).performClick();
        Intent notes = nextStarted(home);
        assertEquals(SearchConsultActivity.class.getName(), notes.getComponent().getClassName());
        // The search receives only the two server menus, not the three fixed entries.
        List<MenuChildEntity> menus = ((MenuChildEntityListData) notes.getSerializableExtra("MenuChildEntityListData")).getList();
        assertEquals(2, menus.size());
        assertEquals("Housing", menus.get(1).getName());

        // The "first_consult" broadcast shows the guide overlay once the looper has run; tapping
        // it hides it again.
        context().sendBroadcast(new Intent("first_consult"));
        idle();
        View guide = view(consult, R.id.first_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        ListView list = (ListView) view(container(consult), R.id.simple_list);
        // The entries list starts with position 0 checked, and a "refresh" string posted on the
        // EventBus clears that check.
        assertEquals(0, list.getCheckedItemPosition());
        EventBus.getDefault().post("refresh");
        assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
    }

    @Test
    public void leavingWhileTheMenusLoadDropsTheirAnswer() throws Exception {
        // asked signals that the menu request has reached the fake server, and left holds that
        // request's answer back until the activity is gone.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        answer(request -> {
            if (request.startsWith("consult/menus")) {
                asked.countDown();
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return null;
        });
        consultPage();
        waitFor("the menu request", () -> asked.getCount() == 0);
        // The activity is destroyed while the menu answer is held, then the answer is released;
        // thirty idle rounds 10 ms apart give the late answer time to be delivered, and the test
        // passes if nothing throws.
        controller.pause().stop().destroy();
        left.countDown();
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pausingCancelsTheStartRequestInFlight() throws Exception {
        ConsultTwoTabFragment consult = consultPage();
        RequestHandle start = sentStartRequest(consult);
        // The start request is still in flight here; pausing the activity must cancel it.
        assertFalse(start.isCancelled());
        controller.pause();
        waitFor("the start request cancelled", start::isCancelled);
    }
}

/*
 * Runs both as a JUnit test and from main. main runs this class with JUnitCore, prints each
 * failure's trace and exits with 0 or 1. The test launches the app against the stub server set to
 * today's date. It waits until the first channel page of the home tab has a news list with more
 * than one row, then prints the tab labels, channel labels and headline titles.
 */
package com.drabetro.cloud;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.ahxmt.ahjwjc.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.time.LocalDate;

/**
 * The README's start: launches the app in Robolectric beside the stub server, as Android would,
 * and prints what the home screen shows.
 */
public class AppStart extends AppTest {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code lets a calling script tell success from failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Uses the real current date instead of the fixed date set before each test.
        server.setToday(LocalDate.now());
        Activity activity = launch().get();
        // The home tab fragment is found by the tag "1", its menu id.
        Fragment home = tabFragment((FragmentActivity) activity, 1);
        // The condition is checked again on each pass, because child pages, their views and the
        // news rows arrive asynchronously. More than one row is required because the count
        // includes any header rows.
        waitFor("the first channel's headlines", () -> !children(home).isEmpty() && children(home).get(0).getView() != null
                && newsList(children(home).get(0)).getRefreshableView().getAdapter().getCount() > 1);
        System.out.println("Tabs: " + texts((ViewGroup) activity.findViewById(R.id.hometab_itemgroup)));
        System.out.println("Channels: " + texts((ViewGroup) activity.findViewById(R.id.indicator)));
        System.out.println("Headlines:");
        for (String title : rows(newsList(children(home).get(0)).getRefreshableView())) {
            System.out.println("  " + title);
        }
    }
}

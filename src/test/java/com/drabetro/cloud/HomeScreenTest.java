package com.drabetro.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.fragments.CardNewsContainers;

import org.junit.Test;

import java.util.Arrays;

public class HomeScreenTest extends AppTest {
    @Test
    public void startShowsTheConfiguredTabsAndTheFirstChannel() throws Exception {
        Activity activity = launch().get();
        assertEquals(HomeAppCardActivity.class, activity.getClass());
        assertEquals(Arrays.asList("Home", "Tip-off", "Hall"), texts((ViewGroup) activity.findViewById(R.id.hometab_itemgroup)));
        final Fragment home = tabFragment((FragmentActivity) activity, 1);
        assertEquals(CardNewsContainers.class, home.getClass());
        waitFor("channel tabs", () -> activity.findViewById(R.id.indicator) != null
                && texts((ViewGroup) activity.findViewById(R.id.indicator)).size() == 4);
        assertEquals(Arrays.asList("Headlines", "Local", "Tech", "Web"), texts((ViewGroup) activity.findViewById(R.id.indicator)));
        waitFor("headlines", () -> !children(home).isEmpty() && children(home).get(0).getView() != null
                && newsList(children(home).get(0)).getRefreshableView().getAdapter().getCount() > 1);
        System.out.println(rows(newsList(children(home).get(0)).getRefreshableView()));
    }
}

/*
 * Manages one invite label laid over an activity's content view at the right edge, vertically
 * centred. init builds the label and attaches it hidden, and release detaches it. The two flags
 * set through setOnHomeTab and setFirstTab decide, through shouldShow, whether callers should show
 * it. All state lives in one shared instance, so a later init for another activity first removes
 * the label from the earlier one.
 */
package com.drabetro.cloud.invite;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.ActivityUtils;

/**
 * The invite prompt over the home screen, shown while the first page of the home tab is in view.
 */
public class InviteManager {
    /**
     * Created eagerly. The flags are not reset by init or release, so they carry over between
     * activities.
     */
    private static final InviteManager instance = new InviteManager();
    private TextView inviteView;
    /**
     * Both flags start true, so right after init shouldShow is true until a caller reports
     * otherwise.
     */
    private boolean onHomeTab = true;
    private boolean firstTab = true;

    public static InviteManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        // Detaching any earlier label first keeps at most one label on screen.
        release();
        inviteView = new TextView(activity);
        inviteView.setText(R.string.invite);
        inviteView.setTextColor(activity.getResources().getColor(R.color.color_ffffff));
        inviteView.setBackgroundColor(ActivityUtils.getThemeColor(activity));
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.invite_padding);
        inviteView.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(inviteView, params);
        // The label starts hidden and appears only when show is called.
        inviteView.setVisibility(View.GONE);
    }

    public void release() {
        if (inviteView != null && inviteView.getParent() != null) {
            ((ViewGroup) inviteView.getParent()).removeView(inviteView);
        }
        inviteView = null;
    }

    public void setOnHomeTab(boolean onHomeTab) {
        this.onHomeTab = onHomeTab;
    }

    public void setFirstTab(boolean firstTab) {
        this.firstTab = firstTab;
    }

    public boolean shouldShow() {
        // False before init and after release. show expects an attached label, so callers check
        // this first.
        return inviteView != null && onHomeTab && firstTab;
    }

    public void show() {
        inviteView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Unlike show, this tolerates a released label.
        if (inviteView != null) {
            inviteView.setVisibility(View.GONE);
        }
    }
}

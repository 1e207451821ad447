/*
 * Static helpers for view and screen transitions: one slides a view down into place over 200 ms
 * and reports to the caller's listener, the other picks the platform's slide or fade animations
 * for the next activity change.
 */
package com.cmstopcloud.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * Shows the view sliding down from above its place.
     */
    public static void entryFromTopSpeed(Context context, View view, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        // A from-Y of -1 relative to itself starts the view one full view height above its place
        // and ends at 0, its laid-out position; X stays put.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * The transition of a screen change: 0 slides, 1 fades.
     */
    public static void setAcitiityAnimation(Activity activity, int type) {
        // Any type other than 0 gets the fade.
        if (type == 0) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}

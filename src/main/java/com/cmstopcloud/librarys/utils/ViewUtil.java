/*
 * Plays a 200 ms upward slide on a view and takes the view out of the layout.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewUtil {
    /**
     * Slides the view up out of its place and hides it.
     */
    public static void LeaveFromTop(Context context, final View view) {
        // Y runs from 0 to -1 of the view's own height, so the animation ends one full view height
        // above its place.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(200);
        view.startAnimation(animation);
        // The view is hidden right after the animation starts, not when it ends; no listener waits
        // for the end.
        view.setVisibility(View.GONE);
    }
}

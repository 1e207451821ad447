/*
 * Sets a string resource as a TextView's icon text, with an optional colour resource, a
 * pressed-state colour list or a selected flag. The overloads build on one another, so the
 * text-plus-colour form is the base the others reuse.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;

/**
 * Puts an icon on a TextView. The icon strings are short words, so no icon font is needed.
 */
public class BgTool {
    public static void setTextBgIcon(Context context, TextView view, int iconStr) {
        view.setText(iconStr);
    }

    public static void setTextBgIcon(Context context, TextView view, int iconStr, int colorRes) {
        view.setText(iconStr);
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * The icon in colorRes, and in pressedColor while pressed.
     */
    public static void setTextColorAndIcon(Context context, TextView view, int pressedColor, int colorRes, int iconStr) {
        view.setText(iconStr);
        // A state list uses the first row that fits: pressed gets pressedColor, which is taken as
        // a colour value, not a resource. The empty row catches every other state with colorRes
        // resolved.
        view.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, ContextCompat.getColor(context, colorRes)}));
    }

    /**
     * selected only changes the view's state; the colour set is the single colour resolved from
     * colorRes.
     */
    public static void setTextColorAndIcon(Context context, TextView view, int iconStr, int colorRes, boolean selected) {
        setTextBgIcon(context, view, iconStr, colorRes);
        view.setSelected(selected);
    }

    /**
     * The icon in the theme colour.
     */
    public static void setTextBgIconTC(Context context, TextView view, int iconStr) {
        setTextBgIcon(context, view, iconStr, R.color.color_005558e);
    }
}

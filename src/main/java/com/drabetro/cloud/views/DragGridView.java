/*
 * A GridView holding the subscribed channels; it only adds the constructor used by layout
 * inflation.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of subscribed channels on the more-channels layer.
 */
public class DragGridView extends GridView {
    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

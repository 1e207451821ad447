/*
 * A GridView holding the channels that can still be added; it only adds the constructor used by
 * layout inflation.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of channels that can still be added, on the more-channels layer.
 */
public class DragMoreView extends GridView {
    public DragMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

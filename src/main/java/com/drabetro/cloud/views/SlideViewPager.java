/*
 * A ViewPager whose touch handling can be switched off with setScanScroll(false), which makes both
 * interception and touch handling return false. Every scroll change is reported to an optional
 * listener as the left and right x of the visible window.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The channel pager. Swiping can be switched off (setScanScroll(false)); scrolling is reported
 * as the left and right edges of the visible part.
 */
public class SlideViewPager extends ViewPager {
    private OnScrollListener onScrollListener;
    /**
     * Starts on, so swiping works until it is turned off.
     */
    private boolean scanScroll = true;

    public interface OnScrollListener {
        void onOffsetChanged(float leftX, float rightX);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // l is the scroll x. With a width of 1080 on the third page, the scroll is 2160 and
            // the listener receives 2160 and 3240.
            onScrollListener.onOffsetChanged(l, l + getWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, super is never called, so the pager neither steals touches from its children
        // nor starts a drag.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here leaves the rest of the gesture to the parent.
        return scanScroll && super.onTouchEvent(ev);
    }
}

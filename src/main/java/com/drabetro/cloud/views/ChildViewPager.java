/*
 * A pager inside a list row. On every touch it asks its parent not to intercept, and it records
 * where a press began. On release it reports a tap when the finger moved less than the system
 * touch slop on both axes. Every event is still passed to ViewPager, so swiping keeps working.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager inside a list row: it keeps its swipes from the list and reports a tap on a page.
 */
public class ChildViewPager extends ViewPager {
    /**
     * May be null; taps are then not reported, though presses are still recorded.
     */
    private OnSingleTouchListener onSingleTouchListener;
    private float downX;
    private float downY;

    public interface OnSingleTouchListener {
        void onSingleTouch(int position);
    }

    public ChildViewPager(Context context) {
        super(context);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Repeated on every event, so the enclosing list cannot take over the gesture once the
        // pager has it.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && onSingleTouchListener != null) {
            // With a slop of 16 px, a move of 10 by 5 counts as a tap, while 20 horizontally is a
            // swipe and reports nothing.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
                // Reports the page that is showing at release.
                onSingleTouchListener.onSingleTouch(getCurrentItem());
            }
        }
        return super.onTouchEvent(ev);
    }
}

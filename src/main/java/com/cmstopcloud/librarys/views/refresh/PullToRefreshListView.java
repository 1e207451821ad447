/*
 * Supplies a ListView to the pull base and decides top and end by the first and last visible rows
 * against the padding and the list height. It registers itself as the list's scroll listener, so
 * it can load when scrolling settles at the end, and it passes every scroll event on to the
 * caller's listener.
 */
package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * A ListView that refreshes and loads more; the scroll listener set here also hears the list.
 */
public class PullToRefreshListView extends PullToRefreshBases<ListView> implements AbsListView.OnScrollListener {
    private AbsListView.OnScrollListener onScrollListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setOnScrollListener on this class only stores the caller's listener, so this
        // registration on the list stays in place.
        refreshableView.setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected boolean isReadyForPullDown() {
        View first = refreshableView.getChildAt(0);
        // An empty list, or one with no adapter, counts as ready for both pulls. Otherwise row 0
        // must be visible with its top not above the top padding.
        return isEmpty() || refreshableView.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= refreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        return isEmpty() || refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
                && (last == null || last.getBottom() <= refreshableView.getHeight());
    }

    private boolean isEmpty() {
        Adapter adapter = refreshableView.getAdapter();
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on idle or fling, not while a finger drags, and only at the list's end; the guard
        // in doPullLoad stops repeats while a load is running.
        if (scrollLoadEnabled && hasMoreData && scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
            doPullLoad();
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}

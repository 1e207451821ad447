/*
 * Wraps a scrolling view made by a subclass in a vertical layout between two hidden text lines and
 * turns vertical drags into refresh and load-more requests. The touch intercept sets a direction
 * once a drag passes the touch slop while the subclass reports its view at the top or end. The
 * release then starts a refresh or a load, each guarded by a busy flag. The owner must call
 * finishRefreshing or finishLoadingMore afterwards, or no new request of that kind starts.
 */
package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;

/**
 * A scrolling view between a header and a footer line. Dragging down at its top refreshes,
 * dragging up at its end loads more while more data may follow (each when enabled); the header and
 * footer tell what runs until the owner finishes it.
 */
public abstract class PullToRefreshBases<T extends View> extends LinearLayout {
    /**
     * The subclass builds this during this constructor, so its own field initializers have not run
     * yet when createRefreshableView is called.
     */
    protected final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private OnRefreshListener<T> onRefreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    /**
     * PullToRefreshListView's scroll listener reads both flags; hasMoreData set to false blocks
     * pull-up loads and scroll loads alike.
     */
    boolean scrollLoadEnabled;
    boolean hasMoreData = true;
    private boolean refreshing;
    private boolean loadingMore;
    private CharSequence lastUpdatedLabel = "";
    private float downY;
    /** 1 while a pull down is dragged, -1 for a pull up, 0 otherwise. */
    private int pullDirection;

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBases<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBases<V> refreshView);
    }

    public PullToRefreshBases(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = stateLine(context);
        footerView = stateLine(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView);
        // Height 0 with weight 1 lets the content take all the space the header and footer leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView);
    }

    private static TextView stateLine(Context context) {
        TextView line = new TextView(context);
        line.setGravity(Gravity.CENTER);
        line.setVisibility(GONE);
        return line;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    /**
     * Loads more by itself whenever the view comes to rest at its end.
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        showFooter();
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    /**
     * Posted to the view's queue and run after delayMillis as the same guarded refresh a pull
     * starts, so nothing happens without a listener or while a refresh is running.
     */
    public void startRefreshing(boolean smooth, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                doPullRefresh();
            }
        }, delayMillis);
    }

    public void finishRefreshing() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    /**
     * Also clears the end-of-data mark, which the owner sets again after this when it still holds.
     */
    public void finishLoadingMore() {
        loadingMore = false;
        hasMoreData = true;
        showFooter();
    }

    /**
     * A refresh starts over, so more data may follow again.
     */
    void doPullRefresh() {
        // The busy flag stops a second refresh from overlapping one still running; with no
        // listener nothing starts and the flag stays clear.
        if (refreshing || onRefreshListener == null) {
            return;
        }
        refreshing = true;
        hasMoreData = true;
        showFooter();
        headerView.setText(getContext().getString(R.string.loading) + " " + lastUpdatedLabel);
        headerView.setVisibility(VISIBLE);
        onRefreshListener.onPullDownToRefresh(this);
    }

    void doPullLoad() {
        if (loadingMore || onRefreshListener == null) {
            return;
        }
        loadingMore = true;
        footerView.setText(R.string.pushmsg_center_load_more_ongoing_text);
        footerView.setVisibility(VISIBLE);
        onRefreshListener.onPullUpToRefresh(this);
    }

    private void showFooter() {
        // While a load runs the footer keeps its loading text; the end text shows only when no
        // load runs and hasMoreData is false.
        if (!loadingMore) {
            footerView.setText(R.string.dataisover);
            footerView.setVisibility(hasMoreData ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each gesture starts with no direction; the down position is the origin for the slop
        // test.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullDirection = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // With a 16 px slop, a move 20 px below the down point while the view is at its top
            // sets 1, and 20 px above it at the end with more data sets -1. A 10 px move either
            // way leaves 0.
            float dy = ev.getY() - downY;
            if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
                pullDirection = 1;
            } else if (dy < -touchSlop && pullLoadEnabled && hasMoreData && isReadyForPullUp()) {
                pullDirection = -1;
            }
        }
        // Returning true takes the rest of the gesture from the child, so the following events
        // come to onTouchEvent here.
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A request starts only on release or cancel, not while dragging, so one pull gives one
        // request.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pullDirection == 1) {
                doPullRefresh();
            } else if (pullDirection == -1) {
                doPullLoad();
            }
            pullDirection = 0;
            return true;
        }
        // While a direction is set, moves are consumed so the gesture keeps coming here; with no
        // direction the event is declined.
        return pullDirection != 0;
    }
}

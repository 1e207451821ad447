/*
 * A vertical, centred cover holding a spinner and a message. startLoading, loadNoData and
 * loadFailed all go through show, which makes the view visible, sets the spinner and text, and
 * clears the failed flag. loadSuccess hides the whole view. Only loadFailed sets failed again
 * after show, so a tap reaches the FailedClickListener only in the failed state.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;

/**
 * Covers a page while it loads: a spinner, then nothing on success, or a no-data or failed
 * message; a tap on the failed message retries.
 */
public class LoadingView extends LinearLayout implements View.OnClickListener {
    private final ProgressBar progressBar;
    private final TextView messageView;
    /**
     * True only from startLoading until the next outcome.
     */
    private boolean loading;
    /**
     * Enables retry on tap; only loadFailed sets it.
     */
    private boolean failed;
    private FailedClickListener failedClickListener;

    public interface FailedClickListener {
        void onFailedClick();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        addView(progressBar);
        addView(messageView);
        // The whole view is the tap target, not only the message.
        setOnClickListener(this);
    }

    public void setFailedClickListener(FailedClickListener failedClickListener) {
        this.failedClickListener = failedClickListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        show(true, R.string.loading);
    }

    public void loadSuccess() {
        loading = false;
        failed = false;
        setVisibility(GONE);
    }

    public void loadNoData() {
        show(false, R.string.load_fail_null);
    }

    public void loadFailed() {
        show(false, R.string.load_fail);
        // This must come after show, because show clears failed; in the other order, retry would
        // never fire.
        failed = true;
    }

    private void show(boolean loading, int messageRes) {
        this.loading = loading;
        // Any new state turns retry off until loadFailed sets it again.
        failed = false;
        setVisibility(VISIBLE);
        // The spinner shows only while loading; the no-data and failed messages hide it.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setText(messageRes);
    }

    @Override
    public void onClick(View v) {
        // Taps while loading, on the no-data message or without a listener are ignored.
        if (failed && failedClickListener != null) {
            failedClickListener.onFailedClick();
        }
    }
}

/*
 * An ExpandableListView with one extra addHeaderView overload that applies list layout params
 * before adding the header.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * The grouped news list.
 */
public class IphoneTreeView extends ExpandableListView {
    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a header row that keeps the given size.
     */
    public void addHeaderView(View view, AbsListView.LayoutParams params) {
        // The params are set on the view before it is added, so the list measures the header with
        // them instead of defaults.
        view.setLayoutParams(params);
        addHeaderView(view);
    }
}

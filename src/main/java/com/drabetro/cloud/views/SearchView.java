/*
 * A search bar that is its own click listener: any tap starts the news search activity.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.activities.CardSearchNewsActivity;

/**
 * The search bar over the home channels; a tap opens the news search.
 */
public class SearchView extends TextView implements View.OnClickListener {
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity is started from the view's context with no extras.
        getContext().startActivity(new Intent(getContext(), CardSearchNewsActivity.class));
    }
}

/*
 * A placeholder page that fills the plain layout's text view with the find string. Of the
 * BaseFragment hooks, only initView does any work, and clicks are ignored.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.BaseFragment;

/**
 * The find page (menu -1).
 */
public class FindFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plain;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View root) {
        ((TextView) findView(R.id.plain_text)).setText(R.string.find);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
    }
}

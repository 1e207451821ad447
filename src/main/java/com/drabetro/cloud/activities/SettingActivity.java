/*
 * Shows the settings title over the shared simple-list layout without loading data or setting an
 * adapter; any click handled here finishes the screen through finishActi.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.BaseActivity;

/**
 * The settings screen, opened from the home header.
 */
public class SettingActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.aty_simple_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.setting));
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        finishActi(this, 0);
    }
}

/*
 * Shows the my-consult title over the shared simple-list layout with no data or adapter; any click
 * handled here finishes the screen through finishActi.
 */
package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.view.View;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.BaseActivity;

/**
 * The signed-in user's consult screen, opened from the consult page.
 */
public class MyConsultTwoActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.aty_simple_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.my_consult));
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        finishActi(this, 0);
    }
}

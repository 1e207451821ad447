/*
 * Takes the serialized menu list from the intent and shows it with the shared menu adapter under
 * the consult-notes title; clicks handled here only close the screen.
 */
package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.adapters.MoreMenuAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;

import java.util.ArrayList;
import java.util.List;

/**
 * The consult notes: lists the consult menus handed in "MenuChildEntityListData".
 */
public class SearchConsultActivity extends BaseActivity {
    private List<MenuChildEntity> menus;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_simple_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        MenuChildEntityListData data = (MenuChildEntityListData) getIntent().getSerializableExtra("MenuChildEntityListData");
        // A missing extra and an extra with no list both give an empty list, so the adapter never
        // gets null.
        menus = data != null && data.getList() != null ? data.getList() : new ArrayList<MenuChildEntity>();
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.consult_notes));
        ((ListView) findView(R.id.simple_list)).setAdapter(new MoreMenuAdapter(this, menus));
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        finishActi(this, 0);
    }
}

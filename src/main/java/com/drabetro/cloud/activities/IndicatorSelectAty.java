/*
 * Takes the channel list and the current index from the intent and shows them in a single-choice
 * list. A tap is reported by posting an EBCategoryEntity with the tapped position on the default
 * EventBus, and then the screen closes.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.adapters.MoreMenuAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.EBCategoryEntity;
import com.drabetro.cloud.entities.MenuChildEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The channel selector: lists the channels handed in "lists" with the current one ("index")
 * checked; a tap selects that channel in the container and closes.
 */
public class IndicatorSelectAty extends BaseActivity implements AdapterView.OnItemClickListener {
    private ArrayList<MenuChildEntity> menus;
    private int index;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_simple_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData(Bundle savedInstanceState) {
        menus = (ArrayList<MenuChildEntity>) getIntent().getSerializableExtra("lists");
        if (menus == null) {
            // A missing extra gives an empty list, so the adapter never gets null.
            menus = new ArrayList<>();
        }
        index = getIntent().getIntExtra("index", 0);
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.subscribe_default));
        ListView listView = findView(R.id.simple_list);
        listView.setAdapter(new MoreMenuAdapter(this, menus));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the current channel; index is 0 when the extra was not passed.
        listView.setItemChecked(index, true);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EBCategoryEntity select = new EBCategoryEntity();
        // Whatever subscribes to EBCategoryEntity on the default bus reads Type and position; the
        // position indexes menus as they were passed in.
        select.Type = 3;
        select.position = position;
        EventBus.getDefault().post(select);
        finishActi(this, 0);
    }

    @Override
    public void onClick(View v) {
        finishActi(this, 0);
    }
}

/*
 * Shows the consult menu entries in a single-choice list and keeps which entry is checked. The
 * selection comes from the "result" argument at start and can be replaced through
 * setSelectedIndex. It is applied again after the view is built and each time the tab resumes.
 */
package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.adapters.MoreMenuAdapter;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.MenuChildEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The consult entries, the selected one checked. The argument "result" is the entry selected
 * first; index -1 selects none.
 */
public class ConsultContainers extends BaseFragment {
    private List<MenuChildEntity> menus = new ArrayList<>();
    private int selectedIndex;
    private ListView listView;
    private MoreMenuAdapter adapter;

    public void setMenuData(List<MenuChildEntity> menuList, ConsultStartDataEntity startData) {
        // A null list keeps the current entries; a new list is stored as given, not copied.
        if (menuList != null) {
            menus = menuList;
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // getInt gives 0 when "result" is missing, so the first entry is selected.
            selectedIndex = getArguments().getInt("result");
        }
    }

    @Override
    protected void initView(View root) {
        listView = findView(R.id.simple_list);
        adapter = new MoreMenuAdapter(currentActivity, menus);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void afterViewInit() {
        showSelection();
    }

    /**
     * Shows the entries again with the selection given last.
     */
    @Override
    public void onTabResumeFragment() {
        // Before initView there is no list, so a resume does nothing and the selection waits for
        // afterViewInit.
        if (listView != null) {
            adapter.notifyDataSetChanged();
            showSelection();
        }
    }

    private void showSelection() {
        // Any negative value clears the checks, not only -1.
        if (selectedIndex < 0) {
            listView.clearChoices();
        } else {
            listView.setItemChecked(selectedIndex, true);
        }
    }

    @Override
    public void onClick(View v) {
    }
}

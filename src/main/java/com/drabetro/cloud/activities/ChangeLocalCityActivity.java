/*
 * Asks the server for city groups once the views exist and adds each group's city names, in order,
 * to one flat adapter; a tap saves that row's name and closes the screen. The request handle is
 * kept so a pending request is cancelled when the screen is destroyed.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.api.ApiClient;
import com.drabetro.cloud.api.NewsApiCallbacks;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.CityEntity;
import com.loopj.android.http.RequestHandle;

/**
 * Lists the server's cities; the city picked is saved under "name" for the local news page.
 */
public class ChangeLocalCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> adapter;
    private RequestHandle request;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_simple_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.change_city));
        ListView listView = findView(R.id.simple_list);
        // An ArrayAdapter given only a layout id needs that layout's root to be a TextView.
        adapter = new ArrayAdapter<>(this, R.layout.item_news);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Started in afterViewInit so the adapter exists before the callback adds to it.
        request = ApiClient.getInstance().requestCityList(this, new NewsApiCallbacks.Callback<CityEntity>() {
            @Override
            public void onFailure(String errorStr) {
                // On failure the list stays empty and a toast is the only sign.
                showToast(R.string.load_fail);
            }

            @Override
            public void onSuccess(CityEntity entity) {
                for (CityEntity.CityGroup group : entity.getLists()) {
                    for (CityEntity.CityGroup.City city : group.getCitys()) {
                        // Each add notifies the list by default, so rows appear as they are added.
                        adapter.add(city.getName());
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XmlUtils.getInstance(this).saveKey("name", adapter.getItem(position));
        finishActi(this, 0);
    }

    @Override
    public void onClick(View v) {
        finishActi(this, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelApiRequest(this, request);
    }
}

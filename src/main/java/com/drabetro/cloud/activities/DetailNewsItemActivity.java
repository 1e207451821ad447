/*
 * Reads the serialized list entity from the intent and picks the item at the entity's stored
 * position. It titles the screen with that item and loads the item's url into the web view once
 * the views exist.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;

/**
 * The news detail screen: of the list in "entity", the item at its position, with its title and
 * its page.
 */
public class DetailNewsItemActivity extends BaseActivity {
    private NewItem item;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_news_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        NewsItemEntity entity = (NewsItemEntity) getIntent().getSerializableExtra("entity");
        // A missing extra or a position outside the list throws here, before any view is set up.
        item = entity.getLists().get(entity.getPosition());
    }

    @Override
    protected void initView() {
        initTitleBar(item.getTitle());
    }

    @Override
    protected void afterViewInit() {
        ((WebView) findView(R.id.detail_webview)).loadUrl(item.getUrl());
    }

    @Override
    public void onClick(View v) {
        finishActi(this, 0);
    }
}

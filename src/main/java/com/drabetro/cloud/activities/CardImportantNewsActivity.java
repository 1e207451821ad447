/*
 * Loads the important-news feed once the views exist and shows it in an expandable tree with up to
 * three groups: today, yesterday and past. loadData switches between the loading panel and the
 * tree, keeps the `loading` flag against overlapping requests, and fills three structures in the
 * same group order: the titles, the per-group lists and a flat `newsItems` list. onChildClick
 * turns a group and child position back into an index in that flat list and opens the detail
 * screen with that single item. The pending request is cancelled in onDestroy, and each resume
 * starts the audio service.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.adapters.ExpandableNewsAdapter;
import com.drabetro.cloud.api.ApiClient;
import com.drabetro.cloud.api.NewsApiCallbacks;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.helper.ClickTracker;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.views.IphoneTreeView;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片点击重要新闻栏目
 */
public class CardImportantNewsActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleView;
    private IphoneTreeView treeView;
    private ArrayList<String> groupTitles;
    /**
     * One list per entry in groupTitles, at the same index; a group is only present when its
     * source list is non-empty.
     */
    private ArrayList<List<ImportantNewsEntity.ImportantNews>> groupItems;
    private ExpandableNewsAdapter adapter;
    private RelativeLayout loadingLayout;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    /**
     * Set while a request is in flight so a tap on the loading panel cannot start a second
     * request.
     */
    private boolean loading = false;
    /**
     * Flat copy of every shown item, in group order, which onChildClick indexes into.
     */
    private List<NewItem> newsItems;
    /**
     * Kept so onDestroy can cancel the request if the screen closes before the response arrives.
     */
    private RequestHandle request;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_importantnews;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        backButton = findView(R.id.tx_indicatorright);
        backButton.setOnClickListener(this);
        titleView = findView(R.id.tx_indicatorcentra);
        titleView.setText(R.string.importantnews);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        treeView = findView(R.id.importantnews_listview);
        loadingLayout = findView(R.id.news_content_BigImageView);
        // The loading panel doubles as a retry button after a failure or an empty result.
        loadingLayout.setOnClickListener(this);
        loadImage = findView(R.id.add_load_image);
        loadText = findView(R.id.add_load_text);
        loadProgress = findView(R.id.add_load_progress);
    }

    @Override
    protected void afterViewInit() {
        groupTitles = new ArrayList<>();
        groupItems = new ArrayList<>();
        newsItems = new ArrayList<>();
        adapter = new ExpandableNewsAdapter(groupTitles, groupItems, treeView, this, treeView);
        treeView.setAdapter(adapter);
        TextView headerView = adapter.createPlaceholderView(this);
        //头部视图保持原有高度
        treeView.addHeaderView(headerView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerView.getLayoutParams().height));
        treeView.setOnChildClickListener(this);
        treeView.setSelector(new BitmapDrawable());
        // Returning true consumes group clicks, so the groups expanded after loading cannot be
        // collapsed by the user.
        treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Pauses image loading while the list scrolls and flings, which keeps scrolling smooth.
        treeView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                finishActi(this, 0);
                break;
            case R.id.news_content_BigImageView:
                // Ignored while a request is running, so repeated taps do not queue duplicate
                // loads.
                if (!loading) {
                    loadData();
                }
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ClickTracker.trackClick(this, v);
        NewItem entity = ActivityUtils.importantNewsToNewItem(groupItems.get(groupPosition).get(childPosition));
        int appId = entity.getAppid();
        Bundle bundle = new Bundle();
        NewsItemEntity newsItemEntity = new NewsItemEntity();
        // Turns the group and child position into a flat index by adding the sizes of earlier
        // groups; for example, with 3 items in group 0 and 2 in group 1, group 2 child 1 gives 3 +
        // 2 + 1 = 6.
        int position;
        if (groupPosition == 0) {
            position = childPosition;
        } else if (groupPosition == 1) {
            position = groupItems.get(0).size() + childPosition;
        } else {
            position = groupItems.get(0).size() + groupItems.get(1).size() + childPosition;
        }

        // The detail screen gets a one-item list with position 0, not the whole feed.
        ArrayList<NewItem> newItemList = new ArrayList<NewItem>();
        newItemList.add(newsItems.get(position));
        newsItemEntity.setPosition(0);
        newsItemEntity.setLists(newItemList);
        bundle.putSerializable("entity", newsItemEntity);

        ActivityUtils.startNewsDetailActivity(this, appId, new Intent(), bundle, entity, 6);
        return true;
    }

    /**
     * The `loading` drawable is never drawn; it selects the spinner, and any other drawable is
     * shown in the image view.
     */
    private void showLoadState(int pic, int strid) {
        loadText.setText(strid);
        if (pic == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(pic);
        }
    }

    private void loadData() {
        // Hides the tree and shows the spinner before the request; the success path reverses this
        // only when at least one group was found.
        loadingLayout.setVisibility(View.VISIBLE);
        showLoadState(R.drawable.loading, R.string.loading);
        loading = true;
        treeView.setVisibility(View.GONE);
        request = ApiClient.getInstance().getImportantNews(this, new NewsApiCallbacks.ImportantNewsCallback() {
            @Override
            public void onFailure(String errorStr) {
                ToastUtils.show(CardImportantNewsActivity.this, getString(R.string.dataisfail));
                // The loading panel stays visible with the failure image, so a tap on it retries.
                loading = false;
                treeView.setVisibility(View.GONE);
                showLoadState(R.drawable.loading_cup, R.string.load_fail);
            }

            @Override
            public void onSuccess(ImportantNewsEntity entity) {
                loading = false;
                if (entity != null) {
                    // Fresh lists are built on each success and handed to the adapter through
                    // setData.
                    groupItems = new ArrayList<>();
                    List<ImportantNewsEntity.ImportantNews> today = entity.getToday();
                    List<ImportantNewsEntity.ImportantNews> yesterday = entity.getYesterday();
                    List<ImportantNewsEntity.ImportantNews> past = entity.getPast();
                    groupTitles = new ArrayList<>();
                    // Empty or missing sections are skipped, so group indices stay contiguous;
                    // when only past items exist, they form group 0.
                    if (today != null && !today.isEmpty()) {
                        groupTitles.add(getString(R.string.today));
                        groupItems.add(today);

                        for (ImportantNewsEntity.ImportantNews item : today) {
                            newsItems.add(ActivityUtils.importantNewsToNewItem(item));
                        }
                    }
                    if (yesterday != null && !yesterday.isEmpty()) {
                        groupTitles.add(getString(R.string.yesterday));
                        groupItems.add(yesterday);

                        for (ImportantNewsEntity.ImportantNews item : yesterday) {
                            newsItems.add(ActivityUtils.importantNewsToNewItem(item));
                        }
                    }
                    if (past != null && !past.isEmpty()) {
                        groupTitles.add(getString(R.string.past));
                        groupItems.add(past);

                        for (ImportantNewsEntity.ImportantNews item : past) {
                            newsItems.add(ActivityUtils.importantNewsToNewItem(item));
                        }
                    }

                    adapter.setData(groupTitles, groupItems);

                    // Removes the default expand arrow, then expands every group, so all items
                    // show at once.
                    treeView.setGroupIndicator(null);
                    for (int i = 0; i < groupTitles.size(); i++) {
                        adapter.setChildCount(i, 1);
                        treeView.expandGroup(i);
                    }
                    // A non-null response with all three sections empty leads to the same no-data
                    // state as a null response.
                    if (groupItems.isEmpty()) {
                        showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
                    } else {
                        treeView.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                } else {
                    showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
                }
            }
        });
    }

    /**
     * Back finishes through finishActi and is consumed; every other key goes on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActi(this, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight request so its callbacks do not touch views of a destroyed
        // activity.
        cancelApiRequest(this, request);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume, with no notification and the continue flag set.
        startAudioService();
    }

    private void startAudioService() {
        Intent intent = new Intent(this, AudioPlayerService.class);
        intent.putExtra("hasNotification", false);
        intent.putExtra("isContinue", true);
        intent.putExtra("isUpdateProgress", false);
        startService(intent);
    }
}

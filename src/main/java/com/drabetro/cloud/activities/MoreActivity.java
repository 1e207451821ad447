/*
 * Shows a paged, pull-to-refresh list of news for the MoreBtn passed in the intent. Pages come
 * from CTMediaCloudRequest.seeMore, keyed by the button's content and menu ids. Shared state is
 * pageNo: on a successful response, page 1 replaces the adapter contents and later pages are
 * appended, and pageNo only advances when a list arrives. Pull-down resets pageNo to 1 and pull-up
 * requests the current pageNo. Tapping a row opens the detail screen for that position over the
 * adapter's list. Every response, success or failure, ends the pull indicators through
 * stopRefreshing.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.MoreBtn;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.PersonalNewItem;
import com.drabetro.cloud.entities.PersonalNewsList;
import com.drabetro.cloud.helper.ClickTracker;
import com.drabetro.cloud.views.LoadingView;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;

import java.util.ArrayList;

public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Null when the intent carries no "moreBtn" extra; the title is then empty and both request
     * ids fall back to "0".
     */
    private MoreBtn moreBtn;
    private LoadingView loadingView;
    protected PullToRefreshListView listView;
    protected NewsListAdapter adapter;
    /**
     * Passed to the adapter when initView creates it; this class never assigns it, so it is 0
     * unless a subclass sets it before then.
     */
    protected int adapterType;
    private boolean hasNextPage;
    /**
     * Next page to request: starts at 1, rises by one after each successful response with a list,
     * and goes back to 1 on pull-down. After the first load it is 2, so pull-up asks for page 2.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every request.
     */
    private int pageSize = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.more_activity_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            moreBtn = (MoreBtn) getIntent().getSerializableExtra("moreBtn");
        }
    }

    @Override
    protected void initView() {
        findView(R.id.ivBack).setOnClickListener(v -> onBackClick(v));
        TextView txtTitle = findView(R.id.txtTitle);
        txtTitle.setText(moreBtn != null ? moreBtn.text : "");
        loadingView = findView(R.id.loading_view);
        // Tapping the failed state reruns afterViewInit, which shows the loading state again and
        // requests the current pageNo.
        loadingView.setFailedClickListener(() -> afterViewInit());
        listView = findView(R.id.newslistview);
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBases.OnRefreshListener<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
                loadNews();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
                // Resetting to 1 sends the response into the replace branch of onSuccess instead
                // of appending.
                pageNo = 1;
                loadNews();
            }
        });
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.setOnItemClickListener(this);
        // The adapter starts empty and is filled only by onSuccess.
        adapter = new NewsListAdapter(this, new ArrayList<NewItem>(), adapterType, refreshableView);
        refreshableView.setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {
        // Showing the loading state first lets onFailure detect a failed initial load through
        // isLoading.
        loadingView.startLoading();
        loadNews();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClickTracker.trackClick(this, view, true);
        ActivityUtils.startNewsDetailActivity(this, position, adapter.getDataList());
    }

    private void onBackClick(View view) {
        finish();
    }

    private void loadNews() {
        // String concatenation turns the int content_id into text; for example, 42 becomes "42". A
        // null menu_id becomes "null", not "0".
        CTMediaCloudRequest.getInstance().seeMore(moreBtn != null ? moreBtn.content_id + "" : "0",
                moreBtn != null ? moreBtn.menu_id + "" : "0", pageNo, pageSize, PersonalNewsList.class, new CmsSubscriber<PersonalNewsList>(this) {

                    @Override
                    public void onSuccess(PersonalNewsList data) {
                        // On the first page, loadNoData runs only when data or its list is null; an
                        // empty list still replaces the adapter contents with nothing.
                        if (pageNo == 1) {
                            if (data != null && data.getLists() != null) {
                                loadingView.loadSuccess();
                                // Wraps each returned element in a new PersonalNewItem, the type
                                // the adapter's list methods receive here.
                                ArrayList<PersonalNewItem> newItems = new ArrayList<>();
                                int count = data.getLists().size();
                                for (int i = 0; i < count; i++) {
                                    PersonalNewItem item = new PersonalNewItem();
                                    item.newItem = data.getLists().get(i);
                                    newItems.add(item);
                                }
                                // Replaces the whole list, so a pull-down refresh drops pages that
                                // were appended earlier.
                                adapter.setList(MoreActivity.this, newItems);
                                hasNextPage = data.isNextpage();
                                // Moves from 1 to 2, so the next pull-up fetches the second page.
                                pageNo++;
                            } else {
                                loadingView.loadNoData();
                            }
                        } else {
                            // Later pages clear the loading state even when data or its list is
                            // null; then nothing is appended and pageNo stays, so the next pull-up
                            // asks for the same page again.
                            loadingView.loadSuccess();
                            if (data != null && data.getLists() != null) {
                                ArrayList<PersonalNewItem> newItems = new ArrayList<>();
                                int count = data.getLists().size();
                                for (int i = 0; i < count; i++) {
                                    PersonalNewItem item = new PersonalNewItem();
                                    item.newItem = data.getLists().get(i);
                                    newItems.add(item);
                                }
                                adapter.appendList(newItems);
                                hasNextPage = data.isNextpage();
                                pageNo++;
                            }

                        }
                        // Runs after both branches, so whichever gesture started the request stops
                        // its indicator.
                        stopRefreshing();
                    }

                    @Override
                    public void onFailure(String code) {
                        // Failure leaves pageNo unchanged, so a retry requests the same page; a
                        // failed first load shows the failed state, whose tap retries.
                        if (loadingView.isLoading()) {
                            loadingView.loadFailed();
                        }
                        stopRefreshing();
                    }
                });

    }

    /**
     * Ends both the pull-down and pull-up indicators, since a response does not record which
     * gesture asked for it.
     */
    public void stopRefreshing() {
        listView.finishRefreshing();
        listView.finishLoadingMore();
    }
}

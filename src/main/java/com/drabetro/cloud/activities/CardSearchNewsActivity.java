/*
 * Searches news by keyword and shows the results in a list that loads the next page when scrolled
 * to the bottom. A search starts from the keyboard's search action or the search button, which
 * share onEditorAction. loadPage is the single path for requests. It is guarded by `requesting`,
 * locks the input while it runs, and on success either replaces the list (first page) or appends
 * to it. The page count comes from the first page's total, and onPullUpToRefresh uses it to decide
 * whether to fetch more. Tapping a result passes the whole loaded list and the tapped position to
 * the detail screen.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.api.ApiClient;
import com.drabetro.cloud.api.NewsApiCallbacks;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.helper.ClickTracker;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.service.AudioPlayerService;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻搜索页面
 */
public class CardSearchNewsActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshBases.OnRefreshListener<ListView> {
    /**
     * Last page loaded successfully; set only in onSuccess, so a failed page is fetched again on
     * the next scroll.
     */
    private int currentPage = 1;
    private int startPage = 1;
    private int pageSize = 15;
    /**
     * Blocks overlapping calls to loadPage; it is cleared in resetLoadState on both success and
     * failure.
     */
    private boolean requesting = false;//是否正在请求数据
    private List<NewItem> newsList = new ArrayList<>();
    private NewsListAdapter adapter;//新闻栏目adapter
    /**
     * Derived from the first page's total; stays 0 until a first page succeeds.
     */
    private int totalPages;
    private RelativeLayout titleLayout;//标题栏
    private TextView backButton;//返回按钮
    private TextView titleView;
    private RelativeLayout loadingLayout;//加载页面
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;

    private EditText searchInput;//搜索输入框
    private ImageView clearButton;//搜索输入框后面X按钮
    private TextView searchButton;//搜索按钮
    /**
     * The trimmed text captured when a search is submitted; retries and later pages reuse it even
     * if the input has since changed.
     */
    private String keyword;
    private PullToRefreshListView listView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                closeKeyboard();
                finishActi(this, 1);
                break;
            case R.id.searchnews_clean:
                searchInput.setText("");
                break;
            case R.id.searchnews_search:
                // Reuses the keyboard search path with a null event, so the empty-input check
                // applies to the button too.
                onEditorAction(searchInput, EditorInfo.IME_ACTION_SEARCH, null);
                break;
            case R.id.news_content_BigImageView:
                // Retrying from the loading panel restarts at page 1 with the stored keyword,
                // unless a request is already running.
                if (!requesting) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    loadPage(true, 1);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_search_news;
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
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        titleView = findView(R.id.tx_indicatorcentra);
        titleView.setText(R.string.search_news);

        searchInput = findView(R.id.searchnews_input);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        searchButton = findView(R.id.searchnews_search);
        BgTool.setTextBgIcon(this, searchButton, R.string.txicon_search, R.color.color_999999);
        searchButton.setOnClickListener(this);

        clearButton = findView(R.id.searchnews_clean);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(View.GONE);

        loadingLayout = findView(R.id.news_content_BigImageView);
        loadingLayout.setOnClickListener(this);
        loadImage = findView(R.id.add_load_image);
        loadText = findView(R.id.add_load_text);
        loadProgress = findView(R.id.add_load_progress);
        loadingLayout.setVisibility(View.GONE);

        listView = findView(R.id.searchnews_listview);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void afterViewInit() {
        // Pull-down and pull-up gestures are turned off; more results load only by scrolling to
        // the end of the list.
        listView.setPullRefreshEnabled(false);
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(this);
        adapter = new NewsListAdapter(this, newsList, false, listView.getRefreshableView());
        listView.getRefreshableView().setSelector(new BitmapDrawable());
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * Always hides the result list; callers that succeed must show it again themselves.
     */
    private void showLoadState(int pic, int strid) {
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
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

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // Fetches the next page only while pages remain; otherwise it stops both indicators, marks
        // the list as having no more data and shows a toast.
        if (currentPage < totalPages) {
            loadPage(false, currentPage + 1);
        } else {//请求完所有数据
            requesting = false;
            listView.finishRefreshing();
            listView.finishLoadingMore();
            listView.setHasMoreData(false);
            showToast(R.string.dataisover);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button appears only when the trimmed input has text, so whitespace alone keeps
        // it hidden.
        if (searchInput.getText().toString().trim().equals("")) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network, the tap only shows a toast and the detail screen is not opened.
        if (AppUtil.isNetworkAvailable(this)) {
            ClickTracker.trackClick(this, view, true);
            NewItem newItem = (NewItem) parent.getAdapter().getItem(position);
            int appId = newItem.getAppid();
            Bundle bundle = new Bundle();
            // The bundle carries the full adapter list plus the tapped position rather than the
            // single item.
            bundle.putSerializable("entity", buildEntity(position));
            ActivityUtils.startNewsDetailActivity(this, appId, new Intent(), bundle, newItem,
                    6);
        } else {
            showToast(R.string.nonet);
        }
    }

    private NewsItemEntity buildEntity(int position) {
        NewsItemEntity entity = new NewsItemEntity();
        List<NewItem> dataList = adapter.getDataList();
        entity.setPosition(position);
        entity.setLists(dataList);
        return entity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Blank input shows a toast and returns false, leaving the editor action unconsumed; a
            // real search returns true.
            if (searchInput.getText().toString().trim().equals("")) {
                showToast(R.string.input_search_content);
            } else {
                keyword = searchInput.getText().toString().trim();
                closeKeyboard();
                showLoadState(R.drawable.loading, R.string.loading);
                loadPage(true, 1);
                return true;
            }
        }
        return false;
    }

    private void loadPage(final boolean isFirst, final int page) {
        if (!requesting) {
            // The input and clear button are disabled while a page loads, so the keyword cannot
            // change mid-request.
            searchInput.setEnabled(false);
            clearButton.setEnabled(false);
            requesting = true;
            ApiClient.getInstance().searchNews(this, page, pageSize, keyword, new NewsApiCallbacks.NewsCallback() {
                @Override
                public void onFailure(String errorStr) {
                    // A failure on any page, including a later one, replaces the list with the
                    // failure panel and toasts the server's error text.
                    resetLoadState();
                    showLoadState(R.drawable.loading_cup, R.string.load_fail);
                    showToast(errorStr);
                }

                @Override
                public void onSuccess(NewsItemEntity entity) {
                    resetLoadState();

                    currentPage = page;
                    if (isFirst) {
                        // Rounds up the total divided by the page size: a total of 31 with a page
                        // size of 15 gives 31 / 15 = 2 plus 1 for the remainder, so 3 pages, while
                        // 30 gives exactly 2.
                        totalPages = entity.getTotal() % pageSize == 0 ? entity.getTotal() / pageSize : entity.getTotal() / pageSize + 1;
                        if (entity.getLists() != null && entity.getLists().size() > 0) {
                            // Old results are cleared only when the new first page has items; an
                            // empty result shows the no-data panel instead.
                            adapter.clearData();
                            List<NewItem> newItems = entity.getLists();
                            newItems = AppUtil.setReadedProperty(CardSearchNewsActivity.this, newItems);
                            adapter.appendData(newItems);
                            listView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
                        }
                    } else {
                        // Later pages append after passing through setReadedProperty; a null list
                        // appends nothing.
                        if (entity.getLists() != null) {
                            List<NewItem> newItems = entity.getLists();
                            newItems = AppUtil.setReadedProperty(CardSearchNewsActivity.this, newItems);
                            adapter.appendData(newItems);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared by both callbacks; it re-enables input, clears the request guard and stops both
     * refresh indicators.
     */
    private void resetLoadState() {
        searchInput.setEnabled(true);
        clearButton.setEnabled(true);
        requesting = false;
        listView.finishRefreshing();
        listView.finishLoadingMore();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAudioService();
    }

    private void startAudioService() {
        Intent intent = new Intent(this, AudioPlayerService.class);
        // Unlike the important-news screen, this screen starts the audio service with the
        // notification flag set.
        intent.putExtra("hasNotification", true);
        intent.putExtra("isContinue", true);
        intent.putExtra("isUpdateProgress", false);
        startService(intent);
    }
}

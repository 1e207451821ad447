/*
 * Shows one menu's news as a pull-to-refresh list with a slide header, loading first from the
 * local database and then from the server. loadFromDatabase queries on a short-lived HandlerThread
 * and hands results to messageHandler, which fills the adapter. reloadData starts a refresh at
 * most once every 300 seconds. Server pages come through loadFirstPage and loadNextPage, which
 * share the isLoading guard and the pageIndex/lastPageIndex/pageCount counters. A successful first
 * page replaces the list and is written back to the database by saveToDatabase. Taps on rows or
 * slides merge slides and rows into one list for the detail screen.
 */
package com.drabetro.cloud.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.drabetro.cloud.base.AudioHelper;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.database.CollectManager;
import com.drabetro.cloud.database.CollectStore;
import com.drabetro.cloud.helper.ClickTracker;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.listener.ItemClickEvent;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
import com.drabetro.listvideoplayer.ListVideoPlayerManager;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 新闻列表界面
 */
public class CardNewsItemFragment extends BaseFragment implements AdapterView.OnItemClickListener, ChildViewPager.OnSingleTouchListener {
    /**
     * Number of the next page to request; handlePageInfo advances it after a server page, and
     * messageHandler advances it after a full cached page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * The pageIndex after the last page the server confirmed; showLoadFailure rolls pageIndex back
     * to it.
     */
    private int lastPageIndex = 1;
    private String menuIdText;
    /**
     * Total page count, derived from the server's total in handlePageInfo; pull-up stops once
     * pageIndex - 1 reaches it.
     */
    private int pageCount;
    /**
     * Epoch seconds, not milliseconds, stored under menuIdText; 0 means never refreshed.
     */
    private long lastRefreshTime = 0;
    /**
     * Set when cached rows were shown; while set, pull-up keeps loading pages without checking
     * pageCount.
     */
    private boolean hasNewsLoaded;
    /**
     * isLoading blocks overlapping requests; hasData makes showLoadingState hide the placeholder,
     * and is true while a refresh runs or once content has been seen.
     */
    private boolean isLoading, hasData;
    private int listId;
    private PullToRefreshListView pullRefreshListView;
    private ListView listView;
    private SlideNewsView slideView = null;
    private NewsListAdapter adapter;
    private Context context;
    private MenuChildEntity menuChildEntity;
    private CollectStore<NewItem> newsDao;
    private CollectStore<SlideNewItem> slideDao;

    private RequestHandle newsRequest;
    private RequestHandle moreRequest;
    private RelativeLayout newsListContainer;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newsitem;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        context = currentActivity;
        newsDao = new CollectStore<>(context);
        slideDao = new CollectStore<>(context);
        // The arguments must carry a MenuChildEntity under "entity", or the next line throws.
        menuChildEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        menuIdText = String.valueOf(menuChildEntity.getMenuid());
        listId = menuChildEntity.getListid();
    }

    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this);
        // Cached rows are read only when the adapter is empty, so existing rows are not appended
        // twice.
        if (adapter.getCount() == 0) {
            loadFromDatabase();
        }
        lastRefreshTime = XmlUtils.getInstance(context).getKeyLongValue(menuIdText, 0);
        if (pullRefreshListView != null) {
            // The stored time is in seconds, so it is multiplied by 1000 to get the milliseconds
            // the formatter is given elsewhere.
            String text = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
            pullRefreshListView.setLastUpdatedLabel(text);
        }
        reloadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Zeroing the time bypasses the 300-second limit in reloadData, so a tap on the
                // placeholder always retries.
                lastRefreshTime = 0;
                showLoadingState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                reloadData();
                break;
        }
    }

    @Override
    protected void initView(View view) {
        pullRefreshListView = findView(R.id.newslistview);
        pullRefreshListView.setPullLoadEnabled(false);
        pullRefreshListView.setScrollLoadEnabled(true);
        listView = pullRefreshListView.getRefreshableView();
        pullRefreshListView.setOnRefreshListener(new PullRefreshListener());
        pullRefreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

        slideView = new SlideNewsView(context);
        slideView.attachToListView(listView);
        slideView.setSingleTouchListener(this);

        adapter = new NewsListAdapter(context, new ArrayList<NewItem>(), listId, listView);
        // A BitmapDrawable with no bitmap acts as an empty selector, so rows show no press
        // highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);

        newsListContainer = findView(R.id.newslistrela);
        loadImage = findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = findView(R.id.add_load_progress);
        loadText = findView(R.id.add_load_text);
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
    }

    /**
     * @desc 重载数据
     */
    @Override
    public void reloadData() {
        super.reloadData();
        // refresh only when the last refresh is older than 300 seconds or never happened
        if (pullRefreshListView != null && ((System.currentTimeMillis() / 1000 - lastRefreshTime) > 300L || lastRefreshTime == 0)) {
            // Set before the refresh starts, so showLoadingState keeps the placeholder hidden
            // until finishRefresh clears it again.
            hasData = true;
            pullRefreshListView.startRefreshing(true, 50);
        }
    }

    private void loadFirstPage() {
        if (!isLoading) {
            // A first-page load always restarts paging at page 1, whatever earlier cache or paging
            // left in pageIndex.
            pageIndex = 1;
            isLoading = true;
            newsRequest = ApiClient.getInstance().requestMenuList(context, menuIdText, pageIndex, pageSize, menuChildEntity, new NewsApiCallbacks.MenuListCallback() {
                @Override
                public void onFailure(String errorStr) {
                    finishRefresh(false);
                    showLoadFailure(R.string.load_fail, R.string.load_fail);
                }

                @Override
                public void onSuccess(MenuListEntity entity) {
                    finishRefresh(true);
                    // Clearing the flag makes later pull-ups rely on pageCount from the server,
                    // not on the cached rows.
                    if (hasNewsLoaded) {
                        hasNewsLoaded = false;
                    }
                    if (entity != null) {
                        handleMenuEntity(entity);
                        handlePageInfo(entity);
                    }
                    // Passes the no-data text and image; showLoadingState only shows them when
                    // neither the adapter nor the slider has content.
                    showLoadingState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }
            });
        }
    }

    private void loadNextPage() {
        if (!isLoading) {
            isLoading = true;
            // Uses pageIndex as it stands, already moved to the next page by handlePageInfo or by
            // the cache handler.
            moreRequest = ApiClient.getInstance().requestMenuList(context, menuIdText, pageIndex, pageSize, menuChildEntity, new NewsApiCallbacks.MenuListCallback() {
                @Override
                public void onFailure(String errorStr) {
                    finishRefresh(false);
                    showLoadFailure(R.string.dataisfail, R.string.load_fail);
                }

                @Override
                public void onSuccess(MenuListEntity entity) {
                    finishRefresh(true);
                    if (hasNewsLoaded) {
                        hasNewsLoaded = false;
                    }
                    if (entity != null) {
                        // Appends instead of replacing, and leaves the slider and the database as
                        // they are.
                        appendNewsList(entity);
                        handlePageInfo(entity);
                    }
                    showLoadingState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClickTracker.trackClick(currentActivity, view);
        openNewsDetail(currentActivity, true, position);
    }

    private void openNewsDetail(Context context, boolean isClickedListView, int position) {
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<>();
            List<NewItem> dataList = adapter.getDataList();
            // Slides come first in the merged list, so a list row's index must be shifted by the
            // slide count.
            if (slideView.getSlideEntity() != null && slideView.getSlideEntity().getLists() != null) {
                List<NewItem> slideList = new ArrayList<>();
                for (SlideNewItem slideNewItem : slideView.getSlideEntity().getLists()) {
                    slideList.add(ActivityUtils.slideNewItemToNewItem(slideNewItem));
                }

                if (isClickedListView) {
                    // Example with 3 slides: the first row after the header has position 1, and 1
                    // + 3 - 1 = 3, the index of the first row after the slides.
                    position += slideList.size() - 1;
                }
                list.addAll(slideList);
            } else {
                // Without slides only the header row is subtracted; slide taps are adjusted here
                // as well.
                position--;
            }

            list.addAll(dataList);
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(list);
            // The whole merged list and the chosen index go to AudioHelper and into the bundle, so
            // the detail screen can move to neighbouring items.
            AudioHelper.getInstance().setNewItemEntity(newsItemEntity);
            NewItem entity = list.get(position);
            int appId = entity.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(this.context, appId, new Intent(), bundle, entity, true);
        } else {
            ToastUtils.show(this.context, this.context.getString(R.string.nonet));
        }
    }

    private void finishRefresh(boolean isSetTime) {
        isLoading = false;
        hasData = false;
        // Both the pull-down and the load-more indicators are stopped, because either request can
        // end here.
        pullRefreshListView.finishRefreshing();
        pullRefreshListView.finishLoadingMore();
        // Only successful loads record a refresh time, so a failure leaves the 300-second limit
        // open for a retry.
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    private void showLoadFailure(int showTxtID, int stateId) {
        ToastUtils.show(context, context.getString(showTxtID));
        showLoadingState(context.getString(stateId), R.drawable.comment_nodata);
        // Unless cached rows were shown, pageIndex is rolled back to the last confirmed page, so
        // the failed page is asked for again.
        if (!hasNewsLoaded) {
            pageIndex = lastPageIndex;
        }
    }

    private void handlePageInfo(MenuListEntity entity) {
        if (entity.getList() != null && entity.getList().isNextpage()) {
            pageIndex++;
            lastPageIndex = pageIndex;
            // Ceiling division. Example: total 45 with pageSize 20 gives 45 % 20 = 5, so 45 / 20 +
            // 1 = 3 pages; total 40 gives 2.
            pageCount = entity.getList().getTotal() % pageSize == 0 ? entity.getList().getTotal()
                    / pageSize : entity.getList().getTotal() / pageSize + 1;
        } else {
            // No next page from the server turns off scroll loading until the list view's
            // hasMoreData is set again.
            pullRefreshListView.setHasMoreData(false);
        }
    }


    private void appendNewsList(MenuListEntity entity) {
        if (entity.getList() != null && entity.getList().getLists() != null) {
            List<NewItem> newItems = entity.getList().getLists();
            // Rows already in the adapter are dropped from the new page before it is marked as
            // read and appended.
            removeDuplicates(newItems);
            newItems = AppUtil.setReadedProperty(context, newItems);
            adapter.appendData(newItems);
        }
    }

    private void handleMenuEntity(MenuListEntity entity) {
        List<SlideNewItem> slideItems = null;
        SlideNewsEntity slideEntity = entity.getSlide();
        if (slideEntity != null) {
            if (slideEntity.getLists() != null) {
                slideItems = slideEntity.getLists();
                // Nulls are removed back to front, so a removal does not shift indexes still to be
                // checked.
                for (int i = slideItems.size() - 1; i >= 0; i--) {
                    if (slideItems.get(i) == null) {
                        slideItems.remove(i);
                    }
                }
                slideView.setSlideData(listView, slideEntity);
            } else {
                slideView.setSlideData(listView, null);
            }
        } else {
            slideView.setSlideData(listView, null);
        }
        if (entity.getList() != null) {
            if (entity.getList().getLists() != null) {
                // Clears the adapter in every branch, so a first page fully replaces what the
                // cache or earlier pages showed.
                adapter.clearData();
                List<NewItem> newItems = entity.getList().getLists();
                newItems = AppUtil.setReadedProperty(context, newItems);
                adapter.appendData(newItems);
            } else {
                adapter.clearData();
            }
        } else {
            adapter.clearData();
        }

        // Copies the slide entity's qtime onto each slide, because the cache handler takes qtime
        // from the first stored slide.
        if (entity.getSlide() != null && slideItems != null) {
            for (int i = 0; i < slideItems.size(); i++) {
                SlideNewItem item = slideItems.get(i);
                item.setQtime(slideEntity.getQtime());
                slideItems.set(i, item);
            }
        }

        // 数据库读写
        saveToDatabase(entity.getList() != null ? entity.getList().getLists() : null, slideItems);
    }

    /**
     * @desc 刷新数据去重处理
     */
    private void removeDuplicates(List<NewItem> newItems) {
        // Compares with NewItem.equals, checking each new item against every item in the adapter.
        List<NewItem> list = adapter.getDataList();
        // Both loops run back to front, so removing items from newItems does not skip items
        // still to be checked; a removed item ends its inner loop.
        for (int i = newItems.size() - 1; i >= 0; i--) {
            for (int j = list.size() - 1; j >= 0; j--) {
                if (list.get(j).equals(newItems.get(i))) {
                    newItems.remove(i);
                    break;
                }
            }
        }
    }

    private void saveRefreshTime() {
        // The label is formatted from milliseconds while the stored value is in seconds, matching
        // how afterViewInit reads it back.
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(menuIdText, lastRefreshTime);
        pullRefreshListView.setLastUpdatedLabel(text);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null obj is sent when the cache holds nothing usable, and leads to the no-data
            // state.
            if (msg.obj != null) {
                boolean cacheShown = false;
                LocalDealEntity entity = (LocalDealEntity) msg.obj;
                List<SlideNewItem> slideItems = entity.getSlidesItem();
                if (slideItems != null) {
                    if (slideView != null) {
                        SlideNewsEntity slideNewsEntity = new SlideNewsEntity();
                        slideNewsEntity.setLists(entity.getSlidesItem());
                        if (slideNewsEntity.getLists() != null && slideNewsEntity.getLists().size() > 0) {
                            // Cached slides carry their qtime per row, so the first row's value is
                            // restored onto the rebuilt entity.
                            slideNewsEntity.setQtime(slideNewsEntity.getLists().get(0).getQtime());
                        }
                        slideView.setSlideData(listView, slideNewsEntity);
                        cacheShown = true;
                    }
                } else {
                    if (slideView != null) {
                        slideView.setSlideData(listView, null);
                    }
                }

                if (entity.getNewsItem() != null && entity.getNewsItem().size() > 0) {
                    List<NewItem> newItems = entity.getNewsItem();
                    newItems = AppUtil.setReadedProperty(context, newItems);
                    adapter.appendData(newItems);
                    // A full cached page moves paging on. Example: 20 cached rows with pageSize 20
                    // make the next pull-up ask for page 2; 12 rows leave it at page 1.
                    if (newItems.size() >= pageSize) {
                        pageIndex++;
                    }
                    // Marks that cached rows were shown, which lets pull-up load more pages and
                    // keeps showLoadFailure from rolling back pageIndex.
                    hasNewsLoaded = true;
                    cacheShown = true;
                }

                if (cacheShown) {
                    showLoadingState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                } else {
                    // When the cache was empty, the no-data panel is shown only if no refresh has
                    // set hasData.
                    if (!hasData) {
                        showLoadingState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                    }
                }
            } else {
                showLoadingState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        }
    };

    /**
     * @desc 拉取数据刷新监听器
     */
    private class PullRefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            if (getActivity() != null) {
                // Skipped when the fragment is no longer attached to an activity.
                loadFirstPage();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            // pageIndex above 1 means at least one page was loaded, so this is a next-page
            // request; otherwise the first page is loaded.
            if (pageIndex > 1) {
                if (hasNewsLoaded)
                    loadNextPage();
                else if (pageIndex - 1 < pageCount)
                    loadNextPage();
                else {
                    // Clears the guard and both indicators by hand, because no request runs that
                    // would call finishRefresh.
                    isLoading = false;
                    pullRefreshListView.finishRefreshing();
                    pullRefreshListView.finishLoadingMore();
                    pullRefreshListView.setHasMoreData(false);
                }
            } else {
                if (getActivity() != null) {
                    loadFirstPage();
                }
            }
        }
    }


    @Override
    public void onSingleTouch(int position) {
        openNewsDetail(currentActivity, false, position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both request handles are cancelled, so callbacks do not touch views after the fragment
        // is destroyed.
        cancelApiRequest(context, newsRequest);
        cancelApiRequest(context, moreRequest);
        isLoading = false;
        if (pullRefreshListView != null) {
            pullRefreshListView.finishRefreshing();
            pullRefreshListView.finishLoadingMore();
        }
    }

    private void saveToDatabase(final List<NewItem> newsItem, final List<SlideNewItem> slidesItem) {
        // Each save starts its own thread; its handler runs once for the single message sent below
        // and then quits the thread.
        final HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (slidesItem != null) {
                    if (slidesItem.size() > 0) {
                        // menuIdText came from String.valueOf of an int, so parsing it back here
                        // does not fail.
                        slidesItem.get(0).setMenuID(Integer.parseInt(menuIdText));
                        // The first slide, tagged with this menu's id, is passed to delete before
                        // the new slides are inserted.
                        CollectManager.getInstance(context).delete(slideDao, slidesItem.get(0));
                        for (int i = 0; i < slidesItem.size(); i++) {
                            SlideNewItem slideItem = slidesItem.get(i);
                            slideItem.setMenuID(Integer.valueOf(menuIdText));
                            CollectManager.getInstance(context).insert(slideDao, slideItem);
                        }
                    } else {
                        // An empty slide list, like a null one, removes every stored slide for
                        // this menu.
                        CollectManager.getInstance(context).deleteWhere(slideDao, SlideNewItem.class, "menuID=?", new String[]{menuIdText.trim()});
                    }
                } else {
                    CollectManager.getInstance(context).deleteWhere(slideDao, SlideNewItem.class, "menuID=?", new String[]{menuIdText.trim()});
                }

                if (newsItem != null) {
                    if (newsItem.size() > 0) {
                        newsItem.get(0).setMenuID(Integer.parseInt(menuIdText));
                        CollectManager.getInstance(context).delete(newsDao, newsItem.get(0));
                        for (int i = 0; i < newsItem.size(); i++) {
                            NewItem newItem = newsItem.get(i);
                            newItem.setMenuID(Integer.valueOf(menuIdText));
                            if (newItem.getThumbs() != null && newItem.getThumbs().size() > 0) {
                                // Thumbnail urls are joined with "$" into one column. Example:
                                // ["a", "b", "c"] becomes "a$b$c", with no trailing separator.
                                StringBuffer sb = new StringBuffer();
                                for (int j = 0; j < newItem.getThumbs().size(); j++) {
                                    sb.append(newItem.getThumbs().get(j));
                                    if (j != newItem.getThumbs().size() - 1) {
                                        sb.append("$");
                                    }
                                }
                                newItem.setImages(sb.toString());
                            }
                            CollectManager.getInstance(context).insert(newsDao, newItem);
                        }
                    } else {
                        // An empty or null news list removes every stored news row for this menu.
                        CollectManager.getInstance(context).deleteWhere(newsDao, NewItem.class, "menuID=?", new String[]{menuIdText.trim()});
                    }
                } else {
                    CollectManager.getInstance(context).deleteWhere(newsDao, NewItem.class, "menuID=?", new String[]{menuIdText.trim()});
                }
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    private void loadFromDatabase() {
        // The spinner is shown first; showLoadingState hides it again if content is already
        // present.
        showLoadingState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
        // The query runs on its own thread, so database reads stay off the calling thread; results
        // go back through messageHandler.
        final HandlerThread handlerThread = new HandlerThread("query");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both queries filter by this menu's id, so each tab reads only its own cached
                // slides and news.
                List<SlideNewItem> slidesItem = CollectManager
                        .getInstance(context)
                        .query(slideDao, SlideNewItem.class, "slides", " where menuID" + "=?",
                                new String[]{menuIdText.trim()});
                List<NewItem> newsItem = CollectManager
                        .getInstance(context)
                        .query(newsDao, NewItem.class, "news",
                                " where menuID" + "=?",
                                new String[]{menuIdText.trim()});
                LocalDealEntity entity = new LocalDealEntity(slidesItem, newsItem);
                if (entity == null || !entity.isState()) {
                    messageHandler.sendEmptyMessage(1);
                    handlerThread.quit();
                }
                messageHandler.obtainMessage(1, entity).sendToTarget();
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    private void showLoadingState(String txt, int resId) {
        // hasContent also records content in hasData, so once rows or slides are seen the panel
        // stays hidden until finishRefresh resets the flag.
        if (hasContent()) {
            newsListContainer.setVisibility(View.GONE);
        } else {
            newsListContainer.setVisibility(View.VISIBLE);
            // The loading drawable is never shown as an image; it selects the progress bar
            // instead.
            if (resId == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            } else {
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                loadImage.setImageResource(resId);
            }
            loadText.setText(txt);
        }
    }

    private boolean hasContent() {
        if (adapter != null) {
            // The flag is only ever set here, never cleared, so an empty adapter can still report
            // content until finishRefresh resets hasData.
            if (adapter.getCount() > 0 || slideView.getSlideCount()) {
                hasData = true;
            }
        }
        return hasData;
    }

    /**
     * By greenrobot EventBus naming, onEventMainThread is delivered on the main thread, so the
     * adapter can be refreshed directly.
     */
    public void onEventMainThread(ItemClickEvent event) {
        CmsCloudApplication app = (CmsCloudApplication) context.getApplicationContext();
        // event.position is used as an index into the adapter's data list, with no header offset.
        NewItem item = adapter.getDataList().get(event.position);
        // An item is marked read only once; content ids already in the application's read set are
        // skipped.
        if (!app.getAllReadStrings().contains(item.getContentid())) {
            ClickTracker.saveReadedItem(context, new NewReadedItem(item.getContentid(), 1));
            item.setIsReaded(1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (slideView != null) {
            // Slide auto-scroll runs only while the fragment or its tab is visible; the pause
            // methods stop it.
            slideView.startAutoScroll();
        }
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        if (slideView != null) {
            slideView.startAutoScroll();
        }
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // Leaving the tab stops any inline video playing in the list, as well as the slider.
        ListVideoPlayerManager.getInstance().stopPlayback();
        if (slideView != null) {
            slideView.stopAutoScroll();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The same stop as in onTabPauseFragment, here for the fragment's own pause.
        ListVideoPlayerManager.getInstance().stopPlayback();
        if (slideView != null) {
            slideView.stopAutoScroll();
        }
    }


}

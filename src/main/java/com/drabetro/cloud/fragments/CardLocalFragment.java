/*
 * Shows a city-local news page: a weather header, a slide carousel and a paged news list. Cached
 * slides and news for the menu are read from the local database on a worker thread and shown
 * first. A pull-down then loads the first page from the network, either by a location fix
 * (coordinates) or by a saved city name, and the result is written back to the cache. Pull-up
 * loads further pages and appends them. The request methods share the loading flag and the paging
 * fields (pageIndex, lastPageIndex, pageCount), and finishRefresh resets them.
 */
package com.drabetro.cloud.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.activities.ChangeLocalCityActivity;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.api.ApiClient;
import com.drabetro.cloud.api.NewsApiCallbacks.MenuListCallback;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.base.ImageOptionsUtils;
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
import com.drabetro.cloud.utils.LogUtil;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.TimerUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshBases;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我的切换城市首页内容
 */
@SuppressLint("NewApi")
public class CardLocalFragment extends BaseFragment implements
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, ChildViewPager.OnSingleTouchListener, TencentLocationListener
{


    /**
     * Set from currentActivity in initData; the handlers, database calls and hints all use it.
     */
    private Context context;
    private String menuId;
    private int listId;
    /**
     * Stops overlapping requests: each request method sets it and runs only while it is false, and
     * finishRefresh, the no-more-pages branch and onDestroy clear it.
     */
    private boolean loading;
    /**
     * Next page to request; weather requests reset it to 1, and updatePaging or a full cached page
     * moves it forward.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Total page count from updatePaging, rounded up from the server total; pull-up compares
     * loaded pages against it.
     */
    private int pageCount;
    /**
     * Page index after the last successful paged response; showStateHint restores pageIndex to it
     * on failure when no cached news is shown.
     */
    private int lastPageIndex = 1;
    /**
     * Seconds since the epoch, saved per menuId; 0 means never refreshed, which makes reloadData
     * refresh.
     */
    private long lastRefreshTime = 0;
    /**
     * City name read from the "name" preference in onResume; when empty, pull-down uses the
     * location fix instead.
     */
    private String savedCity;
    /**
     * City reported by the last location fix; pull-up compares it with savedCity.
     */
    private String locatedCity;
    /** 头部是否正在刷新 */
    private boolean pendingRefresh;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private SlideNewsEntity slideEntity;
    private SlideNewsView slideNewsView = null;
    /**
     * 手势事件
     */
    private GestureDetector gestureDetector;
    private NewsListAdapter adapter;
    /**
     * True once cached news rows were shown; network success callbacks clear it, and pull-up uses
     * it to pick the request path.
     */
    private boolean newsLoaded;
    private CollectStore<NewItem> newsDao;
    private CollectStore<SlideNewItem> slideDao;
    private RelativeLayout newsListLayout;
    private ImageView addLoadImage;
    private ProgressBar addLoadProgress;
    private TextView addLoadText;
    private Double longitude;
    private Double latitude;
    /**
     * Handles for the last list requests, so onDestroy can cancel them.
     */
    private RequestHandle weatherRequest;
    private RequestHandle newsRequest;
    /**
     * Text forms of the fix sent to the API and to ChangeLocalCityActivity; they stay null until
     * the first successful fix.
     */
    private String longitudeText;
    private String latitudeText;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    /**
     * Weather header; pull-down shows it and onFling hides or shows it.
     */
    private RelativeLayout headerLayout;

    /**
     * Handler for the main thread; it gets the LocalDealEntity that loadLocalCache posts from its
     * worker thread, so cached data reaches the views on the thread that made the fragment.
     */
    @SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.obj != null)
			{

				// Records whether any cached slides or news were put on screen; it decides which
				// hint follows.
				boolean cacheShown = false;
				LocalDealEntity entity = (LocalDealEntity) msg.obj;
				if (entity.getSlidesItem() != null)
				{
					if (slideNewsView != null)
					{

						// Local variable that hides the field slideEntity, so the field is not
						// changed by cache loading.
						SlideNewsEntity slideEntity = new SlideNewsEntity();
						slideEntity.setLists(entity.getSlidesItem());
						slideNewsView.setSlideData(listView, slideEntity);
						cacheShown = true;
					}
				} else
				{
					if (slideNewsView != null)
					{
						// No cached slides, so the carousel is given null data.
						slideNewsView.setSlideData(listView, null);
					}
				}

				if (entity.getNewsItem() != null && entity.getNewsItem().size() > 0)
				{
					List<NewItem> newItems = entity.getNewsItem();
					// Marks already-read items before they reach the adapter.
					newItems = AppUtil.setReadedProperty(context, newItems);
					adapter.appendData(newItems);
					// A full cached page means more may follow: 20 cached items with pageSize 20
					// move pageIndex from 1 to 2, while 12 items leave it at 1.
					if (newItems.size() >= pageSize)
					{
						pageIndex++;
					}
					newsLoaded = true;
					cacheShown = true;
				}
				// With nothing cached the loading hint stays; otherwise the empty hint is asked
				// for, and showHint hides the hint layout anyway when the list or carousel has
				// data.
				if (!cacheShown)
				{
					showHint(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
				} else if (!pendingRefresh)
				{
					showHint(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
				}
			} else
			{
				// A message with no object shows the empty hint.
				showHint(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
			}
		}
	};

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_local;
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		context = currentActivity;

		newsDao = new CollectStore<NewItem>(context);
		slideDao = new CollectStore<SlideNewItem>(context);
		// The arguments must hold a MenuChildEntity under "entity", since its menu id and list id
		// are read right away.
		menuEntity = (MenuChildEntity) getArguments().getSerializable("entity");
		menuId = String.valueOf(menuEntity.getMenuid());
		listId = menuEntity.getListid();

	}

	@Override
	protected void afterViewInit()
	{
		// Paired with the unregister call in onDestroy; it lets onEventMainThread receive
		// ItemClickEvent.
		EventBus.getDefault().register(this);

		// The cache is read only while the adapter is empty, so shown items are not duplicated.
		if (adapter.getCount() == 0)
		{
			loadLocalCache();
		}
		// The stored time is in seconds, so it is multiplied by 1000 before formatting.
		lastRefreshTime = XmlUtils.getInstance(context).getKeyLongValue(menuId, 0);
		if (refreshListView != null)
		{
			String text = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000);
			refreshListView.setLastUpdatedLabel(text);
		}
		// The refresh starts here only if fine location permission is already granted; otherwise
		// permissionCallback starts it once nothing is missing.
		setPermissionCallback(permissionCallback);
		if(checkPerms(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})){
			refreshListView.startRefreshing(true, 500);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bton_change: // 手动选择城市
				// Coordinates are passed only after a location fix; the category id is passed
				// either way.
				Intent intent = new Intent(getActivity(), ChangeLocalCityActivity.class);
				if (longitudeText != null && latitudeText != null)
				{
					intent.putExtra("longitue", longitudeText);
					intent.putExtra("latitude", latitudeText);
					intent.putExtra("strCatID", menuId);
					startActivity(intent);
				} else
				{
					intent.putExtra("strCatID", menuId);
					startActivity(intent);
				}

				break;

			case R.id.add_load_image:
				// Clearing the time makes the next reloadData refresh, and this tap reloads the
				// first page by location at once.
				lastRefreshTime = 0;
				showHint(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
				requestCityWeather();
				break;

		}
	}
	private LinearLayout localLayout;
	private ImageView weatherIcon;
	private TextView areaNameView;
	private TextView degreesView;
	private TextView weatherView;
	private Button changeCityButton;
	private TextView locationCityView;

	@Override
	protected void initView(View view)
	{
		// Fed by onTouch, so the list's swipes reach onFling.
		gestureDetector = new GestureDetector(getActivity(), this);

		headerLayout = findView(R.id.ll_local);
		localLayout = findView(R.id.LL_local);
		weatherIcon = findView(R.id.im_weather);
		areaNameView = findView(R.id.areaname);
		degreesView = findView(R.id.degrees);
		weatherView = findView(R.id.weather);
		changeCityButton = findView(R.id.bton_change);
		changeCityButton.setOnClickListener(this);

		locationCityView = findView(R.id.title_location_city);
		BgTool.setTextBgIconTC(getActivity(), locationCityView, R.string.txicon_location);

		refreshListView = findView(R.id.newslistview);
		// Pull-up loads more pages; loading on scroll alone is turned off.
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new RefreshListener());
		// Pauses image loading while the list scrolls and flings.
		refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		// The carousel sits at the top of the list, and openNewsDetail subtracts one from list
		// positions to skip its row.
		slideNewsView = new SlideNewsView(context);
		slideNewsView.attachToListView(listView);
		slideNewsView.setSingleTouchListener(this);

		listView.setOnTouchListener(this);

		adapter = new NewsListAdapter(context, new ArrayList<NewItem>(),
				listId, listView);

		// An empty drawable removes the default row highlight.
		listView.setSelector(new BitmapDrawable());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		newsListLayout = findView(R.id.newslistrela);
		addLoadImage = findView(R.id.add_load_image);
		addLoadImage.setOnClickListener(this);
		addLoadProgress = findView(R.id.add_load_progress);
		addLoadText = findView(R.id.add_load_text);
		addLoadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
		// The retry image stays hidden until showHint needs it.
		addLoadImage.setVisibility(View.GONE);
	}
//定位获取经纬度  腾讯地图
	private void requestLocation()
	{
		 // Registers this fragment for updates every 5 seconds with cache allowed;
		 // onLocationChanged removes the updates after the first good fix.
		 locationManager = TencentLocationManager.getInstance(currentActivity);
		locationRequest= TencentLocationRequest.create();
		locationRequest.setRequestLevel(3);
		locationManager.requestLocationUpdates(TencentLocationRequest.create()
						.setAllowCache(true)
						.setInterval(5000)
						.setRequestLevel(3)
				, this);
	}
	/**
	 * Refreshes only when the last refresh was more than 300 seconds ago or never happened: saved
	 * at 1000 s, a call at 1200 s does nothing, while one at 1400 s refreshes.
	 */
	@Override
	public void reloadData()
	{
		if (refreshListView != null)
		{
			if (System.currentTimeMillis() / 1000 - lastRefreshTime > 300 || lastRefreshTime == 0)
			{
				pendingRefresh = true;
				refreshListView.startRefreshing(true, 50);
			}
		}
	}

	/**
	 * Loads the first page by location, sending savedCity and the coordinates; on success it
	 * replaces the list and carousel and fills the weather header, icon included.
	 */
	private void requestCityWeather()
	{
		if (!loading)
		{
			// Reset because this request replaces the list instead of appending.
			pageIndex = 1;
			loading = true;
			 weatherRequest = ApiClient.getInstance().requestLocationMenuList(context, menuId, pageIndex,
					pageSize, menuEntity, new MenuListCallback()
					{
						@Override
						public void onFailure(String errorStr)
						{
							finishRefresh(false);
							showStateHint(R.string.dataisfail, R.string.load_fail);
						}

						@Override
						public void onSuccess(MenuListEntity entity)
						{
							finishRefresh(true);
							localLayout.setVisibility(View.VISIBLE);
							if (newsLoaded)
							{
								newsLoaded = false;
							}
							if (entity != null)
							{
								bindSlideAndNews(entity);
								updatePaging(entity);
								// Location data is read from any non-null response without a null
								// check.
								String areaName=entity.getLocation().getAreaname();
								String weather=entity.getLocation().getWeather();
								String degrees=entity.getLocation().getDegrees();
								String thumb=entity.getLocation().getThumb();
								ImageLoader.getInstance().displayImage(thumb,weatherIcon, ImageOptionsUtils.getListOptions(0));
								areaNameView.setText(areaName);
								degreesView.setText(degrees);
								weatherView.setText(weather);

							}
							// Shows the empty hint only if neither list nor carousel holds data.
							showHint(context
									.getString(R.string.load_fail_null),
									R.drawable.comment_nodata);
						}
					}, savedCity,longitudeText,latitudeText);
		}
	}

	/**
	 * Loads the next page at the current pageIndex from the location endpoint with no city and
	 * appends it.
	 */
	private void requestCityNews()
	{
		if (!loading)
		{
			loading = true;
			 newsRequest = ApiClient.getInstance().requestLocationMenuList(context, menuId, pageIndex,
					pageSize, menuEntity, new MenuListCallback()
					{
						@Override
						public void onFailure(String errorStr)
						{
							finishRefresh(false);
							showStateHint(R.string.dataisfail, R.string.load_fail);
						}

						@Override
						public void onSuccess(MenuListEntity entity)
						{
							finishRefresh(true);
							if(newsLoaded)
							{
								newsLoaded = false;
							}
							if (entity != null)
							{
								bindNewsList(entity);
								updatePaging(entity);
							}
							showHint(context
									.getString(R.string.load_fail_null),
									R.drawable.comment_nodata);
						}
					}, null,longitudeText,latitudeText);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
	{
		ClickTracker.trackClick(currentActivity, view);
		openNewsDetail(currentActivity, true, position);
	}

	/**
	 * Joins carousel items and list items into one list, carousel first, and turns the tapped
	 * position into an index in it. Example: 3 slides, list row 2 (the second news row after the
	 * carousel row) gives 2 - 1 + 3 = 4, which is the second news item.
	 */
	private void openNewsDetail(Context context, boolean isClickedListView,
			int position)
	{
		if (AppUtil.isNetworkAvailable(currentActivity))
		{
			NewsItemEntity newsItemEntity = new NewsItemEntity();
			List<NewItem> list = new ArrayList<NewItem>();
			List<NewItem> dataList = adapter.getDataList();
			if (slideNewsView.getSlideEntity() != null
					&& slideNewsView.getSlideEntity().getLists() != null)
			{
				List<NewItem> slideList = new ArrayList<NewItem>();
				for (SlideNewItem slideNewItem : slideNewsView.getSlideEntity()
						.getLists())
				{
					slideList.add(ActivityUtils
							.slideNewItemToNewItem(slideNewItem));
				}
				if (isClickedListView)
				{
					// Only list taps are shifted; carousel taps pass their own index.
					position = position - 1 + slideList.size();
				}
				list.addAll(slideList);
			} else
			{
				// With no slides, only the carousel row at position 0 is removed from the count.
				position--;
			}
			list.addAll(dataList);
			newsItemEntity.setPosition(position);
			newsItemEntity.setLists(list);
			// Throws if the worked-out index falls outside the joined list.
			NewItem entity = list.get(position);
			int appId = entity.getAppid();
			Bundle bundle = new Bundle();
			bundle.putSerializable("entity", newsItemEntity);
			ActivityUtils.startNewsDetailActivity(this.context, appId, new Intent(),
					bundle, entity, true);
		} else
		{
			ToastUtils.show(this.context, this.context.getString(R.string.nonet));
		}
	}

	/**
	 * Ends both refresh indicators and clears the request flags; the refresh time is stored only
	 * on success.
	 */
	private void finishRefresh(boolean isSetTime)
	{
		loading = false;
		pendingRefresh = false;
		refreshListView.finishRefreshing();
		refreshListView.finishLoadingMore();
		if (isSetTime)
		{
			saveRefreshTime();
		}
	}

	/**
	 * 显示加载失败提示，未加载过新闻时恢复上次的页码
	 */
	private void showStateHint(int showTxtID, int stateId)
	{
		showHint(context.getString(stateId),
				R.drawable.loading_cup);
		// When no cached news is shown, a failed page does not move the page index past what
		// loaded.
		if (!newsLoaded)
		{
			pageIndex = lastPageIndex;
		}

	}

	/**
	 * Moves to the next page only when the server says one exists; the page count is the total
	 * divided by pageSize, rounded up: total 45 gives 2 + 1 = 3, total 40 gives 2.
	 */
	private void updatePaging(MenuListEntity entity)
	{
		if (entity.getList() != null && entity.getList().isNextpage())
		{
			pageIndex++;
			lastPageIndex = pageIndex;
			pageCount = entity.getList().getTotal() % pageSize == 0 ? entity
					.getList().getTotal() / pageSize : entity.getList()
					.getTotal() / pageSize + 1;
		} else
		{
			// With no next page, pull-up loading is turned off.
			refreshListView.setHasMoreData(false);
		}
	}

	/**
	 * Marks read state and appends the page after the current items.
	 */
	private void bindNewsList(MenuListEntity entity)
	{
		if (entity.getList() != null && entity.getList().getLists() != null)
		{
			List<NewItem> newItems = entity.getList().getLists();
			newItems = AppUtil.setReadedProperty(context, newItems);
			adapter.appendData(newItems);
		}
	}

	/**
	 * Replaces the carousel and, when the response has a list, the adapter contents, then saves
	 * both to the cache.
	 */
	private void bindSlideAndNews(MenuListEntity entity)
	{
		slideEntity = entity.getSlide();
		slideNewsView.setSlideData(listView, slideEntity);
		if (entity.getList() != null && entity.getList().getLists() != null)
		{
			adapter.clearData();
			List<NewItem> newItems = entity.getList().getLists();
			adapter.appendData(newItems);
			AppUtil.setReadedProperty(context, newItems);
		}
		// Missing parts go as null, and saveToDatabase skips a null or empty list.
		saveToDatabase(entity.getList() == null ? null : entity.getList().getLists(), slideEntity == null ? null : slideEntity.getLists());
	}

	private void saveRefreshTime()
	{
		// The label takes milliseconds, while the stored value is in seconds to match
		// afterViewInit and reloadData.
		String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
		lastRefreshTime = System.currentTimeMillis() / 1000;
		XmlUtils.getInstance(context).saveKey(menuId, lastRefreshTime);
		refreshListView.setLastUpdatedLabel(text);
	}

	@Override
	public void onSingleTouch(int position)
	{
		// Carousel taps open the detail with their own index.
		openNewsDetail(currentActivity, false, position);
	}

	private class RefreshListener implements
            PullToRefreshBases.OnRefreshListener<ListView>
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView)
		{
			// With no saved city, the location fix starts the load: onLocationChanged calls
			// requestCityWeather.
			if (TextUtils.isEmpty(savedCity)) // 判断是否有存储的城市
			{
				requestLocation();  //腾讯地图定位
			}
			else
			{
				requestSavedCityWeather();
			}

			headerLayout.setVisibility(View.VISIBLE);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView)
		{
			// A pageIndex above 1 means a page was loaded; otherwise pull-up loads the first page
			// by location.
			if(pageIndex > 1)
			{
				// When the cache was shown and the saved city equals the located one, the next
				// page comes from the location endpoint.
				if (newsLoaded&&savedCity.equals(locatedCity))
				{
					requestCityNews();
				} else
				{
					// pageIndex - 1 pages are loaded: with pageCount 3, pageIndex 3 requests page
					// 3, while pageIndex 4 stops.
					if (pageIndex - 1 < pageCount)
					{
						// A non-empty saved city uses the city endpoint.
						if (!"".equals(savedCity))
						{
							requestSavedCityNews();
						} else
						{
							requestCityNews();
						}
					} else
					{
						// Ends the indicators directly, so no refresh time is saved when there is
						// nothing to load.
						loading = false;
						refreshListView.finishRefreshing();
						refreshListView.finishLoadingMore();
						refreshListView.setHasMoreData(false);
					}
				}
			}
			else
			{
				// Runs only while the fragment is attached to an activity.
				if(getActivity()!=null)
				requestCityWeather();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancels pending list requests and location updates so no callback reaches a destroyed
		// fragment.
		cancelApiRequest(context, weatherRequest);
		cancelApiRequest(context,newsRequest);
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
		}
		loading=false;
		if (refreshListView != null)
		{
			refreshListView.finishRefreshing();
			refreshListView.finishLoadingMore();
		}
		// Removing the saved city means a later onResume reads an empty name and uses location.
		XmlUtils.getInstance(getActivity()).removeKey("name");
	}

	/**
	 * Writes slides and news to the cache on a new HandlerThread; for each type, the menu's old
	 * rows are deleted and each item is inserted with this menu id.
	 */
	private void saveToDatabase(final List<NewItem> newsItem,
			final List<SlideNewItem> slidesItem)
	{

		final HandlerThread handlerThread = new HandlerThread("save");
		handlerThread.start();
		new Handler(handlerThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (slidesItem != null && slidesItem.size() > 0)
				{
					// The first item carries the menu id for delete, so this menu's old
					// rows are removed before the new ones are inserted.
					slidesItem.get(0).setMenuID(
							Integer.parseInt(menuId));
					CollectManager
							.getInstance(context).delete(
									slideDao, slidesItem.get(0));
					for (int i = 0; i < slidesItem.size(); i++)
					{
						SlideNewItem slideItem = slidesItem.get(i);
						slideItem.setMenuID(Integer.valueOf(menuId));
						CollectManager.getInstance(context)
								.insert(slideDao, slideItem);
					}
				}
				if (newsItem != null && newsItem.size() > 0)
				{
					newsItem.get(0).setMenuID(Integer.parseInt(menuId));
					CollectManager.getInstance(context).delete(newsDao, newsItem.get(0));
					for (int i = 0; i < newsItem.size(); i++)
					{
						NewItem newItem = newsItem.get(i);
						newItem.setMenuID(Integer.valueOf(menuId));

						// Thumbs are joined with "$" into one images string: ["a","b","c"] becomes
						// "a$b$c".
						if ((newItem.getThumbs() != null) && (newItem.getThumbs().size() > 0))
						{
							StringBuffer sb = new StringBuffer();
							for (int j = 0; j < newItem.getThumbs().size(); j++)
							{
								sb.append(newItem.getThumbs().get(j));
								if (j != newItem.getThumbs().size() - 1)
								{
									sb.append("$");
								}
							}
							newItem.setImages(sb.toString());
						}

						CollectManager.getInstance(context).insert(newsDao, newItem);

					}
				}
				// The thread exists for this one message and ends here.
				handlerThread.quit();
			}
		}.sendEmptyMessage(1);

	}

	/**
	 * Read from the fragment arguments in initData.
	 */
	private MenuChildEntity menuEntity;

	/**
	 * Shows the loading hint, queries the cached slides and news for this menu id on a worker
	 * thread, then gives both to messageHandler.
	 */
	private void loadLocalCache()
	{
		showHint(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
		final HandlerThread handlerThread = new HandlerThread("query");
		handlerThread.start();
		new Handler(handlerThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				List<SlideNewItem> slidesItem = CollectManager
						.getInstance(context)
						.query(slideDao,
								SlideNewItem.class,
								"slides",
								" where menuID=?",
								new String[]
						{ menuId.trim() });
				List<NewItem> newsItem = CollectManager
						.getInstance(context).query(newsDao,
								NewItem.class, "news",
								" where menuID=?",
								new String[]
						{ menuId.trim() });
				LocalDealEntity entity = new LocalDealEntity(slidesItem, newsItem);
				// messageHandler reads only the object, not the what code.
				messageHandler.obtainMessage(1, entity)
						.sendToTarget();
				handlerThread.quit();
			}
		}.sendEmptyMessage(1);
	}

	/**
	 * Hides the hint layout when data is shown; otherwise the loading drawable shows the spinner
	 * in place of the image, and any other drawable shows the image.
	 */
	private void showHint(String txt, int resId)
	{
		if (hasLocalData())
		{
			newsListLayout.setVisibility(View.GONE);
		} else
		{
			newsListLayout.setVisibility(View.VISIBLE);
			if (resId==R.drawable.loading)
			{
				addLoadProgress.setVisibility(View.VISIBLE);
				addLoadImage.setVisibility(View.GONE);
			}else
			{
				addLoadImage.setVisibility(View.VISIBLE);
				addLoadProgress.setVisibility(View.GONE);
				addLoadImage.setImageResource(resId);
			}
			addLoadText.setText(txt);
		}
	}


	private boolean hasLocalData()
	{
		// True when the list has rows or getSlideCount returns true.
		return adapter != null
				&& (adapter.getCount() > 0 || slideNewsView.getSlideCount());
	}

	/**
	 * Delivered by EventBus on the main thread; event.position indexes the adapter data directly,
	 * and an item is marked read only if its content id is not yet in the application's read set.
	 */
	public void onEventMainThread(ItemClickEvent event)
	{
		CmsCloudApplication app = ((CmsCloudApplication) context
				.getApplicationContext());
		NewItem item = adapter.getDataList().get(event.position);
		if (!app.getAllReadStrings().contains(item.getContentid()))
		{
			ClickTracker.saveReadedItem(context, new NewReadedItem(
					item.getContentid(), 1));
			item.setIsReaded(1);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the first page by saved city alone; success replaces the list and carousel and sets
	 * the weather text but not the icon.
	 */
	public void requestSavedCityWeather()
	{
		if (!loading)
		{
			pageIndex = 1;
			loading = true;
			weatherRequest = ApiClient.getInstance().requestCityMenuList(context, menuId, pageIndex, pageSize, menuEntity, new MenuListCallback()
			{
				@Override
				public void onFailure(String errorStr)
				{
					finishRefresh(false);
					showStateHint(R.string.dataisfail, R.string.load_fail);
				}

						@Override
						public void onSuccess(MenuListEntity entity)
						{
							finishRefresh(true);
							if (newsLoaded)
							{
								newsLoaded = false;
							}
							if (entity != null)
							{
								bindSlideAndNews(entity);
								updatePaging(entity);
								String areaName = entity.getLocation().getAreaname();
								String weather = entity.getLocation().getWeather();
								String degrees = entity.getLocation().getDegrees();
								areaNameView.setText(areaName);
								degreesView.setText(degrees);
								weatherView.setText(weather);
							}
							showHint(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
						}
					}, savedCity);
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every list touch goes through the detector, whose result is returned.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the detector keep following the gesture and report the fling.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A vertical swipe longer than 100 pixels toggles the header: from y 500 to y 350 is 150
	 * upward and hides a visible header; a downward swipe shows a hidden one.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		float minMove = 100;         //最小滑动距离
		float minVelocity = 0;      //最小滑动速度
		float beginy = e1.getY();
		float endy = e2.getY();

		if (beginy - endy > minMove && Math.abs(velocityY) > minVelocity&&headerLayout.getVisibility()==View.VISIBLE) {   //上滑
			headerLayout.setVisibility(View.GONE);
			return true;
		} else if (endy - beginy > minMove && Math.abs(velocityY) > minVelocity&&headerLayout.getVisibility()==View.GONE) {   //下滑
			headerLayout.setVisibility(View.VISIBLE);
			return  true;
		}
		return false;
	}

	/**
	 * Loads the next page by saved city and appends it; unlike the other requests it asks for no
	 * hint afterwards.
	 */
	public void requestSavedCityNews()
	{

		if(!loading)
		{
			loading=true;
			newsRequest = ApiClient.getInstance().requestCityMenuList(context, menuId, pageIndex, pageSize, menuEntity, new MenuListCallback()
			{
				@Override
				public void onFailure(String errorStr) {
					finishRefresh(false);
					showStateHint(R.string.dataisfail, R.string.load_fail);
				}

				@Override
				public void onSuccess(MenuListEntity entity) {
					finishRefresh(true);
					if (newsLoaded) {
						newsLoaded = false;
					}
					if (entity != null) {
						bindNewsList(entity);
						updatePaging(entity);
					}
				}
			}, savedCity);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The saved city is read again on each resume, and a non-empty one reloads its first page.
		savedCity = XmlUtils.getInstance(getActivity()).getKeyStringValue("name", "");
		if (!savedCity.isEmpty()) {
			requestSavedCityWeather();
		}
	}
	/**
	 * 位置监听器实现
	 */

		@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		// Error code 0 is a fix and 1 a network error; other codes are ignored.
		if (error == 0) {

			longitude = location.getLongitude();
			latitude = location.getLatitude();
			longitudeText=Double.toString(longitude);
			latitudeText=Double.toString(latitude);
			LogUtil.log("f_long ",longitudeText);
			LogUtil.log("f_lat ",latitudeText);
			// Stored for the city check in onPullUpToRefresh.
			locatedCity=location.getCity();
			if (longitudeText!=null&&latitudeText!=null)
			{
				requestCityWeather();
				// Shows both the retry image and the spinner while the request runs.
				addLoadImage.setVisibility(View.VISIBLE);
				addLoadProgress.setVisibility(View.VISIBLE);

			}else
			{
				TencentLocationRequest.copy(locationRequest,locationRequest);
			}
			// Stops updates after the first good fix, so a new fix needs another requestLocation
			// call.
			locationManager.removeUpdates(this);
		}else if (error == 1) {
			ToastUtils.show(getActivity(),currentActivity.getString(R.string.network_error));
		}
	}

        @Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	@Override
	public void onTabPauseFragment()
	{
		super.onTabPauseFragment();
		// Carousel auto-scroll stops on pause and starts again on resume.
		if (slideNewsView!=null) slideNewsView.stopAutoScroll();

	}

	@Override
	public void onFragmentPause()
	{
		super.onFragmentPause();
		if (slideNewsView!=null) slideNewsView.stopAutoScroll();


	}

	@Override
	public void onTabResumeFragment()
	{
		super.onTabResumeFragment();
		if (slideNewsView!=null) slideNewsView.startAutoScroll();

	}

	@Override
	public void onFragmentResume()
	{
		super.onFragmentResume();
		if (slideNewsView!=null) slideNewsView.startAutoScroll();

	}

	/**
	 * An empty missing-permission list means all asked permissions are granted, so the delayed
	 * refresh starts.
	 */
	private PermissionCallback permissionCallback=new PermissionCallback()
	{
		@Override
		public void noPermission(List<String> perms)
		{
			if (perms.size()==0)
			{
				refreshListView.startRefreshing(true, 500);
			}
		}
	};



}

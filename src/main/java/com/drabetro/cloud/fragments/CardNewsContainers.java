/*
 * Hosts a swipeable pager of news channel pages for one menu, with a tab strip and a hidden
 * overlay holding two channel grids when the menu has sub-channels. initData seeds the channel
 * list, using the menu itself as the only page when it has no children, and initView wires the
 * pager to its adapter. For menus with children, afterViewInit starts loadMenus, which merges the
 * server's channel groups with the channels saved in the local store on a worker thread, then
 * posts to refreshHandler to push the result into the adapter. The template key from the splash
 * config decides when EBCategoryUpdate add, remove, reorder and select events are received.
 * currentPosition and currentFragment track the selected page, so pause, resume, back and reload
 * calls reach it.
 */
package com.drabetro.cloud.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.activities.IndicatorSelectAty;
import com.drabetro.cloud.adapters.CardNewsPageAdapter;
import com.drabetro.cloud.adapters.MoreMenuAdapter;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.database.CollectStore;
import com.drabetro.cloud.database.CollectManager;
import com.drabetro.cloud.entities.EBCategoryEntity;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.IndicatorEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.invite.InviteManager;
import com.drabetro.cloud.views.DragGridView;
import com.drabetro.cloud.views.DragMoreView;
import com.drabetro.cloud.views.SearchView;
import com.drabetro.cloud.views.SlideViewPager;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.Logger;
import com.cmstopcloud.librarys.utils.ViewUtil;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻卡片化容器
 */
@SuppressLint({"ValidFragment", "UseSparseArrays"})
public class CardNewsContainers extends BaseFragment implements AdapterView.OnItemClickListener,
        SlideViewPager.OnScrollListener {

    // Index of the selected page. It is read by onClick, the reload methods, pause and resume
    // forwarding, and EBCategoryUpdate. onPageSelected updates it only after the page being left
    // has been paused.
    private int currentPosition;
    private RelativeLayout dragViewLayout;
    private TextView categoryTipBack;
    // Page that receives forwarded tab pause and resume, goBack and isNeedBack calls. While it is
    // null, those calls fall back to BaseFragment alone.
    private BaseFragment currentFragment;
    private TabPageIndicator tabIndicator;
    private CardNewsPageAdapter pageAdapter;
    private DragMoreView moreGridView;
    private DragGridView userGridView;
    private LinearLayout moreIdLayout;
    private TextView dragViewText;
    private MoreMenuAdapter moreAdapter;
    private Context context;
    // Created lazily by loadMenus, which is the only path that reads or writes the channel store.
    private CollectStore<MenuChildEntity> entityStore;
    // Id of menuEntity, set in loadMenus. It keys the stored channels (parentid), the saved
    // "last_version" entry and the AppData menus, and it is passed to IndicatorSelectAty.
    private int menuId;
    private View headerView;
    // The "position" argument, or -1 when the fragment has no arguments. The search bar can show
    // only when this is 0 and templateKey is 4.
    private int tabPosition = -1;
    // Page most recently reported by onPageScrolled or onPageSelected. showSearchView slides the
    // bar in only while it is 0.
    private int scrollPosition = 0;
    // Channels shown by the pager. initData fills it for a childless menu; otherwise loadMenus
    // appends to it on its worker thread, and refreshHandler then passes it to the adapter.
    private ArrayList<MenuChildEntity> menuChildren = null;
    // Created empty in initData. Its size decides whether the moreIdLayout row is visible in
    // initMoreView.
    private ArrayList<MenuChildEntity> moreMenus = null;
    private MenuEntity menuEntity = null;
    private SplashStartEntity splashEntity;
    private SlideViewPager cardViewPager;
    private boolean isStyleTwo = false;
    private boolean findComeOn = false;//判断是否是由发现进来的新闻
    private ViewStub headerStub;
    private ViewStub aboveStub;
    // Ids of the two groups that loadMenus builds itself: recommended channels and the menu's
    // default submenu. They key those groups in the hash map saved to AppData.
    private int recommendId = -2;
    private int subscribeId = -1;
    // Read from the splash config in afterViewInit and on every tab resume. It stays 0 when the
    // config has no templates. Keys 1 to 3 control EventBus registration, and key 4 enables the
    // search bar.
    private int templateKey;
    private View aboveView;
    private SearchView searchView;

    @Override
    public void bindData(MenuEntity menuEntity) {
        // Every later step depends on this value. When it is null, no channel is added, no tab
        // header is inflated and loadMenus never runs.
        this.menuEntity = menuEntity;
    }

    @Override
    public void resetIsComeOnFind(boolean isFindComeOn) {
        findComeOn = isFindComeOn;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newscontainer_card;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without arguments, tabPosition keeps -1, so the search bar never shows.
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("position");
        }
        context = currentActivity;
        // Both lists are created here because initView builds CardNewsPageAdapter from
        // menuChildren and loadMenus appends to it.
        menuChildren = new ArrayList<MenuChildEntity>();
        moreMenus = new ArrayList<MenuChildEntity>();
        initTemplateStyle();
        //没有子栏目时，以自身作为唯一栏目
        if (menuEntity != null && !menuEntity.isHaschild()) {
            // The single child copies the menu's own id, sort, list id, type, name, icons and app
            // id, so the pager shows exactly one page for this menu.
            menuChildren.add(new MenuChildEntity(menuEntity.getMenuid(), menuEntity.getSort(), menuEntity.getListid(),
                    menuEntity.getType(), menuEntity.getName(), menuEntity.getIcon(),
                    menuEntity.getIconcolor(), menuEntity.getAppid()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Template 3 registers in afterViewInit and is released here. Templates 1 and 2 register
        // on tab resume and unregister on tab pause, and here when destroyed while resumed.
        switch (templateKey) {
            case 1:
            case 2:
                EventBus.getDefault().unregister(this);
                break;
            case 3:
                EventBus.getDefault().unregister(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterViewInit() {
        // Channel loading runs only for menus that have children and a non-null submenu, which is
        // why loadMenus can rely on submenu.
        if (menuEntity != null && menuEntity.isHaschild() && menuEntity.getSubmenu() != null) {
            IndicatorEntity subEntity = AppData.getInstance().getSubEntity(context);
            loadMenus(subEntity, menuEntity);
        }
        splashEntity = AppData.getInstance().getSplashStartEntity(currentActivity);
        //得到配置信息判断当前是哪种模式
        if (splashEntity.getDisplay() != null && splashEntity.getDisplay().getStyle() != null
                && splashEntity.getDisplay().getStyle().getTemplates() != null) {
            templateKey = splashEntity.getDisplay().getStyle().getTemplates().getKey();
            // Only template 3 registers here, both for the default event handlers and for the
            // named EBCategoryUpdate method. Templates 1 and 2 register in onTabResumeFragment
            // instead.
            switch (templateKey) {
                case 3:
                    EventBus.getDefault().register(this);
                    EventBus.getDefault().register(this, "EBCategoryUpdate", EBCategoryEntity.class);
                    break;
                default:
                    break;
            }
        }
    }

    private void loadMenus(final IndicatorEntity subEntity, final MenuEntity menuEntity) {
        if (entityStore == null) {
            entityStore = new CollectStore<MenuChildEntity>(context);
        }
        menuId = menuEntity.getMenuid();
        // A one-shot worker thread: one message is posted to it below, and its handler quits the
        // thread at the end. The grouping, version check and database work therefore stay off the
        // main thread.
        HandlerThread handlerThread = new HandlerThread("loaddata");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // lists collects group headers (id and name only) for AppData.setMenus.
                // indicatorArrayList holds the full groups with their children. hashMap maps each
                // group id to its channel list.
                ArrayList<IndicatorEntity.Indicator> lists = new ArrayList<IndicatorEntity.Indicator>();
                List<IndicatorEntity.Indicator> indicatorArrayList = new ArrayList<IndicatorEntity.Indicator>();
                HashMap<Integer, List<MenuChildEntity>> hashMap = new HashMap<Integer, List<MenuChildEntity>>();
                if (subEntity != null) {
                    indicatorArrayList.addAll(subEntity.getList());
                }
                if (indicatorArrayList != null) {
                    for (int i = 0; i < indicatorArrayList.size(); i++) {
                        // Only the id and name are copied into the header. The source group keeps
                        // its children, each of which is set to isuse -1; only channels matched
                        // further down are set back to 0.
                        IndicatorEntity.Indicator listIndicator = new IndicatorEntity().new Indicator();
                        listIndicator.setId(indicatorArrayList.get(i).getId());
                        listIndicator.setName(indicatorArrayList.get(i).getName());
                        lists.add(listIndicator);
                        for (int j = 0; j < indicatorArrayList.get(i).getChildren().size(); j++) {
                            indicatorArrayList.get(i).getChildren().get(j).setIsuse(-1);
                        }
                    }
                }
                List<MenuChildEntity> submenu = menuEntity.getSubmenu();
                if (submenu != null) {
                    // The default group takes index 0 in both lists and carries the menu's own
                    // submenu under subscribeId.
                    IndicatorEntity.Indicator defaultIndicator = new IndicatorEntity().new Indicator();
                    defaultIndicator.setId(subscribeId);
                    defaultIndicator.setName(context.getString(R.string.subscribe_default));
                    lists.add(0, defaultIndicator);
                    defaultIndicator.setChildren(submenu);
                    indicatorArrayList.add(0, defaultIndicator);
                }
                // The recommend group is inserted at index 1, right after the default group. With
                // server groups A and B, both lists become default, recommend, A, B.
                if (subEntity != null) {
                    List<MenuChildEntity> recommendList = subEntity.getRecommend();
                    IndicatorEntity.Indicator recommendListIndicator = new IndicatorEntity().new Indicator();
                    recommendListIndicator.setId(recommendId);
                    // Each recommended channel is flagged as recommended, so the matching loop
                    // below also updates its copy inside the recommend group.
                    for (MenuChildEntity entity : recommendList) {
                        entity.setIsuse(-1);
                        entity.setRecommend(true);
                    }
                    recommendListIndicator.setName(context.getString(R.string.recommed));
                    lists.add(1, recommendListIndicator);
                    recommendListIndicator.setChildren(recommendList);
                    indicatorArrayList.add(1, recommendListIndicator);
                }
                // 版本更新时清空本地栏目
                int last_version = XmlUtils.getInstance(currentActivity).getKeyIntValue("last_version" + menuId, 0);
                // A newer menu version than the saved one wipes this menu's stored channels and
                // saves the new version under its menu id, so the server order applies again.
                if (menuEntity.getVersion() > last_version) {
                    XmlUtils.getInstance(currentActivity).saveKey("last_version" + menuId, menuEntity.getVersion());
                    CollectManager.getInstance(context).deleteWhere(entityStore, MenuChildEntity.class,
                            "parentid =?", new String[]{String.valueOf(menuId).trim()});
                }
                // 获取数据库对象
                List<MenuChildEntity> sqlLists = CollectManager.getInstance(context).query(entityStore, MenuChildEntity.class,
                        "menuchilds", " where parentid =?", new String[]{String.valueOf(menuId).trim()});

                if (sqlLists == null) {//更新或首次
                    if (submenu != null) {
                        // The submenu order becomes the stored sort; for example, the third
                        // default channel is saved with sort 2. Each channel is flagged isuse 0,
                        // added to the pager and inserted into the store.
                        for (int i = 0; i < submenu.size(); i++) {
                            MenuChildEntity newEntity = submenu.get(i);
                            newEntity.setParentid(menuId);
                            newEntity.setSort(i);
                            newEntity.setIsuse(0);
                            menuChildren.add(newEntity);
                            //存入默认的本地数据库
                            insertMenu(newEntity);
                        }
                    }
                    if (indicatorArrayList.size() > 0) {
                        // Each group id maps to its own children list, so the default group lands
                        // under subscribeId and the recommend group under recommendId.
                        for (int i = 0; i < indicatorArrayList.size(); i++) {
                            List<MenuChildEntity> children = indicatorArrayList.get(i).getChildren();
                            hashMap.put(indicatorArrayList.get(i).getId(), children);
                        }
                    } else {
                        if (submenu != null) {
                            hashMap.put(subscribeId, submenu);
                        }
                    }
                } else {//当存储的用户信息跟接口返回的值有出入，做删除的操作
                    // sqlIds keeps the stored order, and that order becomes the pager order below.
                    // The two SparseArrays look entities up by menu id.
                    List<Integer> sqlIds = new ArrayList<Integer>();
                    List<Integer> apiIds = new ArrayList<Integer>();
                    SparseArray<MenuChildEntity> sqlMap = new SparseArray<MenuChildEntity>();
                    SparseArray<MenuChildEntity> apiMap = new SparseArray<MenuChildEntity>();
                    if (sqlLists != null) {
                        for (int j = 0; j < sqlLists.size(); j++) {
                            sqlIds.add(sqlLists.get(j).getMenuid());
                            sqlMap.put(sqlLists.get(j).getMenuid(), sqlLists.get(j));
                        }
                    }
                    if (indicatorArrayList.size() > 0) {
                        for (int i = 0; i < indicatorArrayList.size(); i++) {
                            List<MenuChildEntity> children = indicatorArrayList.get(i).getChildren();
                            for (int j = 0; j < children.size(); j++) {
                                apiIds.add(children.get(j).getMenuid());
                                // put replaces any earlier entry, so a channel listed in several
                                // groups resolves to its entity from the last of those groups.
                                apiMap.put(children.get(j).getMenuid(), children.get(j));
                            }
                            hashMap.put(indicatorArrayList.get(i).getId(), indicatorArrayList.get(i).getChildren());
                        }
                    } else {
                        if (submenu != null) {
                            for (int i = 0; i < submenu.size(); i++) {
                                apiIds.add(submenu.get(i).getMenuid());
                                apiMap.put(submenu.get(i).getMenuid(), submenu.get(i));
                            }
                            hashMap.put(subscribeId, submenu);
                        }
                    }

                    // Stored channels are walked in stored order. Those the server still offers
                    // are shown through the server's entity and flagged isuse 0 in their category
                    // group and, if recommended, in the recommend group. Stored channels the
                    // server no longer offers are deleted from the store.
                    for (int j = 0; j < sqlIds.size(); j++) {
                        if (apiIds.contains(sqlIds.get(j))) {
                            MenuChildEntity childEntity = apiMap.get(sqlIds.get(j));
                            childEntity.setParentid(menuId);
                            childEntity.setIsuse(0);
                            menuChildren.add(childEntity);
                            // The channel's categoryid selects its group. For example, a channel
                            // with categoryid 7 is flagged inside the list stored under key 7.
                            List<MenuChildEntity> categoryChildLists = hashMap.get(childEntity.getCategoryid());
                            for (MenuChildEntity entity : categoryChildLists) {
                                if (entity.getMenuid() == childEntity.getMenuid()) {
                                    entity.setParentid(menuId);
                                    entity.setIsuse(0);
                                }
                            }
                            if (childEntity.isRecommend()) {
                                List<MenuChildEntity> recommendChildList = hashMap.get(recommendId);
                                for (MenuChildEntity entity : recommendChildList) {
                                    if (entity.getMenuid() == childEntity.getMenuid()) {
                                        entity.setParentid(menuId);
                                        entity.setIsuse(0);
                                    }
                                }
                            }
                        } else {
                            MenuChildEntity entity = sqlMap.get(sqlIds.get(j));
                            deleteMenu(entity);
                        }
                    }
                }
                // Group headers and the id-to-channels map are published under menuId before the
                // main thread is signalled, and only then does the worker thread quit.
                AppData.getInstance().setMenus(context, lists, menuId);
                AppData.getInstance().setMenusHashMap(context, menuId, hashMap);
                refreshHandler.sendEmptyMessage(1);
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pageAdapter.setMenus(menuChildren);
            // The first page becomes currentFragment, so tab pause and resume reach it before any
            // page is selected.
            if (pageAdapter.getFragment(0) != null) {
                currentFragment = pageAdapter.getFragment(0);
            }
            tabIndicator.notifyDataSetChanged();
        }
    };

    @Override
    protected void initView(View view) {
        aboveStub = findView(R.id.view_card_news_container_above);
        headerStub = findView(R.id.news_container_header);
        cardViewPager = findView(R.id.card_news_container_slideViewPager);
        // The adapter is built from menuChildren as it stands. A childless menu already holds its
        // one page here, while a menu with children gets its pages later through refreshHandler's
        // setMenus.
        pageAdapter = new CardNewsPageAdapter(getChildFragmentManager(), menuChildren, changeViewByLink);
        cardViewPager.setAdapter(pageAdapter);
        cardViewPager.setOnScrollListener(this);
        if (menuEntity != null) {
            if (menuEntity.isHaschild()) {
                //子栏目视图
                headerView = headerStub.inflate();
                initTabIndicator(headerView);
                aboveView = aboveStub.inflate();
                initMoreView(aboveView);
            } else {
                if (pageAdapter.getCount() > 0 && pageAdapter.getFragment(0) != null) {
                    currentFragment = pageAdapter.getFragment(0);
                }
            }
        }
        //searchbar
        searchView = findView(R.id.newsContainerSearchView);
    }

    private void initTabIndicator(View headerView) {
        tabIndicator = headerView.findViewById(R.id.indicator);
        // secondNavIsTop and topTitleHeight come from BaseFragment. When the second navigation
        // sits at the top and a height is known, the header is forced to that height.
        if (secondNavIsTop && topTitleHeight != -1) {
            headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, topTitleHeight));
        }
        tabIndicator.setTop(secondNavIsTop);
        // The tab strip drives cardViewPager and reports page changes through
        // CardPageChangeListener. Its drag button leads to onClick.
        tabIndicator.setViewPager(cardViewPager);
        tabIndicator.setOnPageChangeListener(new CardPageChangeListener());
        dragViewText = findView(headerView, R.id.tv_frag_dragView);
        dragViewLayout = findView(headerView, R.id.rl_frag_dragView);
        dragViewLayout.setOnClickListener(this);
        BgTool.setTextColorAndIcon(context, dragViewText, R.string.txicon_open_dark, R.color.color_ffffff, false);
    }

    private void initMoreView(View view) {
        moreIdLayout = findView(view, R.id.moreidlinear);
        userGridView = findView(view, R.id.userGridView);
        // Both grids send their clicks to onItemClick, whose body is empty.
        userGridView.setOnItemClickListener(this);
        moreGridView = findView(view, R.id.moreGridView);
        moreGridView.setOnItemClickListener(this);
        moreAdapter = new MoreMenuAdapter(context, moreMenus);
        moreGridView.setAdapter(moreAdapter);

        if (moreMenus.size() == 0) {
            moreIdLayout.setVisibility(View.GONE);
        } else {
            moreIdLayout.setVisibility(View.VISIBLE);
        }

        categoryTipBack = findView(view, R.id.my_category_tip_back);
        categoryTipBack.setOnClickListener(this);
        BgTool.setTextBgIcon(context, categoryTipBack, R.string.txicon_close_dark, R.color.color_8c8c8c);

        findView(view, R.id.page_above_balnk).setOnClickListener(this);
        findView(view, R.id.above_back).setOnClickListener(this);
        // The whole overlay starts GONE, whatever state the moreIdLayout row is left in.
        view.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_frag_dragView:
                // The pager's current channel list, the selected index and menuId go to
                // IndicatorSelectAty. The activity is started with startActivity, so no result
                // comes back through this method.
                ArrayList<MenuChildEntity> menus = pageAdapter.getMenus();
                Intent intent = new Intent(currentActivity, IndicatorSelectAty.class).putExtra("index",
                        currentPosition).putExtra("lists", menus).putExtra("menuID", menuId);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void reloadWebView() {
        super.reloadWebView();
        // The call is forwarded to the selected page only once the adapter exists.
        if (pageAdapter != null)
            pageAdapter.reloadWebView(currentPosition);
    }

    public LinkFragment getLinkFragment() {
        // The current page is returned only when the adapter marks it as a link page and it really
        // is a LinkFragment; in every other case the result is null.
        if (pageAdapter != null && pageAdapter.isLinkPage(currentPosition)) {
            if (pageAdapter.getFragment(currentPosition) instanceof LinkFragment)
                return (LinkFragment) pageAdapter.getFragment(currentPosition);
        }
        return null;
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // The count check keeps currentPosition inside the adapter's range, for example after
        // channels have been removed.
        if (pageAdapter != null && pageAdapter.getCount() > currentPosition && pageAdapter.getFragment(currentPosition) != null) {
            pageAdapter.getFragment(currentPosition).reloadData();
        }
    }

    /**
     * 显示哪个模式
     */
    private void initTemplateStyle() {
        // isStyleTwo keeps its previous value when the config or its templates are missing. Only
        // key 2 sets it to true.
        SplashStartEntity splashEntity = AppData.getInstance().getSplashStartEntity(currentActivity);
        if (null != splashEntity) {
            if (splashEntity.getDisplay() != null && splashEntity.getDisplay().getStyle() != null
                    && splashEntity.getDisplay().getStyle().getTemplates() != null) {
                if (splashEntity.getDisplay().getStyle().getTemplates().getKey() == 2) {
                    isStyleTwo = true;
                } else {
                    isStyleTwo = false;
                }
            }
        }
    }

    /**
     * title的显示和隐藏
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onEventMainThread(EBEventOnClick event) {
        // EventBus delivers this on the main thread. Only av-stream events for menus with children
        // act here: they show or hide the tab header stub and switch pager swiping with
        // setScanScroll at the same time.
        if (event.isAvStream) {
            if (menuEntity != null && menuEntity.isHaschild()) {
                if (event.isVisiAvStream) {
                    headerStub.setVisibility(View.VISIBLE);
                    cardViewPager.setScanScroll(true);
                } else {
                    headerStub.setVisibility(View.GONE);
                    cardViewPager.setScanScroll(false);
                }
            }
        }
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // Templates 1 and 2 drop their EventBus registration on each tab pause, matching the
        // registration in onTabResumeFragment. The pause is then forwarded to the current page.
        switch (templateKey) {
            case 1:
            case 2:
                EventBus.getDefault().unregister(this);
                break;
            default:
                break;
        }
        if (currentFragment != null) {
            currentFragment.onTabPauseFragment();
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        if (currentFragment != null) {
            // Back navigation is handled by BaseFragment first and then by the current page.
            currentFragment.goBack();
        }
    }

    @Override
    public boolean isNeedBack() {
        // The current page decides whether a back press is consumed. BaseFragment answers only
        // when no page is known.
        if (currentFragment != null) {
            return currentFragment.isNeedBack();
        }
        return super.isNeedBack();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        if (currentFragment != null) {
            currentFragment.onTabResumeFragment();
        }
        // templateKey is reread on every resume, so a config change is picked up here. Templates 1
        // and 2 register again each time, balanced by the unregister on pause.
        splashEntity = AppData.getInstance().getSplashStartEntity(currentActivity);
        if (splashEntity.getDisplay() != null && splashEntity.getDisplay().getStyle() != null
                && splashEntity.getDisplay().getStyle().getTemplates() != null) {
            templateKey = splashEntity.getDisplay().getStyle().getTemplates().getKey();
            switch (templateKey) {
                case 1:
                case 2:
                    EventBus.getDefault().register(this);
                    EventBus.getDefault().register(this, "EBCategoryUpdate", EBCategoryEntity.class);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 订阅频道接收
     */
    public void EBCategoryUpdate(EBCategoryEntity item) {
        // Type 0 appends a channel, 1 removes one, 2 replaces the whole order and selects the
        // channel given in entity, and 3 selects the index in position. Any other type is ignored.
        switch (item.Type) {
            case 0:
                MenuChildEntity entity = item.getEntity();
                // The sort is taken before adding, so with 5 tabs the new channel gets sort 5.
                entity.setSort(pageAdapter.getCount());
                pageAdapter.addMenu(item.getEntity());
                currentPosition = item.entity.getPosition();
                tabIndicator.notifyDataSetChanged();
                break;
            case 1:
                pageAdapter.removeMenu(item.entity);
                tabIndicator.notifyDataSetChanged();
                break;
            case 2:
                if (item.lists != null) {
                    List<MenuChildEntity> newmenus = item.lists;
                    for (int i = 0; i < newmenus.size(); i++) {
                        // Each reordered channel's name and menu id is logged before the adapter
                        // is updated.
                        Logger.e("======>" + newmenus.get(i).getName() + "xx" + newmenus.get(i).getMenuid());
                    }
                    // The tab strip is refreshed before setCurrentItem, so it already knows the
                    // new tabs when the selection moves.
                    pageAdapter.setMenus(newmenus);
                    tabIndicator.notifyDataSetChanged();
                    currentPosition = item.entity.getPosition();
                    tabIndicator.setCurrentItem(currentPosition);
                }
                break;
            case 3:
                currentPosition = item.position;
                tabIndicator.setCurrentItem(currentPosition);
                break;
        }
    }

    /**
     * 删除栏目
     */
    public void deleteMenu(MenuChildEntity bean) {
        // loadMenus calls this only after it has created entityStore, and only for channels the
        // server no longer lists.
        CollectManager.getInstance(context).delete(entityStore, bean);
    }

    /**
     * 添加栏目
     */
    public void insertMenu(MenuChildEntity bean) {
        // loadMenus uses this during a first or post-update load to save each default channel with
        // its sort and isuse 0.
        CollectManager.getInstance(context).insert(entityStore, bean);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The pause is forwarded to the page at currentPosition whenever the adapter has at least
        // one page.
        if (pageAdapter != null && pageAdapter.getCount() > 0) {
            pageAdapter.getFragment(currentPosition).onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The resume is forwarded the same way, to the page at currentPosition.
        if (pageAdapter != null && pageAdapter.getCount() > 0) {
            pageAdapter.getFragment(currentPosition).onFragmentResume();
        }
    }

    @Override
    public void onOffsetChanged(float leftX, float rightX) {
    }

    /**
     * page切换监听界面
     */
    class CardPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Records the page the scroll starts from, which showSearchView reads.
            scrollPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            // Order matters here. The search bar and invite state are set from the new position,
            // the page being left is paused while it is still at currentPosition, and only then
            // does currentPosition move and the new page resume. For example, swiping from page 2
            // to page 0 pauses page 2 and resumes page 0, and under template 4 with tabPosition 0
            // it shows the search bar.
            if (position == 0) {
                scrollPosition = position;
                if (templateKey == 4 && tabPosition == 0) {
                    searchView.setVisibility(View.VISIBLE);
                } else {
                    searchView.setVisibility(View.GONE);
                }
                // InviteManager is told whether the first tab is showing, and its shouldShow then
                // decides between show and hide.
                InviteManager.getInstance().setFirstTab(true);
            } else {
                searchView.setVisibility(View.GONE);
                InviteManager.getInstance().setFirstTab(false);
            }
            if (InviteManager.getInstance().shouldShow()) {
                InviteManager.getInstance().show();
            } else {
                InviteManager.getInstance().hide();
            }
            // reloadWebView receives currentPosition before it is updated, that is, the index of
            // the page being left.
            pageAdapter.reloadWebView(currentPosition);
            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(position, pageAdapter.getCount());
            }
            // The count check skips the pause when the old index now lies past the end of the
            // adapter.
            if (pageAdapter.getCount() > currentPosition) {
                pageAdapter.getFragment(currentPosition).onTabPauseFragment();
            }
            currentPosition = position;
            currentFragment = pageAdapter.getFragment(currentPosition);
            currentFragment.onTabResumeFragment();
            if (changeViewByLink != null) {
                // When changeViewByLink is set, restore is called on it after every page switch.
                changeViewByLink.restore();
            }
        }
    }

    @Override
    public void hideSearchView() {
        // Only template 4 has a search bar to slide away.
        if (templateKey == 4) {
            ViewUtil.LeaveFromTop(currentActivity, searchView);
        }
    }

    @Override
    public void showSearchView() {
        if (templateKey == 4) {
            // The bar slides in only on the first tab while page 0 is showing, and only when it is
            // GONE, so repeated calls don't replay the animation. Elsewhere it slides out; for
            // example, tabPosition 0 with scrollPosition 3 leaves the top.
            if (tabPosition == 0 && scrollPosition == 0) {
                if (searchView.getVisibility() == View.GONE) {
                    AnimationUtil.entryFromTopSpeed(currentActivity, searchView, null);
                }
            } else {
                ViewUtil.LeaveFromTop(currentActivity, searchView);
            }
        }
    }
}

/*
 * Runs the app's bottom-tab home screen. It builds the tabs from the cached splash menu plus two
 * locally made entries, and swaps one fragment per menu id into a shared container. It also
 * restyles the header (logo or title, side buttons, colour) for the selected tab. Loading goes
 * through initData, initView and afterViewInit; each tab change then goes onItemChange →
 * selectMenu → showFragment, with a location and phone-state permission check for the service
 * menu. The back key and the header buttons walk the web history of the current LinkFragment.
 * EventBus EBEventOnClick events toggle the header, the tab bar and an overlay, whose show and
 * hide run through a Handler.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.BaseFragmentActivity;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.EBEventOnClick;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.drabetro.cloud.fragments.CardNewsContainers;
import com.drabetro.cloud.fragments.FindFragment;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.CardLocalFragment;
import com.drabetro.cloud.fragments.MyFragment;
import com.drabetro.cloud.invite.InviteManager;
import com.drabetro.cloud.utils.ScreenUtils;
import com.drabetro.cloud.views.TabItemGroup;
import com.drabetro.cloud.views.CityWeatherView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.ImageLoaderUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for three things: web page changes in a LinkFragment (to refresh the back/home buttons),
 * bottom tab changes, and image loading of the header logo.
 */
public class HomeAppCardActivity extends BaseFragmentActivity
        implements LinkFragment.ChangeViewByLinkListener, TabItemGroup.OnItemChangeListener, ImageLoadingListener {
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 标题栏的logo
     */
    private ImageView logoView;
    /**
     * leftTextView opens settings and rightTextView opens search; backButton and homeButton step
     * the current web view back, and sit inside leftLayout, which takes leftTextView's place when
     * there is web history.
     */
    private TextView leftTextView, rightTextView, backButton, homeButton;
    private LinearLayout leftLayout;
    /**
     * 上一次按返回键的时间
     */
    private long lastBackTime = 0L;
    /**
     * 当前的菜单
     */
    private MenuEntity currentMenuEntity;
    /**
     * Menu waiting to be shown; selectMenu stores it so the permission callback can show it after
     * the permission answer arrives.
     */
    private MenuEntity pendingMenu;
    private FragmentManager fragmentManager;
    /**
     * Fragment now on screen; on a tab switch it is hidden rather than removed, so showFragment
     * can reuse it later by its tag.
     */
    private BaseFragment currentFragment;
    /**
     * 底部按钮
     */
    private TabItemGroup tabItemGroup;
    private RelativeLayout homeTabLayout;
    private RelativeLayout headerLayout;
    /**
     * 标题栏logo是否已经加载完
     */
    private boolean logoLoaded;
    /**
     * 首页上层覆盖的View
     */
    private LinearLayout aboveHomeLayout;


    /**
     * Mirrors isVisible from the last non-click EBEventOnClick, so the back key knows the overlay
     * is up.
     */
    private boolean aboveHomeVisible = false;
    private final int MSG_SHOW = 1, MSG_HIDE = 2;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    AnimationUtil.entryFromTopSpeed(HomeAppCardActivity.this, aboveHomeLayout, null);
                    break;
                case MSG_HIDE:
                    aboveHomeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private ImageView headerBgView;
    /**
     * 启动页数据实体
     */
    private SplashMenuEntity splashMenu;
    private SplashStartEntity splashStart;
    /**
     * 当前选中的底部标签位置
     */
    private int tabPosition;
    private CityWeatherView cityWeatherView;
    private View statusBarView;
    /**
     * Localised name of the service menu; selectMenu compares menu names against it to decide
     * whether permissions are needed.
     */
    private String serviceName;
    /**
     * Template key from the splash start config; initHeaderStyle gives the value 4 a translucent
     * status bar and a taller header.
     */
    private int templateKey;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null && currentFragment instanceof CardNewsContainers && currentFragment.isNeedBack()) {
                currentFragment.goBack();
                // The container has just handled the back step itself, so the header is hidden
                // here and the key goes no further.
                hideHeader();
            } else if (aboveHomeVisible) {
                // While the overlay is up, the key only posts the same event that a click on the
                // overlay posts, and does not exit.
                EventBus.getDefault().post(new EBEventOnClick(true));
            } else {
                // Guards getLinkFragment, which dereferences the menu type and casts
                // currentFragment.
                if (currentMenuEntity != null && currentFragment != null && currentMenuEntity.getType() != null) {
                    LinkFragment fragment = getLinkFragment();
                    if (null != fragment && null != fragment.getWebView() && fragment.getWebView().canGoBack()) {
                        fragment.getWebView().goBack();
                        // The history just changed, so the back/home pair may need to give way to
                        // the settings button again.
                        updateBackButtonVisibility();
                        return true;
                    }
                }
                //按两次退出
                if (System.currentTimeMillis() - lastBackTime < 1000L) {
                    finish();
                } else {
                    ToastUtils.show(this, getString(R.string.exit_app_press)
                            + getString(R.string.app_name));
                    lastBackTime = System.currentTimeMillis();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        LinkFragment fragment;
        switch (v.getId()) {
            // The overlay consumes clicks and turns them into an EBEventOnClick; onEventMainThread
            // ignores it because its clickState branch is skipped.
            case R.id.hometab_page_above_home:
                EventBus.getDefault().post(new EBEventOnClick(true));
                break;
            case R.id.header_left:
                startActivity(new Intent(HomeAppCardActivity.this, SettingActivity.class));
                AnimationUtil.setAcitiityAnimation(HomeAppCardActivity.this, 0);
                break;
            case R.id.header_left_back:
                fragment = getLinkFragment();
                if (fragment != null && fragment.getWebView() != null && fragment.getWebView().canGoBack()) {
                    fragment.getWebView().goBack();
                    updateBackButtonVisibility();
                }
                break;
            case R.id.header_left_home:
                fragment = getLinkFragment();
                if (fragment != null && fragment.getWebView() != null) {
                    // Pops the whole web history one step at a time until the first page is
                    // reached, then refreshes the buttons once.
                    while (fragment.getWebView().canGoBack()) {
                        fragment.getWebView().goBack();
                    }
                    updateBackButtonVisibility();
                }
                break;
            case R.id.header_right:
                Intent searchIntent = new Intent(HomeAppCardActivity.this, CardSearchNewsActivity.class);
                startActivity(searchIntent);
                AnimationUtil.setAcitiityAnimation(HomeAppCardActivity.this, 0);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_homecard;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ActivityUtils.initActivity(this);
        ActivityUtils.initShareSDKData(this);
        ActivityUtils.createUpdateDialog(this);
        splashMenu = AppData.getInstance().getSplashMenuEntity(HomeAppCardActivity.this);
        splashStart = AppData.getInstance().getSplashStartEntity(HomeAppCardActivity.this);
        fragmentManager = getSupportFragmentManager();
        ActivityUtils.setStatusBarTransparent(this);
    }

    @Override
    protected void initView() {
        initHeaderStyle();
        homeTabLayout = findView(R.id.home_tab_rl);
        homeTabLayout.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.header_title);
        logoView = findViewById(R.id.header_logo);
        leftTextView = findViewById(R.id.header_left);
        rightTextView = findViewById(R.id.header_right);
        BgTool.setTextColorAndIcon(this, leftTextView, Color.WHITE, R.color.color_aaaaaa, R.string.text_icon_me_ah);
        BgTool.setTextColorAndIcon(this, rightTextView, Color.WHITE, R.color.color_aaaaaa, R.string.text_icon_search_ah);
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        leftLayout = findViewById(R.id.header_left_layout);
        backButton = findViewById(R.id.header_left_back);
        BgTool.setTextBgIcon(this,backButton, R.string.txicon_top_back_48);
        homeButton = findViewById(R.id.header_left_home);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        tabItemGroup = findView(R.id.hometab_itemgroup);
        aboveHomeLayout = findView(R.id.hometab_page_above_home);
        aboveHomeLayout.setOnClickListener(this);
        tabItemGroup.setOnItemChangeListener(this);
        cityWeatherView = findView(R.id.city_weather);
        if (splashMenu != null && splashMenu.getMenu() != null && !splashMenu.getMenu().isEmpty()) {
            List<MenuEntity> menuList = splashMenu.getMenu();
            tabItemGroup.addTab(menuList.get(0), 0);
        }
        tabItemGroup.addTab(new MenuEntity(-3, getString(R.string.tip_off), ""), -3);
        tabItemGroup.addTab(new MenuEntity(-4, getString(R.string.hall), ""), -4);
        tabItemGroup.selectTab(0);
        InviteManager.getInstance().init(this);
    }

    private void initStatusBarHeight() {
        // Gives the status bar spacer view exactly the height of the system status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int statusBarHeight = AppUtil.getStatusBarHeight(this);
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }

    private void initHeaderStyle() {
        // Always gives the header a white background and sizes the spacer. It returns early when
        // any level of the template config is missing, so templateKey stays 0.
        statusBarView = findViewById(R.id.status_bar);
        headerLayout = findView(R.id.home_card_header);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
        initStatusBarHeight();
        if (splashStart==null||splashStart.getDisplay()==null||splashStart.getDisplay().getStyle()==null||splashStart.getDisplay().getStyle().getTemplates()==null){
            return;
        }
        templateKey = splashStart.getDisplay().getStyle().getTemplates().getKey();
        if (templateKey == 4) {
            RelativeLayout rl_header_card = findView(R.id.rl_header_card);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header_card.getLayoutParams();
            // Template 4 lays the header under a translucent status bar, so the header card is
            // pushed down by the status bar height.
            layoutParams.setMargins(0, AppUtil.getStatusBarHeight(this), 0, 0);
            rl_header_card.setLayoutParams(layoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//设置透明状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            // Grows the header by the status bar height. Example: a 48 px header with a 24 px
            // status bar becomes 72 px, and the background image gets 72 px of height and half the
            // screen width, but stays hidden.
            params.height = params.height + AppUtil.getStatusBarHeight(this);
            headerBgView = findView(R.id.iv_header_bg);
            ViewGroup.LayoutParams iv_params = headerBgView.getLayoutParams();
            iv_params.height = params.height;
            iv_params.width = ScreenUtils.getScreenWidth(this) / 2;
            headerBgView.setLayoutParams(iv_params);
            headerBgView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void afterViewInit() {
        serviceName = getResources().getString(R.string.service);
        EventBus.getDefault().register(this);
        logoLoaded = true;
        if (splashMenu != null && splashMenu.getMenu() != null && !splashMenu.getMenu().isEmpty()) {
            currentMenuEntity = splashMenu.getMenu().get(0);
            tabPosition = 0;
            selectMenu(currentMenuEntity);
        } else {
            currentMenuEntity = new MenuEntity(-2, getString(R.string.setting), "");
            tabPosition = 0;
            selectMenu(currentMenuEntity);
        }
    }

    /**
     * 选择菜单，服务菜单需先获取权限
     */
    private void selectMenu(MenuEntity entity) {
        // Stored before the check so that permissionCallback can call showFragment with this menu
        // later. When checkPerms returns false, nothing is shown until the callback runs.
        pendingMenu = entity;
        if (entity != null && serviceName.equals(entity.getName())) {
            setPermissionCallback(permissionCallback);
            if (checkPerms(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE})) {
                showFragment(entity);
            }
        } else {
            showFragment(entity);
        }
    }

    /**
     * 显示选择的菜单视图
     */
    private void showFragment(MenuEntity entity) {
        // Tells the outgoing fragment it is leaving the tab before the new one is chosen.
        if (currentFragment != null) {
            currentFragment.onTabPauseFragment();
        }
        // The menu id doubles as the fragment tag, so each id has at most one fragment in the
        // manager and it is reused on later visits.
        int tag = entity.getMenuid();
        // On tab 0, a non-empty nav title from the global config replaces the menu name; every
        // other tab uses the menu name.
        if (tabPosition == 0 && splashStart != null && splashStart.getConfig() != null
                && splashStart.getConfig().getGlobal() != null && splashStart.getConfig().getGlobal().getNav() != null
                && !StringUtils.isEmpty(splashStart.getConfig().getGlobal().getNav().getTitle())) {
            titleView.setText(splashStart.getConfig().getGlobal().getNav().getTitle());
        } else {
            titleView.setText(entity.getName());
        }
        // Id -2 shows neither logo nor title. Tab 0 shows the logo once it has loaded. Every other
        // case shows the text title.
        if (tag == -2) {
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else if (logoLoaded && tabPosition == 0) {
            logoView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
        // Only tab 0 gets the settings and search buttons on a white header; the other tabs drop
        // them and use the coloured header.
        if (tabPosition == 0) {
            leftTextView.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
        } else {
            leftTextView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_005558e));
        }
        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentByTag("" + tag);
        if (baseFragment == null) {
            // A new fragment is built only when no fragment has this tag: -1 gives FindFragment,
            // -2 gives MyFragment, a "link" menu gives a LinkFragment for its URL, and any other
            // menu gives a CardNewsContainers bound to the menu.
            if (tag == -1) {
                baseFragment = new FindFragment();
            } else if (tag == -2) {
                // Re-shows the title that the -2 branch above hid, but only when MyFragment is
                // first created.
                titleView.setVisibility(View.VISIBLE);
                baseFragment = new MyFragment();
            } else {
                if (entity.getType() != null && entity.getType().equals("link")) {
                    baseFragment = new LinkFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", entity.getUrl());
                    baseFragment.setArguments(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", tabPosition);
                    baseFragment = new CardNewsContainers();
                    baseFragment.setArguments(bundle);
                    baseFragment.bindData(entity);
                    // Away from tab 0, a menu with children puts its second-level nav on top and
                    // is given the header height. A value of -1 marks the opposite case.
                    if (tabPosition != 0 && entity.isHaschild()) {
                        baseFragment.secondNavIsTop = true;
                        baseFragment.topTitleHeight = headerLayout.getLayoutParams().height;
                    } else {
                        baseFragment.secondNavIsTop = false;
                        baseFragment.topTitleHeight = -1;
                    }
                }
                // Lets link and news fragments call back into changeViewByLink when their page
                // changes, so the back buttons stay current.
                baseFragment.setChangeViewByLink(this);
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added only once and later just shown; the previous fragment is hidden in
        // the same transaction.
        if (!baseFragment.isAdded())
            fragmentTransaction.add(R.id.hometab_content, baseFragment, "" + tag);
        if (currentFragment == null)
            fragmentTransaction.show(baseFragment);
        else
            fragmentTransaction.hide(currentFragment).show(baseFragment);
        // The resume hook runs before the commit, so the fragment may not be visible yet when it
        // is called.
        baseFragment.onTabResumeFragment();
        fragmentTransaction.commit();
        // currentFragment must be updated before the back-button refresh, because getLinkFragment
        // casts the new fragment.
        currentFragment = baseFragment;
        currentFragment.reloadData();
        updateBackButtonVisibility();
        // A fragment whose second nav is on top was handed the header height, so the activity
        // header is hidden for it.
        if (currentFragment.secondNavIsTop) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
        // 这些应用不显示标题栏
        if (entity.getAppid() == 10015 || entity.getAppid() == 10002
                || entity.getAppid() == 10018 || entity.getAppid() == 210) {
            headerLayout.setVisibility(View.GONE);
        }
    }

    private LinkFragment getLinkFragment() {
        // A "link" menu means the current fragment is itself the LinkFragment. Otherwise the
        // CardNewsContainers is asked for its nested one, which may be null. The menu type must be
        // non-null.
        LinkFragment fragment;
        if (currentMenuEntity.getType().equals("link")) {
            fragment = (LinkFragment) currentFragment;
        } else {
            fragment = ((CardNewsContainers) currentFragment).getLinkFragment();
        }
        return fragment;
    }

    /**
     * 更新返回按钮显示模式
     */
    private void updateBackButtonVisibility() {
        // Menus -1 and -2 never show the back/home pair. Other menus show the pair while the web
        // view has history; without history they show settings only on tab 0.
        if (currentMenuEntity.getMenuid() != -1
                && currentMenuEntity.getMenuid() != -2) {
            LinkFragment fragment = getLinkFragment();
            if (fragment != null && fragment.getWebView() != null && fragment.getWebView().canGoBack()) {
                leftTextView.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
            } else {
                leftTextView.setVisibility(View.GONE);
                if (tabPosition == 0)
                    leftTextView.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
            }
        } else {
            leftLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK count, and an extra that is missing or null leaves the
        // weather view unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //切换城市
                case 502:
                    CityEntity.CityGroup.City city = (CityEntity.CityGroup.City) data.getSerializableExtra("City");
                    if (city != null)
                        cityWeatherView.setCity(city);
                    break;
                // 选择天气城市
                case 600:
                    WeatherEntity weatherEntity = (WeatherEntity) data.getSerializableExtra("WeatherEntity");
                    String cityName = data.getStringExtra("cityName");
                    if (weatherEntity != null)
                        cityWeatherView.setWeather(weatherEntity, cityName);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the current fragment's web view reset hook, then unregisters from EventBus and
        // releases InviteManager, mirroring the setup in afterViewInit and initView.
        if (currentFragment != null)
            currentFragment.reloadWebView();
        EventBus.getDefault().unregister(this);
        InviteManager.getInstance().release();
    }

    @Override
    public void onItemChange(LinearLayout layout, int position, MenuEntity entity) {
        // The state is updated before selectMenu, because showFragment and getLinkFragment read
        // currentMenuEntity and tabPosition.
        currentMenuEntity = entity;
        tabPosition = position;
        // The invite is marked as being on the home tab only at position 0, and is then shown or
        // hidden on each tab change according to shouldShow.
        if (position == 0) {
            InviteManager.getInstance().setOnHomeTab(true);
        } else {
            InviteManager.getInstance().setOnHomeTab(false);
        }
        if (InviteManager.getInstance().shouldShow())
            InviteManager.getInstance().show();
        else
            InviteManager.getInstance().hide();
        selectMenu(entity);
    }

    @Override
    public void changeViewByLink() {
        // Called through LinkFragment.ChangeViewByLinkListener when a linked page changes, so the
        // back and home buttons match the web history.
        updateBackButtonVisibility();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
        logoLoaded = true;
        if (currentMenuEntity.getMenuid() == -2) {
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else if (tabPosition == 0) {
            logoView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
        // Saving to a file runs off the main thread; an IOException is only printed, and the
        // stored URI is then not updated.
        new Thread(){
            @Override
            public void run() {
                try {
                    ImageLoaderUtil.saveBitmapToFile(HomeAppCardActivity.this, loadedImage, "logo");
                    XmlUtils.getInstance(HomeAppCardActivity.this).saveKey("appicon_http_path",imageUri);
                }catch (IOException e){
                    e.printStackTrace();
                }
            }

        }.start();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    /**
     * EventBus delivers this event on the main thread because of the onEventMainThread method
     * name.
     */
    public void onEventMainThread(EBEventOnClick event) {
        // Stream events show or hide the header and the tab bar together. The header is not
        // touched while the second nav is on top, because showFragment keeps it hidden then.
        if (event.isAvStream) {
            if (event.isVisiAvStream) {
                if (!currentFragment.secondNavIsTop) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                homeTabLayout.setVisibility(View.VISIBLE);
            } else {
                if (!currentFragment.secondNavIsTop) {
                    headerLayout.setVisibility(View.GONE);
                }
                homeTabLayout.setVisibility(View.GONE);
            }
        } else {
            // Click events are ignored here. Other events record the overlay state and post the
            // change through the handler.
            if (!event.clickState) {
                aboveHomeVisible = event.isVisible;
                if (event.isVisible) {
                    handler.sendEmptyMessage(MSG_SHOW);
                } else {
                    handler.sendEmptyMessage(MSG_HIDE);
                }
            }
        }
    }

    /**
     * Public, so the header can also be hidden from outside the activity; onKeyDown uses it after
     * a container back step.
     */
    public void hideHeader() {
        headerLayout.setVisibility(View.GONE);
    }
    private BaseFragmentActivity.PermissionCallback permissionCallback = new PermissionCallback() {
        // An empty denied list means every permission was granted, so the pending menu is shown.
        // Otherwise the denied permissions for which no rationale should be shown are collected.
        @Override
        public void noPermission(List<String> permissions) {
            if (permissions.size() == 0)
                showFragment(pendingMenu);
            else {
                List<String> noMoreRequestPerms = new ArrayList<>();
                for (String p : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(HomeAppCardActivity.this, p))
                        noMoreRequestPerms.add(p);
                }
                // If every denied permission can still be requested, the app shows a toast and
                // closes.
                if (noMoreRequestPerms.size() == 0) {
                    ToastUtils.show(HomeAppCardActivity.this, getString(R.string.no_permission_msg));
                    finish();
                } else {
                    int resId;
                    // Opens one dialog per permission in that list, with a device message for
                    // phone state and a location message for the rest. Example: phone state in the
                    // list and location not → one device dialog.
                    for (int i = 0; i < noMoreRequestPerms.size(); i++) {
                        if (noMoreRequestPerms.get(i).equals(Manifest.permission.READ_PHONE_STATE))
                            resId = R.string.device_perm_dialog_msg;
                        else
                            resId = R.string.location_perm_dialog_msg;
                        ActivityUtils.showPermDialog(HomeAppCardActivity.this, resId, new DialogUtils.OnAlertDialogListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog, View view) {
                                dialog.dismiss();
                                ToastUtils.show(HomeAppCardActivity.this, getString(R.string.no_permission_msg));
                                // Confirming the dialog closes the activity, because the service
                                // tab cannot open without the permission.
                                finish();
                            }

                            @Override
                            public void onNegativeClick(Dialog dialog, View view) {

                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentFragment != null) {
            // A page's permission request is passed on to the CardLocalFragment children of the
            // current tab, since the result arrives at the activity.
            if (requestCode == BaseFragment.REQUEST_PERMISSIONS) {
                List<Fragment> fragments = currentFragment.getChildFragmentManager().getFragments();
                // The child fragment list can be null, for example before any child has been
                // added.
                if (fragments!=null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof CardLocalFragment) {
                            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current fragment gets the activity resume even though it is only shown or hidden
        // within the activity.
        if (currentFragment != null)
            currentFragment.onFragmentResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so the current fragment gets both pause and resume.
        if (currentFragment != null)
            currentFragment.onFragmentPause();
    }

}

/*
 * Builds a two-tab consult screen: one tab holds a ConsultContainers list and the other a
 * LinkFragment showing the start data's column URL. afterViewInit shows cached start data first
 * and then requests fresh start data. Each successful load calls selectConsultTab, whose
 * updateTabState either loads the menu list and shows the container, or switches to the other
 * tab's fragment. startData, dataFromCache, menuList, currentFragment and pendingTabIndex are
 * shared between these callbacks. A login dialog, an EventBus login event and a "first_consult"
 * broadcast connect the screen to the login flow and the guide overlay.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.helper.ConsultDataLoader;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.api.ApiClient;
import com.drabetro.cloud.api.NewsApiCallbacks;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.LoadingView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.AppUtil;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.loopj.android.http.RequestHandle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConsultTwoTabFragment extends BaseFragment {
    private TextView consultTitle;
    private TextView departmentTitle;
    private TextView myConsultButton;
    private TextView consultNotesButton;
    private View firstView;
    private TextView closeText;
    private LoadingView loadingView;
    /**
     * Start configuration, from the cache or the network; it decides tab order, labels, column URL
     * and the fixed menu entries. Most tab methods read it, so it must be set before buildMenuList
     * runs.
     */
    private ConsultStartDataEntity startData;
    /**
     * Fragment now shown in brokentab_content; each switch hides it before showing the new one,
     * and null means nothing has been shown yet.
     */
    private BaseFragment currentFragment;
    private LinearLayout titleLayout;
    private RequestHandle startRequest;
    private RequestHandle menuRequest;
    private RelativeLayout titleBackground;
    /**
     * Reused list that buildMenuList clears and refills, then hands to a newly created
     * ConsultContainers.
     */
    private List<MenuChildEntity> menuList;
    /**
     * Server menus from the last successful menu request, passed to SearchConsultActivity; until
     * then it holds an empty MenuChildEntityListData.
     */
    private MenuChildEntityListData listData;
    /**
     * True while startData came only from the cache; updateTabState then skips the menu request
     * until the network start data clears it.
     */
    private boolean dataFromCache;

    private FragmentManager fragmentManager;
    /**
     * Shows the guide overlay firstView when a "first_consult" broadcast arrives; tapping the
     * overlay hides it again in onClick.
     */
    private BroadcastReceiver consultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("first_consult")) {
                firstView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Zero means no reselect is pending; onEventMainThread sets -1 so showContainerFragment
     * reselects on the container instead of running a transaction, and then resets it to 0.
     */
    private int pendingTabIndex = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_tv_title:
                selectConsultTab();
                // selectConsultTab may already switch fragments through updateTabState, but this
                // call runs last, so it decides what stays shown. Position 0 is the consult
                // container and 1 the column page, so the left title maps to 0 only when consult
                // comes first.
                switchTab(isConsultFirst() ? 0 : 1, 0);
                break;
            case R.id.department_tv_title:
                selectDepartmentTab();
                // Mirror of the left title: the right title maps to position 0 only when the
                // column page comes first.
                switchTab(!isConsultFirst() ? 0 : 1, 0);
                break;
            case R.id.close_text:
                currentActivity.finish();
                break;
            case R.id.first_view:
                firstView.setVisibility(View.GONE);
                break;
            case R.id.government_my_consult:
                // When logged out, checkLogin opens a login dialog instead; after a successful
                // MYCONSULT login, afterLogin opens the same screen.
                if (checkLogin()) {
                    Intent myConsultIntent = new Intent(currentActivity, MyConsultTwoActivity.class);
                    myConsultIntent.putExtra("startData", startData);
                    startActivity(myConsultIntent);
                    AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                }
                break;
            case R.id.government_consult_notes:
                Intent intent = new Intent(currentActivity, SearchConsultActivity.class);
                // listData holds the menus of the last successful menu request, or no list if none
                // has succeeded yet.
                intent.putExtra("MenuChildEntityListData", listData);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consult2_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Makes afterLogin the handler for LoginAccountEntity events, while the plain register
        // above picks up onEventMainThread.
        EventBus.getDefault().register(this, "afterLogin", LoginAccountEntity.class);
        listData = new MenuChildEntityListData();
        fragmentManager = getChildFragmentManager();
        // Registered against the host activity, so onDestroy must unregister it from the same
        // activity.
        registerConsultReceiver();
    }

    @Override
    protected void initView(View view) {
        // title
        titleLayout = findView(R.id.center_title_ll);
        // The cast requires the layout background to be a GradientDrawable; recolouring it tints
        // the title pill with the theme colour.
        GradientDrawable titleShape = (GradientDrawable) titleLayout.getBackground();
        titleShape.setColor(ActivityUtils.getThemeColor(currentActivity));
        titleBackground = findView(R.id.rl_government_title_bg);
        titleBackground.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        consultTitle = findView(R.id.consult_tv_title);
        departmentTitle = findView(R.id.department_tv_title);
        myConsultButton = findView(R.id.government_my_consult);
        consultNotesButton = findView(R.id.government_consult_notes);

        consultTitle.setTextColor(ActivityUtils.getThemeColor(currentActivity));

        consultTitle.setOnClickListener(this);
        departmentTitle.setOnClickListener(this);
        myConsultButton.setOnClickListener(this);
        consultNotesButton.setOnClickListener(this);
        // guideView
        firstView = findView(R.id.first_view);
        firstView.setOnClickListener(this);
        // loading view
        loadingView = findView(R.id.loading_view);
        loadingView.setFailedClickListener(new LoadingView.FailedClickListener() {
            @Override
            public void onFailedClick() {
                afterViewInit();
            }
        });
        closeText = findView(R.id.close_text);
        closeText.setOnClickListener(this);
        SplashStartEntity splashStartEntity = AppData.getInstance()
                .getSplashStartEntity(currentActivity);
        // Every link of the null chain is checked, so a partly filled splash config just skips the
        // adjustment; it applies only inside HomeAppCardActivity with template key 4.
        if (currentActivity instanceof HomeAppCardActivity && splashStartEntity != null &&
                splashStartEntity.getDisplay() != null && splashStartEntity.getDisplay().getStyle() != null
                && splashStartEntity.getDisplay().getStyle().getTemplates() != null
                && splashStartEntity.getDisplay().getStyle().getTemplates().getKey() == 4) {
            adjustHeaderForStatusBar();
        }
    }

    private void adjustHeaderForStatusBar() {
        RelativeLayout rl_header_card = findView(R.id.rl_header_card);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_header_card.getLayoutParams();
        // A top margin equal to the status bar height moves the header below the status bar.
        layoutParams.setMargins(0, AppUtil.getStatusBarHeight(currentActivity), 0, 0);
        rl_header_card.setLayoutParams(layoutParams);

        RelativeLayout rl_header_card_common = findView(R.id.rl_header_card_common);
        rl_header_card_common.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
    }

    @Override
    protected void afterViewInit() {
        // The guard keeps a retry from the failed view from starting a second load while one is
        // running.
        if (!loadingView.isLoading()) {
            loadingView.startLoading();
            titleBackground.setVisibility(View.VISIBLE);
            // 缓存数据
            ConsultDataLoader.loadCachedStartData(currentActivity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only a message with what MSG_CACHED_START_DATA carries cached start data,
                    // and it may still be null.
                    if (msg.what == ConsultDataLoader.MSG_CACHED_START_DATA) {
                        startData = (ConsultStartDataEntity) msg.obj;
                        if (startData != null) {
                            dataFromCache = true;
                            selectConsultTab();
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs whatever the cache returned, so cached data is shown first and then
                    // replaced by the network result.
                    loadStartData();
                }
            });
        }
    }

    private void loadStartData() {
        startRequest = ApiClient.getInstance().requestConsultStartData(currentActivity,
                new NewsApiCallbacks.ConsultStartCallback() {
            @Override
            public void onFailure(String errorStr) {
                // The failed view's click listener calls afterViewInit again, which retries both
                // the cache read and this request.
                loadingView.loadFailed();
            }

            @Override
            public void onSuccess(ConsultStartDataEntity entity) {
                if (entity != null) {
                    // Clearing the flag before selectConsultTab lets updateTabState request the
                    // menu list, which cached data skipped.
                    dataFromCache = false;
                    startData = entity;
                    loadingView.loadSuccess();
                    ConsultDataLoader.saveStartData(currentActivity, entity);
                    titleLayout.setVisibility(View.VISIBLE);
                    selectConsultTab();
                } else {
                    loadingView.loadNoData();
                }
            }
        });
    }

    /**
     * Builds the menu list and shows the consult container. It runs only when loadingView does not
     * report loading, and a failed request still shows the container with the fixed entries.
     */
    private void loadMenuData() {
        if (!loadingView.isLoading()) {
            loadingView.startLoading();
            menuRequest = ApiClient.getInstance().requestConsultMenuList(currentActivity, new NewsApiCallbacks.ConsultMenuListCallback() {
                @Override
                public void onFailure(String errorStr) {
                    loadingView.loadSuccess();
                    buildMenuList(null);
                    showContainerFragment();
                }

                @Override
                public void onSuccess(List<MenuChildEntity> menus) {
                    if (menus != null) {
                        loadingView.loadSuccess();
                        listData.setList(null);
                        listData.setList(menus);

                        // Without start data the fixed entries can't be built, so no data is
                        // shown; style 0 keeps the fixed entries only and any other style appends
                        // the server menus.
                        if (startData != null) {
                            if (startData.getStyle() == 0) {
                                buildMenuList(null);
                            } else {
                                buildMenuList(menus);
                            }
                            showContainerFragment();
                        } else {
                            loadingView.loadNoData();
                        }
                    } else
                        loadingView.loadNoData();
                }
            });
        }
    }

    /**
     * Fills menuList with fixed entries, all with site id 10006, and then the server menus. For
     * example, with is_force true and three server menus the result has six items: newest (type
     * 1), forced (type 2), rank (type 3), then the three. startData must be non-null because
     * is_force is read.
     */
    private void buildMenuList(List<MenuChildEntity> serverMenus) {
        if (menuList == null) {
            menuList = new ArrayList<MenuChildEntity>();
        }
        menuList.clear();

        MenuChildEntity menuFirst = new MenuChildEntity();
        menuFirst.setName(getString(R.string.newest));
        menuFirst.setSiteid(10006);
        menuFirst.setList_type(1);
        menuList.add(0, menuFirst);
        if (startData.isIs_force()) {
            MenuChildEntity menuSecond = new MenuChildEntity();
            menuSecond.setName(getString(R.string.isforced));
            menuSecond.setSiteid(10006);
            menuSecond.setList_type(2);
            menuList.add(1, menuSecond);
        }

        MenuChildEntity menuThird = new MenuChildEntity();
        menuThird.setName(getString(R.string.rank));
        menuThird.setSiteid(10006);
        menuThird.setList_type(3);
        // Rank goes right after the entries above it: index 2 with the forced entry, index 1
        // without it.
        menuList.add(startData.isIs_force() ? 2 : 1, menuThird);
        if (serverMenus != null)
            menuList.addAll(serverMenus);
    }

    /**
     * 显示咨询 tab 容器
     */
    private void showContainerFragment() {
        BaseFragment fragment = (BaseFragment) fragmentManager
                .findFragmentByTag(ConsultContainers.class.getName());
        // Menu data is passed only when the container is first created; a container found by tag
        // keeps its earlier menus.
        if (fragment == null) {
            fragment = new ConsultContainers();
            ((ConsultContainers) fragment).setMenuData(menuList, startData);
        }

        // The event path only reselects on the container and resumes it, with no transaction and
        // no change to currentFragment.
        if (pendingTabIndex != 0) {
            ((ConsultContainers) fragment).setSelectedIndex(pendingTabIndex);
            fragment.onTabResumeFragment();
            pendingTabIndex = 0;
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (!fragment.isAdded()) {
                ft.add(R.id.brokentab_content, fragment, ConsultContainers.class.getName());
            }

            if (currentFragment == null) {
                ft.show(fragment);
            } else {
                ft.hide(currentFragment).show(fragment);
            }
            ft.commit();

            currentFragment = fragment;
            currentFragment.onTabResumeFragment();
        }
    }

    /**
     * 检测是否登陆
     */
    private boolean checkLogin() {
        try {
            AccountEntity entity = FastJsonTools.createJsonBean(XmlUtils.getInstance(currentActivity)
                    .getKeyStringValue("account_info", ""), AccountEntity.class);
            // Logged in means the "account_info" preference parses to an AccountEntity with a
            // non-empty member id. A parse error is logged and treated as logged out.
            if (entity != null && !StringUtils.isEmpty(entity.getMemberid())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false keeps the caller from opening the screen; the positive button starts
        // login tagged MYCONSULT, which afterLogin checks for.
        DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString(R.string.please_login), getString(R.string.login),
                null, new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        ActivityUtils.startLoginActivity(currentActivity, LoginType.MYCONSULT);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
        return false;
    }

    // 登陆接口
    public void afterLogin(LoginAccountEntity loginAccountEntity) {
        // Other login types are ignored, so only a login started from checkLogin here opens the
        // consult screen.
        if (loginAccountEntity.isSuccess && loginAccountEntity.loginType == LoginType.MYCONSULT) {
            Intent intent = new Intent(currentActivity, MyConsultTwoActivity.class);
            intent.putExtra("startData", startData);
            startActivity(intent);
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
        }
    }

    private void registerConsultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("first_consult");
        currentActivity.registerReceiver(consultReceiver, filter);
    }

    /**
     * 切换类型
     */
    private void switchTab(int position, int result) {
        // Shows the fragment for a position, tagged "0" or "1" and created on first use. Position
        // 0 is a ConsultContainers that gets "result", which is 0 in every call shown; any other
        // position is a LinkFragment with the column URL, or "" without start data. The new
        // fragment is reloaded after commit.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag("" + position);
        if (fragment == null) {
            if (position == 0) {
                fragment = new ConsultContainers();
                Bundle args = new Bundle();
                args.putInt("result", result);
                fragment.setArguments(args);
            } else {
                fragment = new LinkFragment();
                Bundle args = new Bundle();
                args.putString("url", startData != null ? startData.getColumn_url() : "");
                fragment.setArguments(args);
            }
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(R.id.brokentab_content, fragment, "" + position);
        }
        if (currentFragment == null) {
            ft.show(fragment);
        } else {
            ft.hide(currentFragment).show(fragment);
        }
        ft.commit();

        currentFragment = fragment;
        currentFragment.reloadData();
    }

    /**
     * Styles the left title as selected, labelling it with whichever tab comes first, then hands
     * off to updateTabState.
     */
    private void selectConsultTab() {
        departmentTitle.setBackgroundDrawable(null);
        departmentTitle.setTextColor(getResources().getColor(R.color.color_ffffff));

        consultTitle.setBackgroundResource(R.drawable.white_consult_header);
        consultTitle.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        consultTitle.setText(isConsultFirst() ? R.string.consult : R.string.department);
        departmentTitle.setText(!isConsultFirst() ? R.string.consult : R.string.department);

        myConsultButton.setVisibility(View.INVISIBLE);
        consultNotesButton.setVisibility(View.INVISIBLE);
        // The left title is the first tab, hence true; updateTabState sets the button visibility
        // after both buttons were hidden here.
        updateTabState(true);
    }

    private void selectDepartmentTab() {
        consultTitle.setBackgroundDrawable(null);
        consultTitle.setTextColor(getResources().getColor(R.color.color_ffffff));

        departmentTitle.setBackgroundResource(R.drawable.white_consult_header);
        departmentTitle.setTextColor(ActivityUtils.getThemeColor(currentActivity));

        myConsultButton.setVisibility(View.INVISIBLE);
        consultNotesButton.setVisibility(View.INVISIBLE);
        updateTabState(false);
    }

    private void updateTabState(boolean isFirstFragment) {
        updateTitleStyle();
        // True when the selected title is the consult tab: the left one when consult comes first,
        // the right one when the column comes first. That branch shows the consult buttons; the
        // other switches fragments and shows closeText outside the home activity.
        if ((isConsultFirst() && isFirstFragment) || (!isConsultFirst() && !isFirstFragment)) {
            myConsultButton.setVisibility(View.VISIBLE);
            consultNotesButton.setVisibility(View.VISIBLE);
            // With cached data the menu request waits for the network start data, which calls
            // selectConsultTab again with the flag cleared.
            if (!dataFromCache) {
                loadMenuData();
            }
        } else {
            titleBackground.setVisibility(View.VISIBLE);
            switchTab(isConsultFirst() ? 0 : 1, 0);
            if (!ActivityUtils.isHomeActivity(currentActivity)) {
                closeText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateTitleStyle() {
        // Without a usable column (no start data, is_column 0 or an empty URL) only one plain
        // white title is shown. Because updateTabState runs this after the selection styling, it
        // overrides that styling.
        if (startData == null || startData.getIs_column() == 0 || StringUtils.isEmpty(startData.getColumn_url())) {
            titleLayout.setBackgroundDrawable(null);
            departmentTitle.setVisibility(View.GONE);
            consultTitle.setTextColor(Color.WHITE);
            consultTitle.setBackgroundDrawable(null);
        } else {
            titleLayout.setBackgroundResource(R.drawable.shape_rectangle_bg_consult);
            departmentTitle.setVisibility(View.VISIBLE);
            consultTitle.setVisibility(View.VISIBLE);
        }
    }

    // 收到事件后刷新咨询容器
    public void onEventMainThread(String str) {
        // A String event resumes the container through the pendingTabIndex path instead of adding
        // or showing it again.
        pendingTabIndex = -1;
        showContainerFragment();
    }

    @Override
    public void onPause() {
        // Cancels only the start-data request; the menu request runs on until onDestroy.
        super.onPause();
        cancelApiRequest(currentActivity, startRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The menu request, left running by onPause, is cancelled here together with the receiver
        // registered in initData.
        cancelApiRequest(currentActivity, menuRequest);
        currentActivity.unregisterReceiver(consultReceiver);
    }

    private boolean isConsultFirst() {
        // The column comes first only when both is_column and column_first equal 1; for example
        // is_column 1 and column_first 0 gives true, and so does missing start data.
        return startData == null || startData.getIs_column() != 1 || startData.getColumn_first() != 1;
    }

}

/*
 * A bottom toolbar for a news detail screen. It inflates one layout and, based on navType, shows
 * one bar: the operation bar (1), the more bar (2), the three-mode bar (3 and any other value) or
 * the four-mode bar (5). The brightness and text-size panels can temporarily replace that bar. The
 * view is the single listener for every click, the text-size RadioGroup, the brightness SeekBar
 * and the ShareDialog actions. It routes these to collect, praise, share, comment and navigation
 * actions, which share the collected, praised, topicId and shareDialog state. Callers set the item
 * or type first, then setWebViewAndEntity, which loads the collect state and builds the share
 * dialog that toggleCollect and praise update later.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.drabetro.cloud.activities.CommentFloorListActivity;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.DetailPicItemActivity;
import com.drabetro.cloud.activities.ReplyCommentActivity;
import com.drabetro.cloud.helper.CollectChecker;
import com.drabetro.cloud.network.ApiClient;
import com.drabetro.cloud.network.NewsApiCallbacks;
import com.drabetro.cloud.database.CollectManager;
import com.drabetro.cloud.database.CollectStore;
import com.drabetro.cloud.listener.ShareActionListener;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.entities.CollectData;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.webview.BaseWebView;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.List;

/**
 * Implements four listener interfaces, so this one object receives button clicks, text-size
 * changes, brightness drags and share-sheet actions, and every binding passes this.
 */
public class NewsDetailBottomViewNew extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ShareActionListener {
    private TextView threeModeInitText;
    private TextView threeModeWriteIcon;
    private TextView threeModeCommentsClick;
    private TextView threeModeIcon;
    private TextView threeModeComments;
    /**
     * Cast to Activity for finish and startActivityForResult, so this view must be created with an
     * Activity context.
     */
    private Context context;
    /**
     * inflate with this as root attaches the layout to this view and returns this view, so
     * rootView is the view itself and the cast to LinearLayout holds.
     */
    private LinearLayout rootView;
    /*底部菜单tab*/
    private LinearLayout bottomLayout;
    /*屏幕亮度调整布局*/
    private LinearLayout lightLayout;
    private SeekBar brightnessSeekBar;
    private ImageView lightBackIcon;
    /*字体调整布局*/
    private LinearLayout textSizeLayout;
    private RadioGroup textSizeGroup;
    private ImageView textSizeBack;
    /*上一篇下一篇布局*/
    private LinearLayout moreLayout;
    private TextView moreBack;
    private TextView moreLast;
    private TextView moreNext;
    private TextView moreButton;
    /*进入评论底部布局*/
    private RelativeLayout operationLayout;
    private LinearLayout operationWriteLayout;
    private ImageView operationCollect;
    private TextView operationShare;
    private TextView operationZan;

    private ShareDialog shareDialog;
    /**
     * Kept in step with the collect icons and the share dialog by toggleCollect; loadCollectState
     * seeds it from the collect store.
     */
    private boolean collected;
    private CollectStore<CollectData> collectStore;
    private BaseWebView webView;
    private NewsDetailEntity newsDetail;
    /**
     * Only ever set to true, so the server praise, page script and toast run at most once per
     * view.
     */
    private boolean praised;
    /**
     * Cleared for 500 ms after the comment list is started, so a quick second tap cannot start it
     * twice.
     */
    private boolean floorOpening = true;
    private NewsDetailBottomListener listener;
    private boolean canComment;
    private NewItem newsItem;
    /**
     * Picks the bar: 1 operation, 2 more, 5 four-mode, and anything else three-mode; 3 is the
     * default until setNavTypeAndItem changes it.
     */
    private int navType = 3;
    /**
     * Zero means no comment topic is known yet; the write-comment click then loads the topic
     * before opening the reply screen.
     */
    private long topicId;
    /**
     * Set while a topic request is in flight, so loadComments refuses a second request and shows a
     * toast instead.
     */
    private boolean commentLoading = false;
    /**
     * -5 adds a "reportid:" prefix to comment ids, and with navType 2 it selects the share dialog
     * type.
     */
    private int appId;
    /**
     * The view the share popup is shown against; showShareSheet does nothing until it is set.
     */
    private View anchorView;

    /**
     * While non-null, findView searches only inside this layout instead of rootView.
     */
    private LinearLayout threeModeLayout;
    //四号样式布局
    private LinearLayout fourModeLayout;
    private LinearLayout fourModeContainer;
    private TextView fourModeComments;
    private ImageView fourModeCollect;
    private ImageView fourModeShare;
    private TextView fourModeBack;
    private TextView fourModeCommentsClick;
    private LinearLayout threeModeContainer;

    /**
     * The other two constructors chain here, so the layout is inflated exactly once per instance.
     */
    public NewsDetailBottomViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public NewsDetailBottomViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsDetailBottomViewNew(Context context) {
        this(context, null);
    }

    private void initView() {
        rootView = (LinearLayout) inflate(context, R.layout.view_newsdetail_bottom, this);
    }

    // Callbacks
    public class NewsDetailBottomListener {

        /**
         * Returning non-null makes toggleCollect store this object instead of the one built from
         * newsItem; the default null keeps the built one.
         */
        public CollectData getCollectData() {
            return null;
        }

        public void onPraised() {
        }

        public void onPrevClicked() {
        }

        public void onNextClicked() {
        }

        public void onCommentClicked() {
        }

        public void onFloorOpened() {
        }

        public void onCommentsLoaded() {
        }

        public void onCommentRequested() {
        }

        public void onNextRequested() {
        }

    }

    /**
     * Unlike setNewsItem, this leaves appId unchanged and does not call hidePanels, so the
     * three-mode bar stays visible after the rebuild.
     */
    public void setNavTypeAndItem(int navType, NewItem newsItem) {
        this.navType = navType;
        this.newsItem = newsItem;
        setupModeViews();
    }

    /**
     * Takes appId from the item, then rebuilds the views. hidePanels runs after setupModeViews, so
     * the three-mode bar that setup just made visible is hidden again.
     */
    public void setNewsItem(NewItem newsItem) {
        this.newsItem = newsItem;
        this.appId = newsItem.getAppid();
        setupModeViews();
        hidePanels();
    }

    /**
     * Same rebuild-then-hide sequence as setNewsItem, but only appId changes.
     */
    public void setAppId(int appId) {
        this.appId = appId;
        setupModeViews();
        hidePanels();
    }

    /**
     * Collect state is loaded before the dialog is built because the dialog gets the collected
     * flag. Both steps return early without newsItem or newsDetail, so the item should be set
     * before this call.
     */
    public void setWebViewAndEntity(BaseWebView webView, NewsDetailEntity newsDetail, View anchorView) {
        this.webView = webView;
        this.newsDetail = newsDetail;
        this.anchorView = anchorView;
        loadCollectState();
        showShareDialog(appId);
    }

    /**
     * Runs again on every setter call. Views are looked up again, from rootView since
     * threeModeLayout is cleared first, and brightness and text-size state are re-read each time.
     */
    private void setupModeViews() {

        threeModeLayout = null;
        findBottomViews();

        // Both go through the default branch of setShowView: type 1 shows the operation bar and
        // type 2 the more bar.
        if (navType == 1 || navType == 2) {
            setShowView(0);
        } else if (navType == 5) {

            // These lookups run with threeModeLayout cleared, so they search the whole inflated
            // layout.
            fourModeLayout = findView(R.id.newsdetail_bottom_four);
            fourModeContainer = findView(R.id.fourmode_ll);
            fourModeBack = findView(R.id.bottom_fourmode_back);
            fourModeCommentsClick = findView(R.id.fourmode_comments_click);
            fourModeComments = findView(R.id.fourmode_comments);
            fourModeComments.setVisibility(View.INVISIBLE);
            fourModeCollect = findView(R.id.four_mode_operation_collect);
            fourModeShare = findView(R.id.four_mode_share);
            fourModeBack.setOnClickListener(this);
            fourModeCommentsClick.setOnClickListener(this);
            fourModeContainer.setOnClickListener(this);
            fourModeCollect.setOnClickListener(this);
            fourModeShare.setOnClickListener(this);
            // -1 matches no case in setShowView, so it takes the default branch; that shows the
            // four-mode bar only inside DetailNewsItemActivity.
            setShowView(-1);

        } else {
            // Assigned before the lookups that follow, so those ids resolve only inside this
            // layout.
            threeModeLayout = findView(R.id.newsdetail_bottom_three);
            threeModeContainer = findView(R.id.threemode_ll);

            threeModeComments = findView(R.id.threemode_comments);
            // The count stays hidden until setCommentNums receives a non-zero value.
            threeModeComments.setVisibility(View.INVISIBLE);
            threeModeCommentsClick = findView(R.id.threemode_comments_click);
            threeModeCommentsClick.setOnClickListener(this);
            threeModeIcon = findView(R.id.three_mode_iv);
            BgTool.setTextBgIcon(context, threeModeIcon, R.string.txicon_three_msg, R.color.color_999999);
            threeModeWriteIcon = findView(R.id.three_mode_writes);
            BgTool.setTextBgIcon(context, threeModeWriteIcon, R.string.txicon_edit, R.color.color_999999);
            threeModeContainer.setOnClickListener(this);
            threeModeIcon.setOnClickListener(this);
            // Shown here whatever the hosting activity is, unlike setShowView's navType 3 branch,
            // which checks the context type.
            threeModeLayout.setVisibility(View.VISIBLE);
            lightLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
        }
        // Runs for every mode and binds the panel views found in findBottomViews, so those ids
        // must exist wherever findView searched.
        bindClickListeners();
    }

    /**
     * Chooses the lookup by content id. An id of "0", or one starting with "#", together with a
     * non-empty URL is checked by URL. Any other id is checked by id and site id when the site id
     * is present. With an empty content id the flag and icons are left as they were. The comment
     * permission is read whenever newsItem exists.
     */
    private void loadCollectState() {
        if (newsItem == null) {
            return;
        }
        collectStore = new CollectStore<CollectData>(context);
        if (!StringUtils.isEmpty(newsItem.getContentid())) {
            if (!StringUtils.isEmpty(newsItem.getUrl()) && ("0".equals(newsItem.getContentid()) || newsItem.getContentid().startsWith("#"))) {
                collected = CollectChecker.isCollectedByUrl(context, collectStore, newsItem.getUrl());
            } else if (!StringUtils.isEmpty(newsItem.getSiteid())) {
                collected = CollectChecker.isCollectedById(context, collectStore, newsItem.getContentid(), newsItem.getSiteid());
            }
            setCollected(collected);
        }
        canComment = ActivityUtils.isCanComment(context);
    }

    /**
     * With navType 2, appId 2 gives share type -8 and any other appId gives -7; otherwise appId
     * itself is the type. The share data is initialised before the dialog is created.
     */
    private void showShareDialog(int appId) {
        if (newsDetail == null) {
            return;
        }

        ActivityUtils.initShareSDKData(context);

        int shareType = appId;
        if (navType == 2) {
            shareType = (appId == 2) ? -8 : -7;
        }

        shareDialog = new ShareDialog(context, shareType);
        shareDialog.setData(newsDetail, collected);
        shareDialog.setShareActionListener(this);
        shareDialog.init();
    }

    /**
     * A null entity is ignored. Otherwise the dialog is rebuilt with the appId passed here, not
     * the field, and the current collected flag.
     */
    public void setDetailEntity(NewsDetailEntity detailEntity, int appId) {
        if (detailEntity != null) {
            newsDetail = detailEntity;
            //重置shareDailog
            shareDialog = null;
            showShareDialog(appId);
        }
    }

    /**
     * Requires findBottomViews to have run, since every field used here is filled there.
     */
    private void bindClickListeners() {
        lightBackIcon.setOnClickListener(this);
        textSizeBack.setOnClickListener(this);
        moreBack.setOnClickListener(this);

        moreLast.setOnClickListener(this);
        moreNext.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        operationWriteLayout.setOnClickListener(this);
        operationCollect.setOnClickListener(this);
        operationShare.setOnClickListener(this);
        operationZan.setOnClickListener(this);
        textSizeGroup.setOnCheckedChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Reads current system state into the panels each time it is called: screen brightness into
     * the seek bar and the saved text-size index into the radio group.
     */
    private void findBottomViews() {
        bottomLayout = findView(R.id.newsdetail_bottom_layout);
        lightLayout = findView(R.id.newsdetail_bottom_light_layout);//调节亮度布局
        brightnessSeekBar = findView(R.id.newsdetail_bottom_light_seekBar);//亮度条
        lightBackIcon = findView(R.id.newsdetail_bottom_light_back);//返回按钮
        // If the brightness setting cannot be read, the exception is printed and the seek bar
        // keeps its previous progress.
        int nowLight = -1;
        try {
            nowLight = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            brightnessSeekBar.setProgress(nowLight);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        textSizeLayout = findView(R.id.newsdetail_bottom_textsize_layout);//调节字体布局
        textSizeGroup = findView(R.id.newsdetail_bottom_textsize_radio);//字体文本
        textSizeBack = findView(R.id.newsdetail_bottom_textsize_back);//返回按钮

        // The saved index runs from 0 to 3, with 2 as the default, so with no saved value the
        // third radio child is checked. On the first run no listener is attached yet, so checking
        // it does not reach onCheckedChanged.
        RadioButton checkedChild = (RadioButton) textSizeGroup.getChildAt(XmlUtils.getInstance(context).getKeyIntValue("textSize", 2));
        checkedChild.setChecked(true);

        moreLayout = findView(R.id.newsdetail_bottom_more_layout);//更多选项的布局
        moreBack = findView(R.id.newsdetail_bottom_more_back);//返回按钮
        BgTool.setTextBgIcon(context, moreBack, R.string.txicon_bottom_back, R.color.color_666666);
        moreLast = findView(R.id.newsdetail_bottom_more_last);//上一篇
        BgTool.setTextBgIcon(context, moreLast, R.string.txicon_last_item, R.color.color_666666);
        moreNext = findView(R.id.newsdetail_bottom_more_next);//下一篇
        BgTool.setTextBgIcon(context, moreNext, R.string.txicon_next_item, R.color.color_666666);
        moreButton = findView(R.id.newsdetail_bottom_more);//更多
        BgTool.setTextBgIcon(context, moreButton, R.string.txicon_more, R.color.color_666666);
        operationLayout = findView(R.id.newsdetail_bottom_operation_layout);//底部按钮的布局
        operationWriteLayout = findView(R.id.newsdetail_bottom_operation_write_layout);//写评论

        threeModeInitText = findView(R.id.three_mode_init);

        threeModeInitText.setText("写评论");
        operationCollect = findView(R.id.newsdetail_bottom_operation_collect);//收藏
        operationShare = findView(R.id.newsdetail_bottom_operation_share);//分享
        operationZan = findView(R.id.newsdetail_bottom_operation_zan);//赞
    }

    /**
     * Position 1 opens the brightness panel and 2 the text-size panel; any other value shows the
     * navType default bar. All four panels are hidden first, so only one is visible afterwards.
     */
    private void setShowView(int position) {
        lightLayout.setVisibility(View.GONE);
        textSizeLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.GONE);
        switch (position) {
            case 1://亮度调节显示
                if (navType == 3) {
                    threeModeLayout.setVisibility(View.GONE);
                }
                lightLayout.setVisibility(View.VISIBLE);
                // Runs after the panel is shown. The panel stays visible even when the settings
                // screen has to be opened for the grant.
                checkWriteSettingPermission();
                break;
            case 2:
                if (navType == 3) {
                    threeModeLayout.setVisibility(View.GONE);
                }
                textSizeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                if (navType == 1) {
                    operationLayout.setVisibility(View.VISIBLE);
                } else if (navType == 2) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else if (navType == 3){
                    operationLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                        // The three-mode bar reappears only inside these three activity types;
                        // elsewhere it stays hidden once a panel has closed it.
                        if (context instanceof DetailNewsAudioActivity || context instanceof DetailPicItemActivity || context instanceof DetailNewsItemActivity){
                            threeModeLayout.setVisibility(View.VISIBLE);
                        }
                }else if(navType == 5){
                    //四号样式详情页
                    if (context instanceof DetailNewsItemActivity){
                        fourModeLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    protected <T extends View> T findView(int id) {
        // Once threeModeLayout has been assigned, every later lookup searches only inside it and
        // no longer falls back to rootView, so call order in setupModeViews decides which subtree
        // a view is found in; setupModeViews clears it before looking up again.
        if (threeModeLayout != null) {
            return threeModeLayout.findViewById(id);
        }
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    @Override

    public void onClick(View v) {
        // Several ids share one action, so the back, share, collect and comment buttons of every
        // bar reach the same code.
        switch (v.getId()) {
            case R.id.newsdetail_bottom_more_back:
            case R.id.bottom_fourmode_back:
                ((Activity) context).finish();
                // Runs after finish, so it sets the closing transition of this activity.
                AnimationUtil.setAcitiityAnimation(((Activity) context), 1);
                break;
            case R.id.newsdetail_bottom_more_next://下一篇
                if (listener != null) {
                    listener.onNextClicked();
                }
                break;
            case R.id.newsdetail_bottom_more_last://上一篇
                if (listener != null) {
                    listener.onPrevClicked();
                }
                break;
            case R.id.newsdetail_bottom_more:
            case R.id.four_mode_share:
            case R.id.newsdetail_bottom_operation_share://分享
                showShareSheet();
                break;
            case R.id.newsdetail_bottom_light_back://调节亮度
            case R.id.newsdetail_bottom_textsize_back://调节字体
                // Both panel back buttons return to the default bar for the current navType.
                setShowView(0);
                break;
            case R.id.four_mode_operation_collect:
            case R.id.newsdetail_bottom_operation_collect:
                toggleCollect();
                break;
            case R.id.three_mode_iv:
            case R.id.fourmode_comments_click:
            case R.id.threemode_comments_click:
            case R.id.threemode_comments:
                openCommentFloor();
                break;
            case R.id.threemode_ll:
            case R.id.newsdetail_bottom_operation_write_layout:
            case R.id.fourmode_ll:
                // With no topic id, the topic is loaded first and the reply screen opens on
                // success; with a known id it opens at once.
                if (canComment) {
                    if (listener != null) {
                        listener.onCommentClicked();
                    }
                    if (topicId == 0) {
                        loadComments(true);
                    } else {
                        openReplyComment();
                    }
                } else {
                    ToastUtils.show(context, context.getString(R.string.notcomment));
                }
                break;
            case R.id.newsdetail_bottom_operation_zan:
                praise();
                break;

            default:
                break;
        }
    }

    /**
     * An id of "123" becomes "reportid:123" when appId is -5. On failure only the loading flag is
     * cleared. On success the topic id is stored, the listener is told, and the reply screen opens
     * when isComment is true.
     */
    public void loadComments(final boolean isComment) {
        if (commentLoading) {
            ToastUtils.show(context, context.getString(R.string.loading_news_comment));
        } else if (newsItem != null) {
            commentLoading = true;
            String content_id = "" + newsItem.getContentid();
            if (appId == -5) {
                content_id = "reportid:" + content_id;
            }
            CyanSdk cyanSdk = CyanSdk.getInstance(context);

            cyanSdk.loadTopic(content_id, "", "", null, 0, 0, null, "", 0, 0, new CyanRequestListener<TopicLoadResp>() {
                @Override
                public void onRequestFailed(CyanException e) {
                    commentLoading = false;
                }

                @Override
                public void onRequestSucceeded(TopicLoadResp topicLoadResp) {
                    onTopicLoaded(topicLoadResp);
                }

                public void onTopicLoaded(TopicLoadResp data) {
                    commentLoading = false;
                    // Storing the id means later write-comment clicks go straight to
                    // openReplyComment.
                    topicId = data.topic_id;
                    if (listener != null) {
                        listener.onCommentsLoaded();
                    }
                    if (isComment) {
                        openReplyComment();
                    }
                }
            });
        }
    }

    /**
     * Request code 500 is shared with the comment list screen, and only the audio activity adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void openReplyComment() {
        Intent intent = new Intent(context, ReplyCommentActivity.class);
        if (context instanceof DetailNewsAudioActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("topic_id", topicId);
        ((Activity) context).startActivityForResult(intent, 500);
    }

    /**
     * The listener is notified and statistics with TJs[0] are sent on every call. The server
     * praise, page script, dialog update, points and toast run only the first time, and only when
     * newsDetail is set.
     */
    public void praise() {
        if (listener != null) {
            listener.onPraised();
        }
        if ((newsDetail != null) && !praised) {
            ApiClient.getInstance().praise(context, newsItem.getContentid(), (NewsApiCallbacks.PraiseCallback) null);

            if (webView != null) {
                webView.loadUrl("javascript:praised()");
            }
            praised = !praised;
            shareDialog.setPraised(praised);
            ActivityUtils.getIntegral(context, "SYS_LIKE");
            ToastUtils.show(context, getResources().getString(R.string.zan_success));
        }

        if(newsItem != null){
            ApiClient.getInstance().addStatistics(context, newsItem.getContentid(), newsItem.getAppid(), AppConfig.TJs[0]);
        }
    }

    /**
     * Opens the comment list only when comments are allowed and the content id is non-blank.
     * floorOpening then blocks repeats until the delayed runnable sets it back.
     */
    public void openCommentFloor() {
        if (canComment) {
            if (checkContentId()) {
                if (floorOpening) {
                    floorOpening = false;
                    String content_id = "" + newsItem.getContentid();
                    if (appId == -5) {
                        content_id = "reportid:" + content_id;
                    }
                    Intent intent = new Intent(context, CommentFloorListActivity.class);
                    intent.putExtra("topicSourceId", content_id);
                    if (listener != null) {
                        listener.onFloorOpened();
                    }
                    ((Activity) context).startActivityForResult(intent, 500);

                    //评论列表需要动画
                    AnimationUtil.setAcitiityAnimation(((Activity) context), 0);
                    // A no-argument Handler posts to the calling thread's looper, here the thread
                    // handling the click.
                    final Handler doubleHandler = new Handler();
                    doubleHandler.postDelayed(new Runnable() {
                        public void run() {
                            floorOpening = true;
                            doubleHandler.removeCallbacks(this);
                        }
                    }, 500);
                }
            }
        } else {
            ToastUtils.show(context, context.getString(R.string.notcomment));
        }
    }

    /**
     * Updates whichever comment count views have been looked up; zero hides the count, but its
     * text is still set.
     */
    public void setCommentNums(int commentCount) {
        // mode three comments
        if (threeModeComments != null) {
            threeModeComments.setVisibility((commentCount == 0) ? View.INVISIBLE : View.VISIBLE);
            threeModeComments.setText("" + commentCount);
        }

        if (fourModeComments != null) {
            fourModeComments.setVisibility((commentCount == 0) ? View.INVISIBLE : View.VISIBLE);
            fourModeComments.setText("" + commentCount);
        }

    }

    /**
     * Uses the listener's data when it supplies some, else data built from newsItem. It calls the
     * page script and adds or removes the record, then flips the flag and updates the icons and
     * dialog. Nothing happens before loadCollectState has created collectStore.
     */
    public void toggleCollect() {
        try {
            if (collectStore != null) {
                CollectData data = buildCollectData();
                if (listener != null) {
                    if (listener.getCollectData() != null) {
                        data = listener.getCollectData();
                    }
                }
                if (collected) {//取消收藏
                    if (webView != null) {
                        webView.loadUrl("javascript:uncollect()");
                    }
                    if (data != null) {
                        CollectManager.getInstance(context).removeCollect(collectStore, data);
                    }
                    ToastUtils.show(context, context.getString(R.string.uncollectsuccess));
                } else {//收藏
                    if (webView != null) {
                        webView.loadUrl("javascript:collected()");
                    }
                    if (data != null) {
                        CollectManager.getInstance(context).addCollect(collectStore, data);
                    }
                    ActivityUtils.getIntegral(context, "SYS_COLLECT");
                    ToastUtils.show(context, context.getString(R.string.collectsuccess));
                }
                // Reached only when nothing above threw; an exception skips the flip and is only
                // printed.
                collected = !collected;
                setCollected(collected);
                shareDialog.setCollected(collected);

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fails with a toast when there is no item or when its id is blank after trimming, for example
     * "  ".
     */
    public boolean checkContentId() {
        if (newsItem == null) {
            ToastUtils.show(context, context.getString(R.string.article_parameter_wrong));
        } else {
            String content_id = "" + newsItem.getContentid();
            if (content_id.trim().equals("")) {
                ToastUtils.show(context, context.getString(R.string.article_parameter_wrong));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Only changes icons and does not assign the field. In navType 3 no icon is updated; navType 5
     * updates the four-mode icon as well as the operation icon.
     */
    public void setCollected(boolean collected) {
        if (navType != 3) {
            if (collected) {
                operationCollect.setImageResource(R.drawable.had_collection);
                if (navType == 5) {
                    fourModeCollect.setImageResource(R.drawable.fourth_style_collected);
                }
                return;

            }
            operationCollect.setImageResource(R.drawable.collection);
            if (navType == 5) {
                fourModeCollect.setImageResource(R.drawable.fourth_style_collect);
            }
        }
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * Thumbs are joined with "$", so ["a.jpg", "b.jpg"] gives "a.jpg$b.jpg". A null or empty list
     * gives "". Items with appid 10 get type 1, and the result is null without newsItem.
     */
    private CollectData buildCollectData() {
        CollectData data = null;
        if (newsItem != null) {
            StringBuffer strImages = null;
            if (newsItem.getThumbs() != null) {
                List<String> images = newsItem.getThumbs();
                if (images.size() > 0) {
                    strImages = new StringBuffer();
                    for (int i = 0; i < images.size(); i++) {
                        strImages.append(images.get(i));
                        if (i != images.size() - 1) {
                            strImages.append("$");
                        }
                    }
                }
            }
            data = new CollectData(newsItem.getContentid(), newsItem.getTitle(), newsItem.getSummary(), newsItem.getThumb(), newsItem.getAppid(),
                    newsItem.getComments(), newsItem.getMenuID(), strImages == null ? "" : strImages.toString(), newsItem.getWapurl(), newsItem.getPalytime(), newsItem.getSiteid());
            data.setCreated(newsItem.getCreated());
            data.setPoster_id(newsItem.getPoster_id());
            if (newsItem.getAppid() == 10) {
                data.setType(1);
            }
        }

        return data;
    }

    //判断是否需要授予权限(注意权限只针对6.0以上版本)
    private boolean checkWriteSettingPermission() {
        boolean result = true;
        // From API 23, writing system settings needs a per-app grant. Without it this opens the
        // grant screen with request code 102 and returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package URI makes the settings screen open on this app's own entry.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, 102);
                result = false;
            }
        }
        return result;
    }

    public void showShareSheet() {
        // Returns silently when the dialog or anchor is missing or the share URL is empty;
        // statistics with TJs[1] are sent only when the sheet is shown.
        if (shareDialog == null || anchorView == null || StringUtils.isEmpty(newsDetail.getShare_url())) {
            return;
        }

        shareDialog.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if(newsItem != null){
            ApiClient.getInstance().addStatistics(context, newsItem.getContentid(), newsItem.getAppid(), AppConfig.TJs[1]);
        }
    }

    /**
     * Has a side effect. When the brightness or text-size panel is open, it closes it back to the
     * default bar and returns false; the next call then returns true.
     */
    public boolean isPanelHidden() {
        if (lightLayout.getVisibility() == View.VISIBLE || textSizeLayout.getVisibility() == View.VISIBLE) {
            setShowView(0);
            return false;
        }

        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.newsdetail_bottom_textsize_small:
                if (webView != null) {
                    webView.loadUrl("javascript:smallSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 0);
                }
                break;
            case R.id.newsdetail_bottom_textsize_middle:
                if (webView != null) {
                    webView.loadUrl("javascript:middleSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 1);
                }
                break;
            case R.id.newsdetail_bottom_textsize_big:
                if (webView != null) {
                    webView.loadUrl("javascript:bigSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 2);
                }

                break;
            case R.id.newsdetail_bottom_textsize_biger:
                if (webView != null) {
                    webView.loadUrl("javascript:biggerSize()");
                    XmlUtils.getInstance(context).saveKey("textSize", 3);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Writes system brightness on every progress change. On API 23+ this needs the grant
        // requested in checkWriteSettingPermission, and is skipped until it is given.
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context)) {
            // The seek bar progress is written directly as the brightness value, without scaling.
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, progress);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setNewsDetailBottomViewListener(
            NewsDetailBottomListener newsDetailBottomViewListener) {
        // Every call on the listener checks for null, so passing null simply turns the callbacks
        // off.
        this.listener = newsDetailBottomViewListener;
    }

    @Override
    public void onCollectClicked() {
        // The share sheet's collect action goes through the same toggle as the bottom bar buttons.
        toggleCollect();
    }

    @Override
    public void onCopyLinkClicked() {
        // Copies the web view's current URL unless it is empty or about:blank, and falls back to
        // the share URL otherwise. The toast is shown even when neither source is available.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (webView != null) {
            if (!"about:blank".equals(webView.getUrl()) && !StringUtils.isEmpty(webView.getUrl())) {
                cmb.setText(webView.getUrl());
            } else {
                cmb.setText(newsDetail.getShare_url());
            }
        } else if (newsDetail != null) {
            cmb.setText(newsDetail.getShare_url());
        }
        ToastUtils.show(context, context.getString(R.string.copyto));
    }

    @Override
    public void onTextSizeClicked() {
        // Opened from the share sheet; it replaces the current bar with the text-size panel.
        setShowView(2);
    }

    @Override
    public void onNextRequested() {
        if (listener != null) {
            listener.onNextRequested();
        }
    }

    @Override
    public void onBrightnessClicked() {
        // Opening the brightness panel also triggers the write-settings check.
        setShowView(1);
    }

    @Override
    public void onPraiseClicked() {
        praise();
    }

    @Override
    public void onCommentListClicked() {
        openCommentFloor();
    }

    @Override
    public void onCommentRequested() {
        if (listener != null) {
            listener.onCommentRequested();
        }
    }

    /**
     * A non-zero id lets the write-comment click skip loading the topic.
     */
    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getTopicId() {
        return topicId;
    }

    /**
     * hidden the three mode panels
     */
    public void hidePanels() {
        // Hides only the three-mode bar and the brightness panel; the text-size, more and
        // operation bars keep their visibility.
        if (threeModeLayout != null) {
            threeModeLayout.setVisibility(View.GONE);
        }
        if (lightLayout != null) {
            lightLayout.setVisibility(View.GONE);
        }
    }
}

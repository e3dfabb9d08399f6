/*
 * Shows one album's details in a collapsing header above a two-page pager, and lets the user
 * collect or share the album. The album id comes from the launch intent or the saved state and is
 * handed to an AudioAlbumPresenter, which calls back into showAlbum, showCollectResult and the
 * error methods. Collect state lives in the collected field and is changed only by presenter
 * results or by TimestampFlagEvents for the same album id, which this screen also posts. Scrolling
 * the app bar fades in a compact title bar, and the player float view slides away or back through
 * animateFloatView.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BasePlayerFloatActivity;
import com.calneria.nordarix.event.TimestampFlagEvent;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.ui.fragment.audio.AlbumDetailCatalogueFragment;
import com.calneria.nordarix.ui.fragment.audio.AlbumIntroFragment;
import com.nordarix.ui.presenter.AudioAlbumPresenter;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.ScreenScaleUtils;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.widget.magicIndicator.RedLinePagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import contract.AlbumPlayContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Album detail screen with a collapsing header, "简介" and "目录" tabs, collecting and sharing. It
 * shows whatever album the presenter delivers for albumId through showAlbum and showCollectResult.
 */
public class AlbumDetailActivity2 extends BasePlayerFloatActivity
        implements AlbumPlayContract.View2, View.OnClickListener,
        AlbumDetailCatalogueFragment.ScrollVisibilityListener, AlbumIntroFragment.IntroScrollCallback {

    /**
     * Serves as the key both for the launch intent extra and for the saved-state bundle, so
     * loadAlbumId can read either source with the same key.
     */
    public static final String EXTRA_ALBUM_ID = "com.zhuiling.tingshu.intent_extra_param_album_id";
    private ImageView backButton;
    private RelativeLayout shareButton;
    private LinearLayout titleBar;
    private ImageView coverTop;
    private TextView titleTop;
    private TextView trackCountTop;
    private RelativeLayout titleLayout;
    private TextView title;

    private AppBarLayout appBarLayout;
    private TextView sourceDesc;
    private TextView collectButton;
    private TextView recommendReason;
    private ImageView cover;
    private TagFlowLayout tagLayout;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private long albumId;

    private FragmentListAdapter tabAdapter;
    private CommonNavigatorAdapter navigatorAdapter;

    /**
     * Holds the app bar's latest offset, which is 0 when fully expanded and falls toward minus the
     * total scroll range as it collapses.
     */
    private int verticalOffset;
    private boolean collected = false;

    private AlbumPlayContract.Presenter presenter;

    /**
     * Keeps the last album passed to showAlbum and stays null until the presenter delivers one.
     */
    private XMLYAlbum album;

    /**
     * Receives the outcome of the share started in showShareBoard: nothing happens on start,
     * success and cancel each show a toast, and an error is only logged with its message.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.e("AlbumDetail", "分享错误:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享取消了");
        }
    };

    /**
     * Asks for the opposite of the current state. collected changes only when showCollectResult
     * reports success or a matching TimestampFlagEvent arrives, so a failed request leaves the
     * button unchanged.
     */
    private void toggleCollect() {
        if (presenter != null) {
            presenter.collectAlbum(albumId, !collected);
        }
    }

    /**
     * Packs albumId under EXTRA_ALBUM_ID; loadAlbumId reads it back when there is no saved state.
     */
    public static Intent newIntent(Context context, long albumId) {
        Intent intent = new Intent(context, AlbumDetailActivity2.class);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        return intent;
    }

    private void initViews() {
        // Sizes the cover card and the detail column beside it to 1.2 times the scale unit
        // returned for 3.0, cut to an int; a scale unit of 100 px would give 120 px for both the
        // card's width and height and the column's height.
        int coverSize = (int) (ScreenScaleUtils.getScaleUnit(3.0f) * 1.2);
        CardView cardView = findViewById(R.id.cardView);
        ViewGroup.LayoutParams lp = cardView.getLayoutParams();
        lp.width = coverSize;
        lp.height = coverSize;
        cardView.setLayoutParams(lp);
        LinearLayout linearLayout = findViewById(R.id.ll_detail);
        lp = linearLayout.getLayoutParams();
        lp.height = coverSize;
        linearLayout.setLayoutParams(lp);

        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.rl_share);
        titleBar = findViewById(R.id.ll_title);

        coverTop = findViewById(R.id.iv_cover_top);
        titleTop = findViewById(R.id.tv_title_top);
        trackCountTop = findViewById(R.id.tv_track_count_top);

        titleLayout = findViewById(R.id.rl_title);
        title = findViewById(R.id.tv_title);

        appBarLayout = findViewById(R.id.appBarLayout);
        sourceDesc = findViewById(R.id.tv_source_desc);
        collectButton = findViewById(R.id.tv_collect);
        recommendReason = findViewById(R.id.tv_recommend_reason);
        cover = findViewById(R.id.iv_cover);
        tagLayout = findViewById(R.id.flowlayout_tag);
        playerFloatView = findViewById(R.id.playerFloatView);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        // The listener stores the offset and sets the compact title bar's alpha to the collapsed
        // fraction of the header.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                LogUtils.e("AlbumDetail", "verticalOffset---->" + verticalOffset);
                AlbumDetailActivity2.this.verticalOffset = verticalOffset;
                // Alpha is |offset| divided by the total scroll range: with a range of 300 px, an
                // offset of -150 gives 0.5, fully expanded gives 0 and fully collapsed gives 1.
                titleBar.setAlpha((float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange());
            }
        });

        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.viewpager);

        // Fragments and titles are added in the same order, so index 0 is the intro page and index
        // 1 is the catalogue page; the tab titles and the later setCurrentItem(1) depend on this
        // order.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(AlbumIntroFragment.newInstance(albumId));
        fragments.add(AlbumDetailCatalogueFragment.newInstance(albumId));
        titles.add("简介");
        titles.add("目录");

        tabAdapter = new FragmentListAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        tabAdapter.setData(fragments, titles);

        // The navigator adapter builds one title view per entry in titles and a single line
        // indicator that slides under the selected title.
        CommonNavigator navigator = new CommonNavigator(this);
         navigator.setAdapter(navigatorAdapter = new CommonNavigatorAdapter() {

             @Override
             public int getCount() {
                 return titles.size();
             }

             @Override
             public IPagerIndicator getIndicator(Context context) {
                 RedLinePagerIndicator indicator = new RedLinePagerIndicator(context);
                 indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                 indicator.setLineHeight(UIUtil.dip2px(context, 3.0));
                 indicator.setLineWidth(UIUtil.dip2px(context, 20.0));
                 indicator.setRoundRadius(UIUtil.dip2px(context, 10.0));
                 indicator.setStartInterpolator(new AccelerateInterpolator());
                 indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                 return indicator;
             }

             @Override
             public IPagerTitleView getTitleView(Context context, final int position) {
                 final CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(context);
                 // Each tab uses a custom layout whose text turns bold with the selected color on
                 // selection and plain with the dimmer color otherwise.
                 View customLayout = LayoutInflater.from(context).inflate(R.layout.layout_album_detail_tab_item, null);
                 final TextView textView = customLayout.findViewById(R.id.tv_title);
                 textView.setText(titles.get(position));
                 pagerTitleView.setContentView(customLayout);
                 pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                     @Override
                     public void onDeselected(int index, int totalCount) { //未选中
                         textView.setTextColor(ContextCompat.getColor(SPUtils.getApp(),R.color.colorText5c));
                         textView.getPaint().setFakeBoldText(false);
                     }

                     @Override
                     public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {

                     }

                     @Override
                     public void onSelected(int index, int totalCount) { //选中
                         textView.setTextColor(ContextCompat.getColor(SPUtils.getApp(),R.color.colorText));
                         textView.getPaint().setFakeBoldText(true);
                     }

                     @Override
                     public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {

                     }
                 });

                 pagerTitleView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // position is the tab index captured for this title, so a click opens
                         // the matching page.
                         viewPager.setCurrentItem(position);
                     }
                 });

                 return pagerTitleView;
             }
        });
        magicIndicator.setNavigator(navigator);

        // An empty ColorDrawable is transparent, so the divider adds only a 100 dp gap, placed
        // between titles and not at the ends.
        LinearLayout titleContainer = navigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(AlbumDetailActivity2.this, 100.0);
            }
        });

        // Binding makes the indicator follow the pager's scroll and selection, so swipes and tab
        // clicks stay in step.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // The screen opens on index 1, the catalogue page, not on the intro.
        viewPager.setCurrentItem(1);
    }

    /**
     * Saved state wins over the intent, so a recreated activity keeps the album it was already
     * showing.
     */
    private void loadAlbumId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A missing extra leaves albumId at 0.
            albumId = getIntent().getLongExtra(EXTRA_ALBUM_ID, 0);
        } else {
            albumId = savedInstanceState.getLong(EXTRA_ALBUM_ID);
        }
    }

    private void loadAlbumDetail() {
        if (presenter != null) {
            presenter.loadAlbum(albumId);
        }
    }

    /**
     * The same URL is loaded into both the header cover and the compact title bar cover.
     */
    private void loadCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(cover);
            Glide.with(this).load(url).into(coverTop);
        }
    }

    /**
     * Fills the header from the album, skipping any text field that is empty so the layout's
     * existing text stays in place.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showAlbum(XMLYAlbum album) {
        this.album = album;
        // Posts the album object on the default EventBus before the views are filled, so any
        // subscriber to XMLYAlbum gets it too.
        EventBus.getDefault().post(album);
        String title = album.getAlbumTitle();

        if (!TextUtils.isEmpty(title)) {
            this.title.setText(title);
            titleTop.setText(title);
        }

        // A count of 42 shows as "共42集"; a count of 0 or less leaves the current text unchanged.
        long includeTrackCount = album.getIncludeTrackCount();
        if (includeTrackCount > 0) {
            trackCountTop.setText("共" + includeTrackCount + "集");
        }

        String sourceDesc = album.getSourceDesc();
        if (!TextUtils.isEmpty(sourceDesc)) {
            this.sourceDesc.setText(sourceDesc);
        }

        String recommendReason = album.getRecommendReason();
        if (!TextUtils.isEmpty(recommendReason)) {
            this.recommendReason.setText(recommendReason);
        }

        // The server's collect flag overrides any local value each time an album is shown.
        collected = album.isCollect();
        updateCollectButton();

        String albumTag = album.getAlbumTags();
        if (!TextUtils.isEmpty(albumTag)) {
            // Tags are split on commas, so "a,b" gives two tags; a string of only commas splits
            // into an empty list, which the isEmpty check catches so no adapter is set.
            List<String> list = Arrays.asList(albumTag.split(","));
            if (!list.isEmpty()) {
                tagLayout.setAdapter(new TagAdapter<String>(list) {

                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        View view = getLayoutInflater().inflate(R.layout.adapter_flowlayout_album_tag, tagLayout, false);
                        TextView tv = view.findViewById(R.id.tv_tag);
                        tv.setText(s);
                        return view;
                    }
                });
            }
        }

        // The cover URL falls back from large to middle to small; if all three are empty,
        // loadCover does nothing and the previous images remain.
        String coverUrl = album.getCoverUrlLarge();
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = album.getCoverUrlMiddle();
        }
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = album.getCoverUrlSmall();
        }
        loadCover(coverUrl);
    }

    @Override
    public void showAlbumError(String message) {
        showToast(message);
    }

    /**
     * This screen has no progress, refresh or empty state to show, so these callbacks do nothing.
     */
    @Override
    public void showProgress(boolean active) {
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void showEmpty(boolean empty) {
    }

    @Override
    public void setPresenter(AlbumPlayContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * albumId is not read from a new intent here, so the screen keeps the album it was created
     * with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // albumId is read before super.onCreate so it is already set if the base class builds the
        // content views, and with them the fragments, during creation.
        loadAlbumId(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy and lets onCollectStatusEvent
        // receive collect changes.
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean shouldShowFloat() {
        return true;
    }

    /**
     * Order matters: the views must exist before data arrives, and the presenter must be created
     * before loadAlbumDetail, which does nothing while presenter is null.
     */
    @Override
    protected void initContentViews() {
        initViews();
        // The title layout is adjusted for the status bar height, and the status bar is set to
        // white in light mode.
        StatusBarUtils.fitStatusBarHeight(titleLayout);
        StatusBarUtils.setStatusBarColor(this, SPUtils.getApp().getResources().getColor(R.color.white));
        StatusBarUtils.setStatusBarLightMode(AlbumDetailActivity2.this, true);

        // the presenter registers itself with this view
        new AudioAlbumPresenter(this);
        loadAlbumDetail();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the same key that loadAlbumId reads back when the activity is recreated.
        outState.putLong(EXTRA_ALBUM_ID, albumId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_album_detail5;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share SDK so it can finish shares that return through
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the login started from the collect button; after a successful login
        // the album is reloaded so its collect flag matches the signed-in user, but no collect
        // request is sent until the user taps again.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            loadAlbumDetail();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back, share and collect views register this listener, so other ids are ignored.
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (view.getId() == R.id.rl_share) {
            showShareBoard();
        } else if (view.getId() == R.id.tv_collect) {
            // A user who is not signed in is sent to login instead of having a collect request
            // made.
            if (UserManager.getInstance().hasUser()) {
                toggleCollect();
            } else {
                ActivityNavigator.startOauthLoginForResult(AlbumDetailActivity2.this, 1000);
            }
        }
    }

    /**
     * Switches the button between its collected and uncollected text, color and background, based
     * on the collected field alone.
     */
    private void updateCollectButton() {
        if (collected) {
            collectButton.setText("已收藏");
            collectButton.setTextColor(ContextCompat.getColor(this, R.color.color_text_nogroups_tip));
            collectButton.setBackgroundResource(R.drawable.shape_bg_btn_collect);
        } else {
            collectButton.setText("收藏专辑");
            collectButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            collectButton.setBackgroundResource(R.drawable.shape_bg_btn_uncollect);
        }
    }

    @Override
    public void showCollectResult(boolean isCollect, boolean ret) {
        if (ret) {
            // Only on success does local state change; the toast and the button follow the new
            // value.
            collected = isCollect;
            if (isCollect) {
                showToast("已收藏");
            } else {
                showToast("取消收藏");
            }
            updateCollectButton();
            // The event carries albumId in its timestamp field; this activity's own subscriber
            // also receives it and sets the same value again.
            EventBus.getDefault().post(new TimestampFlagEvent(albumId, collected));
        } else {
            // On failure collected and the button stay as they were, and the toast names which
            // action failed.
            if (isCollect) {
                showToast("收藏失败");
            } else {
                showToast("取消收藏失败");
            }
        }
    }

    // 分享
    private void showShareBoard() {
        // Opens a board with six share targets; picking one builds a web link and shares it to
        // that platform, reporting through shareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.MORE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // URL, title and description come from preferences, falling back to the
                        // base URL and built-in texts when no value is stored.
                        String shareUrl = SPUtils.getPreference("key_pref_share_config_url", AppConstants.BASE_URL);
                        String title = SPUtils.getPreference("key_pref_share_config_title", "免费畅听书");
                        String content = SPUtils.getPreference("key_pref_share_config_content", "听书、听课、听段子、听评书，海量资源免费畅听！");
                        UMWeb web = new UMWeb(shareUrl);
                        web.setTitle(title);//标题
                        web.setDescription(content);//描述
                        // The thumbnail is always the bundled share logo, not the album cover.
                        UMImage image = new UMImage(AlbumDetailActivity2.this, R.drawable.logo_share);
                        web.setThumb(image);  //缩略图
                        new ShareAction(AlbumDetailActivity2.this).withMedia(web)
                                .setPlatform(share_media)//传入平台
                                .setCallback(shareListener)//回调监听器
                                .share();
                    }
                }).open();
    }

    @Override
    public void animateFloatView(boolean scrollingDown) {
        // When scrollingDown is true the float view moves from its resting place to 300 px down.
        // When false it moves back to 0. Both take 500 ms.
        if (scrollingDown) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(playerFloatView,
                    "translationY", 0,300);
            animator.setDuration(500);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(playerFloatView,
                    "translationY", 300, 0.0f);
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * The event's timestamp field holds an album id, so only events for this album change the
     * button; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectStatusEvent(TimestampFlagEvent event) {
        if (event != null) {
            if (event.timestamp == albumId) {
                collected = event.flag;
                updateCollectButton();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, ending the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows one video book's course list with a player above it, and requests data from a presenter
 * that arrives through setPresenter. onCreate reads the book id, builds the list and the player,
 * and asks for the book detail. showVideoDetail fills the list and chooses the course to resume,
 * presenter.loadVideoLesson resolves that course, and showVideoSource sets up and starts the
 * player. PlaybackCallback and the progress listener share prepared, playStartTime, watchedTime,
 * currentVideoId and fullscreenLockEnabled with this class. onPause sends the position and the
 * accumulated watch time, and results from the login and membership screens reload the detail.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.ErrorEvent;
import com.calneria.nordarix.event.LockEvent;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.model.VideoBookDetailModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;
import com.calneria.nordarix.ui.adapter.VideoCourseListAdapter;
import com.nordarix.ui.presenter.VideoPlayPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.StringUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.video.LandLayoutVideo;

import contract.VideoDetailContract;

import org.greenrobot.eventbus.EventBus;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Course list screen for one video book, with a player above the list. It is the View side of
 * VideoDetailContract: the presenter answers through showVideoDetail, showVideoSource and
 * showCollectResult. For a book that is not free and a user who is not VIP, only the first course
 * (position 0) can be played.
 */
public class VideoCourseListActivity3 extends BaseActivity implements VideoDetailContract.View2, View.OnClickListener {
    /**
     * Same key for the launch intent extra and the saved-instance bundle, so readBookId finds the
     * id either way.
     */
    private static final String BOOK_ID_EXTRA = "intent_extra_param_book_id";
    private static final String CLICK_TOTAL_EXTRA = "intent_extra_param_click_total";
    private TextView titleView, countView, openVipView;
    private CardView vipCard;
    /**
     * Inline player; package-private so PlaybackCallback can read its speed when entering
     * fullscreen.
     */
    LandLayoutVideo playerView;
    private ImageView collectButton;
    private TwoButtonDialog vipDialog;
    private RecyclerView courseList;

    private VideoCourseListAdapter courseAdapter;
    /**
     * bookName is set by showVideoDetail and gates shareCourse; shareCount is the click total kept
     * as text for the share message.
     */
    private String bookId, bookName, shareCount, shareThumb;
    private VideoDetailContract.Presenter presenter;
    /**
     * 是否要锁定全屏播放(非vip)
     */
    public boolean fullscreenLockEnabled;
    /**
     * Set true by PlaybackCallback.onPrepared; onConfigurationChanged and onDestroy touch the
     * player only after that.
     */
    boolean prepared;
    /**
     * paused is true between onPause and the next onResume; vip and collected mirror the latest
     * detail or collect result.
     */
    private boolean paused, vip, collected;
    /**
     * Id of the course last requested or reported by showVideoSource; when null or empty, onPause
     * records nothing and playNextVideo does not advance.
     */
    String currentVideoId;
    /**
     * List from the last autoplay detail load; playNextVideo searches it for the current course.
     */
    private List<VideoCourseModel> courseModels;

    /**
     * Created in initVideo with rotation off; PlaybackCallback enables it on prepare and the lock
     * button toggles it.
     */
    OrientationUtils orientationUtils;

    /**
     * Together with vip, decides whether courses after position 0 may be played.
     */
    private boolean free;
    private StudyHistoryModel studyHistory;
    private final String vipHint = "开通会员，畅享APP全部内容";

    /**
     * Builds the launch intent; readBookId reads the id back from the same extra.
     */
    public static Intent newIntent(Context context, String bookId) {
        Intent intent = new Intent(context, VideoCourseListActivity3.class);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        return intent;
    }

    /**
     * Stores the presenter that every load, record and collect request goes through; most call
     * sites skip the request while it is null.
     */
    @Override
    public void setPresenter(VideoDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showVideoTip(String tip) {
        showToast(tip);
    }

    @Override
    public void showError(String message) {
    }

    @Override
    public void showVideoDetailError(String message) {
        showToast(message);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_course);
        // Created before readBookId and the loads below, which all depend on the presenter field.
        new VideoPlayPresenter(this);
        // The order matters: bookId must be read before loadBookDetail and recordVideoClick use
        // it, and initViews must run before initVideo, which needs playerView.
        readBookId(savedInstanceState);
        initViews();
        initVideo();
        loadBookDetail();
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.black));
        //每次进来，需要取后台的数据
        if (presenter != null) {
            // Sent here with an empty video id; playVideo calls it again with the chosen course's
            // id.
            presenter.recordVideoClick(bookId, "");
        }
    }

    private void readBookId(Bundle savedInstanceState) {
        // A saved bundle takes precedence over the intent, so a recreated activity keeps its book;
        // onSaveInstanceState writes the id under the same key.
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(BOOK_ID_EXTRA);
        } else {
            bookId = savedInstanceState.getString(BOOK_ID_EXTRA);
        }
    }

    private void loadBookDetail() {
        // A missing id skips the request and leaves the list empty; true asks showVideoDetail to
        // fill the list and pick a course.
        if (presenter != null && !TextUtils.isEmpty(bookId)) {
            presenter.requestCourseDetail(bookId, true);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        View statusView = findViewById(R.id.view_status);
        ViewGroup.LayoutParams statusParams = statusView.getLayoutParams();
        // Sizes the spacer to the status bar height so the content starts below it.
        statusParams.height = StatusBarUtils.getStatusBarHeight();
        statusView.setLayoutParams(statusParams);

        countView = findViewById(R.id.tv_count);

        collectButton = findViewById(R.id.iv_collect);
        collectButton.setOnClickListener(this);

        vipCard = findViewById(R.id.cv_vip);
        openVipView = findViewById(R.id.tv_open_vip);
        openVipView.setOnClickListener(this);
        titleView = findViewById(R.id.tv_name);
        courseList = findViewById(R.id.rv_course);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        courseList.setLayoutManager(llm);
        courseAdapter = new VideoCourseListAdapter(courseList, llm, null);
        courseList.setAdapter(courseAdapter);
        courseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Paid book and non-VIP user: only row 0 plays. For example, with free=false and
                // vip=false, position 3 opens the dialog and position 0 plays.
                if (!free && !vip && position != 0) {
                    showVipDialog();
                } else {
                    VideoCourseModel model = (VideoCourseModel) adapter.getData().get(position);
                    if (model != null) {
                        // Highlights the row, stamps the book id and plays from position 0 with
                        // autoplay on.
                        courseAdapter.selectItem(position);
                        model.setBookId(bookId);
                        playVideo(model, 0, true);
                    }
                }
            }
        });


        playerView = findViewById(R.id.detail_player);
        ImageView backButton = playerView.getBackButton();
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        float screenWidth = DensityUtil.getScreenWidth();
        // The height follows a 16:9 frame: a 1080-pixel-wide screen gives 1080*9/16 = 607.5, which
        // is truncated to 607.
        int playerHeight = (int) (screenWidth * 9.0F / 16.0F);
        //画面比例类型
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9);
        ViewGroup.LayoutParams playerLayoutParams = playerView.getLayoutParams();
        playerLayoutParams.height = playerHeight;
        playerView.setLayoutParams(playerLayoutParams);
    }

    private void showVipDialog() {
        // Built once and reused while it exists; both buttons null the field after dismissing, so
        // the next call builds a new dialog.
        if (vipDialog == null) {
            TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(this);
            vipDialog = builder.setTitle("提示").setMessage("开通会员，畅享APP全部内容")
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            vipDialog = null;
                        }
                    })
                    .setConfirmButton("开通", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            vipDialog = null;
                            goToLogin();
                        }
                    }).build();
        }
        vipDialog.show();
    }

    /**
     * 已登录跳到开通会员页，否则跳到登录页
     */
    final void goToLogin() {//退出全屏
        // Fullscreen is left before the next screen starts; onActivityResult matches request codes
        // 1008 and 1000 and reloads the detail.
        GSYVideoManager.backFromWindowFull(this);
        if (UserManager.getInstance().hasUser()) {
            ActivityNavigator.startVipDetailForResult(this, 1008);
        } else {
            ActivityNavigator.startOauthLoginForResult(this, 1000);
        }
    }

    /**
     * 播放完自动播放下一个
     */
    final void playNextVideo() {
        // Only free books or VIP users advance. Otherwise the current player is locked with a
        // listener that calls goToLogin, and fullscreenLockEnabled is set so later fullscreen
        // switches keep the lock.
        if ((free || vip) && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(currentVideoId)) {
            if (courseModels != null && !courseModels.isEmpty()) {
                // The current course is matched on both book id and video id; if nothing matches,
                // index stays -1 and nothing happens.
                int index = -1;
                for (int i = 0; i < courseModels.size(); i++) {
                    VideoCourseModel model = courseModels.get(i);
                    if (!TextUtils.isEmpty(model.getBookId()) && !TextUtils.isEmpty(model.getVideoId()) &&
                            model.getBookId().equals(bookId) && model.getVideoId().equals(currentVideoId)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    // For example, with 5 courses and the current one at index 4, nextIndex 5 is
                    // out of range, so the completion toast shows instead.
                    int nextIndex = index + 1;
                    if (nextIndex < courseModels.size()) {
                        if (courseAdapter != null) {
                            courseAdapter.selectItem(nextIndex);
                        }
                        if (presenter != null) {
                            VideoCourseModel model = courseModels.get(nextIndex);
                            model.setBookId(bookId);
                            // Goes straight to loadVideoLesson with autoplay from 0, bypassing
                            // playVideo, so no recordVideoClick is sent for a course reached this
                            // way.
                            presenter.loadVideoLesson(model, true, 0);
                        }
                    } else {
                        showToast("恭喜您！已学完本课程了");
                    }
                }
            }
        } else {
            GSYVideoPlayer player = getCurrentPlayer();
            if (player instanceof LandLayoutVideo) {
                ((LandLayoutVideo) player).setLocked(true, v -> {
                    goToLogin();
                });
                fullscreenLockEnabled = true;
            }
        }
    }

    /**
     * Start of the current timing interval. Prepare, resume, onResume and each progress callback
     * reset it; watchedTime sums the intervals in milliseconds for onPause, and firstProgress is
     * true only until the first progress callback.
     */
    long playStartTime;
    private long watchedTime;
    private boolean firstProgress = true;

    /**
     * Binds the URL and title to whichever player is current, including a fullscreen one, and
     * loads the thumb into a new cover image; playback starts only in showVideoSource.
     */
    private void setupVideoSource(String url, String title, String thumb) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(SPUtils.getApp()).load(thumb).into(imageView);
        GSYVideoControlView gsyVideoPlayer = getCurrentPlayer();
        gsyVideoPlayer.setUp(url, true, title);
        //设置封面图
        gsyVideoPlayer.setThumbImageView(imageView);
    }

    private void initVideo() {

        // Sets the player engine globally before the option builder attaches to playerView.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);//使用Exo2内核

        //增加title
        playerView.getTitleTextView().setVisibility(View.VISIBLE);
        orientationUtils = new OrientationUtils(this, playerView);
        // Rotation stays off until PlaybackCallback.onPrepared turns it on.
        orientationUtils.setEnable(false);

        //请求头参数
        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");
        header.put("allowCrossProtocolRedirects", "true");

        GSYVideoOptionBuilder builder = new GSYVideoOptionBuilder();
        // Automatic rotation is off, and fullscreen is entered only through the button handler
        // below. PlaybackCallback receives the lifecycle events, and the progress listener
        // accumulates watchedTime.
        builder.setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setMapHeadData(header)
                .setCacheWithPlay(false)
                .setVideoAllCallBack(new PlaybackCallback(this))
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        // Locking the player freezes orientation changes; unlocking turns them
                        // back on.
                        if (orientationUtils != null) {
                            orientationUtils.setEnable(!lock);
                        }
                    }
                })
                .setGSYVideoProgressListener(new GSYVideoProgressListener() {
                    @Override
                    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                        // On the first callback the interval is about zero; each later callback
                        // adds the time since the previous one. For example, callbacks at 10000 ms
                        // and 11000 ms add 1000 ms to watchedTime.
                        if (firstProgress) {
                            playStartTime = System.currentTimeMillis();
                            firstProgress = false;
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        long elapsed = (currentTimeMillis - playStartTime);
                        //累计观看时长
                        watchedTime += (elapsed);
                        playStartTime = System.currentTimeMillis();
                    }
                }).build(playerView);

        playerView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//直接横屏
                // Rotates first, then opens the fullscreen window;
                // PlaybackCallback.onEnterFullscreen then copies the speed and lock state onto the
                // new player.
                orientationUtils.resolveByClick();
                playerView.startWindowFullscreen(VideoCourseListActivity3.this, true, true);
            }
        });

        View share = playerView.getShareImageView();
        // The share view may be absent from the player layout, hence the null check.
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCourse();
                }
            });
        }
    }

    private void playVideo(VideoCourseModel model, int position, boolean autoPlay) {
        // The course is requested only if it differs from currentVideoId or the player is not
        // playing, so tapping the course that is already playing does nothing.
        if (!TextUtils.isEmpty(model.getVideoId())) {
            if (!model.getVideoId().equals(currentVideoId) || !playerView.isInPlayingState()) {
                currentVideoId = model.getVideoId();
                // currentVideoId is already set before this check, so showVideoSource and onPause
                // see the new course even if the request is skipped.
                if (presenter != null && bookId != null) {
                    model.setBookId(bookId);
                    presenter.recordVideoClick(bookId, model.getVideoId());
                    presenter.loadVideoLesson(model, autoPlay, position);
                }
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void showVideoDetail(VideoBookDetailModel detailModel, boolean autoPlay) {
        // The collect icon and the VIP card follow the flags in the detail on every load, autoplay
        // or not.
        collected = detailModel.isCollect();
        if (collected) {
            collectButton.setImageResource(R.drawable.icon_collect);
        } else {
            collectButton.setImageResource(R.drawable.icon_uncollect);
        }
        vip = detailModel.isVip();
        if (vip) {//不需要展示
            vipCard.setVisibility(View.GONE);
        } else {
            vipCard.setVisibility(View.VISIBLE);
        }
        // Index of the course to resume. It stays 0 with no history, no match or autoPlay false,
        // and it also decides the lock state at the end.
        int start = 0;
        VideoBookModel bookModel = detailModel.getDetail();
        if (bookModel != null) {
            free = bookModel.isFree();
            bookName = bookModel.getName();
            titleView.setText(bookName);
            int clickTotal = bookModel.getClickTotal();
            shareCount = String.valueOf(clickTotal);
            // A negative total shows a slogan instead of a count.
            if (clickTotal < 0) {
                countView.setText("快人一步，赢在起跑线");
            } else {
                String count = StringUtils.formatCount(String.valueOf(clickTotal), false);
                countView.setText(count + "人与你共同学习");
            }
            // Only autoplay loads (onCreate and a return from the membership screen with code
            // 1008) replace the list and pick a course; other loads refresh only flags, title and
            // count.
            if (autoPlay) {
                List<VideoCourseModel> models = bookModel.getLists();
                if (models != null && !models.isEmpty()) {
                    courseModels = models;
                    courseAdapter.setNewData(models);
                    if (courseAdapter != null) {
                        courseAdapter.setPriceFlags(vip, free);
                    }

                    // The newest history entry (index 0) is matched by book and video id and
                    // resumed at its saved position, but only when the book is free, the user is
                    // VIP, or the match is course 0. For example, history at course 2 on a paid
                    // book for a non-VIP user loads nothing, and the lock is applied below.
                    List<StudyHistoryModel> history = detailModel.getHistoryList();
                    if (history != null && !history.isEmpty()) {
                        StudyHistoryModel model = null;
                        if (!history.isEmpty()) {
                            model = history.get(0);
                        }
                        if (model != null) {
                            for (int i = 0; i < models.size(); i++) {
                                VideoCourseModel videoModel = models.get(i);
                                if (bookId.equals(model.getBookId()) && videoModel.getVideoId().equals(model.getVideoId())) {
                                    start = i;
                                    if (courseAdapter != null) {
                                        courseAdapter.selectItem(start);
                                    }
                                    break;
                                }
                            }
                            if (free || vip || start == 0) {
                                VideoCourseModel videoModel = models.get(start);
                                int seek = model.getPlayPosition();
                                if (presenter != null && videoModel != null) {
                                    videoModel.setBookId(bookId);
                                    presenter.loadVideoLesson(videoModel, true, seek);
                                }
                            }
                        }
                    } else {
                        // With no history, course 0 is loaded without autoplay, so the player is
                        // set up but does not start.
                        if (!models.isEmpty()) {
                            VideoCourseModel videoModel = models.get(0);
                            courseAdapter.selectItem(0);
                            if (presenter != null && videoModel != null) {
                                videoModel.setBookId(bookId);
                                presenter.loadVideoLesson(videoModel, false, 0);
                            }
                        }
                    }
                }
            }
        }
        GSYVideoPlayer player = getCurrentPlayer();
        if (player instanceof LandLayoutVideo) {
            // Locked only for a paid book, a non-VIP user and a resumed course other than the
            // first. For example, start=2 locks the player and start=0 leaves it unlocked.
            fullscreenLockEnabled = !vip && !free && start != 0;
            ((LandLayoutVideo) player).setLocked(fullscreenLockEnabled, v -> {
                goToLogin();
            });
        }
    }

    public void shareCourse() {
        // bookName is set only by showVideoDetail, so sharing waits for the detail to load.
        if (TextUtils.isEmpty(bookName)) {
            return;
        }
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.MORE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                        // The share link comes from preferences and falls back to the base URL
                        // when none is stored.
                        String shareUrl = SPUtils.getPreference("key_pref_share_config_url", AppConstants.BASE_URL);
                        String title = String.format(Locale.CHINA, "网课推荐·%1s", bookName);
                        String content = String.format(Locale.CHINA, "您的好友正在与%1s人共同学习《%2s》，赶紧加入吧！",
                                StringUtils.formatCount(String.valueOf(shareCount), false),
                                bookName);
                        UMWeb umWeb = new UMWeb(shareUrl);
                        umWeb.setTitle(title);
                        umWeb.setDescription(content);
                        // Falls back to the bundled logo when no thumbnail is set.
                        if (TextUtils.isEmpty(shareThumb)) {
                            umWeb.setThumb(new UMImage(VideoCourseListActivity3.this, R.drawable.logo_share));
                        } else {
                            umWeb.setThumb(new UMImage(VideoCourseListActivity3.this, shareThumb));
                        }
                        new ShareAction(VideoCourseListActivity3.this)
                                .withMedia(umWeb)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .share();
                    }

                })
                .open();
    }

    /**
     * Only success and cancel are shown to the user; errors are just logged.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功了");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, final Throwable throwable) {
            LogUtils.e("DEV", "分享错误:" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast("分享取消了");
        }
    };

    /**
     * 获取播放器，全屏时返回全屏播放器
     */
    final GSYVideoPlayer getCurrentPlayer() {
        // Setup, lock, pause, resume and release all go through here, so they reach the fullscreen
        // player while it exists.
        return playerView.getFullWindowPlayer() != null ? playerView.getFullWindowPlayer() : playerView;
    }

    @Override
    public void showVideoSource(VideoUrlModel urlModel) {
        String source = urlModel.getUrl();
        String videoId = urlModel.getVideoId();
        if (!TextUtils.isEmpty(videoId)) {
            // A returned id replaces currentVideoId; an empty one keeps the id already set by
            // playVideo.
            currentVideoId = videoId;
        }
        String title = urlModel.getName();
        String thumb = urlModel.getThumb();
        title = TextUtils.isEmpty(title) ? "" : title;
        thumb = TextUtils.isEmpty(thumb) ? "" : thumb;
        setupVideoSource(source, title, thumb);
        LogUtils.e("DEV-LOG", "url-------->" + urlModel.isThird() + " | " + source);
        boolean autoPlay = urlModel.isAutoPlay();
        int seek = urlModel.getPlayPosition();
        if (autoPlay && playerView != null) {
            // The saved position is stepped back before seeking and clamped at 0. For example,
            // 5000 starts at 4200, 500 gives -300 and starts at 0, and 0 skips seeking.
            if (seek > 0) {
                seek = seek - 800;
                int seekTime = seek < 0 ? 0 : seek;
                playerView.setSeekOnStart(seekTime);
            }
            playerView.startPlayLogic();
        }

        // When isThird is set, the model is stamped with the book id, uploaded encrypted if the
        // stored config's upload flag is 1, reported as a get_video_url statistic, and cached in
        // the local database.
        if (urlModel.isThird()) {
            urlModel.setBookId(bookId);
            String config = TextbookDao.getInstance(SPUtils.getApp()).getVideoApiConfig();
            if (!TextUtils.isEmpty(config)) {
                // The config is JSON read from the local database; an empty string or a null parse
                // skips the upload.
                VideoApiConfigModel configModel = new Gson().fromJson(config, VideoApiConfigModel.class);
                if (configModel != null) {
                    if (configModel.getUploadUrl() == 1) {
                        String params = new Gson().toJson(urlModel);
                        //有必要给参数加密处理
                        String encryptParam = null;
                        try {
                            // An encryption exception is printed and skips the upload, as does an
                            // empty result.
                            encryptParam = EncryptUtil.encrypt("ENCRYPT_KEY_PLACEHOLDER", params);
                            if (!TextUtils.isEmpty(encryptParam)){
                                presenter.uploadLogData(encryptParam);
                            }
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (presenter != null) {
                // For example, book name "Math" and title "Lesson 1" give "Math|Lesson 1"; without
                // a book name the value is just the title.
                String parentTitle = "";
                if (!TextUtils.isEmpty(bookName)) {
                    parentTitle += bookName;
                    parentTitle += "|";
                }
                if (!TextUtils.isEmpty(title)) {
                    parentTitle += title;
                }
                presenter.reportStatistics("get_video_url", parentTitle, urlModel.getBookId(), urlModel.getCourseId());
            }
            TextbookDao.getInstance(SPUtils.getApp()).saveVideoCache(bookId, urlModel.getCourseId(), urlModel.getVideoId(),
                    urlModel.getUrl(), urlModel.getFormat());
        }
    }

    private void toggleCollect() {
        // A logged-in user flips the current collected state through the presenter; anyone else
        // gets the membership dialog, whose confirm button calls goToLogin.
        if (UserManager.getInstance().hasUser()) {
            if (!TextUtils.isEmpty(bookId) && presenter != null) {
                presenter.updateVideoCollect(bookId, !collected);
            }
        } else {
            showVipDialog();
        }
    }

    @Override
    public void showCollectResult(String theme, boolean collected, boolean isAddStudy) {
        // Only results flagged isAddStudy change state. Other screens are notified through
        // EventBus with an ErrorEvent and a BookInfoEvent carrying "video", the theme as author,
        // and the new collected state as the downloaded flag.
        if (isAddStudy) {
            this.collected = collected;
            EventBus.getDefault().post(new ErrorEvent());
            if (collected) {
                showToast("收藏成功");
                collectButton.setImageResource(R.drawable.icon_collect);
            } else {
                showToast("取消收藏");
                collectButton.setImageResource(R.drawable.icon_uncollect);
            }
            BookInfoEvent event = new BookInfoEvent();
            event.setUrl("video");
            event.setAuthor(theme);
            event.setDownloaded(collected);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share SDK first, whatever its code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 1000 reloads without autoplay, leaving the list and current course as they are. 1008
        // reloads with autoplay, so the resume course is chosen again under the new VIP flag. 1012
        // reloads and then retries collecting.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                if (presenter != null) {
                    presenter.requestCourseDetail(bookId, false);
                }
            } else if (requestCode == 1008) {
                if (presenter != null) {
                    presenter.requestCourseDetail(bookId, true);
                }
            } else if (requestCode == 1012) {
                if (presenter != null) {
                    presenter.requestCourseDetail(bookId, false);
                }
                toggleCollect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Portrait is restored first; if a fullscreen window was closed, the back press ends
        // there, otherwise the activity goes back normally.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_collect) {
            toggleCollect();
        } else if (id == R.id.tv_open_vip) {
            goToLogin();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player reacts to rotation only after the first prepare and while the activity is not
        // paused.
        if (prepared && !paused) {
            //可以处理切换横竖屏的显示情况，如各种关闭显示
            playerView.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a player that reached prepared is released; the listener release and the cache
        // clear run regardless.
        if (prepared) {
            getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        LoadingView view = presenter;
        if (view != null) {
            view.hideLoading();
        }
        GSYVideoManager.instance().clearAllDefaultCache(this);
    }

    /**
     * Adds or clears the window flag that keeps the display on; PlaybackCallback clears it on its
     * stop events.
     */
    final void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPause() {
        // History is recorded only for a logged-in user with a current course and a position above
        // 0, sending that position together with watchedTime; the player is paused in every case.
        if (UserManager.getInstance().hasUser() && !TextUtils.isEmpty(currentVideoId)) {
            if (presenter != null) {
                //退出播放，加入播放历史记录
                GSYVideoView videoView = getCurrentPlayer();
                if (videoView != null) {
                    int currentPosition = videoView.getCurrentPositionWhenPlaying();
                    if (currentPosition > 0) {
                        // Posted as sticky, so EventBus subscribers that register later still
                        // receive it.
                        EventBus.getDefault().postSticky(new LockEvent(false));
                        presenter.recordVideoWatch(bookId, currentVideoId, currentPosition, watchedTime);
                        LogUtils.e("DEV", "addStudyHistory-->" + bookId + "|" + currentVideoId + "|" + currentPosition);
                    }
                }
            }
        }
        GSYVideoView videoView = getCurrentPlayer();
        if (videoView != null) {
            videoView.onVideoPause();
        }
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        // Resumes only after a real pause, and restarts the watch-time clock so the paused span is
        // not added to watchedTime.
        if (paused) {
            getCurrentPlayer().onVideoResume(false);
            paused = false;
            playStartTime = System.currentTimeMillis();
        }
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back by readBookId when the activity is recreated.
        outState.putString(BOOK_ID_EXTRA, bookId);
        super.onSaveInstanceState(outState);
    }
}

/*
 * MainActivity is the app's main screen. It hosts the tab fragments through a NavFragment and
 * receives their callbacks, and it receives results from an AppInitPresenter that it creates in
 * onCreate. On start it seeds cached config from bundled JSON assets, runs a once-a-day update
 * check and a rate-limited ad popup, and after one second checks whether the user is logged in. A
 * book download runs from confirmDownload through presenter.loadAuthUrl to startDownload, which
 * fetches a zip, unpacks it under the files directory and reports progress as TitledUrlEvent
 * posts. On each resume it rebuilds the audio float bar and its player listener from the latest
 * study history, using lastHistory, autoPlayPending and historyRestorePending to resume where
 * playback left off.
 */
package com.calneria.nordarix.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.tauth.Tencent;
import com.alvimex.book.bean.AdModel;
import com.alvimex.book.manager.ActivityStack;
import com.alvimex.book.utils.common.AppExecutor;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.view.dialog.AdDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.NetworkEvent;
import com.calneria.nordarix.event.RefreshEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.ShareConfig;
import com.calneria.nordarix.model.SystemConfigModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserConfigModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.player.PlayerControl;
import com.calneria.nordarix.player.PlayerManager;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.fragment.NavFragment;
import com.calneria.nordarix.ui.fragment.HomeFragment;
import com.calneria.nordarix.ui.fragment.HomeVideoFragment;
import com.calneria.nordarix.ui.fragment.ListenerFragment;
import com.calneria.nordarix.ui.fragment.MeFragment;
import com.calneria.nordarix.ui.fragment.VipHomeFragment;
import com.calneria.nordarix.ui.fragment.audio.AudioAlbumFragment;
import com.calneria.nordarix.ui.fragment.audio.AudioConfigFragment;
import com.nordarix.ui.presenter.AppInitPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.updateapp.DownloadSettings;
import com.calneria.nordarix.widget.PlayerFloatView;
import com.calneria.permission.PermissionCallback;
import com.calneria.permission.PermissionHelper;

import contract.MainContract;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback target for every listed fragment interface and for the presenter, so
 * fragment actions such as book clicks, scrolling, sharing and refreshing are all handled here.
 */
public class MainActivity extends BaseActivity implements MainContract.Presenter
        , HomeFragment.HomeFragmentListener
        , HomeVideoFragment.HomeFragmentListener, AudioConfigFragment.ConfigScrollCallback
        , AudioAlbumFragment.ScrollListener, MeFragment.UserCenterCallback
        , VipHomeFragment.OnVipHomeListener, ListenerFragment.ListenerFragmentListener {
    /**
     * Key used both for the tab extra built by newIntent and for the saved-state bundle, so
     * readIntentIndex can read either source.
     */
    private static final String EXTRA_INDEX_KEY = "intent_extra_param_key_index";
    /**
     * Tag of the tab to select. It comes from the launch intent or saved state, is overwritten by
     * onNewIntent, and may be null.
     */
    private String intentIndex;

    /**
     * Starts as "100" and is replaced through setStatusCode.
     */
    public String statusCode = "100";

    /**
     * Set in onCreate and through setPresenter. Every use is null-checked, so calls made while it
     * is null are silently skipped.
     */
    private MainContract.View2 presenter;

    private NavFragment navFragment;
    private PlayerFloatView floatView;
    /**
     * Player event listener, rebuilt by each setupPlayerCallbacks call. onPause unregisters only
     * the instance currently held here.
     */
    PlayerControl.PlayerEventListener playerListener;

    /**
     * Latest audio study history, reloaded by updateFloatView on every resume. The float's first
     * play request and the first track start read it to resume the last track and position.
     */
    private AudioStudyHistoryModel lastHistory;


    /**
     * Time of the previous back press, used by onKeyDown to require a second press within 2000 ms
     * before exiting.
     */
    private long lastBackPressTime;
    /**
     * True until the first play request from the float while nothing is playing. That first
     * request tries to play the history track by its index; later requests just call play().
     */
    private boolean autoPlayPending = true;
    /**
     * Lets onTrackStarted seek to the saved history position once. It is cleared on the first
     * track start that sees a non-null lastHistory.
     */
    private boolean historyRestorePending = true;

    @Override
    public void onShare() {
        // From Android 10 on, the board opens directly. Below that, storage read is requested
        // first and the board opens from onFinish, whichever of grant or deny was reported; only
        // onRationale adds a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showShareBoard();
        } else {
            PermissionHelper.requestStorageRead(this, new PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission, int requestCode) {
                }

                @Override
                public void onPermissionDenied(String permission, int requestCode) {
                }

                @Override
                public void onRationale() {
                    showToast("存储卡读权限获取失败");
                }

                @Override
                public void onFinish() {
                    showShareBoard();
                }
            });
        }
    }

    @Override
    public void onOpenVip() {
        // Request code 1008. The result is forwarded to the fragment in the main container by
        // onActivityResult.
        ActivityNavigator.startVipDetailForResult(this, 1008);
    }

    @Override
    public void onVideoClick(VideoBookModel videoBookModel) {
        // Routes through the app's URL scheme handler instead of starting an activity directly, so
        // video opening goes through the same path as other scheme links.
        UrlSchemeHandler.handleUrl(this, "kbddt://video?bookId=" + videoBookModel.getId());
    }

    @Override
    public void onHomeRefresh() {
        // Requests the system config; the response is handled by showSystemConfig. This also runs
        // on every onResume and from onRefresh.
        if (presenter != null) {
            presenter.loadSystemConfig();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    // 微信分享回调
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.e("CHAI", "分享错误:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享取消了");
        }
    };

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    // 检查日更新
    private void checkDailyUpdate() {
        // Holds the last day, as a "yyyy-MM-dd" string, on which an update check was started. An
        // empty value or any value other than today's date starts a check, so at most one
        // automatic check runs per calendar day.
        String lastCheckDate = SPUtils.getPreference("key_pref_update_version", "");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String dateString = sdf.format(cal.getTime());
        if (TextUtils.isEmpty(lastCheckDate)) {
            checkUpdate(false, false);
            // Today's date is stored right after the call, even when checkUpdate only showed an
            // offline toast, so an offline day is not retried until the date changes.
            SPUtils.setPreference("key_pref_update_version", dateString);
        } else if (!lastCheckDate.equals(dateString)) {
            checkUpdate(false, false);
            SPUtils.setPreference("key_pref_update_version", dateString);
        }
    }

    private void checkLoginPeriodically() {
        // Defaults to 0, so on first run the elapsed time is huge and the check goes ahead.
        Long lastCheckTime = SPUtils.getPreference("key_pref_login_check_time", 0L);
        long elapse = System.currentTimeMillis() - lastCheckTime;
        // 432000000 ms is 5 days (5 × 86400000). Within that window nothing happens.
        if (elapse <= 432000000L) {
            return;
        }
        // The timestamp is updated before the login test, so a logged-in user also restarts the
        // 5-day window and the login screen can appear at most once per 5 days.
        SPUtils.setPreference("key_pref_login_check_time", System.currentTimeMillis());
        if (UserManager.getInstance().isLoggedIn()) {
            return;
        }
        // Request code 1000. The result goes to the current fragment through onActivityResult.
        ActivityNavigator.startLoginForResult(this, 1000);
    }

    public static Intent newIntent(Context context, String index) {
        Intent intent = new Intent(context, MainActivity.class);
        // An empty index adds no extra, so readIntentIndex then reads null and no tab is switched.
        if (!TextUtils.isEmpty(index)) {
            intent.putExtra(EXTRA_INDEX_KEY, index);
        }
        return intent;
    }


    @Override
    public void showProgress(boolean isShow) {

    }

    @Override
    public void showEmpty(boolean isShow) {

    }

    @Override
    public void onNewVersion(NewVersionModel newVersionModel, boolean silent) {
        // Treated as an automatic check, with the silent flag passed on as the isReport argument
        // of checkNewVersion.
        checkNewVersion(newVersionModel, true, silent);
    }

    @Override
    public void showTrackListError(String msg) {
        showToast(msg);
    }

    @Override
    public void onScrollStateRestore(boolean isOriginal) {
        StatusBarUtils.setLightStatusBar(this, isOriginal);
    }

    @Override
    public void onBookSelected(Book book) {
        // Both book callbacks go through the same local-resource check and download confirmation.
        confirmDownload(book);
    }

    @Override
    public void onBookClick(Book book) {
        confirmDownload(book);
    }

    public void onBookAction(Book book) {
    }

    @Override
    public void onBookRemoved(Book book) {
    }

    @Override
    public void onRefresh() {
        onHomeRefresh();
    }

    @Override
    public void onScrollDownChanged(boolean down) {
        // Both scroll callbacks from the fragments drive the same float bar slide animation.
        onScrollVisibilityChanged(down);
    }

    @Override
    public void onScrollDirectionChanged(boolean scrolledDown) {
        onScrollVisibilityChanged(scrolledDown);
    }

    private void confirmDownload(Book book) {
        // If the book's resources are already on disk, the download prompt is skipped and the
        // detail screen opens with request code 1003.
        if (BookPaths.hasBookResources(book.getPublishingId(), book.getBookId())) {
            ActivityNavigator.startBookDetailsForResult(this, 1003, book);
            return;
        }
        new TwoButtonDialog.Builder(MainActivity.this)
                .setTitle("提示")
                .setMessage("需要下载书本资源包才可以开始学习哦，下载后的书本可以在\"我的下载\"中查看！")
                .setConfirmButton("开始下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After dismissing the prompt, network state decides the path: no network
                        // shows a toast, a mobile network asks for a second confirmation, and any
                        // other connection starts at once.
                        dialog.dismiss();
                        //首先判断网络可用？
                        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                            //不是WiFi，给出提示
                            if (NetworkUtils.isMobileNetwork(SPUtils.getApp())) {
                                new TwoButtonDialog.Builder(MainActivity.this)
                                        .setTitle("提示")
                                        .setMessage(SPUtils.getApp().getString(R.string.download_net_tips))
                                        .setConfirmButton("继续下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (presenter != null) {
                                                    // The book is recorded as a download in the local
                                                    // database before the auth URL request. The
                                                    // presenter's answer is expected to arrive at
                                                    // startDownload.
                                                    TextbookDao.getInstance(SPUtils.getApp()).saveDownloadBook(book);
                                                    presenter.loadAuthUrl(book.getPublishingId(), book.getBookId());
                                                }
                                            }
                                        })
                                        .setCancelButton("稍后下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .build()
                                        .show();
                            } else {
                                if (presenter != null) {
                                    // Same step as the mobile branch without the extra warning.
                                    // The record is only saved when a presenter exists to request
                                    // the URL.
                                    TextbookDao.getInstance(SPUtils.getApp()).saveDownloadBook(book);
                                    presenter.loadAuthUrl(book.getPublishingId(), book.getBookId());
                                }
                            }

                        } else {
                            showToast(SPUtils.getApp().getString(R.string.network_not_available));
                        }
                    }
                })
                .setCancelButton("稍后下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void checkNewVersion(NewVersionModel body, boolean isAutoCheck, boolean isReport) {
        // An automatic check turns the progress state off. showProgress is empty in this class.
        if (isAutoCheck) {
            showProgress(false);
        }
        // A null body means the server reported no newer version. A toast appears only when the
        // caller asked for a report.
        if (body == null) {
            if (isReport) {
                showToast("已经是最新版本");
            }
            return;
        }
        // The result of start() is also stored in AppConstants.HAS_NEW_VERSION. A RefreshEvent is posted
        // after any non-null response, whether or not a dialog appeared.
        boolean shown = AppConstants.HAS_NEW_VERSION = DownloadSettings.with(this)
                .setVersionCode(body.getVersionCode())
                .setVersionName(body.getVersionName())
                .setContent(body.getContent())
                .setDownloadUrl(body.getDownloadUrl())
                .setForceUpdate(body.getForceUpdate() == 1)
                .start();
        // Listeners get a RefreshEvent after HAS_NEW_VERSION has been updated, so they can show or
        // hide their new-version markers.
        EventBus.getDefault().post(new RefreshEvent());
        // When reporting, a start() result of false, meaning no dialog was shown, is reported as
        // already up to date.
        if (isReport && !shown) {
            showToast("已经是最新版本");
        }
    }

    protected void initViews() {
        // Needs setContentView to have run, because both the nav fragment and the float view are
        // looked up in the inflated layout. Later methods use floatView without a null check.
        FragmentManager fragmentManager = getSupportFragmentManager();
        navFragment = (NavFragment) fragmentManager.findFragmentById(R.id.fag_nav);
        // The nav fragment gets the fragment manager and R.id.main_container as the place to swap
        // tab fragments. onActivityResult later looks up the same container id.
        navFragment.init(this, fragmentManager, R.id.main_container);
        floatView = findViewById(R.id.playerFloatView);
    }

    public void setStatusCode(String statusCode) {
        // Besides storing the code, switches the status bar to its light style.
        this.statusCode = statusCode;
        StatusBarUtils.setLightStatusBar(this, true);
    }

    @Override
    public void updateUserInfo(UserBean user) {
        // The new user only replaces the stored one when someone is logged in and a user object
        // already exists. Otherwise the update is dropped.
        if (UserManager.getInstance().isLoggedIn()) {
            if (UserManager.getInstance().getUser() != null) {
                UserManager.getInstance().setUser(user);
            }
        }
    }

    // 初始化配置缓存
    private void initConfigCache() {
        // For each of four cache keys, an empty cache entry is seeded from the matching JSON
        // asset. Existing entries are never overwritten here, so fresher data saved elsewhere
        // survives restarts.
        if (TextUtils.isEmpty(TextbookDao.getInstance(SPUtils.getApp()).getDataCache("cache_global_config_home"))) {
            String json = FileUtils.readAssetAsString("home_config.json", SPUtils.getApp());
            TextbookDao.getInstance(SPUtils.getApp()).saveDataCache("cache_global_config_home", json);
        }
        if (TextUtils.isEmpty(TextbookDao.getInstance(SPUtils.getApp()).getDataCache("cache_global_config_video"))) {
            String json = FileUtils.readAssetAsString("video_config.json", SPUtils.getApp());
            TextbookDao.getInstance(SPUtils.getApp()).saveDataCache("cache_global_config_video", json);
        }
        if (TextUtils.isEmpty(TextbookDao.getInstance(SPUtils.getApp()).getDataCache("cache_audio_category_list"))) {
            String json = FileUtils.readAssetAsString("audio_category_list.json", SPUtils.getApp());
            TextbookDao.getInstance(SPUtils.getApp()).saveDataCache("cache_audio_category_list", json);
        }
        if (TextUtils.isEmpty(TextbookDao.getInstance(SPUtils.getApp()).getDataCache("cache_global_config_audio"))) {
            String json = FileUtils.readAssetAsString("audio_config.json", SPUtils.getApp());
            TextbookDao.getInstance(SPUtils.getApp()).saveDataCache("cache_global_config_audio", json);
        }
    }

    @Override
    public void setPresenter(MainContract.View2 presenter) {
        this.presenter = presenter;
    }

    public void checkUpdate(boolean showProgress, boolean isPeriod) {
        // Offline, only a toast is shown and the presenter is not called. Online without a
        // presenter, any progress just shown is turned off again.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (showProgress) {
                showProgress(true);
            }
            if (presenter != null) {
                presenter.loadNewVersion(showProgress, isPeriod);
            } else {
                showProgress(false);
            }
        } else {
            showToast(SPUtils.getApp().getString(R.string.network_not_available));
        }
    }

    @Override
    public void onScrollVisibilityChanged(final boolean isGone) {
        // Hiding slides the float 300 px down over 500 ms and showing slides it back to 0. Each
        // call starts from its fixed start value, not from the view's current offset.
        if (isGone) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(floatView, "translationY", 0, 300);
            animator.setDuration(500);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(floatView, "translationY", 300, 0);
            animator.setDuration(500);
            animator.start();
        }
    }

    // 检查广告图
    @Override
    public void showAdList(List<AdModel> adModels) {
        // Null or empty lists leave AppConstants.AD_MODELS unchanged.
        if (adModels == null) return;
        if (adModels.isEmpty()) return;
        AppConstants.AD_MODELS = adModels;

        for (final AdModel model : adModels) {
            // Only the first ad typed "home" is handled and the loop returns right after it, so at
            // most one popup is shown per call.
            if (model.getType().equals("home")) {
                // The shown time is stored before the image loads, so showHomePopup's 2-hour limit
                // counts from this moment even if loading fails and no dialog appears.
                SPUtils.setPreference("com.calneria.nordarix.pref_key_home_popwindows_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                Glide.with(this).asBitmap().load(model.getImageUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The dialog is built in the Glide callback with the loaded bitmap.
                        // Clicking the ad passes its URL to the URL scheme handler.
                        new AdDialog.Builder(MainActivity.this)
                                .setImage(resource)
                                .setAd(model)
                                .setOnAdClickListener(new AdDialog.OnAdClickListener() {
                                    @Override
                                    public void onAdClick(String name, String url) {
                                        UrlSchemeHandler.handleUrl(MainActivity.this, url);
                                    }
                                })
                                .build().show();
                    }
                });
                return;
            }
        }
    }

    // 检查首页弹窗
    private void showHomePopup() {
        // Reads the time showAdList stored. With no stored time, ads are requested at once.
        String lastShownTime = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_popwindows_time", "");
        if (TextUtils.isEmpty(lastShownTime)) {
            if (presenter != null) presenter.loadAds();
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                Date prefDate = simpleDateFormat.parse(lastShownTime);
                Date nowDate = new Date();
                long time = nowDate.getTime() - prefDate.getTime();
                // 7200000 ms is 2 hours. For example, a stored time 3 hours ago gives a difference
                // of 10800000 ms, which is above the limit, so ads are requested; at 1 hour
                // nothing happens.
                if (time > 7200000L) {
                    if (presenter != null) presenter.loadAds();
                }
            } catch (ParseException e) {
                // An unparsable stored time is only logged, so no ads are requested until the
                // preference is rewritten.
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the float bar's buttons to PlayerManager and creates a new player listener that keeps
     * the float's progress, title and play state in sync. Called from every onResume.
     */
    private void setupPlayerCallbacks() {

        // 悬浮栏点击
        floatView.setOnStatusListener(new PlayerFloatView.PlayerStatusListener() {
            @Override
            public void onPlayRequested(int duration) {
                LogUtils.e("CHAI", "playFloatView---play---" + duration);
                // A play request while audio is already playing does nothing.
                if (!PlayerManager.getInstance(MainActivity.this).isPlaying()) {
                    if (autoPlayPending && lastHistory != null) {
                        XMLYTrackList trackList = PlayerManager.getInstance(MainActivity.this).getPlaylist();
                        if (trackList != null && trackList.getTracks() != null) {
                            List<XMLYTrack> tracks = trackList.getTracks();
                            // Builds a probe track carrying only the history's album and track
                            // ids. Whether contains and indexOf find it depends on how XMLYTrack
                            // defines equality. Long.parseLong throws if either stored id is not
                            // numeric.
                            XMLYTrack xmlTrack = new XMLYTrack();
                            xmlTrack.setAlbumId(Long.parseLong(lastHistory.getAlbumId()));
                            xmlTrack.setId(Long.parseLong(lastHistory.getTrackId()));
                            if (tracks.contains(xmlTrack)) {
                                PlayerManager.getInstance(MainActivity.this).playIndex(tracks.indexOf(xmlTrack));
                            }
                        }
                        // The flag is cleared even when no playlist was loaded or the track was
                        // not found, so this resume attempt happens only once; in those cases
                        // nothing plays on this tap.
                        autoPlayPending = false;
                        return;
                    }
                    PlayerManager.getInstance(MainActivity.this).play();
                }
            }

            @Override
            public void onPlayStart() {
                LogUtils.e("CHAI", "playFloatView---loading---");
                XMLYTrackList trackList = PlayerManager.getInstance(MainActivity.this).getPlaylist();
                // Once a playlist is loaded, only the UI is switched to the loading state.
                // Otherwise a first page of 20 tracks is requested for the float's album and
                // installed later by showTrackList.
                if (trackList != null && trackList.getTracks() != null) {
                    floatView.applyPlayState(true, false);
                    return;
                }
                // The ids come from the float fields filled by updateFloatView or showFloatTrack.
                // If either is empty, no tracks are requested and the UI stays unchanged.
                if (presenter != null) {
                    String albumId = floatView.getAlbumId();
                    String trackId = floatView.getTrackId();
                    if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(trackId)) {
                        presenter.loadLastPlayTracks(Long.parseLong(albumId), Long.parseLong(trackId), 20, AppConstants.SORT_ORDER);
                    }
                }
            }

            @Override
            public void pause() {
                LogUtils.e("CHAI", "playFloatView---pause---");
                // The float shows the paused state first, then playback is paused.
                floatView.applyPlayState(false, true);
                PlayerManager.getInstance(MainActivity.this).pause();
            }

            @Override
            public void onFloatClick() {
                LogUtils.e("CHAI", "--onClick---");
                String albumId = floatView.getAlbumId();
                String trackId = floatView.getTrackId();
                if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(trackId)) {
                    // Opens the full player on the float's album and track. Nothing happens if
                    // either id is empty.
                    ActivityNavigator.startAudioPlayer(MainActivity.this, Long.parseLong(albumId), Long.parseLong(trackId));
                }
            }

            @Override
            public void onCloseClick() {
                LogUtils.e("CHAI", "--onClickCloseButton---");
                // Closing pauses playback and stores a hide flag. updateFloatView keeps the float
                // hidden on later resumes until a new track start clears the flag in
                // onTrackStarted.
                PlayerManager.getInstance(MainActivity.this).pause();
                floatView.setVisibility(View.GONE);
                SPUtils.setPreference("key_pref_hide_audio_player_float", true);
            }
        });

        PlayerManager manager = PlayerManager.getInstance(this);
        playerListener = new PlayerControl.PlayerEventListener() {
            @Override
            public void onSpeedChanged(float rate) {
            }

            @Override
            public void onProgressChanged(int progress, int total) {
                // Checked because progress callbacks come from the player and may arrive outside
                // the activity's view setup.
                if (floatView != null)
                    floatView.updateProgress(progress, total);
            }

            @Override
            public void onTrackComplete(@Nullable XMLYTrack track) {
                LogUtils.e("CHAI", "PlayerManager---onComplete---");
            }

            @Override
            public void onTrackStarted(@Nullable XMLYTrack track, String albumTitle) {
                LogUtils.e("CHAI", "PlayerManager---onPlayStart---main");
                // Any track start undoes a previous close and shows the float again with the new
                // track's details.
                SPUtils.setPreference("key_pref_hide_audio_player_float", false);
                showFloatTrack(track, albumTitle);
                // One-time restore: when the track that just started has the same album and track
                // ids as the history, compared as strings, playback seeks to the saved position.
                // For example, history ids "12" and "34" match a current track with album 12 and
                // id 34. A position of 0 or below is not sought, and the long is cast to int for
                // seekTo.
                if (historyRestorePending&&lastHistory != null) {
                    historyRestorePending = false;
                    String albumId = lastHistory.getAlbumId();
                    String trackId = lastHistory.getTrackId();
                    XMLYTrack currentTrack = PlayerManager.getInstance(MainActivity.this).getCurrentTrack();
                    if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(trackId)) {
                        if (currentTrack != null) {
                            if ((albumId.equals(String.valueOf(currentTrack.getAlbumId()))) && (trackId.equals(String.valueOf(currentTrack.getId())))) {
                                long position = lastHistory.getPlayPosition();
                                if (position > 0) {
                                    PlayerManager.getInstance(MainActivity.this).seekTo((int) position);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onNextTrack(@Nullable XMLYTrack track) {
                LogUtils.e("CHAI", "PlayerManager---onSwitchNext---");
            }

            @Override
            public void onPreviousTrack(@Nullable XMLYTrack track) {
                LogUtils.e("CHAI", "PlayerManager---onSwitchLast---");
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                LogUtils.e("CHAI", "PlayerManager---onPlayStatusChanged---" + isPlaying);
                // Mirrors the player's state on the float. The second argument is false here,
                // unlike pause() and the not-playing branch of updateFloatView, which pass true.
                floatView.applyPlayState(isPlaying, false);
            }
        };
        // Registers the listener just built. Connection is started only when PlayerManager reports
        // it is not connected, so repeated resumes do not restart it.
        manager.addListener(playerListener);
        if (!manager.isConnected()) manager.start();
    }

    private void updateFloatView() {
        // When the user closed the float, it stays hidden and lastHistory is not reloaded, which
        // also turns off the history resume in the play and track-start callbacks.
        boolean hide = SPUtils.getPreference("key_pref_hide_audio_player_float", false);
        if (!hide) {
            lastHistory = TextbookDao.getInstance(SPUtils.getApp()).getLatestAudioStudyHistory();
            if (lastHistory != null) {
                floatView.setVisibility(View.VISIBLE);
                floatView.setTitle(lastHistory.getTrackTitle());
                String albumTitle = lastHistory.getAlbumTitle();
                if (!TextUtils.isEmpty(albumTitle)) {
                    floatView.setAuthor(albumTitle);
                }
                String trackCover = lastHistory.getTrackCover();
                // Uses the album cover when the history has no track cover.
                if (TextUtils.isEmpty(trackCover)) trackCover = lastHistory.getAlbumCover();
                floatView.setCover(trackCover);
                floatView.setAlbumId(lastHistory.getAlbumId());
                floatView.setTrackId(lastHistory.getTrackId());
                // Progress comes from the saved position and duration, so the bar shows where the
                // last session stopped before anything plays.
                floatView.updateProgress(lastHistory.getPlayPosition(), lastHistory.getDuration());
                // The play state shown is taken from the player right now, since the listener may
                // have been detached while the activity was paused.
                if (PlayerManager.getInstance(this).isPlaying()) {
                    floatView.applyPlayState(true, false);
                } else {
                    floatView.applyPlayState(false, true);
                }
            } else {
                floatView.setVisibility(View.GONE);
            }
        } else {
            floatView.setVisibility(View.GONE);
        }
    }

    private void showFloatTrack(XMLYTrack track, String title) {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
            floatView.setTitle(track.getTrackTitle());
            floatView.setAuthor(TextUtils.isEmpty(title) ? "" : title);
            String trackCover = track.getCoverUrlLarge();
            // Cover fallback goes large, then middle, then small. The first non-empty URL wins.
            if (TextUtils.isEmpty(trackCover)) trackCover = track.getCoverUrlMiddle();
            if (TextUtils.isEmpty(trackCover)) trackCover = track.getCoverUrlSmall();
            floatView.setCover(trackCover);
            // Also refreshes the stored ids, so later float clicks and track requests use the
            // currently playing track, not the history entry.
            floatView.setAlbumId(String.valueOf(track.getAlbumId()));
            floatView.setTrackId(String.valueOf(track.getId()));
        }
    }

    @Override
    public void showTrackList(XMLYTrackList list, long trackId) {
        // Installs the page of tracks requested in onPlayStart and switches the float to its
        // playing state.
        PlayerManager.getInstance(this).updatePlaylist(list);
        if (floatView != null) {
            floatView.applyPlayState(true, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started from this activity on behalf of a fragment return here. They are passed
        // on to the fragment currently in main_container, which may not be the one that started
        // the request.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clears the translucent flags and lays content out behind a transparent status bar, with
        // the window drawing the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The order below matters. The intent index must be read before tab selection, the
        // presenter must exist before the calls that null-check it, and initViews needs the
        // inflated layout.
        setContentView(R.layout.activity_main2);
        // 初始化意图
        readIntentIndex(savedInstanceState);
        // 实例化主类
        presenter = new AppInitPresenter(MainActivity.this);
        // 初始化缓存
        initConfigCache();
        // 初始化Fragment
        initViews();
        // 已登录更新用户信息
        if (UserManager.getInstance().isLoggedIn()) {
            // Only logged-in users trigger a non-forced user reload at launch.
            loadHomeContent(false);
        }
        // 检查日更
        checkDailyUpdate();
        // 检查首页弹窗
        showHomePopup();
        // 是否跳转
        if (!TextUtils.isEmpty(intentIndex) && navFragment != null) {
            // A tab passed in the launch intent or restored state is selected after the nav
            // fragment has been initialised.
            navFragment.selectTabByTag(intentIndex);
        }
        // 隔1秒检查登录
        AppExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkLoginPeriodically();
                    }
                });
            }
        });
    }


    private void readIntentIndex(Bundle savedInstanceState) {
        // A fresh start reads the tab from the intent. A recreated activity reads the value saved
        // by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            intentIndex = intent.getStringExtra(EXTRA_INDEX_KEY);
        } else {
            intentIndex = savedInstanceState.getString(EXTRA_INDEX_KEY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The assignment compiles, so the presenter's type is a LoadingView. Hiding its loading
        // state on destroy keeps no loading UI tied to this activity.
        LoadingView presenter = this.presenter;
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press, or one more than 2000 ms after the last, only toasts and records
            // the time. For example, presses 1500 ms apart exit the app, while presses 2500 ms
            // apart toast again and restart the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast("再按一次退出");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ActivityStack.getInstance().exitApp(this);
            }
            // The back key is consumed in both branches, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so a new intent without an
            // index clears intentIndex and no tab is switched.
            intentIndex = intent.getStringExtra(EXTRA_INDEX_KEY);
        }
        if (!TextUtils.isEmpty(intentIndex) && navFragment != null) {
            navFragment.selectTabByTag(intentIndex);
        }
        String flag = intent.getStringExtra("flag");
        if (!TextUtils.isEmpty(flag)) {
            // The "flag" extra selects an extra action: "home" shows a toast and "newVersion" runs
            // a non-silent update check.
            if (flag.equals("home")) {
                showToast("flag:" + flag);
            } else if (flag.equals("newVersion")) {
                checkUpdate(false, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the player listener while the screen is not in front, so player events do not
        // update a float that is not visible.
        if (playerListener != null)
            PlayerManager.getInstance(this).removeListener(playerListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refreshes the system config, rebuilds the float callbacks and player
        // listener, and redraws the float from stored history before registering the listener.
        onHomeRefresh();
        setupPlayerCallbacks();
        updateFloatView();
        if (playerListener != null)
            PlayerManager.getInstance(this).addListener(playerListener);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored with putSerializable and read back with getString in readIntentIndex; this works
        // because a String is Serializable.
        outState.putSerializable(EXTRA_INDEX_KEY, intentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startDownload(AuthUrl authUrl) {
        String pId = authUrl.getPublishingId();
        String bookId = authUrl.getBookId();
        // The zip is named from the publishing id and book id joined together and is kept in the
        // app's files directory until it is unpacked.
        String name = pId + bookId + ".zip";
        File cache = new File(SPUtils.getApp().getFilesDir(), name);
        // The progress protocol for subscribers is 0 while starting, 0–100 while downloading, 100
        // after unpacking and -1 on any failure.
        EventBus.getDefault().post(new TitledUrlEvent(pId, bookId, 0));
        // One automatic retry, up to 100 progress callbacks, with the URL used as the task tag.
        FileDownloader.getImpl().create(authUrl.getUrl())
                .setAutoRetryTimes(1)
                .setPath(cache.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(authUrl.getUrl())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TitledUrlEvent(pId, bookId, 0));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Skips counts that overshoot the total, and an unknown total of -1 with
                        // any count. For example, 512 of 2048 bytes posts (512/2048)×100 = 25.
                        // With 0 of 0, 0f/0 is NaN, which the int cast turns into 0.
                        if (soFarBytes > totalBytes) return;
                        EventBus.getDefault().post(new TitledUrlEvent(pId, bookId, (int) (((float) soFarBytes / totalBytes) * 100)));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        try {
                            // A completed task with no file on disk posts no event at all, so
                            // subscribers keep the last progress value.
                            if (!cache.exists()) return;
                            // Books are unpacked into the "nordaRix" folder under the files
                            // directory. mkdir creates just that one level, which is enough
                            // because the files directory already exists.
                            File saveDir = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                            if (!saveDir.exists()) saveDir.mkdir();
                            ZipUtil.unpack(cache, saveDir, new NameMapper() {
                                @Override
                                public String map(String name) {
                                    // Returning null from a NameMapper makes ZipUtil skip that
                                    // entry, so an entry whose path would leave saveDir is not
                                    // written.
                                    return isInsideDir(saveDir, name) ? name : null;
                                }
                            });
                            // The zip is deleted after a successful unpack and also in the failure
                            // branch, so no archive is left behind either way.
                            cache.delete();
                        } catch (Exception e) {
                            cache.delete();
                            EventBus.getDefault().post(new TitledUrlEvent(pId, bookId, -1));
                            return;
                        }
                        // The book is marked as downloaded only after unpacking succeeded, after
                        // the 100 event has been posted.
                        EventBus.getDefault().post(new TitledUrlEvent(pId, bookId, 100));
                        TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(pId, bookId);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        LogUtils.e("CHAI", "error---->" + e.getMessage());
                        // A download error posts -1 like an unpack failure and additionally shows
                        // a toast.
                        EventBus.getDefault().post(new TitledUrlEvent(pId, bookId, -1));
                        showToast("下载出错了");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TitledUrlEvent(pId, bookId, 0));
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        EventBus.getDefault().post(new TitledUrlEvent(pId, bookId, 0));
                    }
                }).start();
    }

    /**
     * Accepts an entry only if its canonical path lies under the canonical path of dir. The
     * separator is appended to the base so a sibling such as "nordaRix2/x" does not pass a
     * prefix test against "nordaRix". A name like "../x" resolves outside dir and returns false.
     * An IOException also counts as outside.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void loadHomeContent(boolean force) {
        // Passes force on to the presenter's user load; onCreate uses false.
        if (presenter != null) {
            presenter.loadCurrentUser(force);
        }
    }

    private void showShareBoard() {
        // The board lists WeChat chat, moments and favorites, QQ, QZone and a system "more" entry.
        // The content is built only after a platform is picked.
        new ShareAction(MainActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.MORE
                ).setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // QQ and QZone shares set the Tencent SDK's permission flag before
                        // sharing.
                        if (snsPlatform.mPlatform == SHARE_MEDIA.QQ || snsPlatform.mPlatform == SHARE_MEDIA.QZONE) {
                            Tencent.setIsPermissionGranted(true);
                        }
                        // Uses the share settings saved by showSystemConfig, falling back to the
                        // base URL and the built-in title and text.
                        String url = SPUtils.getPreference("key_pref_share_config_url", AppConstants.BASE_URL);
                        String title = SPUtils.getPreference("key_pref_share_config_title", "小学课本点读，让孩子轻松快乐学习！");
                        String content = SPUtils.getPreference("key_pref_share_config_content", "小学课本同步点读，单词同步记，哪里不会点哪里～");
                        UMWeb web = new UMWeb(url);
                        web.setTitle(title);
                        web.setDescription(content);
                        web.setThumb(new UMImage(MainActivity.this, R.drawable.logo_share));
                        // A second ShareAction sends the web card to the chosen platform, with
                        // shareListener reporting the result.
                        new ShareAction(MainActivity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .share();
                    }
                }).open();
    }

    @Override
    public void showSystemConfig(SystemConfigModel model) {
        // A null model changes nothing. Otherwise every share key is rewritten, and they are
        // cleared when the config or its URL is missing, so an old share link is not kept.
        if (model == null) return;
        ShareConfig shareConfig = model.getShare();
        if (shareConfig == null) {
            SPUtils.setPreference("key_pref_share_config_url", "");
            SPUtils.setPreference("key_pref_share_config_title", "");
            SPUtils.setPreference("key_pref_share_config_content", "");
        } else {
            String shareUrl = shareConfig.getShareUrl();
            if (TextUtils.isEmpty(shareUrl)) {
                SPUtils.setPreference("key_pref_share_config_url", "");
                SPUtils.setPreference("key_pref_share_config_title", "");
                SPUtils.setPreference("key_pref_share_config_content", "");
            } else {
                SPUtils.setPreference("key_pref_share_config_url", shareUrl);
                SPUtils.setPreference("key_pref_share_config_title", shareConfig.getShareTitle());
                SPUtils.setPreference("key_pref_share_config_content", shareConfig.getShareContent());
            }
        }
        UserConfigModel userConfig = model.getUserConfig();
        if (userConfig != null) {
            // Remote flags equal to 1 become true. The privacy and approving flags are kept in the
            // database's config table.
            boolean userPrivacyRemote = (userConfig.getUserPrivacyRemote() == 1);
            TextbookDao dao = TextbookDao.getInstance(SPUtils.getApp());
            dao.saveConfigBoolean("userPrivacyRemote", userPrivacyRemote);
            dao.saveConfigBoolean("approving", userConfig.getApproving() == 1);
            // The close-textbook value becomes the app mode, and a missing user config resets the
            // mode to 0.
            AppConstants.CURRENT_MODE = userConfig.getCloseTextbook();
        } else {
            AppConstants.CURRENT_MODE = 0;
        }
        // The NetworkEvent is posted after all values have been stored, so subscribers that react
        // to it read the new config.
        EventBus.getDefault().post(new NetworkEvent());
    }
}

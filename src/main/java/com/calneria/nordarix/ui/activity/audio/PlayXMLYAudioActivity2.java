/*
 * Shows an album audio player screen: it reads an album id and an optional track id, asks a
 * presenter for either the page holding that track or the album's first page, and fills the
 * header, blurred background, cover and a track list popup from the answer. Playback goes through
 * the PlayerManager instance, and the activity registers a listener whose progress, track-start
 * and play-state callbacks update the seek bar, times, cover and play button. Button clicks and
 * seek-bar drags call back into the player. The popup drives paging through currentPage, which
 * load-more and refresh set before each request and showLastPlayTracks overwrites with the page
 * number in the result.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alvimex.book.utils.common.TimeUtils;
import com.alvimex.book.view.MusicImageView;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.player.PlayMode;
import com.calneria.nordarix.player.PlayerControl;
import com.calneria.nordarix.player.PlayerManager;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.nordarix.ui.presenter.TrackListPresenter;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.popupWindows.TrackListPopup;

import java.util.List;

import contract.TrackDownloadContract;

import jp.wasabeef.blurry.Blurry;

/**
 * Acts as the View2 side of TrackDownloadContract: the presenter created in onCreate hands itself
 * over through setPresenter, and the show methods below receive its results.
 */
public class PlayXMLYAudioActivity2 extends BaseActivity implements View.OnClickListener, TrackDownloadContract.View2 {


    /**
     * These keys are shared by createIntent, readArguments and onSaveInstanceState, so a restored
     * bundle uses the same names as the launch intent.
     */
    public static final String EXTRA_ALBUM_ID = "com.calneria.nordarix.intent_extra_param_album_id";
    public static final String EXTRA_TRACK_ID = "com.calneria.nordarix.intent_extra_param_track_id";
    /**
     * Number of tracks asked for per request, both for plain album pages and for the page around a
     * given track.
     */
    private static final int PAGE_SIZE = 20;

    private LinearLayout rootView;
    private ImageView backButton;
    private TextView titleText;
    private ImageView backgroundImage;
    private MusicImageView coverImage;
    private TextView trackTitleText;
    private TextView sourceText;
    private TextView progressText;
    private SeekBar progressSeekBar;
    private TextView durationText;
    private ImageView playModeButton;
    private ImageView lastButton;
    private ImageView playOrPauseButton;
    private ImageView nextButton;
    private ImageView audioListButton;

    private TrackListPopup trackListPopup;

    private TrackDownloadContract.Presenter presenter;

    /**
     * A track id of 0 or less makes loadInitialData ask for the first album page instead of the
     * page containing the track.
     */
    public static Intent createIntent(Context context, long albumId, long trackId) {
        Intent intent = new Intent(context, PlayXMLYAudioActivity2.class);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_TRACK_ID, trackId);
        return intent;
    }



    /**
     * Zero when absent; loadInitialData sends no request unless albumId is positive.
     */
    private long albumId;
    private long trackId;

    private PlayerManager player;
    private PlayerControl.PlayerEventListener playerListener;

    private final int playOrPauseTagKey = R.id.key_tag_play_or_pause;
    /**
     * This is a 1-based page number sent with album page requests; showTrackPage only rebuilds the
     * header when it is 1.
     */
    private int currentPage = 1;
    /**
     * -1 until the first progress update reports a current track. Until then the track list popup
     * has no track to highlight or scroll to.
     */
    private long currentTrackId = -1;
    /**
     * Cleared while the user drags the seek bar, so progress updates do not move the thumb under the
     * finger. It is set again once the seek has been sent.
     */
    private boolean progressTracking = true; // 是否允许 ProgressBar 更新进度

    /**
     * Picks the first request. With a track id it fetches the page around that track; otherwise it
     * fetches page 1 of the album. Example: albumId 5 and trackId 0 give requestTrackPage(false,
     * 5, 1, 20, "asc").
     */
    private void loadInitialData() {
        if (albumId > 0) {
            if (trackId > 0) {
                loadTrackDetail();
            } else {
                currentPage = 1;
                loadAlbumPage(false);
            }
        }
    }

    /**
     * Title and source are only replaced when the album supplies them, so earlier text stays
     * otherwise.
     */
    private void updateHeader(XMLYTrackList albumData, XMLYTrack track) {
        String albumTitle = albumData.getAlbum_title();
        if (!TextUtils.isEmpty(albumTitle)) {
            titleText.setText(albumTitle);
        }

        String albumSourceDesc = albumData.getSourceDesc();
        if (!TextUtils.isEmpty(albumSourceDesc)) {
            sourceText.setText(albumSourceDesc);
        }

        // The album cover falls back from normal to large, middle and then small. A non-null track
        // then replaces that choice with its own large, middle or small cover, even when all three
        // are empty, in which case loadCover loads nothing.
        String coverUrl = albumData.getCover_url();
        if (TextUtils.isEmpty(coverUrl)) { // use large cover as result of cover url is empty
            coverUrl = albumData.getCover_url_large();
        }
        if (TextUtils.isEmpty(coverUrl)) { // use middle cover as result of large cover url is empty
            coverUrl = albumData.getCover_url_middle();
        }
        if (TextUtils.isEmpty(coverUrl)) { // use small cover as result of middle cover url is empty
            coverUrl = albumData.getCover_url_small();
        }
        if (track != null) {
            String trackTitle = track.getTrackTitle();
            trackTitleText.setText(trackTitle);
            String trackCoverUrlLarge = track.getCoverUrlLarge();
            coverUrl = TextUtils.isEmpty(trackCoverUrlLarge) ? track.getCoverUrlMiddle() : trackCoverUrlLarge;
            if (TextUtils.isEmpty(coverUrl)) {// use small cover as result of middle cover url is empty
                coverUrl = track.getCoverUrlSmall();
            }
        }
        // Brings the play button and the cover's playing flag in line with the player, because the
        // header can be rebuilt while audio is already running.
        updatePlayState(PlayerManager.getInstance(this).isPlaying());
        loadCover(coverUrl, 3);

    }

    /**
     * The popup reports taps and paging back here. A tapped position goes straight to
     * player.playIndex, so popup positions are used as indexes into the player's playlist.
     */
    private void initPopupWindow() {
        trackListPopup = new TrackListPopup(this, new TrackListPopup.TrackListListener() {
            @Override
            public void onDownloadClick(XMLYTrack track, int position) {

            }

            @Override
            public void onTrackClick(XMLYTrack track, int position) {
                player.playIndex(position);
                trackListPopup.dismiss();
            }

            @Override
            public void onRefresh(boolean firstTime) {
                // A refresh always restarts from page 1 before requesting.
                currentPage = 1;
                loadAlbumPage(firstTime);
            }

            @Override
            public void onLoadMore(boolean firstTime) {
                // The page is advanced before the request. showLastPlayTracks later replaces it with
                // the page number the server returns.
                currentPage++;
                loadAlbumPage(firstTime);
            }
        });
    }


    /**
     * Finds the views and wires up clicks, so it must run after setContentView. It also shows the
     * player's current play mode without a toast.
     */
    private void initViews() {

        rootView = findViewById(R.id.ll_rootView);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        backgroundImage = findViewById(R.id.iv_root);
        coverImage = findViewById(R.id.iv_cover);
        trackTitleText = findViewById(R.id.tv_display);
        sourceText = findViewById(R.id.tv_source);
        progressText = findViewById(R.id.tv_progress);
        progressSeekBar = findViewById(R.id.seekbar);
        durationText = findViewById(R.id.tv_duration);
        playModeButton = findViewById(R.id.iv_play_mode);
        lastButton = findViewById(R.id.iv_last);
        playOrPauseButton = findViewById(R.id.iv_play_or_pause);
        nextButton = findViewById(R.id.iv_next);
        audioListButton = findViewById(R.id.iv_audio_list);

        backButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        playOrPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        audioListButton.setOnClickListener(this);

        if (playOrPauseButton != null) {
            playOrPauseButton.setTag(playOrPauseTagKey, false);
        }

        updatePlayMode(PlayerManager.getInstance(this).getPlayMode(), false);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressTracking = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the thumb to a fraction of the bar's max. Example: progress 30000 of max
                // 120000 seeks to 0.25. Tracking is re-enabled only after the seek is sent.
                player.seekToFraction((float) seekBar.getProgress() / seekBar.getMax());
                progressTracking = true;
            }
        });
    }

    /**
     * A fresh launch reads the intent and a recreation reads the saved bundle. onSaveInstanceState
     * leaves out ids that are not positive, so getLong yields 0, which loadInitialData treats as
     * absent.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            albumId = getIntent().getLongExtra(EXTRA_ALBUM_ID, 0);
            trackId = getIntent().getLongExtra(EXTRA_TRACK_ID, 0);
        } else {
            albumId = savedInstanceState.getLong(EXTRA_ALBUM_ID);
            trackId = savedInstanceState.getLong(EXTRA_TRACK_ID);
        }
    }

    /**
     * Sends the request for currentPage only when the network is connected; offline, the popup
     * shows its no-network state instead. Nothing is sent if no presenter has registered yet.
     */
    private void loadAlbumPage(boolean firstTime) {
        if (NetworkUtils.isConnected(SPUtils.getApp())) {
            if (null != presenter) {
                presenter.requestTrackPage(firstTime, albumId, currentPage, PAGE_SIZE, "asc");
            }
        } else {
            if (trackListPopup != null) {
                trackListPopup.showNoNetwork();
            }
        }
    }

    /**
     * Uses the same network and presenter checks as loadAlbumPage, but asks for the page around
     * trackId. No page number is sent; showLastPlayTracks takes it from the result.
     */
    private void loadTrackDetail() {
        if (NetworkUtils.isConnected(SPUtils.getApp())) {
            if (null != presenter) {
                presenter.requestLastPlayTracks(albumId, trackId, PAGE_SIZE, "asc");
            }
        } else {
            if (trackListPopup != null) {
                trackListPopup.showNoNetwork();
            }
        }
    }

    /**
     * Loads the URL as a bitmap and uses it twice: blurred with radius 10 into the background, and
     * unblurred into the cover. Empty URLs are ignored, which leaves the previous images. index
     * only tags the log line with the caller: 3 from updateHeader, 1 from updateTrackInfo.
     */
    private void loadCover(String url, int index) {
        LogUtils.e("CHAI", "index----->" + index);
        if (!TextUtils.isEmpty(url)) {
            // The load uses the application context, so it is bound to the application rather than
            // this activity; the null checks in the callback cover views that may be gone.
            Glide
                    .with(SPUtils.getApp())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (null != backgroundImage) {
                                Blurry.with(SPUtils.getApp())
                                        .radius(10)
                                        .async()
                                        .animate(50)
                                        .from(resource)// 原始图像
                                        .into(backgroundImage);
                            }
                            if (null != coverImage) {
                                coverImage.setImageBitmap(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * The icon and, when asked, a toast are chosen by comparing ordinals. A mode outside these
     * four leaves the icon unchanged.
     */
    private void updatePlayMode(PlayMode mode, boolean showToast) {
        if (mode.ordinal() == PlayMode.SINGLE.ordinal()) {
            playModeButton.setImageResource(R.drawable.ic_play_mode_single);
            if (showToast) {
                showToast("已切换单曲播放模式");
            }
        } else if (mode.ordinal() == PlayMode.LOOP.ordinal()) {
            playModeButton.setImageResource(R.drawable.ic_play_mode_loop);
            if (showToast) {
                showToast("已切换循环播放模式");
            }
        } else if (mode.ordinal() == PlayMode.LIST.ordinal()) {
            playModeButton.setImageResource(R.drawable.ic_play_mode_list);
            if (showToast) {
                showToast("已切换列表循环模式");
            }
        } else if (mode.ordinal() == PlayMode.SHUFFLE.ordinal()) {
            playModeButton.setImageResource(R.drawable.ic_play_mode_shuffle);
            if (showToast) {
                showToast("已切换随机播放模式");
            }
        }
    }

    // 更新 Track 信息
    private void updateTrackInfo(XMLYTrack track, String desc) {
        if (track != null) {
            // 标题
            String title = track.getTrackTitle();
            // 封面
            String coverUrlLarge = track.getCoverUrlLarge();
            // The cover falls back from large to middle and then small, as in updateHeader.
            String trackCoverUrl = TextUtils.isEmpty(coverUrlLarge) ? track.getCoverUrlMiddle() : coverUrlLarge;
            String coverUrl = TextUtils.isEmpty(trackCoverUrl) ? track.getCoverUrlSmall() : trackCoverUrl;
            loadCover(coverUrl, 1);
            // An empty title keeps whatever text was shown before.
            if (!TextUtils.isEmpty(title) && trackTitleText != null) {
                trackTitleText.setText(title);
            }
        }
    }

    @Override
    public void setLoading(boolean active) {

    }

    @Override
    public void setPresenter(TrackDownloadContract.Presenter presenter) {
        this.presenter = presenter;
    }
    @Override
    public void showLastPlayTracks(XMLYTrackList result) {
        // The page number comes from the result and is clamped to at least 1. A result at page 0
        // gives 1; page 4 gives 4, so the next load-more asks for page 5.
        currentPage = Math.max(result.getCurrent_page(), 1);

        List<XMLYTrack> tracks = result.getTracks();
        if (null != trackListPopup) {
            trackListPopup.setTrackData(tracks, currentPage, currentTrackId, result.getTotalCount());
        }
        // Searches the returned page for trackId by id. When it is missing, the index stays -1,
        // the header shows album data only and nothing is played.
        int trackIndex = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (trackId == tracks.get(i).getId()) {
                trackIndex = i;
                break;
            }
        }
        updateHeader(result, trackIndex >= 0 ? tracks.get(trackIndex) : null);
        // Plays the page as a playlist starting at the track, unless the player already has that
        // track current. If it is current but paused, the seek bar and times are filled from the
        // player so the paused position shows.
        if (trackIndex >= 0 && player.isConnected()) {
            XMLYTrack currentTrack = player.getCurrentTrack();
            // 指定指定 Track 播放
            if (!tracks.get(trackIndex).equals(currentTrack)) {
                player.playPlaylistAt(result, trackIndex);
            } else if (!player.isPlaying()) {
                long progress = player.getProgress();
                long duration = player.getDuration();
                progressSeekBar.setMax((int) duration);
                progressSeekBar.setProgress((int) progress);
                progressText.setText(TimeUtils.formatDuration(progress));
                durationText.setText(TimeUtils.formatDuration(duration));
            }
        }
    }




    @Override
    public void showTrackPageError(String message) {

    }

    @Override
    public void showLastPlayTracksError(String message) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showTrackPage(boolean showTracks, XMLYTrackList trackList) {
        // The header is rebuilt from page 1 only, using the track the player currently holds. When
        // showTracks is false, the page is also passed to player.loadPlaylist; otherwise it only
        // feeds the popup.
        if (trackList != null) {
            if (currentPage == 1) {
                updateHeader(trackList, player.getCurrentTrack());
            }
            List<XMLYTrack> trackData = trackList.getTracks();
            if (null != trackListPopup) {
                trackListPopup.setTrackData(trackData, currentPage, currentTrackId, trackList.getTotalCount());
            }
            if (!showTracks) {
                player.loadPlaylist(trackList.getTracks());
            }
        }
    }

    @Override
    public void showEmpty(boolean show) {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_play_mode:
                // The player switches mode and returns the new one, which then sets the icon and
                // shows a toast.
                PlayMode newMode = player.switchPlayMode();
                updatePlayMode(newMode, true);
                break;
            case R.id.iv_last:
                if (player == null) return;
                player.playPrevious();
                break;
            case R.id.iv_play_or_pause: {
                if (player == null) return;
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
                break;
            }
            case R.id.iv_next:
                if (player == null) return;
                player.playNext();
                break;
            // Opens the list anchored to the root view and scrolls to the track last reported by
            // progress updates, or -1 if none has been reported yet.
            case R.id.iv_audio_list: {
                if (trackListPopup != null) {
                    trackListPopup.showAsDropDown(rootView, Gravity.TOP, 0, 0);
                    trackListPopup.locateTrack(currentTrackId);
                }
                break;
            }
        }
    }

    /**
     * Sets up the window, then creates the presenter before loadInitialData so that a request can
     * be sent. The listener is added before player.start().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A stable fullscreen layout combined with a transparent status bar lets the layout,
        // including the blurred background, draw under the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_play_xmly_audio2);
        // the presenter registers itself through setPresenter
        new TrackListPresenter(this);
        readArguments(savedInstanceState);
        initViews();
        initPopupWindow();
        loadInitialData();
        player =  PlayerManager.getInstance(this);
        player.addListener(playerListener = new PlayerControl.PlayerEventListener() {
            @Override
            public void onNextTrack(@Nullable XMLYTrack track) {
                LogUtils.e(TAG, "--onSwitchNext--");
            }

            @Override
            public void onProgressChanged(int position, int duration) {
                XMLYTrack currentTrack = player.getCurrentTrack();
                if (currentTrack != null) {
                    // currentTrackId is only refreshed here, from progress updates.
                    currentTrackId = currentTrack.getId();
                }
                progressText.setText(TimeUtils.formatDuration(position));
                durationText.setText(TimeUtils.formatDuration(duration));
                // 根据实际播放情况更新进度条
                if (progressTracking && duration != 0) {
                    // The max follows the duration on every update, so the bar's scale fits
                    // whichever track is playing. A zero duration is skipped so the max is never
                    // set to 0.
                    progressSeekBar.setMax(duration);
                    progressSeekBar.setProgress(position);
                }
            }

            @Override
            public void onTrackComplete(@Nullable XMLYTrack track) {
                LogUtils.e(TAG, "--onComplete--");
            }

            @Override
            public void onPreviousTrack(@Nullable XMLYTrack track) {
                LogUtils.e(TAG, "--onSwitchLast--");
            }

            @Override
            public void onSpeedChanged(float speed) {

            }

            @Override
            public void onTrackStarted(@Nullable XMLYTrack track, String albumTitle) {
                LogUtils.e(TAG, "--onPlayStart--2");
                SPUtils.setPreference("key_pref_hide_audio_player_float", false);
                // albumTitle is passed on as desc, which updateTrackInfo does not read.
                updateTrackInfo(track, albumTitle);
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                LogUtils.e(TAG, "--onPlayStatusChanged--" + isPlaying);
                updatePlayState(isPlaying);
            }
        });
        // Started only after the listener is registered, so events that start() causes reach this
        // screen.
        player.start();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("TEST","play--onNewIntent--");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("TEST","play--onResume--");
    }

    /**
     * Nothing changes until initViews has found the play button.
     */
    private void updatePlayState(boolean isPlaying) {
        if (playOrPauseButton != null) {
            if (coverImage != null) {
                coverImage.setPlaying(isPlaying);
            }
            if (isPlaying) {
                playOrPauseButton.setImageResource(R.drawable.ic_pause);
            } else {
                playOrPauseButton.setImageResource(R.drawable.ic_play);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the player instance so its callbacks stop reaching this activity's views.
        player.removeListener(playerListener);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only positive ids are written; on restore, a missing key reads back as 0.
        if (albumId > 0) {
            outState.putLong(EXTRA_ALBUM_ID, albumId);
        }
        if (trackId > 0) {
            outState.putLong(EXTRA_TRACK_ID, trackId);
        }
        super.onSaveInstanceState(outState);
    }



}

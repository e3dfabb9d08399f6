/*
 * Runs the full-screen audio player for one album and track. It reads the album and track ids,
 * asks the presenter for the album, its track list and the related and recommended albums, and
 * shows whatever the presenter calls back with. Playback goes through PlayerManager, whose event
 * and timer listeners drive the seek bar, time labels, play button and timer text. Download status
 * travels on EventBus as TimeRangeEvent from downloadTrack to onDownloadEvent, and collect changes
 * travel as TimestampFlagEvent. onCreate must read arguments, build views, start the player and
 * load content in that order.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.common.TimeUtils;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.TimeRangeEvent;
import com.calneria.nordarix.event.TimestampEvent;
import com.calneria.nordarix.event.TimestampFlagEvent;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.PlayerTimerMode;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.xmly.Album;
import com.calneria.nordarix.player.PlayMode;
import com.calneria.nordarix.player.PlayerControl;
import com.calneria.nordarix.player.PlayerManager;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.adapter.RelativeAlbumAdapter;
import com.nordarix.ui.presenter.AudioPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.AudioFileUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.EmptyLayout;
import com.calneria.nordarix.widget.dialog.AudioPlaySpeedBottomSheetDialog;
import com.calneria.nordarix.widget.dialog.AudioPlayTimerBottomSheetDialog;

import contract.AudioPlayerContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives its AudioPlayerContract.View2 through setPresenter and is called back through the show*
 * methods of AudioPlayerContract.Presenter. Clicks from every button arrive in onClick.
 */
public class AudioPlayerActivity extends BaseActivity implements
        AudioPlayerContract.Presenter, View.OnClickListener {

    /**
     * The same keys name the Intent extras and the saved-state Bundle entries, so readArguments
     * reads both sources with one set of names.
     */
    public static final String EXTRA_ALBUM_ID = "com.zhuiling.tingshu.intent_extra_param_album_id";
    public static final String EXTRA_TRACK_ID = "com.zhuiling.tingshu.intent_extra_param_track_id";
    public static final String EXTRA_LOAD_RELATED_GUESSLIKE_ALBUM = "com.zhuiling.tingshu.intent_extra_param_load_related_guesslike_album";
    /**
     * Kept at 1 or more; showTrackListByAlbum turns a page of 0 or below into 1.
     */
    private int currentPage = 1;
    /**
     * Starts as trackId and follows the player's current track on each progress update. The
     * track-list screen is given this value rather than trackId.
     */
    private long lastTrackId = -1;
    /**
     * Set from each track page passed to showTrackListByAlbum.
     */
    private int totalTrackCount;
    /**
     * The track the screen was opened for; showTrackList and showTrackListByAlbum look it up by id
     * among the loaded tracks. It is 0 when the Intent has none, and then loadContent requests no
     * track list.
     */
    private long trackId;
    private LinearLayout rootLayout;
    private ImageView backButton;
    /**
     * Package-private, unlike the other views, because CoverTarget writes the blurred cover
     * straight into topImage and rootImage.
     */
    ImageView topImage;
    ImageView rootImage;
    private NestedScrollView scrollView;
    private ImageView coverImage;
    private TextView displayTitle;
    private TextView sourceText;
    private TextView progressText;
    private SeekBar progressBar;
    private TextView durationText;
    private RelativeLayout downloadLayout;
    private ImageView downloadIcon;
    private ProgressBar downloadProgress;
    private RelativeLayout playSpeedLayout;
    private TextView playSpeedText;
    private RelativeLayout timerLayout;
    private TextView timerText;
    private RelativeLayout playModeLayout;
    private ImageView playModeIcon;
    private ImageView fastReverseIcon;
    private ImageView lastIcon;
    private ImageView playPauseIcon;
    private ImageView nextIcon;
    private ImageView fastForwardIcon;
    private RelativeLayout audioListLayout;
    private ImageView audioListIcon;
    private ImageView albumCoverImage;
    private TextView titleText;
    private TextView collectButton;
    private EmptyLayout relatedEmpty;
    private LinearLayout relatedLayout;
    private TextView relatedTitle;
    private RecyclerView relatedList;
    private EmptyLayout guessLikeEmpty;
    private TextView guessLikeTitle;
    private RecyclerView guessLikeList;
    private TextView footerText;
    private RelativeAlbumAdapter relatedAdapter;
    private RelativeAlbumAdapter guessLikeAdapter;
    /**
     * Set only through setPresenter; each use in this class checks it for null first.
     */
    private AudioPlayerContract.View2 presenter;
    /**
     * Cleared while the user drags the seek bar, so onProgressChanged does not pull the thumb
     * back; set again in onStopTrackingTouch.
     */
    private boolean progressUpdateEnabled = true;
    /**
     * showCollectResult changes this only on success. Album info or a matching TimestampFlagEvent
     * can also overwrite it.
     */
    private boolean collected = false;
    /**
     * Last non-empty lists passed to showRelatedAlbums and showRecommendAlbums.
     */
    private ArrayList<XMLYAlbum> relatedAlbums;
    private ArrayList<XMLYAlbum> guessLikeAlbums;
    /**
     * Read from the Intent, where it defaults to true, or from saved state.
     */
    private boolean loadRelatedGuesslike;
    /**
     * Album from showAlbumInfo. Until that arrives it is null, and a finished download then saves
     * only the track.
     */
    private XMLYAlbum album;
    /**
     * It is 0 when missing, and loadContent then requests neither related albums nor track lists.
     */
    private long albumId;
    private PlayerManager player;
    /**
     * Kept in fields so onDestroy can remove exactly these listener instances from the player.
     */
    private PlayerControl.PlayerEventListener playerListener;
    private PlayerControl.PlaybackStateListener timerListener;
    /**
     * Last page from showTrackListByAlbum, handed to the track-list screen.
     */
    private XMLYTrackList trackList;

    /**
     * Requests the opposite of the current state; the outcome comes back through
     * showCollectResult.
     */
    private void toggleCollect() {
        if (presenter != null) {
            presenter.collectAlbum(albumId, !collected);
        }
    }

    /**
     * If the current track's audio file is already on disk, this opens the album's download detail
     * screen. Otherwise it asks the presenter for a download URL, which comes back through
     * showDownloadUrl and then reaches downloadTrack. Without a player or a current track it does
     * nothing.
     */
    private void downloadCurrentTrack() {
        if (player != null) {
            XMLYTrack currentTrack = player.getCurrentTrack();
            if (currentTrack != null) {
                boolean hasAudio = AudioFileUtils.hasAudio(this.albumId, currentTrack.getId());
                if (hasAudio) {
                    ActivityNavigator.startAlbumDownloadDetail(this, this.albumId);
                } else {
                    if (presenter != null)
                        presenter.loadDownloadUrl(this.albumId, currentTrack.getId());
                }
            }
        }
    }

    /**
     * Builds the launch Intent. A trackId of 0 or less makes loadContent skip the track-list
     * request.
     */
    public static Intent createIntent(Context activity,
                                      long albumId, long trackId, boolean loadRelatedGuesslike) {
        Intent intent = new Intent(activity, AudioPlayerActivity.class);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_TRACK_ID, trackId);
        intent.putExtra(EXTRA_LOAD_RELATED_GUESSLIKE_ALBUM, loadRelatedGuesslike);
        return intent;
    }

    /**
     * Same as createIntent.
     */
    public static Intent newIntent(Context context, long albumId, long trackId, boolean loadRelatedGuesslike) { return createIntent(context, albumId, trackId, loadRelatedGuesslike); }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code that onClick passes to startOauthLoginForResult. After a
        // successful login the album is reloaded, so showAlbumInfo refreshes the collected flag.
        // The collect itself is not repeated; the user taps again.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            if (presenter != null && albumId > 0) {
                presenter.loadAlbum(NetworkUtils.isNetworkAvailable(this), albumId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anl_push_bottom_in, R.anim.anl_push_bottom_out);
    }

    /**
     * Loads everything the screen shows. The album is always requested, with the network state
     * passed along. Related and recommended albums need the network, an albumId above 0 and the
     * customization switch off; with the switch on, both sections are hidden. Without network,
     * both sections show an error view whose retry runs this whole method again. The track list is
     * requested online through loadLastPlayTracks or offline through loadTrackListPage, and only
     * when both ids are above 0.
     */
    private void loadContent() {
        if (presenter != null) {
            presenter.loadAlbum(NetworkUtils.isNetworkAvailable(this), albumId);
        }
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (albumId > 0 && presenter != null) {
                boolean isCustomized = SPUtils.getPreference("com.calneria.nordarix.key_switch_customization", false);
                if (!isCustomized) {
                    // Both sections are made visible before the requests; showRelatedAlbumsError
                    // and showRecommendAlbumsError hide them again if a request fails.
                    guessLikeTitle.setVisibility(View.VISIBLE);
                    relatedTitle.setVisibility(View.VISIBLE);
                    guessLikeEmpty.setVisibility(View.VISIBLE);
                    relatedEmpty.setVisibility(View.VISIBLE);
                    presenter.loadRelatedAlbums(albumId);
                    presenter.loadGuessLikeAlbums(20);
                } else {
                    guessLikeTitle.setVisibility(View.GONE);
                    relatedTitle.setVisibility(View.GONE);
                    guessLikeEmpty.setVisibility(View.GONE);
                    relatedEmpty.setVisibility(View.GONE);
                }
            }
        } else {
            // showEmpty comes first and showError last. Each section gets its own retry listener,
            // and both rerun all of loadContent, album request included.
            relatedEmpty.showEmpty();
            relatedEmpty.setErrorImage(R.drawable.icon_no_net);
            relatedEmpty.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayerActivity.this.loadContent();
                }
            });
            relatedEmpty.setErrorText("请检查网络连接");
            relatedEmpty.setRetryText("立即重试");
            relatedEmpty.showError();

            guessLikeEmpty.showEmpty();
            guessLikeEmpty.setErrorImage(R.drawable.icon_no_net);
            guessLikeEmpty.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayerActivity.this.loadContent();
                }
            });
            guessLikeEmpty.setErrorText("请检查网络连接");
            guessLikeEmpty.setRetryText("立即重试");
            guessLikeEmpty.showError();
        }

        if (albumId > 0 && trackId > 0) {
            if (NetworkUtils.isNetworkAvailable(AudioPlayerActivity.this)) {
                if (presenter != null) {
                    presenter.loadLastPlayTracks(albumId, trackId, 20, AppConstants.SORT_ORDER);
                }
            } else {
                if (presenter != null) {
                    presenter.loadTrackListPage(albumId, trackId, AppConstants.SORT_ORDER);
                }
            }
        }

    }

    /**
     * Registers the player and timer listeners before start() is called, then wires the seek bar.
     * Every callback touches views, so initViews must run before this method.
     */
    private void initPlayer() {
        player = PlayerManager.getInstance(this);
        player.addListener(playerListener = new PlayerControl.PlayerEventListener() {

            @Override
            public void onNextTrack(@Nullable XMLYTrack track) {
                LogUtils.e(TAG, "--onSwitchNext--");
            }

            // lastTrackId follows whatever the player is on, so the list screen opens at that
            // track. The labels update on every callback. The bar moves only when no drag is in
            // progress and duration is not 0, which avoids setting a max of 0.
            @Override
            public void onProgressChanged(int currentPos, int duration) {
                LogUtils.e(TAG, "--onPlayProgress--currPos:" + currentPos + " | duration:" + duration);
                XMLYTrack currentTrack = player.getCurrentTrack();
                if (currentTrack != null) {
                    lastTrackId = currentTrack.getId();
                }
                progressText.setText(TimeUtils.formatDuration(currentPos));
                durationText.setText(TimeUtils.formatDuration(duration));

                if (progressUpdateEnabled
                        && duration != 0) {
                    progressBar.setMax(duration);
                    progressBar.setProgress(currentPos);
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

            @SuppressLint("SetTextI18n")
            @Override
            public void onSpeedChanged(float speed) {
                if (playSpeedText != null) {
                    // The label changes only here, when the player reports a speed; a speed of 1.5
                    // shows as 1.5X.
                    playSpeedText.setText(speed + "X");
                }
            }

            // Each new track posts a TimestampEvent with its id, refreshes the download icon for
            // it and reloads the title and cover. A null track still reaches updateTrackInfo,
            // which then does nothing.
            @Override
            public void onTrackStarted(@Nullable XMLYTrack track, String albumTitle) {
                LogUtils.e(TAG, "--onPlayStart--2");
                if (track != null) {
                    EventBus.getDefault().post(new TimestampEvent(track.getId()));
                    updateDownloadState(albumId, track.getId());
                }
                updateTrackInfo(track, 20);
            }

            @Override
            public void onPlayStateChanged(boolean playing) {
                LogUtils.e(TAG, "--onPlayStatusChanged--" + playing);
                updatePlayStatus(playing);
            }
        });
        // The timer text is shown while a timer runs and hidden on reset.
        player.addTimerListener(timerListener = new PlayerControl.PlaybackStateListener() {
            @Override
            public void onTimerStarted() {
                if (timerText != null) {
                    timerText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTimerReset() {
                if (timerText != null) {
                    timerText.setVisibility(View.GONE);
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTimerTick(int timerMode, long remaining) {
                if (timerText != null) {
                    if (timerMode == 3 || timerMode == 2) {
                        String remainingText = TimeUtils.formatDuration(remaining);
                        timerText.setText(remainingText);
                    } else if (timerMode == 1) {
                        timerText.setText("剩余" + remaining + "集");
                    }
                }
            }
        });
        player.start();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops progress updates from moving the bar until the drag ends.
                progressUpdateEnabled = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Turns the thumb position into a fraction of the bar, so 30000 of 120000 gives
                // 0.25, and the player maps that fraction onto its own duration. Updates resume
                // only after the seek has been requested.
                AudioPlayerActivity.this.player.seekToFraction((float) seekBar.getProgress()
                        / (float) seekBar.getMax());
                progressUpdateEnabled = true;
            }
        });
    }

    /**
     * Finds every view and sets the listeners and adapters. It ends by showing the download state
     * for albumId and trackId, so readArguments must run first. onNewIntent calls it again, which
     * replaces both adapters with new empty ones.
     */
    private void initViews() {
        View statusView = findViewById(R.id.view_status);
        ViewGroup.LayoutParams statusParams = statusView.getLayoutParams();
        // onCreate lays the content out behind a transparent status bar, so this spacer is sized
        // to the status bar height to keep the content below it.
        statusParams.height = StatusBarUtils.getStatusBarHeight();
        statusView.setLayoutParams(statusParams);

        rootLayout = findViewById(R.id.ll_rootView);
        backButton = findViewById(R.id.iv_back);
        topImage = findViewById(R.id.iv_top);
        rootImage = findViewById(R.id.iv_root);
        scrollView = findViewById(R.id.scrollView);
        coverImage = findViewById(R.id.iv_cover);
        displayTitle = findViewById(R.id.tv_display);
        sourceText = findViewById(R.id.tv_source);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.seekbar);
        durationText = findViewById(R.id.tv_duration);
        downloadLayout = findViewById(R.id.rl_download);
        downloadIcon = findViewById(R.id.iv_download);
        downloadProgress = findViewById(R.id.pb_downloading);
        playSpeedLayout = findViewById(R.id.rl_play_speed);
        timerLayout = findViewById(R.id.rl_timer);
        timerText = findViewById(R.id.tv_timer_time);
        playSpeedText = findViewById(R.id.tv_play_speed);
        playModeLayout = findViewById(R.id.rl_play_mode);
        playModeIcon = findViewById(R.id.iv_play_mode);
        fastReverseIcon = findViewById(R.id.iv_fast_reverse);
        lastIcon = findViewById(R.id.iv_last);
        playPauseIcon = findViewById(R.id.iv_play_or_pause);
        nextIcon = findViewById(R.id.iv_next);
        fastForwardIcon = findViewById(R.id.iv_fast_forward);
        audioListLayout = findViewById(R.id.rl_audio_list);
        audioListIcon = findViewById(R.id.iv_audio_list);
        albumCoverImage = findViewById(R.id.iv_album_cover);
        titleText = findViewById(R.id.tv_title);
        collectButton = findViewById(R.id.tv_collect);
        collectButton.setOnClickListener(this);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (topImage != null) {
                    // Fades the top image in as the page scrolls: scrollY 0 gives alpha 0, 255
                    // gives 0.4 and 510 gives 0.8, and the value keeps growing beyond that.
                    topImage.setAlpha((scrollY / 2.0f) / 255.0f * 0.8f);
                }
            }
        });

        relatedEmpty = findViewById(R.id.emptyLayout_related);
        relatedLayout = findViewById(R.id.ll_related);
        relatedTitle = findViewById(R.id.tv_related);
        relatedList = findViewById(R.id.rv_related);
        relatedList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; showRelatedAlbums fills it.
        relatedAdapter = new RelativeAlbumAdapter(null);
        relatedList.setAdapter(relatedAdapter);
        // Both lists open the album detail screen for the tapped album.
        relatedAdapter.setListener(new RelativeAlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(Album album) {
                ActivityNavigator.startAlbumDetail(AudioPlayerActivity.this, album.getId());
            }
        });

        guessLikeEmpty = findViewById(R.id.emptyLayout_guess_like);
        guessLikeTitle = findViewById(R.id.tv_guess_like);
        guessLikeList = findViewById(R.id.rv_guess_like);
        guessLikeList.setLayoutManager(new LinearLayoutManager(this));
        guessLikeAdapter = new RelativeAlbumAdapter(null);
        guessLikeList.setAdapter(guessLikeAdapter);
        guessLikeAdapter.setListener(new RelativeAlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(Album album) {
                ActivityNavigator.startAlbumDetail(AudioPlayerActivity.this, album.getId());
            }
        });


        backButton.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        playSpeedLayout.setOnClickListener(this);
        timerLayout.setOnClickListener(this);
        playModeLayout.setOnClickListener(this);
        lastIcon.setOnClickListener(this);
        fastReverseIcon.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        fastForwardIcon.setOnClickListener(this);
        audioListLayout.setOnClickListener(this);

        updateDownloadState(albumId, trackId);
    }

    /**
     * A fresh launch reads the Intent, where missing ids become 0 and the related flag defaults to
     * true. A re-creation reads the saved Bundle, where a missing id also reads back as 0.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            albumId = getIntent().getLongExtra(EXTRA_ALBUM_ID, 0);
            trackId = getIntent().getLongExtra(EXTRA_TRACK_ID, 0);
            loadRelatedGuesslike = getIntent().getBooleanExtra(EXTRA_LOAD_RELATED_GUESSLIKE_ALBUM, true);
        } else {
            albumId = savedInstanceState.getLong(EXTRA_ALBUM_ID);
            trackId = savedInstanceState.getLong(EXTRA_TRACK_ID);
            loadRelatedGuesslike = savedInstanceState.getBoolean(EXTRA_LOAD_RELATED_GUESSLIKE_ALBUM);
        }
        // Seeds lastTrackId so the track-list button has a track before any progress update arrives.
        lastTrackId = trackId;
    }

    @Override
    public void setPresenter(AudioPlayerContract.View2 presenter) {
        this.presenter = presenter;
    }

    /**
     * These loading, error, refresh and load-more callbacks from the contract are accepted but
     * change nothing on this screen.
     */
    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showAlbumError(String message) {

    }

    @Override
    public void showAlbumInfo(XMLYAlbum album) {
        this.album = album;
        if (titleText != null) {
            titleText.setText(album.getAlbumTitle());
        }
        String coverUrl = album.getCoverUrl();
        if (albumCoverImage != null && !TextUtils.isEmpty(coverUrl)) {
            Glide.with(SPUtils.getApp()).load(coverUrl).into(albumCoverImage);
        }
        this.collected = album.isCollect();
        updateCollectButton();
    }

    @Override
    public void showTrackListError(String message) {

    }

    /**
     * An empty url changes nothing, so the previous cover stays. The blurred background load is
     * posted to rootImage, so it starts from the main thread's message queue, and CoverTarget
     * receives the bitmap.
     */
    private void loadCover(String url, int showRadio) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(SPUtils.getApp()).load(url).into(coverImage);
            if (rootImage != null) {
                rootImage.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(SPUtils.getApp()).asBitmap().load(url).into(new CoverTarget(AudioPlayerActivity.this));
                    }
                });
            }
        }
    }

    /**
     * An empty title keeps the current text. The cover is reloaded only when the network is
     * available.
     */
    private void updateTrackInfo(XMLYTrack track, int showRadio) {
        if (track != null) {
            if (displayTitle != null) {
                String trackTitle = track.getTrackTitle();
                if (!TextUtils.isEmpty(trackTitle)) {
                    displayTitle.setText(trackTitle);
                }
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadCover(track.getCoverUrl(), showRadio);
            }
        }
    }

    private void updatePlayStatus(boolean playing) {
        if (playPauseIcon != null) {
            if (playing) {
                playPauseIcon.setImageResource(R.drawable.ic_pause);
            } else {
                playPauseIcon.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * A failed request hides the whole related section, title included.
     */
    @Override
    public void showRelatedAlbumsError(String message) {
        relatedTitle.setVisibility(View.GONE);
        relatedEmpty.setVisibility(View.GONE);
    }

    @Override
    public void showRecommendAlbumsError(String error) {
        guessLikeTitle.setVisibility(View.GONE);
        guessLikeEmpty.setVisibility(View.GONE);
    }

    /**
     * Shows the source text and the large cover, then looks for trackId among the tracks. If it is
     * found, its title and duration fill the screen. The player then switches to this list at that
     * index, unless it is already on the same track, so ongoing playback does not restart. An
     * empty list or an unknown trackId stops after the cover.
     */
    @Override
    public void showTrackList(XMLYTrackList trackList) {
        String sourceDesc = trackList.getSourceDesc();
        if (!TextUtils.isEmpty(sourceDesc) && sourceText != null) {
            sourceText.setText(sourceDesc);
        }
        String coverUrlLarge = trackList.getCover_url_large();
        loadCover(coverUrlLarge, 4);

        List<XMLYTrack> tracks = trackList.getTracks();
        if (tracks == null || tracks.isEmpty()) {
            return;
        }

        int index = -1;
        final XMLYTrack target;
        for (int i = 0; i < tracks.size(); i++) {
            long id = tracks.get(i).getId();
            if (trackId == id) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            target = tracks.get(index);

            String title = target.getTrackTitle();
            if (!TextUtils.isEmpty(title) && displayTitle != null) {
                displayTitle.setText(title);
            }

            long duration = target.getDuration();
            if (progressBar != null) {
                progressBar.setMax((int) (duration));
            }
            if (durationText != null) {
                // formatDuration receives duration times 1000, so a duration of 90 is formatted
                // from 90000.
                String time = TimeUtils.formatDuration(duration * 1000);
                durationText.setText(time);
            }

            updatePlayStatus(player.isPlaying2());

            if (player.isConnected()) {
                XMLYTrack currentTrack = player.getCurrentTrack();
                if (!target.equals(currentTrack)) {
                    player.playPlaylistAt(trackList, index);
                }
            } else {
                // The player may not be connected yet, so check again shortly
                final int finalIndex = index;
                // There is only one retry, after 300 ms; if the player is still not connected, the
                // track is not started from here.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player.isConnected()) {
                            XMLYTrack currentTrack = player.getCurrentTrack();
                            if (!target.equals(currentTrack)) {
                                player.playPlaylistAt(trackList, finalIndex);
                            }
                        }
                    }
                }, 300);
            }
        }
    }

    @Override
    public void showTrackListByAlbum(XMLYTrackList trackList) {
        // Stores the page details and the list for the track-list screen. If trackId is on this
        // page and the player is connected, a different current track is replaced by starting the
        // list at that index. If the player is already on that track, the screen is only filled in
        // from the player. Unlike showTrackList, nothing is retried when the player is not
        // connected.
        totalTrackCount = trackList.getTotalCount();
        currentPage = trackList.getCurrent_page();
        if (currentPage < 1) {
            currentPage = 1;
        }
        this.trackList = trackList;
        List<XMLYTrack> tracks = trackList.getTracks();
        if (tracks != null && !tracks.isEmpty()) {
            int index = -1;
            for (int i = 0; i < tracks.size(); i++) {
                long id = tracks.get(i).getId();
                if (trackId == id) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                if (player.isConnected()) {
                    XMLYTrack currentTrack = player.getCurrentTrack();
                    if (!tracks.get(index).equals(currentTrack)) {
                        player.playPlaylistAt(trackList, index);
                    } else {
                        // While paused no progress updates arrive, so the bar and labels are filled
                        // from the player once. Values are cast to int for the seek bar.
                        if (!player.isPlaying2()) {
                            long position = player.getProgress2();
                            long duration = player.getDuration2();
                            progressBar.setMax((int) duration);
                            progressBar.setProgress((int) position);
                            progressText.setText(TimeUtils.formatDuration(position));
                            durationText.setText(TimeUtils.formatDuration(duration));
                        }
                        updatePlayStatus(player.isPlaying2());
                        updateTrackInfo(tracks.get(index), 30);
                    }
                }
            }
        }
    }

    /**
     * albumId, trackId and playUrl are written onto the track object that getCurrentTrack returns,
     * and that track is then downloaded. Nothing happens without a current track, or when the
     * current track is no longer the one with trackId.
     */
    @Override
    public void showDownloadUrl(long albumId, long trackId, String playUrl) {
        XMLYTrack track = player.getCurrentTrack();
        if (track != null && track.getId() == trackId) {
            track.setAlbumId(albumId);
            track.setId(trackId);
            track.setDownloadUrl(playUrl);
            downloadTrack(track);
        }
    }

    @Override
    public void showStudyHistory(AudioStudyHistoryModel audio) {
        String trackCover = audio.getTrackCover();
        if (TextUtils.isEmpty(trackCover)) {
            trackCover = audio.getAlbumCover();
        }
        loadCover(trackCover, 3);

        String trackTitle = audio.getTrackTitle();
        if (!TextUtils.isEmpty(trackTitle) && displayTitle != null) {
            displayTitle.setText(trackTitle);
        }
        String albumSource = audio.getAlbumSource();
        if (!TextUtils.isEmpty(albumSource) && sourceText != null) {
            sourceText.setText(albumSource);
        }
        long duration = audio.getDuration();
        long playPosition = audio.getPlayPosition();

        if (progressBar != null) {
            progressBar.setMax((int) duration);
            progressBar.setProgress((int) playPosition);
        }
        if (progressText != null) {
            progressText.setText(TimeUtils.formatDuration(playPosition));
        }
        if (durationText != null) {
            durationText.setText(TimeUtils.formatDuration(duration));
        }
    }

    @Override
    public void showCollectResult(boolean collected, boolean success) {
        if (success) {
            this.collected = collected;
            if (collected) {
                showToast("已收藏");
            } else {
                showToast("取消收藏");
            }
            updateCollectButton();
            EventBus.getDefault().post(new TimestampFlagEvent(albumId, collected));
        } else {
            if (collected) {
                showToast("收藏失败");
            } else {
                showToast("取消收藏失败");
            }
        }
    }

    /**
     * Two looks, collected and not collected, each with its own text, text color and background.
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

    /**
     * Dispatches by view id to player commands, dialogs, navigation, download and collect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }  else if (id == R.id.iv_last) {
            if (player != null) {
                player.playPrevious();
            }
        } else if (id == R.id.iv_play_or_pause) {
            if (player != null) {
                // The choice follows the player's own state, not the icon, so a stale icon cannot
                // send the wrong command.
                if (player.isPlaying2()) {
                    player.pause4();
                } else {
                    player.play3();
                }
            }
        } else if (id == R.id.iv_next) {
            if (player != null) {
                player.playNext();
            }
        } else if (id == R.id.rl_audio_list) {
            // trackList stays null until showTrackListByAlbum has run; lastTrackId is the most recently
            // played track.
            ActivityNavigator.startTrackList(this, albumId, lastTrackId, trackList);
        } else if (id == R.id.rl_play_mode) {
            // switchPlayMode returns the new mode, which sets the icon and shows a toast.
            PlayMode playMode = player.switchPlayMode();
            updatePlayMode(playMode, true);
        } else if (id == R.id.iv_fast_reverse) {
            if (player != null) {
                player.fastReverse();
            }
        } else if (id == R.id.iv_fast_forward) {
            if (player != null) {
                player.fastForward();
            }
        } else if (id == R.id.rl_download) {
            downloadCurrentTrack();
        }  else if (id == R.id.tv_collect) {
            // Collecting needs the network and a signed-in user. Without a user, the login screen
            // opens with request code 1000, which onActivityResult handles.
            if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                if (UserManager.getInstance().hasUser()) {
                    toggleCollect();
                } else {
                    ActivityNavigator.startOauthLoginForResult(AudioPlayerActivity.this, 1000);
                }
            } else {
                showToast("当前网络不可用");
            }
        } else if (id == R.id.rl_play_speed) {
            if (player != null) {
                // The dialog opens at the current speed, and the chosen speed goes to the player.
                new AudioPlaySpeedBottomSheetDialog.Builder(this)
                        .setSpeed(player.getSpeed())
                        .setListener(new AudioPlaySpeedBottomSheetDialog.OnSpeedSelectListener() {
                            @Override
                            public void onSpeedSelected(Float speed) {
                                player.setSpeed(speed);
                            }

                            @Override
                            public void dismiss() {

                            }
                        })
                        .create()
                        .show();
            }
        } else if (id == R.id.rl_timer) {
            if (player != null) {
                PlayerTimerMode timerMode = player.getTimerMode();
                // The dialog opens at the current timer mode, and the chosen mode goes to the
                // player; the timer text then follows through the timer listener.
                new AudioPlayTimerBottomSheetDialog.Builder(this)
                        .setSelectedMode(timerMode)
                        .setListener(new AudioPlayTimerBottomSheetDialog.OnTimerModeSelectListener() {
                            @Override
                            public void onTimerModeSelected(PlayerTimerMode mode) {
                                player.setTimerMode(mode);
                            }

                            @Override
                            public void dismiss() {

                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Shows the completed icon when the audio file for this album and track exists, otherwise the
     * download icon. The progress spinner is hidden in both cases.
     */
    private void updateDownloadState(long albumId, long trackId) {
        if (downloadIcon != null) {
            downloadIcon.setVisibility(View.VISIBLE);
            boolean hasAudio = AudioFileUtils.hasAudio(albumId, trackId);
            if (hasAudio) {
                downloadIcon.setImageResource(R.drawable.icon_audio_download_complete);
            } else {
                downloadIcon.setImageResource(R.drawable.icon_audio_download);
            }
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the icon by comparing ordinals, and shows a toast only when isShowText is true. A mode
     * outside these four leaves the icon unchanged.
     */
    private void updatePlayMode(PlayMode mode, boolean isShowText) {
        if (mode.ordinal() == PlayMode.SINGLE.ordinal()) {
            playModeIcon.setImageResource(R.drawable.ic_play_mode_single);
            if (isShowText) {
                showToast("已切换单曲播放模式");
            }
        } else if (mode.ordinal() == PlayMode.LOOP.ordinal()) {
            playModeIcon.setImageResource(R.drawable.ic_play_mode_loop);
            if (isShowText) {
                showToast("已切换循环播放模式");
            }
        } else if (mode.ordinal() == PlayMode.LIST.ordinal()) {
            playModeIcon.setImageResource(R.drawable.ic_play_mode_list);
            if (isShowText) {
                showToast("已切换列表循环模式");
            }
        } else if (mode.ordinal() == PlayMode.SHUFFLE.ordinal()) {
            playModeIcon.setImageResource(R.drawable.ic_play_mode_shuffle);
            if (isShowText) {
                showToast("已切换随机播放模式");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectStatusEvent(TimestampFlagEvent event) {
        if (event != null) {
            if (event.timestamp == albumId) {
                collected = event.flag;
                updateCollectButton();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TimeRangeEvent event) {
        if (event != null) {
            event.getEndTime();
            int statusCode = event.getType();
            if (statusCode < 0) {
                showToast("下载出错了");
            } else if (statusCode < 100) {
                if (downloadProgress != null) {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
                if (downloadIcon != null) {
                    downloadIcon.setVisibility(View.GONE);
                }
            } else {
                if (downloadProgress != null) {
                    downloadProgress.setVisibility(View.GONE);
                }
                if (downloadIcon != null) {
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setImageResource(R.drawable.icon_audio_download_complete);
                }
            }
        }
    }

    /**
     * Downloads to the audio file path for this album and track, with the extension taken from the
     * url. An empty url gets a toast and no download. Status 0 is posted at once, so the spinner
     * appears before the downloader reports anything. After that, each callback posts its own
     * status: 100 on completion and -1 on error. The download is retried once automatically and
     * reports progress up to 100 times.
     */
    public void downloadTrack(final XMLYTrack track) {
        String downloadUrl = track.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            showToast("不支持下载");
            return;
        }
        String extension = AudioFileUtils.getExtension(downloadUrl);
        final long id = track.getId();
        File file = AudioFileUtils.getAudioFile(albumId, id, extension);
        showToast("已加入下载列表");
        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 0));
        FileDownloader.getImpl().create(track.getDownloadUrl())
                .setAutoRetryTimes(1)
                .setPath(file.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(track.getDownloadUrl())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // After completion, the track with albumId set is saved through
                        // TextbookDao, and so is the album once it has been loaded.
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 100));
                        track.setAlbumId(albumId);
                        TextbookDao.getInstance(SPUtils.getApp()).saveAudioTrack(track);
                        if (album != null) {
                            TextbookDao.getInstance(SPUtils.getApp()).saveAudioAlbum(album);
                        }
                        showToast("下载完成，可到下载列表查看");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 0));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, -1));
                        showToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);

                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 0));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // A soFarBytes above totalBytes is dropped. The first progress callback
                        // records totalBytes as the track's size. Progress is a whole percent: 512
                        // of 2048 bytes gives 25. If both are 0, 0f/0 is NaN and the int cast
                        // gives 0.
                        if (soFarBytes > totalBytes) {
                            return;
                        }
                        if (track.getDownloadSize() == 0) {
                            track.setDownloadSize(totalBytes);
                        }
                        int progress = (int) (((float) soFarBytes / totalBytes) * 100);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, progress));
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 0));
                    }
                })
                .start();
    }

    /**
     * A null or empty list leaves the section as it is. Unlike showRelatedAlbums, no empty message is
     * shown.
     */
    @Override
    public void showRecommendAlbums(List<XMLYAlbum> albums) {
        if (albums != null && !albums.isEmpty()) {
            this.guessLikeAlbums = (ArrayList<XMLYAlbum>) albums;
            guessLikeTitle.setVisibility(View.VISIBLE);
            guessLikeEmpty.setVisibility(View.VISIBLE);
            guessLikeEmpty.showContent();
            if (guessLikeAdapter != null) {
                guessLikeAdapter.setNewData(albums);
            }
        }
    }

    @Override
    public void showRelatedAlbums(List<XMLYAlbum> albums) {
        // A non-empty list fills the section and is kept in relatedAlbums; the cast requires the
        // presenter to pass an ArrayList. Null or empty shows the no-data empty view.
        if (albums != null && !albums.isEmpty()) {
            this.relatedAlbums = (ArrayList<XMLYAlbum>) albums;
            relatedEmpty.showContent();
            relatedTitle.setVisibility(View.VISIBLE);
            relatedEmpty.setVisibility(View.VISIBLE);
            if (relatedAdapter != null) {
                relatedAdapter.setNewData(albums);
            }
        } else {
            relatedEmpty.setEmptyImage(R.drawable.icon_no_data);
            relatedEmpty.setEmptyText("暂无相关推荐专辑");
            relatedEmpty.showEmpty();
        }
    }

    @Override
    public void setRefreshing(boolean refresh) {

    }

    @Override
    public void setLoadingMore(boolean loadingMore) {

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only positive ids are saved; readArguments reads a missing key as 0.
        if (albumId > 0) {
            outState.putLong(EXTRA_ALBUM_ID, albumId);
        }
        if (trackId > 0) {
            outState.putLong(EXTRA_TRACK_ID, trackId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_audio_player);
        EventBus.getDefault().register(this);
        new AudioPresenter(this);
        readArguments(savedInstanceState);
        initViews();
        initPlayer();
        loadContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("AUDIO", "目录--onNewIntent--");
        // Reads only the new Intent, with no saved state involved. The views and content are then
        // set up again; the player set up in onCreate is kept.
        albumId = intent.getLongExtra(EXTRA_ALBUM_ID, 0);
        trackId = intent.getLongExtra(EXTRA_TRACK_ID, 0);
        loadRelatedGuesslike = intent.getBooleanExtra(EXTRA_LOAD_RELATED_GUESSLIKE_ALBUM, true);
        initViews();
        if (player == null) {
            initPlayer();
        }
        loadContent();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and removes the same listener instances from the player, so
        // the player stops calling into this activity's views.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
        player.removeListener(playerListener);
        player.removeTimerListener(timerListener);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.e("AUDIO", "目录--onRestoreInstanceState--");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        LogUtils.e("AUDIO", "目录--onSaveInstanceState--");
    }

    @Override
    public void finish() {
        // Uses the same bottom push animation as onBackPressed when the screen closes.
        super.finish();
        overridePendingTransition(R.anim.anl_push_bottom_in, R.anim.anl_push_bottom_out);
    }

}

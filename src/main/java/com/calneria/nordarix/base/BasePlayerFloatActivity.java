/*
 * Shows a floating mini player bar above a subclass's content and keeps it in step with the shared
 * PlayerManager. onCreate inflates a common layout, fills its ViewStub with the subclass layout
 * and then calls initContentViews. On each onResume where shouldShowFloat is true, it binds the
 * bar's tap callbacks, registers a PlayerEventListener and fills the bar from the latest audio
 * study history record. onPause unregisters that listener. The history record, a once-only seek
 * flag and a once-only resume flag are shared between the bar callbacks and the player callbacks,
 * and a stored preference remembers that the user closed the bar.
 */
package com.calneria.nordarix.base;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.player.PlayerManager;
import com.calneria.nordarix.player.PlayerControl.PlayerEventListener;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.widget.PlayerFloatView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public abstract class BasePlayerFloatActivity extends BaseActivity implements View.OnClickListener {
    protected PlayerFloatView playerFloatView;
    private CompositeDisposable disposables;
    /**
     * Kept so onPause can remove the listener that setupPlayerListeners registered; each
     * setupPlayerListeners call replaces it with a new instance.
     */
    private PlayerEventListener playerListener;
    /**
     * Newest history record, reloaded by refreshFloatView only while the user has not closed the
     * bar; null when no history exists. The play-tap and track-start callbacks both read it.
     */
    protected AudioStudyHistoryModel audioHistory;
    /**
     * True until the first onTrackStarted that finds a history record, so that callback seeks at
     * most once per activity instance.
     */
    private boolean seekPending = true;
    /**
     * True until the first play tap that tries to resume the history track; later taps while
     * stopped call play3 instead.
     */
    private boolean resumeFromHistory = true;
    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_player_float);

        // 初始化共用控件
        playerFloatView = findViewById(R.id.playerFloatView);
        disposables = new CompositeDisposable();

        // 初始化悬浮播放器
        if (shouldShowFloat()) {
            playerFloatView.setVisibility(View.VISIBLE);
        } else {
            playerFloatView.setVisibility(View.GONE);
        }


        // 加载子类布局
        int contentLayoutId = getContentLayoutId();
        // -1 means the subclass adds no layout; initContentViews runs after the stub is inflated,
        // so subclass views can be found by id there.
        if (contentLayoutId != -1) {
            ViewStub stub = findViewById(R.id.viewstub_content);
            stub.setLayoutResource(contentLayoutId);
            stub.inflate();
        }

        // 子类初始化
        initContentViews();
    }

    protected abstract void initContentViews();

    protected abstract int getContentLayoutId();

    /**
     * Read in onCreate and again in every onResume; when false, no player listeners are bound and
     * refreshFloatView never runs.
     */
    protected abstract boolean shouldShowFloat();

    /**
     * The user-closed preference is checked first, then the history record; if either check fails
     * the bar is set to GONE. The play or pause look comes from the live PlayerManager state, not
     * from the record.
     */
    private void refreshFloatView() {
        // 先检查用户是否手动关闭了悬浮条，如果手动关闭了就不要显示了
        boolean floatViewHide = SPUtils.getPreference("key_pref_hide_audio_player_float", false);
        if (!floatViewHide) {
            audioHistory = TextbookDao.getInstance(SPUtils.getApp()).getLatestAudioStudyHistory();
            if (null != audioHistory) {
                playerFloatView.setVisibility(View.VISIBLE);
                playerFloatView.setTitle(audioHistory.getTrackTitle());
                String albumTitle = audioHistory.getAlbumTitle();
                if (!TextUtils.isEmpty(albumTitle)) playerFloatView.setAuthor(albumTitle);
                String cover = audioHistory.getTrackCover();
                if (TextUtils.isEmpty(cover)) {
                    // 课文没有封面时用专辑封面
                    cover = audioHistory.getAlbumCover();
                }
                // The track cover wins; an empty track cover falls back to the album cover, which
                // may itself be empty.
                playerFloatView.setCover(cover);
                playerFloatView.setAlbumId(audioHistory.getAlbumId());
                playerFloatView.setTrackId(audioHistory.getTrackId());
                // 更新播放进度
                playerFloatView.updateProgress(audioHistory.getPlayPosition(), audioHistory.getDuration());
                boolean playing = PlayerManager.getInstance(this).isPlaying2();
                if (playing) {
                    // 正在播放
                    playerFloatView.applyPlayState(true, false);
                } else {
                    // 没有播放
                    playerFloatView.applyPlayState(false, true);
                }
            } else {
                playerFloatView.setVisibility(View.GONE);
            }
        } else {
            playerFloatView.setVisibility(View.GONE);
        }
    }

    private void setupPlayerListeners() {
        // 绑定悬浮条监听器
        playerFloatView.setOnStatusListener(new PlayerFloatView.PlayerStatusListener() {
            // Acts only when nothing is playing. The first tap with a history record looks up that
            // record's track in the current playlist and plays it by index. If the playlist is
            // missing or lacks the track, that tap starts nothing, but resumeFromHistory is still
            // cleared, so the next tap calls play3.
            @Override
            public void onPlayRequested(int status) {
                LogUtils.e("JUNO", "playFloatView---" + "play" + "---" + status);
                // 启动播放
                PlayerManager playerManager = PlayerManager.getInstance(SPUtils.getApp());
                boolean playing = playerManager.isPlaying2();
                if (!playing) {
                    if (resumeFromHistory && null != audioHistory) {
                        // 在当前播放列表中定位到上次播放的课文
                        XMLYTrackList playlist = PlayerManager.getInstance(SPUtils.getApp()).getPlaylist();
                        if (null != playlist && null != playlist.getTracks()) {
                            List<XMLYTrack> tracks = playlist.getTracks();
                            // The probe carries only the two history ids, so contains and indexOf
                            // find it only if XMLYTrack equality matches on them. Both ids must be
                            // decimal strings, or Long.parseLong throws.
                            XMLYTrack track = new XMLYTrack();
                            track.setAlbumId(Long.parseLong(audioHistory.getAlbumId()));
                            track.setId(Long.parseLong(audioHistory.getTrackId()));
                            if (tracks.contains(track)) {
                                PlayerManager.getInstance(SPUtils.getApp()).playIndex(tracks.indexOf(track));
                            }
                        }
                        resumeFromHistory = false;
                    } else {
                        PlayerManager.getInstance(SPUtils.getApp()).play3();
                    }
                }
            }

            // With no playlist loaded, the bar first loads the tracks and hands them to
            // PlayerManager, and only then shows the playing state; a load error is shown as a
            // message. With a playlist present, the playing state is shown at once.
            @Override
            public void onPlayStart() {
                LogUtils.e("JUNO", "playFloatView---" + "loading" + "---");
                XMLYTrackList playlist = PlayerManager.getInstance(SPUtils.getApp()).getPlaylist();
                if (null == playlist || null == playlist.getTracks()) {
                    playerFloatView.loadTracks(new PlayerFloatView.TrackLoadListener() {
                        @Override
                        public void onTracksLoaded(XMLYTrackList tracks) {
                            PlayerManager.getInstance(SPUtils.getApp()).updatePlaylist(tracks);
                            if (null != playerFloatView) {
                                playerFloatView.applyPlayState(true, false);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            showMessage(msg);
                        }
                    });
                }else {
                    playerFloatView.applyPlayState(true, false);
                }
            }

            @Override
            public void onFloatClick() {
                String albumIdString = playerFloatView.getAlbumId();
                String trackIdString = playerFloatView.getTrackId();
                // Opens the full player only when the bar holds both ids, which come from history
                // in refreshFloatView or from the started track in updateTrackInfo.
                if (!TextUtils.isEmpty(albumIdString) && !TextUtils.isEmpty(trackIdString)) {
                    ActivityNavigator.startAudioPlayer(BasePlayerFloatActivity.this, Long.parseLong(albumIdString), Long.parseLong(trackIdString));
                }
            }

            // Pauses playback, hides the bar and stores the closed flag that refreshFloatView
            // checks, so the bar stays hidden on later resumes until onTrackStarted clears the
            // flag.
            @Override
            public void onCloseClick() {
                PlayerManager.getInstance(SPUtils.getApp()).pause4();
                playerFloatView.setVisibility(View.GONE);
                // 记录用户手动去掉底部播放器的操作
                SPUtils.setPreference("key_pref_hide_audio_player_float", true);
            }

            @Override
            public void pause() {
                LogUtils.e("JUNO", "playFloatView---" + "pause" + "---");
                // 暂停播放
                playerFloatView.applyPlayState(false, true);
                PlayerManager.getInstance(SPUtils.getApp()).pause4();
            }
        });
        // 设置播放器回调监听
        PlayerManager playerManager = PlayerManager.getInstance(BasePlayerFloatActivity.this);
        playerManager.addListener(playerListener = new PlayerEventListener() {
            @Override
            public void onNextTrack(@Nullable XMLYTrack track) {
                LogUtils.e("JUNO", "PlayerManager---" + "onSwitchNext" + "---");
            }

            @Override
            public void onProgressChanged(int position, int duration) {
                if (null != playerFloatView) {
                    playerFloatView.updateProgress(position, duration);
                }
            }

            @Override
            public void onTrackComplete(@Nullable XMLYTrack track) {
                LogUtils.e("JUNO", "PlayerManager---" + "onComplete" + "---");
            }

            @Override
            public void onPreviousTrack(@Nullable XMLYTrack track) {
                LogUtils.e("JUNO", "PlayerManager---" + "onSwitchLast" + "---");
            }

            @Override
            public void onSpeedChanged(float speed) {

            }

            // Any track start clears the closed flag, so the next refreshFloatView shows the bar
            // again; the bar's cover and ids switch to the started track.
            @Override
            public void onTrackStarted(@Nullable XMLYTrack track, String albumTitle) {
                SPUtils.setPreference("key_pref_hide_audio_player_float", false);
                if (null != track) {
                    String coverUrl = track.getCoverUrl();
                    long albumId = track.getAlbumId();
                    long id = track.getId();
                    updateTrackInfo(coverUrl, albumId, id);
                }
                // Seeks to the saved position once, and only when the started track is the history
                // track. Example: history album "12", track "345", position 9000, and a current
                // track with album id 12 and id 345; String.valueOf gives "12" and "345", both
                // match, and seekTo2(9000) runs. A position of 0 skips the seek. seekPending is
                // cleared even when the ids differ.
                if (seekPending) {
                    if (null != audioHistory) {
                        seekPending = false;
                        String albumIdString = audioHistory.getAlbumId();
                        String trackIdString = audioHistory.getTrackId();
                        XMLYTrack currentTrack = PlayerManager.getInstance(BasePlayerFloatActivity.this).getCurrentTrack();
                        if (!TextUtils.isEmpty(albumIdString)
                                && !TextUtils.isEmpty(trackIdString)
                                && null != currentTrack) {
                            // 听单和课文id都不为空
                            if (albumIdString.equals(String.valueOf(currentTrack.getAlbumId()))
                                    && trackIdString.equals(String.valueOf(currentTrack.getId()))) {
                                // 历史记录的播放进度大于0，就定位
                                long playPosition = audioHistory.getPlayPosition();
                                if (playPosition > 0) {
                                    // 定位到上次播放的位置
                                    PlayerManager.getInstance(BasePlayerFloatActivity.this).seekTo2((int) playPosition);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                LogUtils.e("JUNO", "PlayerManager---" + "onPlayStatusChanged" + "---" + isPlaying);
                playerFloatView.applyPlayState(isPlaying, false);
            }
        });
        // The listener is added before connect is called, so it is already registered when the
        // connection is made.
        if (!playerManager.isConnected()) {
            playerManager.connect();
        }
    }

    /**
     * Unlike refreshFloatView, this applies no album-cover fallback and leaves the title and
     * author unchanged.
     */
    private void updateTrackInfo(String coverUrl, long albumId, long id) {
        if (null != playerFloatView) {
            playerFloatView.setCover(coverUrl);
            playerFloatView.setAlbumId(String.valueOf(albumId));
            playerFloatView.setTrackId(String.valueOf(id));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldShowFloat()) {
            setupPlayerListeners();
            refreshFloatView();
            if (null != playerListener) {
                PlayerManager.getInstance(this).addListener(playerListener);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager.getInstance(this).removeListener(playerListener);
    }

    /**
     * Slides the bar by a fixed 300 pixels over 500 ms. Each call starts from a fixed point: for
     * example, scrollingDown=true always animates from 0 to 300, so a repeated call snaps the bar
     * up and slides it down again.
     */
    public void animateFloatView(boolean scrollingDown) {
        ObjectAnimator animator;
        if (scrollingDown) {
            // 从原位置向下平移300
            animator = ObjectAnimator.ofFloat(playerFloatView, "translationY", 0f, 300f);
        } else {
            // 从下方300回到原位置
            animator = ObjectAnimator.ofFloat(playerFloatView, "translationY", 300f, 0f);
        }
        animator.setDuration(500);
        animator.start();
    }
}

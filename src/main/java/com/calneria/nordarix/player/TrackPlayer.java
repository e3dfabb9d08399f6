/*
 * Single shared audio player that drives one MediaPlayer over an XMLYTrackList and reports events
 * to registered listeners. Every start request goes through play(), which asks for audio focus;
 * startPlayback then either resumes a paused track or picks a source for the current track (cached
 * m4a file, its download URL, or a URL fetched from the server) and prepares it asynchronously.
 * onPrepared starts the sound and a one-second tick that saves a study-history record, sends
 * progress to listeners and adds to listenedMillis. reportListenTime uploads that total whenever a
 * track stops or is about to be replaced. The paused and pausePending flags decide whether a later
 * play resumes the prepared track or loads a new one.
 */
package com.calneria.nordarix.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.common.HashUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.event.ChapterEvent;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.net.HttpManager;
import com.calneria.nordarix.net.ResultFunction;
import com.calneria.nordarix.manager.AudioFocusHelper;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.activity.audio.AudioPlayerActivity;
import com.calneria.nordarix.util.AudioFileUtils;
import com.calneria.nordarix.util.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class TrackPlayer implements
        PlayerControl, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = TrackPlayer.class.getSimpleName();
    /**
     * Period of the progress tick, so a study-history record is saved and listeners get a progress
     * callback about once per second of playback.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000L;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built player;
     * release() sets it back to null so the next getInstance builds a new player.
     */
    private static volatile TrackPlayer instance;

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice,
     * and removeListener drops one entry per call.
     */
    private final List<PlayerEventListener> listeners = new ArrayList<>(2);
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance,
     * which must have one; the tick runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Self-rescheduling tick: each run that finds the player playing with a position inside
     * 0..duration posts itself again, so there is one chain per start and it ends by itself once
     * playback stops.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here also skips the listened-time update, so a tick that arrives after a
            // pause adds nothing.
            if (!isPlaying()) {
                return;
            }
            int currentPosition = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            // An out-of-range position saves nothing and does not reschedule, ending the chain
            // until updatePlayingState(true) or notifyTrackStarted posts it again; the listened
            // time below is still added in that run.
            if (currentPosition >= 0 && currentPosition <= duration) {
                saveStudyHistory();
                notifyProgress(currentPosition, duration);
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }

            // Adds the wall-clock gap since the previous tick; with lastTickTime set at start and
            // the first rescheduled run 1003 ms later, listenedMillis grows by 1003.
            long differTime = System.currentTimeMillis() - lastTickTime;
            listenedMillis += differTime;
            lastTickTime = System.currentTimeMillis();
        }
    };
    /**
     * Holds the track-URL and listen-record requests so release() can cancel any that have not yet
     * returned.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MediaPlayer mediaPlayer;
    private XMLYTrackList playlist = new XMLYTrackList();
    /**
     * True only while the MediaPlayer holds a prepared but stopped track; startPlayback then
     * resumes it, and getSpeed/setSpeed use it to tell that playback params can be read.
     */
    private boolean paused;
    /** A pause that came while the next track was still loading: it stays paused once ready. */
    private boolean pausePending;
    private AudioFocusHelper audioFocusManager;
    /**
     * Milliseconds of playback since the last start or successful upload; reset to 0 in onPrepared
     * and when an upload succeeds.
     */
    private long listenedMillis;
    /**
     * Wall-clock time of the last tick or start; progressRunnable measures the next gap from it.
     */
    private long lastTickTime;

    /**
     * The same object receives every MediaPlayer callback, so one MediaPlayer is reused for every
     * track and only reset between them.
     */
    private TrackPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public static TrackPlayer getInstance() {
        if (null == instance) {
            synchronized (TrackPlayer.class) {
                if (null == instance) {
                    instance = new TrackPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Plays a cached m4a file for the track when one exists; otherwise asks the server for the
     * track's URL and plays the reply on the main thread. A failed request is only logged, so no
     * state-change callback reaches listeners.
     */
    private void loadRemoteTrack(long albumId, long trackId) {
        com.calneria.baselibrary.utils.LogUtils.e(TAG, "playTrack-->" + albumId + "|" + trackId);
        if (AudioFileUtils.hasAudio(albumId, trackId, "m4a")) {
            playUrl(AudioFileUtils.getAudioFile(albumId, trackId, "m4a").getAbsolutePath());
            return;
        }
        Disposable disposable = HttpManager.getInstance().getApiService().getTrackAuthUrl(albumId, trackId)
                .map(new ResultFunction<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        authUrl -> {
                            // A late reply for a track that is no longer current plays nothing.
                            XMLYTrack current = getCurrentTrack();
                            if (current == null || current.getId() != trackId) {
                                return;
                            }
                            if (authUrl.isAuth()) {
                                // An authorized reply carries an encrypted URL; it is decrypted
                                // with a key hashed from "albumId-trackId" (album 7, track 42
                                // gives "7-42"), and an empty result plays nothing.
                                String url = EncryptUtil.decrypt(HashUtil.digest(albumId + "-" + trackId), authUrl.getUrl());
                                if (!TextUtils.isEmpty(url)) {
                                    playUrl(url);
                                }
                            } else {
                                playUrl(authUrl.getUrl());
                            }
                        },
                        error -> com.calneria.baselibrary.utils.LogUtils.e(TAG, "getTrack-->" + error.getLocalizedMessage())
                );
        disposables.add(disposable);
    }

    /**
     * 播放完整列表
     */
    @Override
    public boolean setPlaylistAndPlay(XMLYTrackList xmlyTrackList) {
        // A null list returns false before paused or the current playlist is touched.
        if (xmlyTrackList == null) {
            return false;
        }
        // Clearing paused makes startPlayback load the current track instead of resuming the old
        // one. The track still playing reports its listened time before the list is replaced.
        paused = false;
        if (isPlaying()) {
            reportListenTime();
        }
        setPlaylist(xmlyTrackList);
        return play();
    }

    @Override
    public boolean playPlaylistAt(XMLYTrackList xmlyTrackList, int index) {
        // The index must lie inside the list's total count; with a count of 5 only 0 to 4 are
        // accepted.
        if (xmlyTrackList == null || index < 0 || index >= xmlyTrackList.getTotalCount()) {
            return false;
        }
        paused = false;
        if (isPlaying()) {
            reportListenTime();
        }
        // The index is set before the list becomes current, so play() loads that entry rather than
        // the list's previous one.
        xmlyTrackList.setPlayingIndex(index);
        setPlaylist(xmlyTrackList);
        return play();
    }

    /**
     * 跳转播放位内容
     */
    @Override
    public boolean playIndex(int index) {
        // playlist is null only after release(); otherwise the index is handed to the playlist and
        // play() loads whatever track it now points to.
        if (playlist == null) {
            return false;
        }
        paused = false;
        if (isPlaying()) {
            reportListenTime();
        }
        playlist.setPlayingIndex(index);
        return play();
    }

    /**
     * 获取当前列表播放模式
     */
    @Override
    public PlayMode getPlayMode() {
        return playlist.getPlayMode();
    }

    @Override
    public float getSpeed() {
        // Only a prepared track has a speed; before one, getPlaybackParams throws.
        if (mediaPlayer != null && (isPlaying() || paused)) {
            // Reports the speed of the prepared track; before any track has been prepared the
            // fallback below answers 1.0.
            return mediaPlayer.getPlaybackParams().getSpeed();
        }
        return 1.0f;
    }

    /**
     * 播放上一集
     */
    @Override
    public boolean playPrevious() {
        // paused is cleared even when there is no previous track, so a following play() loads the
        // current track from the start instead of resuming it.
        paused = false;
        if (playlist.hasLast()) {
            if (isPlaying()) {
                reportListenTime();
            }

            // last() moves the playing index back; listeners are told about the track and true is
            // returned even when play() was refused audio focus.
            XMLYTrack xmlyTrack = playlist.last();
            play();

            notifyPreviousTrack(xmlyTrack);
            return true;
        }
        return false;
    }

    /**
     * 添加媒体播放声明周期监听器
     */
    @Override
    public void addListener(PlayerEventListener listener) {
        listeners.add(listener);
    }

    /**
     * 获取当前声音总时长
     */
    @Override
    public long getDuration() {
        // Duration in milliseconds as reported by the MediaPlayer for the prepared track.
        return mediaPlayer.getDuration();
    }

    @Override
    public int getProgress() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 清除所有监听器
     */
    @Override
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * 播放下一曲
     */
    @Override
    public boolean playNext() {
        paused = false;
        // Manual skips pass false to hasNext, while onCompletion passes true, so the two paths can
        // differ on whether a following track exists.
        if (playlist.hasNext(false)) {
            if (isPlaying()) {
                reportListenTime();
            }
            // next() advances the playing index before play() loads it, and listeners hear about
            // the new track after loading has been requested.
            XMLYTrack xmlyTrack = playlist.next();
            play();
            notifyNextTrack(xmlyTrack);
            return true;
        }
        return false;
    }

    /**
     * 判断当前是否在播放中
     */
    @Override
    public boolean isPlaying() {
        // The null check covers the state after release(), when mediaPlayer has been set to null.
        return null != mediaPlayer && mediaPlayer.isPlaying();
    }

    @Override
    public void setSpeed(float value) {
        // Only a prepared track takes a speed. A speed also starts a paused track, so it is
        // paused again.
        if (mediaPlayer != null && (isPlaying() || paused)) {
            PlaybackParams pp = mediaPlayer.getPlaybackParams();
            pp.setSpeed(value);
            mediaPlayer.setPlaybackParams(pp);
            if (paused) {
                mediaPlayer.pause();
            }
            notifySpeedChanged(value);
        }
    }

    /**
     * 设置播放列表，如果有设置则清空老列表
     */
    @Override
    public void setPlaylist(XMLYTrackList list) {
        // A null list is replaced by an empty one, so later getPlaylist and getCurrentTrack calls
        // do not hit null.
        playlist = list == null ? new XMLYTrackList() : list;
    }

    // 回退 15秒
    @Override
    public void fastReverse() {
        // Works only while sound is playing, so a paused track is not moved; from 9000 ms it seeks
        // to max(0, -6000) = 0.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int jump = 15000;
            int to = Math.max(0, mediaPlayer.getCurrentPosition() - jump);
            mediaPlayer.seekTo(to);
        }
    }

    /**
     * 获取当前正在播放或准备播放的曲目
     */
    @Override
    public XMLYTrack getCurrentTrack() {
        return playlist.getCurrentTrack();
    }

    /**
     * 缓存进度回调
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * 播放完成时
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        XMLYTrack xmlyTrack = null;
        // In LIST mode on the last track nothing further plays and listeners get null; once it has
        // stopped, they also learn that playback stopped and its listened time is reported. SINGLE
        // replays the current track; other modes advance only when hasNext(true) allows, and the
        // finished track reports its listened time first.
        if (!(playlist.getPlayMode() == PlayMode.LIST && playlist.getPlayingIndex() == playlist.getTotalCount() - 1)) {
            reportListenTime();
            if (playlist.getPlayMode() == PlayMode.SINGLE) {
                xmlyTrack = playlist.getCurrentTrack();
                play();
            } else {
                if (playlist.hasNext(true)) {
                    xmlyTrack = playlist.next();
                    play();
                }
            }
        } else if (!isPlaying()) {
            updatePlayingState(false);
        }
        // Listeners always get onTrackComplete: with the newly started track, or with null when
        // nothing further was started.
        notifyTrackEnded(xmlyTrack);
    }

    private void notifyTrackEnded(XMLYTrack track) {
        for (PlayerEventListener listener : listeners) {
            listener.onTrackComplete(track);
        }
    }

    /**
     * 播放失败时
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e("CHAI", "onError--->" + what + " extra:" + extra);
        // Stops the tick, tells listeners playback stopped and uploads the listened time;
        // returning true marks the error handled, so the MediaPlayer does not also call
        // onCompletion.
        updatePlayingState(false);
        return true;
    }

    /**
     * 准备好了时
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // A pause that arrived during preparation is honoured here: the track stays prepared but
        // unstarted, and marking it paused lets the next play() resume it with start() instead of
        // reloading.
        if (pausePending) {
            pausePending = false;
            paused = true;
            return;
        }
        mediaPlayer.start();
        // Listened time counts from this start; the previous track reported its time when it
        // stopped.
        listenedMillis = 0L;
        lastTickTime = System.currentTimeMillis();
        // updatePlayingState and notifyTrackStarted both remove the tick before posting it, so
        // only one chain runs after a start.
        updatePlayingState(true);
        // 预加载
        if (playlist != null) {
            XMLYTrack track = playlist.getCurrentTrack();
            if (track != null) {
                // Uses the track's position in the album to choose which neighbouring page of
                // tracks to ask for.
                preloadNeighborPages(track);
                notifyTrackStarted(track, playlist.getAlbum_title());
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public boolean pause() {
        // Saves the study history while the position is still current, then
        // updatePlayingState(false) stops the tick and uploads the listened time.
        if (mediaPlayer.isPlaying()) {
            // 播放前在播放，则反向置暂停状态
            saveStudyHistory();
            mediaPlayer.pause();
            paused = true;
            updatePlayingState(false);
            return true;
        }
        // Nothing is playing, possibly because a track is still preparing; onPrepared then leaves
        // it paused. A fresh load in startPlayback clears the flag.
        pausePending = true;
        return false;
    }

    /**
     * 开始播放
     */
    @Override
    public boolean play() {
        // One focus helper is created on first use and reused for every later request and for
        // release().
        if (audioFocusManager == null) {
            audioFocusManager = new AudioFocusHelper();
        }
        // startPlayback runs only when requestFocus returns AUDIOFOCUS_REQUEST_GRANTED; otherwise this returns false and
        // nothing plays. The callback lets the focus helper pause and resume later.
        return audioFocusManager.requestFocus(new AudioFocusHelper.PlaybackControl() {
            @Override
            public void pause() {
                TrackPlayer.this.pause();
            }

            @Override
            public void start() {
                TrackPlayer.this.startPlayback();
            }
        }) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && startPlayback();
    }

    // 快进 15秒
    @Override
    public void fastForward() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int jump = 15000;
            int duration = mediaPlayer.getDuration();
            // Clamped to the track's end; at 30000 ms of a 60000 ms track it seeks to 45000, at
            // 50000 ms to 60000.
            int to = Math.min(mediaPlayer.getCurrentPosition() + jump, duration);
            mediaPlayer.seekTo(to);
        }
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        // The mode is stored on the playlist object, so a list passed later to setPlaylist brings
        // its own mode.
        playlist.setPlayMode(playMode);
    }

    /**
     * 释放播放器
     */
    @Override
    public void release() {
        // Steps are ordered: focus is given up, the history is saved while the playlist and player
        // still exist, then both are dropped and the player released. Clearing instance means
        // callers must take a new player from getInstance, and disposing cancels pending requests.
        if (audioFocusManager != null) {
            audioFocusManager.abandonFocus();
        }
        saveStudyHistory();
        playlist = null;
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        instance = null;
        disposables.dispose();
    }

    /**
     * 调整进度
     */
    @Override
    public boolean seekTo(int position) {
        if (playlist != null && (playlist.getTracks() != null)
                && !playlist.getTracks().isEmpty() && playlist.getCurrentTrack() != null) {
            // A position at or past the end is handled as the track finishing: with a 60000 ms
            // duration, seekTo(60000) runs onCompletion and its advance rules instead of seeking.
            if (mediaPlayer.getDuration() <= position) {
                onCompletion(mediaPlayer);
            } else {
                mediaPlayer.seekTo(position);
            }
            // true means a seek was requested or the completion logic ran, not that the seek has
            // finished.
            return true;
        }
        return false;
    }

    /**
     * 播放声音
     */
    @Override
    public boolean playTrack(XMLYTrack track) {
        if (track == null) {
            return false;
        }
        paused = false;
        if (isPlaying()) {
            reportListenTime();
        }
        // Replaces the contents of the current list in place, so its album fields and play mode
        // stay with the single new track.
        playlist.getTracks().clear();
        playlist.getTracks().add(track);
        return play();
    }

    /**
     * 清除播放列表
     */
    @Override
    public void clearPlaylist() {
        // Only the tracks are emptied; the list object and its album fields stay in place.
        if (playlist != null && !playlist.getTracks().isEmpty()) {
            playlist.getTracks().clear();
        }
    }

    @Override
    public void setTrackList(List<XMLYTrack> tracks) {
        if (playlist != null) {
            List<XMLYTrack> xmlyTrackList = playlist.getTracks();
            // Tracks are appended after existing ones; an empty or missing track list is instead
            // replaced by the given list through setTracks.
            if (xmlyTrackList != null && !xmlyTrackList.isEmpty()) {
                xmlyTrackList.addAll(tracks);
            } else {
                playlist.setTracks(tracks);
            }
        }
    }

    /**
     * 获取当前播放列表
     */
    @Override
    public XMLYTrackList getPlaylist() {
        return playlist;
    }

    @Override
    public void removeListener(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    private void playUrl(String url) {
        LogUtils.e("CHAI", "playTrack-->");
        // reset() returns the MediaPlayer to the idle state, the only state in which setDataSource
        // is accepted, even if a previous track is playing or preparing.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(url);
            // Preparation finishes later in onPrepared or onError; a data-source IOException is
            // reported to listeners at once as stopped playback.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // 播放失败
            updatePlayingState(false);
        }
    }

    private void notifyPreviousTrack(XMLYTrack track) {
        for (PlayerEventListener listener : listeners) {
            listener.onPreviousTrack(track);
        }
    }

    private void notifyNextTrack(XMLYTrack track) {
        for (PlayerEventListener listener : listeners) {
            listener.onNextTrack(track);
        }
    }

    private void notifyProgress(int currentPosition, int duration) {
        for (PlayerEventListener listener : listeners) {
            listener.onProgressChanged(currentPosition, duration);
        }
    }

    private void notifySpeedChanged(float speed) {
        for (PlayerEventListener listener : listeners) {
            listener.onSpeedChanged(speed);
        }
    }

    private void notifyTrackStarted(XMLYTrack track, String albumTitle) {
        // Restarts the tick so progress for the new track starts at once and only one chain is
        // running.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        for (PlayerEventListener listener : listeners) {
            listener.onTrackStarted(track, albumTitle);
        }
    }

    private void updatePlayingState(boolean playing) {
        if (playing) {
            // Restarting lastTickTime keeps the time spent paused out of the next tick's
            // listened-time gap.
            lastTickTime = System.currentTimeMillis();
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        } else {
            handler.removeCallbacks(progressRunnable);
        }
        for (PlayerEventListener listener : listeners) {
            listener.onPlayStateChanged(playing);
        }
        // Listeners hear about the stop before the listened time is uploaded, and the upload uses
        // the playlist still current at this point.
        if (!playing) {
            reportListenTime();
        }
    }

    /**
     * Returns true once a resume or a load has begun, not when sound starts. A paused track
     * resumes in place; otherwise the playlist is prepared and the current track's source is
     * picked.
     */
    private boolean startPlayback() {
        LogUtils.e("CHAI", "play2-->");
        if (paused) {
            paused = false;
            mediaPlayer.start();
            updatePlayingState(true);
            return true;
        }
        pausePending = false;
        if (playlist.prepare()) {
            XMLYTrack currentTrack = playlist.getCurrentTrack();
            LogUtils.e("CHAI", "play2--111-->" + (currentTrack == null));
            if (currentTrack != null) {
                String localUrl = currentTrack.getDownloadUrl();
                LogUtils.e("CHAI", "play2--222-->" + (localUrl == null));
                if (!TextUtils.isEmpty(localUrl)) {
                    // A cached m4a file is preferred even when the track carries a download URL.
                    if (AudioFileUtils.hasAudio(currentTrack.getAlbumId(), currentTrack.getId(), "m4a")) {
                        playUrl(AudioFileUtils.getAudioFile(currentTrack.getAlbumId(), currentTrack.getId(), "m4a").getAbsolutePath());
                    } else {
                        LogUtils.e("CHAI", "play2--333-->" + localUrl);
                        playUrl(localUrl);
                    }
                    return true;
                }
                // A track without a download URL is looked up on the server, and true is returned
                // before that reply arrives.
                loadRemoteTrack(currentTrack.getAlbumId(), currentTrack.getId());
                return true;
            }
        }
        return false;
    }

    private void preloadNeighborPages(XMLYTrack track) {
        int currentPage = playlist.getCurrent_page();
        int totalCount = playlist.getTotalCount();
        int orderNum = track.getOrderNum();
        int totalPage = playlist.getTotal_page();
        long albumId = playlist.getAlbum_id();
        LogUtils.e(TAG, "chai--->preLoad " + track.getTrackTitle());
        LogUtils.e(TAG, "chai--->preLoad | currentPage:" + currentPage + " | totalPage:" + totalPage + " | orderNum:" + orderNum + " | totalCount:" + totalCount);
        // Pages hold 20 tracks, so pageTotal is one past the last orderNum on the current page:
        // page 2 covers orderNum 20 to 39.
        int pageTotal = currentPage * 20;

        // On page 1, the first track or the album's last track asks for the last page, and
        // orderNum 19 asks for page 2.
        if (currentPage == 1) {
            if (orderNum == 0 || orderNum == totalCount - 1) {
                LogUtils.e(TAG, "chai--->preLoad--->第一个");
                preloadPage(albumId, totalPage);
            } else if (orderNum == pageTotal - 1) {
                LogUtils.e(TAG, "chai--->preLoad--->第" + currentPage + "页最后一个");
                preloadPage(albumId, currentPage + 1);
            }
        } else if (currentPage == totalPage) {
            if (orderNum == totalCount - 1) {
                LogUtils.e(TAG, "chai--->preLoad--->最后一个");
                preloadPage(albumId, 1);
            }
        } else {
            // On a middle page, with currentPage 2 and totalPage 4, orderNum 20 asks for page 1
            // and orderNum 39 (40 - 1) asks for page 3.
            if (orderNum % 20 == 0) {
                LogUtils.e(TAG, "chai--->preLoad--->第" + currentPage + "页第一个");
                preloadPage(albumId, currentPage - 1);
            } else if (orderNum == pageTotal - 1) {
                LogUtils.e(TAG, "chai--->preLoad--->第" + currentPage + "页最后一个");
                preloadPage(albumId, currentPage + 1);
            }
        }
    }

    private void preloadPage(long albumId, int page) {
        LogUtils.e(TAG, "chai--->preLoadTrack-->" + albumId + " | " + page);
    }

    /**
     * Builds one study-history record from the playlist, the current track and the player
     * position; called on every tick, on pause and on release. Without a playlist or current track
     * nothing is saved or posted.
     */
    private void saveStudyHistory() {
        XMLYTrackList xmlyTrackList = getPlaylist();
        XMLYTrack xmlyTrack = getCurrentTrack();
        if (xmlyTrackList != null && xmlyTrack != null) {
            AudioStudyHistoryModel history = new AudioStudyHistoryModel();
            // Without a signed-in user the record is stored under the user id "unknown".
            if (UserManager.getInstance().hasUser()) {
                history.setUserId(UserManager.getInstance().getCurrentUser().getUserId());
            } else {
                history.setUserId("unknown");
            }
            history.setAlbumId(String.valueOf(xmlyTrackList.getAlbum_id()));
            if (!TextUtils.isEmpty(xmlyTrackList.getAlbum_title())) {
                history.setAlbumTitle(xmlyTrackList.getAlbum_title());
            }
            if (!TextUtils.isEmpty(xmlyTrackList.getSourceDesc())) {
                history.setAlbumSource(xmlyTrackList.getSourceDesc());
            }
            // The album cover falls back from the large to the middle to the small image, and
            // stays unset if all three are empty; the track cover below follows the same order.
            String albumCover = xmlyTrackList.getCover_url_large();
            if (TextUtils.isEmpty(albumCover)) {
                albumCover = xmlyTrackList.getCover_url_middle();
            }
            if (TextUtils.isEmpty(albumCover)) {
                albumCover = xmlyTrackList.getCover_url_small();
            }
            if (!TextUtils.isEmpty(albumCover)) {
                history.setAlbumCover(albumCover);
            }
            history.setTrackId(String.valueOf(xmlyTrack.getId()));
            String trackTitle = xmlyTrack.getTrackTitle();
            if (!TextUtils.isEmpty(trackTitle)) {
                history.setTrackTitle(trackTitle);
            }
            String trackCover = xmlyTrack.getCoverUrlLarge();
            if (TextUtils.isEmpty(trackCover)) {
                trackCover = xmlyTrack.getCoverUrlMiddle();
            }
            if (TextUtils.isEmpty(trackCover)) {
                trackCover = xmlyTrack.getCoverUrlSmall();
            }
            if (!TextUtils.isEmpty(trackCover)) {
                history.setTrackCover(trackCover);
            }
            history.setPlayPosition(mediaPlayer.getCurrentPosition());
            history.setDuration(mediaPlayer.getDuration());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA);
            history.setLastOpenDate(df.format(new Date()));
            // After saving, a ChapterEvent is posted on the default EventBus so subscribers can
            // reload the history.
            TextbookDao.getInstance(SPUtils.getApp()).saveAudioStudyHistory(history);
            EventBus.getDefault().post(new ChapterEvent());
        }
    }

    /**
     * Uploads the listened time as JSON with page, time, id and type fields; after 125 s of
     * playback the time field is "125000".
     */
    private void reportListenTime() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("page", AudioPlayerActivity.class.getName());
        postMap.put("time", String.valueOf(listenedMillis));
        // The album id is read from the playlist at call time, so callers that replace the
        // playlist call this first.
        postMap.put("id", String.valueOf(playlist.getAlbum_id()));
        postMap.put("type", "audio");

        MediaType mediaType = MediaType.Companion.get("application/json;charset=utf-8");
        RequestBody body = RequestBody.Companion.create(new Gson().toJson(postMap), mediaType);
        Disposable listenRecord = HttpManager.getInstance().getApiService().uploadListenRecord(body)
                .map(new ResultFunction<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only a successful upload resets the counter; a failure is logged and the
                    // total is kept.
                    listenedMillis = 0L;
                }, thr -> LogUtils.e("CHAI", thr.getMessage()));
        disposables.add(listenRecord);
    }
}

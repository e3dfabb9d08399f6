/*
 * Plays audio tracks from an XMLYTrackList through one shared MediaPlayer, and reports playback
 * events to registered callbacks. play() first asks for audio focus, then play2() either resumes a
 * paused track or loads the current track from a local m4a file, from the track's URL, or from a
 * URL fetched over the network. Loading is asynchronous: onPrepared starts playback, and
 * onCompletion picks the next track according to the play mode. While audio plays, a Handler
 * runnable runs once a second; it saves a play-history row and reports progress. The isPaused
 * flag, the playlist, the MediaPlayer and the callback list are shared by all of these paths.
 */
package com.calneria.nordarix.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alvimex.book.utils.AESCryptUtil;
import com.alvimex.book.utils.common.MD5Utils;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.event.UpdateXMLYAudioPlayHistoryEvent;
import com.calneria.nordarix.manager.AudioFocusManager;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.net.ApiManage;
import com.calneria.nordarix.net.RxSwaFuction;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.AudioUtil;
import com.calneria.nordarix.util.UserUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Wrapper class of {@link MediaPlayer} that makes it easier to use.
 */
public class Player implements IPlayback, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener
        , MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "Player";
    private AudioFocusManager mAudioFocusManager;
    private XMLYTrackList mPlayList;
    private MediaPlayer mMediaPlayer;
    /**
     * Callbacks are notified in the order they registered. Duplicates are not filtered, so a
     * callback registered twice gets every event twice.
     */
    private final List<Callback> mCallbacks = new ArrayList<>(2);
    /**
     * 更新进度
     */
    private final Handler mHandler = new Handler();
    private static final long UPDATE_PROGRESS_INTERVAL = 1000;//单位毫秒
    /**
     * The runnable posts itself again only while playing and only while the position lies within
     * 0..duration. Once playback stops it ends by itself, until notifyPlayStart or
     * notifyPlayStatusChanged(true) posts it again. Each tick also writes a play-history row.
     */
    private final Runnable mProgressCallback = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying())
                return;
            int position = mMediaPlayer.getCurrentPosition();
            int duration = mMediaPlayer.getDuration();

            // MediaPlayer.getDuration returns -1 when no duration is known. In that case the check
            // fails and the progress chain stops.
            if (position >= 0 && position <= duration) {
                recordPlayTrack();
                notifyPlayProgress(position, duration);
                mHandler.postDelayed(this, UPDATE_PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Holds the URL-fetch subscriptions from getTrack, so that releasePlayer can dispose of them
     * together.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * All five MediaPlayer listeners point at this object, but onBufferingUpdate and
     * onSeekComplete have empty bodies.
     */
    private Player() {
        mPlayList = new XMLYTrackList();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built Player to other threads.
     */
    private static volatile Player sInstance;

    /**
     * 单例模式
     */
    public static Player getInstance() {

        if (sInstance == null) {
            synchronized (Player.class) {
                if (sInstance == null) {
                    sInstance = new Player();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置播放列表
     */
    @Override
    public void setPlayList(XMLYTrackList trackList) {
        // Replacing null with an empty list keeps mPlayList non-null after this call.
        if (trackList == null) {
            trackList = new XMLYTrackList();
        }
        this.mPlayList = trackList;
    }

    /**
     * 得到播放列表
     */
    @Override
    public XMLYTrackList getPlayList() {
        return mPlayList;
    }

    /**
     * 重置播放列表
     */
    @Override
    public void resetPlayList() {
        // Only the tracks are cleared, in place; the playing index, album data and play mode of
        // the list stay as they were.
        if (mPlayList != null && !mPlayList.getTracks().isEmpty()) {
            mPlayList.getTracks().clear();
        }
    }

    @Override
    public void addPlayList(List<XMLYTrack> tracks) {

        // If the current track list is null or empty, the given list itself becomes the track
        // list; otherwise its items are appended. After releasePlayer has set mPlayList to null,
        // this call does nothing.
        if (mPlayList != null) {
            List<XMLYTrack> list = mPlayList.getTracks();
            if (list == null || list.isEmpty()) {
                mPlayList.setTracks(tracks);
            } else {
                list.addAll(tracks);
            }
        }
    }

    /**
     * 请求音频焦点，获得焦点后播放当前声音
     */
    @Override
    public boolean play() {
        if (mAudioFocusManager == null) {
            mAudioFocusManager = new AudioFocusManager();
        }
        // The listener lets the focus manager call play2 directly, without a second focus request,
        // or pause playback when focus changes.
        int focus = mAudioFocusManager.requestTheAudioFocus(new AudioFocusManager.AudioListener() {
            @Override
            public void start() {
                play2();
            }

            @Override
            public void pause() {
                Player.this.pause();
            }
        });
        // Playback starts here only when focus is granted at once; any other result returns false,
        // and playback then depends on the listener's start().
        if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return play2();
        }

        return false;
    }

    /**
     * Returns true once a source load has begun, not once sound is audible; the actual start
     * happens later in onPrepared.
     */
    private boolean play2() {
        //暂停播放时，点击播放，继续播放
        LogUtils.e("CHAI", "play2-->");
        // isPaused is set only by pause(). Every play overload, playLast and playNext clear it, so
        // that they load a track instead of resuming the old one.
        if (isPaused) {
            isPaused = false;
            mMediaPlayer.start();
            notifyPlayStatusChanged(true);
            return true;
        }

        boolean isPrepared = mPlayList.prepare();
        if (isPrepared) {
            XMLYTrack track = mPlayList.getCurrentTrack();
            LogUtils.e("CHAI", "play2--111-->" + (track == null));
            if (track != null) {
                String downloadUrl = track.getDownloadUrl();
                LogUtils.e("CHAI", "play2--222-->" + (downloadUrl == null));
                if (!TextUtils.isEmpty(downloadUrl)) {
                    // A downloaded m4a file for this album and track takes priority over streaming
                    // downloadUrl.
                    if (AudioUtil.isDownload(track.getAlbumId(), track.getId(), "m4a")) {
                        playTrack(AudioUtil.getTrackPath(
                                track.getAlbumId(),
                                track.getId(),
                                "m4a").getAbsolutePath());
                    } else {
                        LogUtils.e("CHAI", "play2--333-->" + downloadUrl);
                        playTrack(downloadUrl);
                    }
                } else {
                    // With no URL on the track, the URL is fetched asynchronously, yet play2 still
                    // returns true right away.
                    getTrack(track.getAlbumId(), track.getId());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 根据 专辑id和声音ID，播放声音
     */
    private void getTrack(long albumId, long trackId) {
        // Plays the local m4a file if one exists; otherwise it asks the API for a URL and plays
        // that URL on the main thread.
        LogUtils.e(TAG, "playTrack-->" + albumId + "|" + trackId);
        if (AudioUtil.isDownload(albumId, trackId, "m4a")) {
            playTrack(AudioUtil.getTrackPath(
                    albumId,
                    trackId,
                    "m4a").getAbsolutePath());
        } else {
            // The request runs on the io scheduler, and the result arrives on the main thread, so
            // playTrack always touches MediaPlayer from the main thread.
            Disposable disposable = ApiManage.getInstence()
                    .getApiService()
                    .loadAudioUrl(albumId, trackId)
                    .map(new RxSwaFuction<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(authUrl -> {

                        // An authorised URL is decrypted with a key derived from the MD5 of
                        // "albumId-trackId"; for example, album 12 and track 34 hash "12-34". An
                        // empty result skips playback. A failed request is only logged, and
                        // listeners get no status change.
                        if (authUrl.isAuth()) {
                            String url = AESCryptUtil.decrypt(MD5Utils.getMd5(albumId + "-" + trackId)
                                    , authUrl.getUrl());
                            if (!TextUtils.isEmpty(url)) {
                                playTrack(url);
                            }
                        } else {
                            playTrack(authUrl.getUrl());
                        }
                    }, throwable -> LogUtils.e(TAG, "getTrack-->" + throwable.getLocalizedMessage()));
            mCompositeDisposable.add(disposable);
        }
    }

    /**
     * 重置播放器，异步准备并播放指定地址的声音
     */
    private void playTrack(String url) {
        LogUtils.e("CHAI", "playTrack-->" + url);
        // reset returns the player to the idle state, which setDataSource requires, and stops
        // whatever was playing before.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(url);
            // Preparation is asynchronous: onPrepared starts playback, and onError reports any
            // failure.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // Reporting not-playing stops the progress ticker and tells listeners the load failed.
            notifyPlayStatusChanged(false);
        }
    }

    /**
     * 点击播放列表的某个item时，播放此item选中的index
     */
    @Override
    public boolean play(int index) {
        // The index is passed to setPlayingIndex without a range check here; play() then loads
        // whichever track the list reports as current.
        if (mPlayList == null)
            return false;
        isPaused = false;
        mPlayList.setPlayingIndex(index);
        return play();
    }

    /**
     * 设置新的列表，准备播放
     */
    @Override
    public boolean play(XMLYTrackList playList) {
        if (playList == null)
            return false;
        isPaused = false;
        setPlayList(playList);
        return play();
    }

    @Override
    public boolean play(XMLYTrackList playList, int index) {
        // Valid indexes run from 0 to totalCount-1; for example, with 5 tracks, indexes 0 through
        // 4 are accepted. The index is set before the list is installed.
        if (playList == null || index < 0 || index >= playList.getTotalCount())
            return false;
        isPaused = false;
        playList.setPlayingIndex(index);
        setPlayList(playList);
        return play();
    }

    /**
     * 单个声音
     */
    @Override
    public boolean play(XMLYTrack track) {
        if (track == null)
            return false;
        isPaused = false;
        // The single track replaces the current list's tracks in place, so the list's album fields
        // and play mode carry over into history records.
        mPlayList.getTracks().clear();
        mPlayList.getTracks().add(track);
        return play();
    }

    @Override
    public boolean playLast() {
        isPaused = false;
        // last() moves the playing index before play() loads the track. Listeners get
        // onSwitchLast, and the method returns true, whatever play() returns.
        if (mPlayList.hasLast()) {
            XMLYTrack t = mPlayList.last();
            play();
            notifyPlayLast(t);
            return true;

        }
        return false;
    }

    @Override
    public boolean playNext() {
        isPaused = false;
        // This call passes false to hasNext, while onCompletion passes true. The list decides what
        // the flag changes.
        if (mPlayList.hasNext(false)) {
            XMLYTrack t = mPlayList.next();
            play();
            notifyPlayNext(t);
            return true;
        }
        return false;
    }

    private boolean isPaused;

    @Override
    public boolean pause() {
        // The history row is written before pausing, so it stores the position at which playback
        // stopped.
        if (mMediaPlayer.isPlaying()) {
            recordPlayTrack();
            mMediaPlayer.pause();
            isPaused = true;
            notifyPlayStatusChanged(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        // This checks for null because releasePlayer sets mMediaPlayer to null; the other getters
        // read it without a check.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }


    @Override
    public int getProgress() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public XMLYTrack getPlayingTrack() {
        return mPlayList.getCurrentTrack();
    }

    /**
     * 跳转到指定播放位置，超出时长则按播放完成处理
     */
    @Override
    public boolean seekTo(int position) {
        if (mPlayList == null || mPlayList.getTracks() == null || mPlayList.getTracks().isEmpty() || mPlayList.getCurrentTrack() == null)
            return false;
        // A target at or past the end counts as completion. For example, with a duration of 60000,
        // seekTo(60000) runs onCompletion and moves on according to the play mode.
        if (mMediaPlayer.getDuration() <= position) {
            onCompletion(mMediaPlayer);
        } else {
            mMediaPlayer.seekTo(position);
        }
        return true;
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        mPlayList.setPlayMode(playMode);
    }

    @Override
    public PlayMode getPlayMode() {
        return mPlayList.getPlayMode();
    }

    @Override
    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void removeCallbacks() {
        mCallbacks.clear();
    }

    @Override
    public void releasePlayer() {
        // The history row is recorded before mPlayList and mMediaPlayer are set to null, because
        // recordPlayTrack reads both of them. Clearing sInstance makes the next getInstance build
        // a fresh Player, since this one can no longer play.
        if (mAudioFocusManager != null) {
            mAudioFocusManager.releaseTheAudioFocus();
        }
        recordPlayTrack();
        mPlayList = null;
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
        sInstance = null;
        mCompositeDisposable.dispose();
    }


    @Override
    public void fastReverse() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // Jumps back 15 s, but not below 0: at 40000 the new position is 25000, and at 10000
            // it is 0. This acts only while playing.
            int backwardTime = Math.max(0, mMediaPlayer.getCurrentPosition() - 15 * 1000);
            mMediaPlayer.seekTo(backwardTime);
        }
    }

    @Override
    public void fastForward() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            int duration = mMediaPlayer.getDuration();
            // Jumps forward 15 s, but not past the end: at 50000 of a 60000 duration, the new
            // position is 60000.
            int forwardTime = Math.min(mMediaPlayer.getCurrentPosition() + 15 * 1000, duration);
            mMediaPlayer.seekTo(forwardTime);
        }
    }

    @Override
    public void setPlaySpeed(float speed) {

        // PlaybackParams needs API 23 or later. On older versions neither the speed nor the
        // listeners change.
        if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams playbackParams = mMediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mMediaPlayer.setPlaybackParams(playbackParams);

            notifyPlaySpeedChange(speed);
        }
    }

    @Override
    public float getPlaySpeed() {
        if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams params = mMediaPlayer.getPlaybackParams();
            return params.getSpeed();
        }
        // Below API 23, normal speed 1.0 is reported.
        return 1.0f;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting playback here with status true restarts the progress ticker. notifyPlayStart
        // then removes it and posts it again, so only one chain runs.
        mMediaPlayer.start();
        notifyPlayStatusChanged(true);

        if (mPlayList != null) {
            XMLYTrack mCurrPlayingTrack = mPlayList.getCurrentTrack();
            if (mCurrPlayingTrack != null) {

                preLoad(mCurrPlayingTrack);

                notifyPlayStart(mCurrPlayingTrack, mPlayList.getAlbum_title());
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e("CHAI", "onError--->" + what + " extra:" + extra);
        notifyPlayStatusChanged(false);
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        XMLYTrack mCurrPlayingTrack = null;
        // In LIST mode at the last index, playback stops. For example, with 5 tracks at index 4,
        // nothing plays and onComplete receives null.
        if (!(mPlayList.getPlayMode() == PlayMode.LIST
                && mPlayList.getPlayingIndex() == mPlayList.getTotalCount() - 1)) {
            // SINGLE mode replays the current track. Other modes advance only when hasNext(true)
            // allows it; otherwise the track passed on stays null.
            if (mPlayList.getPlayMode() == PlayMode.SINGLE) {
                mCurrPlayingTrack = mPlayList.getCurrentTrack();
                play();
            } else {
                if (mPlayList.hasNext(true)) {
                    mCurrPlayingTrack = mPlayList.next();
                    play();
                }
            }

        }

        notifyComplete(mCurrPlayingTrack);

    }

    /**
     * Picks a neighbouring page number from the track's orderNum and the list's paging, assuming
     * 20 tracks per page. On page 1 with 50 tracks: orderNum 0 or 49 gives totalPage, and 19 gives
     * page 2. On a middle page 2: orderNum 20 gives page 1, and 39 gives page 3. On the last page,
     * the final track gives page 1.
     */
    private void preLoad(XMLYTrack track) {
        int currentPage = mPlayList.getCurrent_page();//当前页码
        int totalCount = mPlayList.getTotalCount();//总节数
        int orderNum = track.getOrderNum();//当前下标
        int totalPage = mPlayList.getTotal_page();
        long albumId = mPlayList.getAlbum_id();
        LogUtils.e(TAG, "chai--->preLoad " + track.getTrackTitle());

        LogUtils.e(TAG, "chai--->preLoad"
                + " | currentPage:" + currentPage
                + " | totalPage:" + totalPage
                + " | orderNum:" + orderNum
                + " | totalCount:" + totalCount);

        if (currentPage == 1) {
            if (orderNum == 0 || orderNum == totalCount - 1) {
                //当前页第一个 或 最后一个
                LogUtils.e(TAG, "chai--->preLoad--->第一个");
                preLoadTrack(albumId, totalPage);
            } else if (orderNum == currentPage * 20 - 1) {
                //当前页最后一个
                LogUtils.e(TAG, "chai--->preLoad--->第" + currentPage + "页最后一个");
                preLoadTrack(albumId, currentPage + 1);

            }
        } else if (currentPage == totalPage) {
            //最后一页
            if (orderNum == totalCount - 1) {//最后一个
                LogUtils.e(TAG, "chai--->preLoad--->最后一个");
                preLoadTrack(albumId, 1);
            }
        } else {
            if (orderNum % 20 == 0) {
                //当前页第一个
                LogUtils.e(TAG, "chai--->preLoad--->第" + currentPage + "页第一个");
                preLoadTrack(albumId, currentPage - 1);
            } else if (orderNum == currentPage * 20 - 1) {
                //当前页最后一个
                LogUtils.e(TAG, "chai--->preLoad--->第" + currentPage + "页最后一个");
                preLoadTrack(albumId, currentPage + 1);

            }
        }

    }

    private void preLoadTrack(long albumId, int currentPage) {
        LogUtils.e(TAG, "chai--->preLoadTrack-->" + albumId + " | " + currentPage);
    }

    /**
     * 播放记录
     */
    private void recordPlayTrack() {
        XMLYTrackList trackList = getPlayList();
        XMLYTrack track = this.getPlayingTrack();
        if (trackList == null || track == null)
            return;
        AudioStudyHistoryModel studyHistoryModel = new AudioStudyHistoryModel();
        //设置用户id
        studyHistoryModel.setUserId(UserUtils.getInstance().isLogin() ?
                UserUtils.getInstance().getCurrentUser().getUserId() : "unknown");
        //设置专辑id
        studyHistoryModel.setAlbumId(String.valueOf(trackList.getAlbum_id()));
        //设置专辑标题
        if (!TextUtils.isEmpty(trackList.getAlbum_title())) {
            studyHistoryModel.setAlbumTitle(trackList.getAlbum_title());
        }
        //设置专辑来源
        if (!TextUtils.isEmpty(trackList.getSourceDesc())) {
            studyHistoryModel.setAlbumSource(trackList.getSourceDesc());
        }
        //设置专辑封面
        String albumCover = trackList.getCover_url_large();
        if (TextUtils.isEmpty(albumCover))
            albumCover = trackList.getCover_url_middle();
        if (TextUtils.isEmpty(albumCover))
            albumCover = trackList.getCover_url_small();
        if (!TextUtils.isEmpty(albumCover)) {
            studyHistoryModel.setAlbumCover(albumCover);
        }
        //设置单体声音id
        studyHistoryModel.setTrackId(String.valueOf(track.getId()));
        //设置单体声音标题
        String trackTitle = track.getTrackTitle();
        if (!TextUtils.isEmpty(trackTitle)) {
            studyHistoryModel.setTrackTitle(trackTitle);
        }
        //设置单体声音封面
        String trackCover = track.getCoverUrlLarge();
        if (TextUtils.isEmpty(trackCover))
            trackCover = track.getCoverUrlMiddle();
        if (TextUtils.isEmpty(trackCover))
            trackCover = track.getCoverUrlSmall();
        if (!TextUtils.isEmpty(trackCover)) {
            studyHistoryModel.setTrackCover(trackCover);
        }
        //设置播放位置
        studyHistoryModel.setPlayPosition(mMediaPlayer.getCurrentPosition());
        //设置声音时长
        studyHistoryModel.setDuration(mMediaPlayer.getDuration());
        //设置最近打开时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA);
        // The timestamp pattern puts two spaces between the date and the time.
        studyHistoryModel.setLastOpenDate(format.format(new Date()));
        //插入数据库
        BooksDBOpenHelper.getInstance(SPUtils.getApp()).insertAudioStudyHistory(studyHistoryModel);
        EventBus.getDefault().post(new UpdateXMLYAudioPlayHistoryEvent());
    }

    private void notifyPlayStart(XMLYTrack track, String albumTitle) {
        // Restart progress updates, then notify listeners
        mHandler.removeCallbacks(mProgressCallback);
        mHandler.post(mProgressCallback);
        for (IPlayback.Callback callback : mCallbacks) {
            callback.onPlayStart(track, albumTitle);
        }
    }

    private void notifyPlaySpeedChange(float speed) {
        for (IPlayback.Callback callback : mCallbacks) {
            callback.onChangePlaySpeed(speed);
        }
    }

    private void notifyPlayProgress(int progress, int duration) {
        for (IPlayback.Callback callback : mCallbacks) {
            callback.onPlayProgress(progress, duration);
        }
    }

    /**
     * true restarts the once-a-second progress ticker, and false stops it. The ticker state
     * therefore follows every status change reported here.
     */
    private void notifyPlayStatusChanged(boolean isPlaying) {
        if (isPlaying) {
            mHandler.removeCallbacks(mProgressCallback);
            mHandler.post(mProgressCallback);
        } else {
            mHandler.removeCallbacks(mProgressCallback);
        }

        for (IPlayback.Callback callback : mCallbacks) {
            callback.onPlayStatusChanged(isPlaying);
        }
    }

    private void notifyPlayLast(XMLYTrack track) {
        for (IPlayback.Callback callback : mCallbacks) {
            callback.onSwitchLast(track);
        }
    }

    private void notifyPlayNext(XMLYTrack track) {
        for (IPlayback.Callback callback : mCallbacks) {
            callback.onSwitchNext(track);
        }
    }

    /**
     * track is null when onCompletion chose no next track, for example at the end of a LIST-mode
     * playlist.
     */
    private void notifyComplete(XMLYTrack track) {
        for (Callback callback : mCallbacks) {
            callback.onComplete(track);
        }
    }
}

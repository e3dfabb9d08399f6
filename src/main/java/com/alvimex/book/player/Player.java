/*
 * A single shared player drives one MediaPlayer to play three kinds of book audio: sentences,
 * words and lessons. play(IResource) checks page access for sentences, records the resource and
 * the static PLAY_TYPE, then play() asks AudioFocusManager for focus before play2 resolves a
 * source. That source is a local file, a remote URL or an AES-decrypted URL, and playUrl resets
 * and prepares the player with it. onPrepared starts playback, notifies the registered callbacks
 * and starts a 500 ms progress loop through MyHandler. onCompletion then picks the next step from
 * PLAY_TYPE, playMode and the lesson list that play(List, int) stored.
 */
package com.alvimex.book.player;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.Word;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.utils.AESCryptUtil;
import com.alvimex.book.utils.DeviceIdUtil;
import com.alvimex.book.utils.Textbook;
import com.alvimex.book.utils.common.BookUtils;
import com.alvimex.book.utils.common.MD5Utils;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class Player implements IPlayback, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener{

    private static final String TAG = "Player";


    /**
     * Set true by pause() and cleared by each play(IResource); only the lesson branch of play2
     * reads it, to resume in place instead of reloading the URL.
     */
    private boolean isPaused;

    /** ----- 单例 ----- */
    private static volatile Player sInstance;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still construct just
     * one Player and one MediaPlayer.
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

    /** ----- 播放音频资源 ----- */
    private MediaPlayer mMediaPlayer;
    /**
     * Callbacks are notified in registration order; the list allows duplicates, so a callback
     * registered twice receives every event twice.
     */
    private final List<Callback> mCallbacks = new ArrayList<>(2);

    /**
     * One current resource is kept per type, and getPlayingResource selects among them by
     * PLAY_TYPE, so switching type does not clear the others.
     */
    private Sentence mCurrSentence;
    private Word mCurrWord;
    private Lesson mCurrLesson;

    private AudioFocusManager mAudioFocusManager;

    /**
     * Handler() binds to the Looper of the thread that constructs it, so the first getInstance
     * call must come from a thread that has a Looper.
     */
    private final MyHandler myHandler = new MyHandler(this);


    /**
     * Registers this object for all five listener interfaces; onBufferingUpdate and onSeekComplete
     * have empty bodies.
     */
    private Player() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }


    /**
     * For a sentence outside a make-book, playback needs either a device record for this book or a
     * free page; if neither exists, listeners get onPauseForPermission and false is returned
     * without touching the player.
     */
    @Override
    public boolean play(IResource playObj) {
        if(playObj instanceof Sentence) {
            Sentence sentence = (Sentence) playObj;
            if(!BookUtils.isMakeBook(sentence.getBookId())){
                BookDevice bookDevice = BooksDBOpenHelper.getInstance().queryBookDevice(DeviceIdUtil.getDeviceId(), sentence.getBookId());
                Page bookPage = BooksDBOpenHelper.getInstance().queryBookPage(sentence.getBookId(),
                        sentence.getPageNo());
                if (bookDevice == null && !bookPage.isFree()) {
                    notifyPlayPauseForPermission(sentence);
                    return false;
                }
            }

            // playMode = 0时，如果当前播放的句子已经开始播放，那么暂停播放，否则播放
            if (playMode != 0 || !((Sentence) playObj).equals(mCurrSentence) || !mMediaPlayer.isPlaying()) {
                // Mode 1 skips cancelPlaySentence, so the previous sentence gets no onPause before
                // the switch; for example, after a sentence finishes and onCompletion moves on,
                // the player is no longer playing anyway. In mode 0, tapping the sentence that is
                // playing pauses it and clears mCurrSentence, while tapping it when paused
                // restarts it from the beginning through playUrl's reset.
                if (playMode == 1) {
                    PLAY_TYPE = PLAY_TYPE_SENTENCE;
                    isPaused = false;
                    mCurrSentence = sentence;
                    return play();
                }else {
                    cancelPlaySentence();
                    PLAY_TYPE = PLAY_TYPE_SENTENCE;
                    isPaused = false;
                    mCurrSentence = sentence;
                    return play();
                }
            }else {
                pause();
                mCurrSentence = null;
            }
        }else if(playObj instanceof Word){
            // The cancel helpers test the shared player's isPlaying, not the type being played. If
            // a sentence is playing and a word was played earlier, the old word still receives
            // onPause here.
            cancelPlayWord();
            PLAY_TYPE = PLAY_TYPE_WORD;
            isPaused = false;
            mCurrWord = (Word) playObj;
            return play();
        }else if(playObj instanceof Lesson){
            cancelPlayLesson();
            PLAY_TYPE = PLAY_TYPE_LESSON;
            isPaused = false;
            mCurrLesson = (Lesson) playObj;
            return play();
        }
        // Resources of any other IResource type are ignored.
        return false;
    }

    @Override
    public IResource getPlayingResource(int type) {
        if(type == PLAY_TYPE_SENTENCE){
            return mCurrSentence;
        }
        if(type == PLAY_TYPE_WORD){
            return mCurrWord;
        }

        if(type == PLAY_TYPE_LESSON){
            return mCurrLesson;
        }

        return null;
    }

    /**
     * These helpers only send onPause; the sound itself stops when play2 calls playUrl, which
     * resets the player, or when pause() calls MediaPlayer.pause.
     */
    private void cancelPlaySentence(){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying() && mCurrSentence != null){
            notifyPlayPause(mCurrSentence);
        }
    }

    private void cancelPlayWord(){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying() && mCurrWord != null){
            notifyPlayPause(mCurrWord);
        }
    }

    private void cancelPlayLesson(){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying() && mCurrLesson != null){
            notifyPlayPause(mCurrLesson);
        }
    }

    /**
     * A new focus listener is passed on each call: its start() resumes through play2 and its
     * pause() calls this Player's pause. Only a request result of 1 goes on to play2; any other
     * value returns false and leaves the player as it was.
     */
    @Override
    public boolean play() {
        if(mAudioFocusManager == null) {
            mAudioFocusManager = new AudioFocusManager();
        }
        int play = mAudioFocusManager.requestTheAudioFocus(new AudioFocusManager.AudioListener() {
            @Override
            public void start() {
                play2();
            }

            @Override
            public void pause() {
                Player.this.pause();
            }
        });
        if(play == 1){//播放
            return play2();
        }
        return false;
    }

    /**
     * Returns true only when a paused lesson is resumed; the other paths return false even after
     * preparation has started, so listeners learn of a real start only from onPlayStart.
     */
    private boolean play2() {

        if(PLAY_TYPE == PLAY_TYPE_SENTENCE){
            if (mCurrSentence == null) {
                return false;
            }

            // Make-book sentences play only from the local file and show a toast when it is
            // missing or empty. Other sentences prefer the cached file named after enUrl and fall
            // back to streaming enUrl.
            if (BookUtils.isMakeBook(mCurrSentence.getBookId())) {
                File audioFile = BookUtils.createPageAudioFile2(mCurrSentence.getBookId(),
                        mCurrSentence.getPageNo(), mCurrSentence.getSentenceId());
                if (audioFile.exists() && audioFile.length()>0) {
                    playUrl(audioFile.getAbsolutePath());
                } else {
                    new ToastUtils().toast("音频文件不存在").show();
                    return false;
                }
            } else {
                String enUrl = mCurrSentence.getDisplayEnUrl();
                if (TextUtils.isEmpty(enUrl)) {
                    return false;
                }

                File audioFile = BookUtils.createPageAudioFile(mCurrSentence.getBookId(),
                        mCurrSentence.getPageNo(), mCurrSentence.getSentenceId(), enUrl);
                if (audioFile.exists() && audioFile.length()>0) {
                    playUrl(audioFile.getAbsolutePath());
                }else {
                    playUrl(enUrl);
                }
                // The speed stored in PlayerManager is applied to every non-make-book sentence
                // once playUrl has begun preparing the source.
                setPlaySpeed(PlayerManager.instance.getPlaySpeed());
            }
        }else if(PLAY_TYPE == PLAY_TYPE_WORD){
            if (mCurrWord == null) {
                return false;
            }

            String url = mCurrWord.getUrl();
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // The stored word URL is encrypted. The key is the MD5 of "bookId-lessonId-wordId";
            // for example, book 3, lesson 5 and word 12 give the MD5 of "3-5-12". If decryption
            // fails, listeners get onComplete and decryptUrl stays null, so playUrl returns at
            // once.
            String decryptUrl = null;
            try {
                String key = MD5Utils.getMd5(
                        mCurrWord.getBookId() + "-" +
                                mCurrWord.getLessonId() + "-" +
                                mCurrWord.getWordId()
                );
                decryptUrl = AESCryptUtil.decrypt(key, url);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                mMediaPlayer.reset();
                notifyPlayFailed();
            }

            playUrl(decryptUrl);
        }else if(PLAY_TYPE == PLAY_TYPE_LESSON){
            // Resuming calls start() at the current position and reports the existing duration
            // again, which also restarts progress polling through notifyPlayStart.
            if(isPaused){
                mMediaPlayer.start();
                if(mCurrLesson != null){
                    notifyPlayStart(mCurrLesson, mMediaPlayer.getDuration());
                }
                return true;
            }
            if (mCurrLesson == null) {
                return false;
            }

            String url = mCurrLesson.getUrl();
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // The lesson key omits the word id: book 3, lesson 5 gives the MD5 of "3-5".
            String decryptUrl = null;
            try {
                String key = MD5Utils.getMd5(
                        mCurrLesson.getBookId() + "-" +
                                mCurrLesson.getLessonId()
                );
                decryptUrl = AESCryptUtil.decrypt(key, url);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                mMediaPlayer.reset();
                notifyPlayFailed();
            }

            playUrl(decryptUrl);
        }
        return false;
    }

    /**
     * The playlist read by playLast and playNext; it holds the caller's list itself, so later
     * changes to that list affect navigation.
     */
    private List<IResource> resources;

    @Override
    public boolean play(List<IResource> resources,int indexToPlay) {
        this.resources = resources;
        if(indexToPlay<0){
            indexToPlay = 0;
        }
        if(indexToPlay>=resources.size()){
            indexToPlay = resources.size() - 1;
        }
        IResource object = resources.get(indexToPlay);
        play(object);
        return false;
    }

    @Override
    public boolean playLast() {
        if(resources==null
                ||resources.isEmpty()
        ){
            return false;
        }
        if(PLAY_TYPE == PLAY_TYPE_LESSON &&
                mCurrLesson!=null){
            int i = 0;
            for (; i < resources.size(); i++) {
                IResource resource = resources.get(i);
                if(resource instanceof Lesson){
                    if(((Lesson) resource).equals(mCurrLesson)){
                        break;
                    }
                }
            }
            // A lesson missing from the list turns into -1, so neither neighbor is tried.
            i = i==resources.size()?-1:i;
            if(i!=-1){
                int playLast=i-1;
                if(playLast>=0) {
                    IResource resource = resources.get(playLast);
                    if(resource instanceof Lesson&&((Lesson) resource).isFree()) {
                        play(resource);
                        notifyPlayPre(resource);
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors playLast one step forward. onCompletion relies on it for lessons: false at the end
     * of the list or at a non-free lesson makes onCompletion report onComplete instead.
     */
    @Override
    public boolean playNext() {
        if(resources==null
                ||resources.isEmpty()
        ){
            return false;
        }
        if(PLAY_TYPE == PLAY_TYPE_LESSON &&
                mCurrLesson!=null){
                int i = 0;
                for (; i < resources.size(); i++) {
                    IResource resource = resources.get(i);
                    if(resource instanceof Lesson){
                        if(((Lesson) resource).equals(mCurrLesson)){
                            break;
                        }
                    }
                }
                i = i==resources.size()?-1:i;
                if(i!=-1){
                    int playNext=i+1;
                    if(playNext<resources.size()) {
                        IResource resource = resources.get(playNext);
                        if(resource instanceof Lesson&&((Lesson) resource).isFree()) {
                            play(resource);
                            notifyPlayNext(resource);
                            return true;
                        }
                        return false;
                    }
                }
            }
        return false;
    }

    /**
     * Seeks only while playing and only when total equals the current duration, so a total taken
     * from another resource is ignored. The position is narrowed to int milliseconds. The result
     * is false in every case.
     */
    @Override
    public boolean seekTo(long position,long total) {
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            if(mMediaPlayer.getDuration()==total) {
                mMediaPlayer.seekTo((int) position);
            }
        }
        return false;
    }

    @Override
    public boolean pause() {
        if(mMediaPlayer != null) {
            if(PLAY_TYPE == PLAY_TYPE_SENTENCE){
                cancelPlaySentence();
            }else if(PLAY_TYPE == PLAY_TYPE_WORD){
                cancelPlayWord();
            }else if(PLAY_TYPE == PLAY_TYPE_LESSON){
                cancelPlayLesson();
            }
            mMediaPlayer.pause();
            isPaused = true;
            return true;
        }else {
            return false;
        }
    }

    /**
     * Read by play(IResource) to choose between toggling and replacing, and by onCompletion to
     * choose what follows a sentence.
     */
    private int playMode = 0;

    /**
     *
     * @param playMode 0单句播放，1自动播放下一句，2单句循环
     */
    @Override
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }


    /**
     * PlaybackParams needs API 23 or later; below that the speed is left unchanged and false is
     * returned. When the player is not playing, pause() follows the change so the speed change
     * does not leave it playing. A call in a state the player rejects throws
     * IllegalStateException, which is logged and returns false.
     */
    public boolean setPlaySpeed(float playSpeed) {
        if(android.os.Build.VERSION.SDK_INT>=23 ) {
            try {
                if(mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(playSpeed));
                }else {
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(playSpeed));
                    mMediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "setPlaySpeed: ",e);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        // ArrayList.remove drops only the first matching entry, so a callback registered twice
        // stays once.
        mCallbacks.remove(callback);
    }

    @Override
    public void removeCallbacks() {
        mCallbacks.clear();
    }

    @Override
    public boolean isPlaying() {
        if(mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    int currentPage = 0;

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Clearing retry here allows onError one more retry for the next failure. notifyPlayStart
     * passes the duration in milliseconds and restarts progress polling.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        retry = 0;
        mMediaPlayer.start();
        int duration = mMediaPlayer.getDuration();
        if(PLAY_TYPE == PLAY_TYPE_SENTENCE){
            if(mCurrSentence != null){
                notifyPlayStart(mCurrSentence, duration);
            }
        }else if(PLAY_TYPE == PLAY_TYPE_WORD){
            if(mCurrWord != null){
                notifyPlayStart(mCurrWord, duration);
            }
        }else if(PLAY_TYPE == PLAY_TYPE_LESSON){
            if(mCurrLesson != null){
                notifyPlayStart(mCurrLesson, duration);
            }
        }

    }

    int retry = 0;

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(PLAY_TYPE == PLAY_TYPE_SENTENCE){
            if(mCurrSentence != null){
                String enUrl = mCurrSentence.getDisplayEnUrl();
                if(!TextUtils.isEmpty(enUrl)){
                    File audioFile = BookUtils.createPageAudioFile(mCurrSentence.getBookId(),
                            mCurrSentence.getPageNo(), mCurrSentence.getSentenceId(), enUrl);
                    if(audioFile.exists()){
                        BookUtils.delAllFileWithSelf(audioFile);
                    }
                    if(retry==0){
                        retry = retry+1;
                        play();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the progress loop so no stale position is reported after the end.
        myHandler.removeCallbacksAndMessages(null);
        if(PLAY_TYPE == PLAY_TYPE_SENTENCE){
            if(playMode == 0){
                if(mCurrSentence != null){
                    notifyPlayComplete(mCurrSentence);
                }
            }else if(playMode == 1){
                if(mCurrSentence != null){
                    // Auto-advance waits 500 ms on the thread that delivers this callback before
                    // the next sentence; without a next sentence, the current one is reported
                    // complete.
                    Sentence sentenceNext = BooksDBOpenHelper.getInstance().queryNextSentence(
                            mCurrSentence.getBookId(), mCurrSentence.getSentenceId()
                    );
                    if(sentenceNext != null){
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        play(sentenceNext);
                    }else {
                        notifyPlayComplete(mCurrSentence);
                    }
                }
            }else if(playMode == 2){
                if(mCurrSentence != null){
                    // Whatever the repeat-mode query returns is played with no delay; null ends
                    // the run with onComplete.
                    Sentence sentenceNext = BooksDBOpenHelper.getInstance().queryNextSentenceWithRepeatMode(
                            mCurrSentence.getBookId(), mCurrSentence.getSentenceId()
                    );
                    if(sentenceNext != null){
                        play(sentenceNext);
                    }else {
                        notifyPlayComplete(mCurrSentence);
                    }
                }
            }

        }else if(PLAY_TYPE == PLAY_TYPE_WORD){
            if(mCurrWord != null){
                notifyPlayComplete(mCurrWord);
            }
        }
        else if(PLAY_TYPE == PLAY_TYPE_LESSON){
            // A lesson reports onComplete only when no following free lesson can be played.
            if(!playNext()){
                if(mCurrLesson != null){
                    notifyPlayComplete(mCurrLesson);
                }
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }


    /**
     * The source is reset first, so the previous sound stops even on early returns. Remote URLs
     * prepare asynchronously, and a failing network check toasts and returns with no callback,
     * while an exception from that check is swallowed and loading goes ahead. Local paths open
     * through BookUtils and prepare synchronously; the stream may be closed once setDataSource has
     * returned.
     */
    private void playUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mMediaPlayer.reset();
        try {
            if (url.startsWith("http")) {
                try {
                    if(!NetworkUtils.isNetworkAvailable(Textbook.getApplicationContext())){
                        new ToastUtils().toast("网络不可用").show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();
            }
            else {
                FileInputStream fileInputStream = BookUtils.getAudioFileInputStreamFromFiles(url);
                if(fileInputStream!=null) {
                    try {
                        mMediaPlayer.setDataSource(fileInputStream.getFD());
                    } finally {
                        fileInputStream.close();
                    }
                }
                mMediaPlayer.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
            notifyPlayFailed();
        }
    }

    /**
     * Listeners get no separate failure event; a failure is reported to them as onComplete for the
     * current resource.
     */
    private void notifyPlayFailed() {
        IResource playObj = getPlayingResource(PLAY_TYPE);
        if (playObj != null) {
            notifyPlayComplete(playObj);
        }
    }

    private void playFile(String localObj) {
        if (TextUtils.isEmpty(localObj)) {
            return;
        }

        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(localObj);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears pending ticks before sending message 1 at once, so only one progress loop runs.
     */
    private void notifyPlayStart(IResource playObj, int total) {
        myHandler.removeCallbacksAndMessages(null);
        myHandler.sendEmptyMessage(1);
        for(Callback callback : mCallbacks) {
            callback.onPlayStart(playObj,total);
        }
    }

    private void notifyPlayPause(IResource playObj) {
        for(Callback callback : mCallbacks) {
            callback.onPause(playObj);
        }
    }
    private void notifyPlayPauseForPermission(IResource playObj) {
        for(Callback callback : mCallbacks) {
            callback.onPauseForPermission(playObj);
        }
    }
    private void notifyPlayPre(IResource lesson) {
        for(Callback callback : mCallbacks) {
            callback.onPlayPre(lesson);
        }
    }

    private void notifyPlayNext(IResource lesson) {
        for(Callback callback : mCallbacks) {
            callback.onPlayNext(lesson);
        }
    }

    private void notifyPlayComplete(IResource playObj) {
        for(Callback callback : mCallbacks) {
            callback.onComplete(playObj);
        }
    }

    /**
     * Both values are in milliseconds, as MediaPlayer reports them.
     */
    private void notifyPlayProgress() {
        if(mMediaPlayer != null){
            int duration = mMediaPlayer.getDuration();
            int currentPosition = mMediaPlayer.getCurrentPosition();
            for(Callback callback : mCallbacks) {
                callback.onPlayProgress(currentPosition, duration);
            }
        }
    }

    public static final int PLAY_TYPE_SENTENCE = 0;     //播放句子
    public static final int PLAY_TYPE_WORD = 1;     //播放单词
    public static final int PLAY_TYPE_LESSON = 2;     //播放课文
    /**
     * Static and shared by the singleton; it starts at 0, the sentence type, and decides which
     * current resource play2, pause, onPrepared and onCompletion act on.
     */
    private static int PLAY_TYPE;

    /**
     * Message 1 reports progress and reschedules itself every 500 ms while the player is playing;
     * after a pause, the next tick sees it stopped and the loop ends until notifyPlayStart sends
     * message 1 again.
     */
    private void handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                myHandler.removeCallbacksAndMessages(null);
                if(mMediaPlayer != null){
                    if(mMediaPlayer.isPlaying()){
                        notifyPlayProgress();
                        myHandler.sendEmptyMessageDelayed(1,500);
                    }
                }
                break;
        }
    }


    /**
     * Holds the Player weakly and forwards a message only if the Player can still be reached.
     */
    public static class MyHandler extends Handler{

        private final WeakReference<Player> weakReference;

        public MyHandler(Player player) {
            weakReference = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Player playService = weakReference.get();
            if(playService != null)
                playService.handleMessage(msg);
        }
    }
}

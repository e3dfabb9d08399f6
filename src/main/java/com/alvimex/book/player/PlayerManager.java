/*
 * Singleton audio player that plays sentences, sub-sentences, words, phonics items and lessons
 * through one MediaPlayer and reports progress to registered listeners. addResource picks a mode
 * from the item's type and applies a purchase check to sentences and sub-sentences. play() then
 * requests audio focus, and resolveAndPlay turns the item into a cached file path, a stream URL or
 * a decrypted URL for playUrl2. playUrl2 prepares the player asynchronously, so playback really
 * begins in onPrepared or onSeekComplete, which start the 500 ms progress ticker. onCompletion and
 * onError read the shared currentMode and playMode to advance to the next item, retry once, or
 * report the end to listeners.
 */
package com.alvimex.book.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AppExecutor;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.HashUtil;
import com.alvimex.book.utils.common.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the MediaPlayer callbacks itself, so all of them run against the same mode and
 * resource fields that addResource sets.
 */
public class PlayerManager implements PlayerControl, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener {

    /**
     * These values serve two roles: currentMode holds the kind of resource loaded, while playMode
     * holds how sentence playback continues after completion (MODE_SENTENCE stops, MODE_WORD and
     * MODE_SUB_SENTENCE advance to the next sentence, MODE_LESSON uses the repeat-mode query).
     */
    public static final int MODE_SENTENCE = 0;
    public static final int MODE_WORD = 1;
    public static final int MODE_LESSON = 2;
    public static final int MODE_SUB_SENTENCE = 3;
    public static final int MODE_PHONICS = 4;
    private static final String TAG = "h";
    /**
     * Rewind applied by resume, e.g. paused at 2000 ms resumes from 1950 ms; positions of 50 ms or
     * less resume in place.
     */
    private static final int SEEK_STEP_MS = 50;
    /**
     * 刷新进度条
     */
    private static final int MSG_PROGRESS_TICK = 1;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PlayerManager instance;
    /**
     * Static, unlike playMode; it records which resource field the player callbacks should read.
     */
    private static int currentMode = MODE_SENTENCE;
    /**
     * Every notify method iterates over a copy, so a listener may add or remove listeners from
     * inside a callback without a ConcurrentModificationException.
     */
    private final List<PlayerControl.PlayerListener> listeners = new ArrayList<>(2);
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    private MediaPlayer mediaPlayer;
    /**
     * sentence, word, lesson, wordPhonics and subSentence each keep the last item of their kind,
     * so switching modes leaves the other slots in place; getResource and the pausing helpers read
     * them.
     */
    private Sentence sentence;
    private Word word;
    private Lesson lesson;
    private WordPhonics wordPhonics;
    /**
     * Set by pause and cleared by addResource, resume, reset and playUrl2; onPrepared and
     * onCompletion check it so a pause made while a source is loading keeps the player silent.
     */
    private boolean paused;
    private SubSentence subSentence;
    private AudioFocusHelper focusHelper;
    private int playMode = MODE_SENTENCE;
    /**
     * Set only by setPlaylist; playNext and playPrevious search it for the current lesson or
     * phonics item to find its neighbours.
     */
    private List<MediaResource> playlist;
    int extraCount = 0;
    /**
     * 0 while a retry is still allowed; onError raises it to 1 before its single retry, and
     * onPrepared puts it back to 0 once a source loads.
     */
    int retryCount = 0;
    /**
     * Bumped by every playUrl2 call; background loads compare their captured value with it, so
     * only the newest request gets to set the data source.
     */
    private volatile int sourceGeneration;

    private PlayerManager() {
        initPlayer();
    }

    public static PlayerManager getInstance() {
        // The first null check skips locking once the instance exists; the second, under the lock,
        // stops two threads that both saw null from each building a player.
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers this object for every callback; playUrl2 calls it again if mediaPlayer is ever
     * null.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Delivered as onResourceStopped; onCompletion, playNext and playPrevious use it to report
     * that an item or a list reached its end.
     */
    private void notifyCompleted(MediaResource item) {
        for (PlayerControl.PlayerListener l : new ArrayList<>(listeners)) {
            l.onResourceStopped(item);
        }
    }

    private void notifyNext(MediaResource res) {
        // Delivered to listeners as onNextResource.
        for (PlayerControl.PlayerListener l : new ArrayList<>(listeners)) l.onNextResource(res);
    }

    private void notifyPausing(MediaResource res) {
        // Delivered to listeners as onResourcePausing.
        for (PlayerControl.PlayerListener l : new ArrayList<>(listeners)) l.onResourcePausing(res);
    }

    /**
     * Reports a blocked paid page through onResourceCompleted, so listeners see the item as
     * finished without it having played.
     */
    private void notifyPurchaseRequired(MediaResource res) {
        for (PlayerControl.PlayerListener l : new ArrayList<>(listeners))
            l.onResourceCompleted(res);
    }

    private void notifyPrevious(MediaResource res) {
        // Delivered to listeners as onPreviousResource.
        for (PlayerControl.PlayerListener l : new ArrayList<>(listeners)) l.onPreviousResource(res);
    }

    /**
     * 通知进度
     */
    private void notifyProgress() {
        // Duration and position are read once per tick, and the same pair goes to every listener.
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();
            for (PlayerControl.PlayerListener l : new ArrayList<>(listeners)) {
                l.onProgressChanged(position, duration);
            }
        }
    }

    /**
     * Clearing the handler first keeps a single tick chain running; it also drops any addResource
     * that onCompletion posted with a delay and that has not fired yet.
     */
    private void notifyStarted(MediaResource item, int duration) {
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.sendEmptyMessage(MSG_PROGRESS_TICK);
        for (PlayerControl.PlayerListener l : new ArrayList<>(listeners))
            l.onResourceStarted(item, duration);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Steps back SEEK_STEP_MS before starting; that seek later ends in onSeekComplete, which
     * starts the player and reapplies the speed. Returns whether the player reports playing right
     * after start, and false when the player rejects these calls in its current state.
     */
    public boolean resume() {
        if (mediaPlayer != null) {
            try {
                int pos = mediaPlayer.getCurrentPosition();
                if (pos > SEEK_STEP_MS) {
                    mediaPlayer.seekTo(pos - SEEK_STEP_MS);
                }
                mediaPlayer.start();
                paused = false;
                // The ticker is restarted only if start took effect; otherwise no progress updates
                // are scheduled.
                boolean playing = mediaPlayer.isPlaying();
                if (playing) {
                    progressHandler.removeCallbacksAndMessages(null);
                    progressHandler.sendEmptyMessage(MSG_PROGRESS_TICK);
                }
                return playing;
            } catch (IllegalStateException ignored) {

            }
        }
        return false;
    }

    /**
     * Errors from an unprepared player are swallowed; a successful seek ends in onSeekComplete,
     * which restarts playback.
     */
    public void seekTo(int ms) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(ms);
            } catch (IllegalStateException ignored) {

            }
        }
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    @Override
    public float getSpeed() {
        // Reads the speed from the player's own playback params, and reports 1 only when no player
        // exists.
        if (mediaPlayer != null) {
            return mediaPlayer.getPlaybackParams().getSpeed();
        }
        return 1;
    }

    @Override
    public boolean playPrevious() {
        // Lesson mode steps back only to a free Lesson directly before the current one and returns
        // true; a paid previous lesson or the first lesson returns false. Sentence mode asks the
        // database for the previous sentence and plays it, or reports the current one completed
        // when there is none; that branch returns false either way.
        if (currentMode == MODE_LESSON) {
            if (playlist == null || playlist.isEmpty()) return false;
            if (lesson == null) return false;
            // 查找当前播放的 lesson 在播放列表中的位置
            int currentIndex = -1;
            for (int i = 0; i < playlist.size(); i++) {
                MediaResource resource = playlist.get(i);
                // Matching uses equals, so the first playlist entry equal to the current lesson
                // counts as its position.
                if (resource instanceof Lesson && ((Lesson) resource).equals(lesson)) {
                    currentIndex = i;
                    break;
                }
            }
            if (currentIndex == -1) return false;
            if (currentIndex >= 1) {
                int previousIndex = currentIndex - 1;
                MediaResource previousResource = playlist.get(previousIndex);
                if (previousResource instanceof Lesson) {
                    Lesson previousLesson = (Lesson) previousResource;
                    if (previousLesson.isFree()) {
                        addResource(previousResource);
                        notifyPrevious(previousResource);
                        return true;
                    }
                } else return false;
            }
        } else if (currentMode == MODE_SENTENCE) {
            if (sentence == null) return false;
            BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
            Sentence last = db.queryLastSentence(sentence.getBookId(), sentence.getPageNo(), sentence.getSortNum());
            if (last != null) {
                addResource(last);
            } else {
                notifyCompleted(sentence);
            }
        }
        return false;
    }

    @Override
    public void release() {
        listeners.clear();
    }

    @Override
    public boolean playNext() {
        // Phonics mode moves to the next WordPhonics with no free check, while lesson mode moves
        // only to a free next Lesson. Worked case: with 3 items and the current one at index 1, 1
        // <= 3-2 holds, so index 2 plays; at index 2 the test fails and false is returned, which
        // onCompletion uses to report the end.
        if (currentMode == MODE_PHONICS) {
            if (playlist == null || playlist.isEmpty()) return false;
            if (wordPhonics == null) return false;

            // 查找当前播放的 wordPhonics 在播放列表中的位置
            int currentIndex = -1;
            for (int i = 0; i < playlist.size(); i++) {
                MediaResource resource = playlist.get(i);
                if (resource instanceof WordPhonics && ((WordPhonics) resource).equals(wordPhonics)) {
                    currentIndex = i;
                    break;
                }
            }
            if (currentIndex == -1) return false;

            if (currentIndex <= playlist.size() - 2) {
                int nextIndex = currentIndex + 1;
                MediaResource nextResource = playlist.get(nextIndex);
                if (nextResource instanceof WordPhonics) {
                    addResource(nextResource);
                    notifyNext(nextResource);
                    return true;
                } else return false;
            }
        } else if (currentMode == MODE_LESSON) {
            if (playlist == null || playlist.isEmpty()) return false;
            if (lesson == null) return false;

            // 查找当前播放的 lesson 在播放列表中的位置
            int currentIndex = -1;
            for (int i = 0; i < playlist.size(); i++) {
                MediaResource resource = playlist.get(i);
                if (resource instanceof Lesson && ((Lesson) resource).equals(lesson)) {
                    currentIndex = i;
                    break;
                }
            }
            if (currentIndex == -1) return false;

            if (currentIndex <= playlist.size() - 2) {
                int nextIndex = currentIndex + 1;
                MediaResource nextResource = playlist.get(nextIndex);
                if (nextResource instanceof Lesson) {
                    Lesson nextLesson = (Lesson) nextResource;
                    if (nextLesson.isFree()) {
                        addResource(nextResource);
                        notifyNext(nextResource);
                        return true;
                    }
                } else return false;
            }
        } else if (currentMode == MODE_SENTENCE) {
            if (sentence == null) return false;
            BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
            // The false flag selects the same query variant that onCompletion uses for playMode
            // MODE_WORD; MODE_SUB_SENTENCE passes true.
            Sentence next = db.queryNextSentence(sentence.getBookId(), sentence.getPageNo(), sentence.getSortNum(), false);
            if (next != null) {
                addResource(next);
            } else {
                notifyCompleted(sentence);
            }
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean setSpeed(float speed) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }
            // Returns true even when the player was not playing and no speed was set; false only
            // when the player rejects the call.
            return true;
        } catch (IllegalStateException ignored) {
        }
        return false;
    }

    @Override
    public MediaResource getResource(int playMode) {
        // Only the sentence, word and lesson slots are exposed; every other mode value, including
        // sub-sentence and phonics, returns null.
        if (playMode == MODE_SENTENCE) return sentence;
        if (playMode == MODE_WORD) return word;
        if (playMode == MODE_LESSON) return lesson;
        return null;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        playMode = repeatMode;
    }

    @Override
    public boolean setPlaylist(List<MediaResource> list, int startIndex) {
        this.playlist = list;
        // The list must be non-empty: startIndex is clamped into range, e.g. 5 on a 3-item list
        // becomes 2 and -1 becomes 0, but an empty list gives index -1. The list is stored by
        // reference, and the method returns false whatever addResource returns.
        if (startIndex < 0) startIndex = 0;
        if (startIndex >= list.size()) startIndex = list.size() - 1;
        MediaResource resource = list.get(startIndex);
        addResource(resource);
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the ticker first so no further progress arrives for the item that ended; this also
        // cancels any delayed advance still pending.
        progressHandler.removeCallbacksAndMessages(null);
        // Sub-sentence completion is also raised by handleProgressTick when the position passes
        // the end time; the player is paused rather than reset, so the sentence audio stays
        // loaded.
        if (currentMode == MODE_SUB_SENTENCE) {
            mediaPlayer.pause();
            if (subSentence != null) {
                notifyCompleted(subSentence);
            }
        } else if (currentMode == MODE_SENTENCE) {
            if (playMode == MODE_SENTENCE) {
                if (sentence != null) {
                    notifyCompleted(sentence);
                }
            } else if (playMode == MODE_WORD) {
                // A pause made before completion stops the auto-advance silently; otherwise the
                // next sentence starts after a 500 ms gap posted on progressHandler.
                if (sentence == null || paused) return;
                BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
                Sentence next = db.queryNextSentence(sentence.getBookId(), sentence.getPageNo(), sentence.getSortNum(), false);
                if (next != null) {
                    progressHandler.postDelayed(() -> addResource(next), 500);
                } else {
                    notifyCompleted(sentence);
                }
            } else if (playMode == MODE_SUB_SENTENCE) {
                if (sentence == null || paused) return;
                BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
                Sentence next = db.queryNextSentence(sentence.getBookId(), sentence.getPageNo(), sentence.getSortNum(), true);
                if (next != null) {
                    progressHandler.postDelayed(() -> addResource(next), 500);
                } else {
                    notifyCompleted(sentence);
                }
            } else if (playMode == MODE_LESSON) {
                // The repeat query goes by sentence id, and the paused check comes after it, so a
                // paused player reports completion instead of stopping silently as the other
                // continuous modes do.
                if (sentence == null) return;
                BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
                Sentence next = db.queryNextSentenceWithRepeatMode(sentence.getBookId(), sentence.getSentenceId());
                if (next != null && !paused) {
                    addResource(next);
                } else {
                    notifyCompleted(sentence);
                }
            }
        } else if (currentMode == MODE_WORD) {
            if (word != null) {
                notifyCompleted(word);
            }
        } else if (currentMode == MODE_PHONICS) {
            // playNext starts the next item when one is eligible; only when it returns false is
            // the current item reported completed.
            if (!playNext() && wordPhonics != null) {
                notifyCompleted(wordPhonics);
            }
        } else if (currentMode == MODE_LESSON) {
            if (!playNext() && lesson != null) {
                notifyCompleted(lesson);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Resets the player to idle first so play() can set a new data source. The cached file is
        // then deleted, so the retry streams the URL instead, and one retry is made; returning
        // true marks the error handled, while returning false lets MediaPlayer go on to call
        // onCompletion.
        resetPlayer();
        Logger.error("PLAYER", "MediaPlayer---error---onError()---22--" + Thread.currentThread().getName() + " what:" + what + " | extra:" + extra);
        // Only sentence and sub-sentence modes retry; errors in every other mode return false at
        // once.
        if (currentMode == MODE_SENTENCE) {
            if (sentence != null) {
                String url = sentence.getDisplayEnUrl();
                if (!TextUtils.isEmpty(url)) {
                    File file = AppFileUtils.getPageAudioCacheFile(sentence.getBookId(), sentence.getPageNo(), sentence.getSentenceId(), url);
                    if (file.exists()) AppFileUtils.deleteRecursively(file);
                    // retryCount gates the retry, so a second error before any successful prepare
                    // falls through to false.
                    if (retryCount == 0) {
                        retryCount++;
                        play();
                        return true;
                    }
                }
            }
        } else if (currentMode == MODE_SUB_SENTENCE) {
            if (subSentence != null) {
                String url = subSentence.getDisplayEnUrl();
                if (!TextUtils.isEmpty(url)) {
                    File file = AppFileUtils.getPageAudioCacheFile(subSentence.getBookId(), subSentence.getPageNo(), subSentence.getSentenceId(), url);
                    if (file.exists()) AppFileUtils.deleteRecursively(file);
                    if (retryCount == 0) {
                        retryCount++;
                        play();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.error("PLAYER", "ANR跟踪--66--onPrepared--");
        Logger.error("PLAYER", "MediaPlayer---error---onPrepared---11--" + Thread.currentThread().getName() + " isPaused:" + paused);
        // 上次的暂停要不要影响这次点选
        if (paused) {
            return;
        }
        // Reset only after a successful prepare, which re-arms the single retry in onError.
        retryCount = 0;
        if (currentMode == MODE_SUB_SENTENCE) {
            if (subSentence != null) {
                // Sub-sentences do not start here; the seek to the begin time ends in
                // onSeekComplete, which starts playback and reports the sub-sentence span.
                mediaPlayer.seekTo((int) subSentence.getBeginTime());
            }
        } else {
            player.start();
            // Must follow player.start(), since setSpeed only applies a speed while the player is
            // playing.
            setSpeed(PlayerManager2.instance.getSpeed());
            int duration = player.getDuration();
            if (currentMode == MODE_SENTENCE) {
                if (sentence != null) {
                    BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
                    // The measured duration is written to the database and to the sentence object
                    // before listeners see it.
                    db.updateSentenceDuration(sentence.getBookId(), sentence.getSentenceId(), duration);
                    sentence.setDuration(duration);
                    notifyStarted(sentence, duration);
                }
            } else if (currentMode == MODE_WORD) {
                if (word != null) {
                    notifyStarted(word, duration);
                }
            } else if (currentMode == MODE_PHONICS) {
                if (wordPhonics != null) {
                    notifyStarted(wordPhonics, duration);
                }
            } else if (currentMode == MODE_LESSON) {
                if (lesson != null) {
                    notifyStarted(lesson, duration);
                }
            }
        }
    }

    /**
     * Every finished seek restarts playback, including seeks from resume, seekTo and setLoopRange.
     * The sub-sentence span is reported in sub-sentence mode, e.g. begin 1200 and end 3500 report
     * 2300 ms.
     */
    @Override
    public void onSeekComplete(MediaPlayer player) {
        player.start();
        setSpeed(PlayerManager2.instance.getSpeed());
        if (currentMode == MODE_SUB_SENTENCE && subSentence != null) {
            notifyStarted(subSentence, (int) (subSentence.getEndTime() - subSentence.getBeginTime()));
        }
    }

    @Override
    public boolean addResource(MediaResource item) {
        // Cleared before anything else, so a new item is never held back in onPrepared by an
        // earlier pause.
        paused = false;
        if (item instanceof SubSentence) {
            SubSentence subSentence = (SubSentence) item;
            // Purchase check: for book ids that fail isValidRecordId, playback is blocked when the
            // user has no BookDevice row for the book and the page row exists and is not free; a
            // missing page row lets playback through. Sentences below use the same rule.
            if (!AppFileUtils.isValidRecordId(subSentence.getBookId())) {
                BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
                BookDevice device = db.queryBookDevice(AccountUtils.getUserId(), subSentence.getBookId());
                Page page = db.queryBookPage(subSentence.getBookId(), subSentence.getPageNo());
                if (device == null && page != null && !page.isFree()) {
                    notifyPurchaseRequired(item);
                    return false;
                }
            }
            currentMode = MODE_SUB_SENTENCE;
            this.subSentence = subSentence;
            return play();
        }
        if (item instanceof Sentence) {
            Sentence sentence = (Sentence) item;
            if (!AppFileUtils.isValidRecordId(sentence.getBookId())) {
                BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
                BookDevice device = db.queryBookDevice(AccountUtils.getUserId(), sentence.getBookId());
                Page page = db.queryBookPage(sentence.getBookId(), sentence.getPageNo());
                if (device == null && page != null && !page.isFree()) { // 购买拦截器查看地方
                    notifyPurchaseRequired(item);
                    return false;
                }
            }
            // Selecting the sentence that is already playing in single-sentence mode pauses it and
            // clears the slot, so selecting it again reloads it from the start; this path returns
            // false.
            if (playMode == MODE_SENTENCE && sentence.equals(this.sentence) && mediaPlayer.isPlaying()) {
                // 单句 且是相同句子 则暂停该句句子
                pause();
                this.sentence = null;
            } else if (playMode == MODE_WORD) {
                currentMode = MODE_SENTENCE;
                this.sentence = sentence;
                return play();
            } else {
                // 单句 且是不同句子则播放 该句句子
                notifySentencePausing();
                currentMode = MODE_SENTENCE;
                this.sentence = sentence;
                return play();
            }
        } else if (item instanceof Word) {
            // Each other type first reports the previous item of the same kind as pausing if audio
            // is still playing, then makes its slot current.
            notifyWordPausing();
            currentMode = MODE_WORD;
            this.word = (Word) item;
            return play();
        } else if (item instanceof WordPhonics) {
            notifyPhonicsPausing();
            currentMode = MODE_PHONICS;
            this.wordPhonics = (WordPhonics) item;
            return play();
        } else if (item instanceof Lesson) {
            notifyLessonPausing();
            currentMode = MODE_LESSON;
            this.lesson = (Lesson) item;
            return play();
        }
        return false;
    }

    /**
     * Like the other pausing helpers, this fires only while audio is actually playing, so an idle
     * or already paused player sends no pause notice.
     */
    private void notifyLessonPausing() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (lesson != null) {
                notifyPausing(lesson);
            }
        }
    }

    @Override
    public boolean pause() {
        // Listeners are told before the player pauses, while isPlaying still returns true; pausing
        // first would make the helpers skip the notice.
        if (mediaPlayer != null) {
            if (currentMode == MODE_SUB_SENTENCE) {
                notifySubSentencePausing();
            } else if (currentMode == MODE_SENTENCE) {
                notifySentencePausing();
            } else if (currentMode == MODE_WORD) {
                notifyWordPausing();
            } else if (currentMode == MODE_LESSON) {
                notifyLessonPausing();
            } else if (currentMode == MODE_PHONICS) {
                notifyPhonicsPausing();
            }
            mediaPlayer.pause();
            // Set even when the player was not playing, which keeps a still-loading source silent
            // in onPrepared.
            paused = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean play() {
        // The focus helper is created once and reused. The callback routes focus changes: loss
        // calls pause, regain calls resolveAndPlay, which resumes a paused lesson in place but
        // reloads other modes from their source.
        if (focusHelper == null) focusHelper = new AudioFocusHelper();
        if (focusHelper.requestFocus(new AudioFocusHelper.PlaybackCallback() {
            @Override
            public void pause() {
                PlayerManager.this.pause();
            }

            @Override
            public void start() {
                PlayerManager.this.resolveAndPlay();
            }
        }) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Returns resolveAndPlay's result, which is false whenever a source is loading
            // asynchronously; false too when focus is not granted.
            return resolveAndPlay();
        }
        return false;
    }

    /**
     * Turns the current item into a path or URL for playUrl2 based on currentMode. Only the
     * paused-lesson branch returns true.
     */
    private boolean resolveAndPlay() {
        if (currentMode == MODE_SUB_SENTENCE) {
            if (subSentence != null && !TextUtils.isEmpty(subSentence.getDisplayEnUrl())) {
                Logger.error("PLAYER", "ANR跟踪--22--" + new Gson().toJson(subSentence));
                File file = AppFileUtils.getPageAudioCacheFile(subSentence.getBookId(), subSentence.getPageNo(), subSentence.getSentenceId(), subSentence.getDisplayEnUrl());
                // A non-empty cached file is preferred; otherwise the URL is streamed, and
                // playUrl2 starts a download into the cache.
                if (file.exists() && file.length() > 0L) {
                    Logger.error("PLAYER", "ANR跟踪--33--本地文件播放");
                    playUrl2(file.getAbsolutePath());
                } else {
                    Logger.error("PLAYER", "ANR跟踪--44--" + subSentence.getDisplayEnUrl());
                    playUrl2(subSentence.getDisplayEnUrl());
                }
            }
        } else if (currentMode == MODE_SENTENCE) {
            Logger.error("PLAYER", "play2--->" + (sentence == null));
            if (sentence != null) {
                // Book ids accepted by isValidRecordId play a local file looked up by book, page
                // and sentence instead of a URL, and a missing file only shows a toast.
                if (AppFileUtils.isValidRecordId(sentence.getBookId())) {
                    File file = AppFileUtils.getPageAudioFileByTime(sentence.getBookId(), sentence.getPageNo(), sentence.getSentenceId());
                    if (file.exists() && file.length() > 0) {
                        playUrl2(file.getAbsolutePath());
                    } else {
                        new ToastHelper().makeToast("音频文件不存在").show();
                    }
                } else {
                    String url = sentence.getDisplayEnUrl();
                    if (!TextUtils.isEmpty(url)) {
                        File file = AppFileUtils.getPageAudioCacheFile(sentence.getBookId(), sentence.getPageNo(), sentence.getSentenceId(), url);
                        if (file.exists() && file.length() > 0) {
                            Logger.error("PLAYER", "ANR跟踪--44--00--本地文件播放");
                            playUrl2(file.getAbsolutePath());
                        } else {
                            Logger.error("PLAYER", "ANR跟踪--44--11--" + url);
                            playUrl2(url);
                        }
                    }
                }
            }
        } else if (currentMode == MODE_WORD) {
            if (word != null && !TextUtils.isEmpty(word.getUrl())) {
                // URLs starting with http stream as they are; anything else is decrypted with
                // HashUtil.hash of "bookId-lessonId-wordId" as the key input, e.g. book 12, lesson
                // 3, word 45 gives "12-3-45". A decryption failure leaves url null, which playUrl2
                // ignores.
                if (word.getUrl().startsWith("http")) {
                    playUrl2(word.getUrl());
                } else {
                    String url = null;
                    try {
                        url = EncryptUtil.decrypt(HashUtil.hash(word.getBookId() + "-" + word.getLessonId() + "-" + word.getWordId()), word.getUrl());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                    playUrl2(url);
                }
            }
        } else if (currentMode == MODE_PHONICS) {
            if (wordPhonics != null && !TextUtils.isEmpty(wordPhonics.getUrl())) {
                // Same scheme as words, keyed by the phonics item's ids.
                if (wordPhonics.getUrl().startsWith("http")) {
                    playUrl2(wordPhonics.getUrl());
                } else {
                    String url = null;
                    try {
                        url = EncryptUtil.decrypt(HashUtil.hash(wordPhonics.getBookId() + "-" + wordPhonics.getLessonId() + "-" + wordPhonics.getWordId()), wordPhonics.getUrl());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                    playUrl2(url);
                }
            }
        } else if (currentMode == MODE_LESSON) {
            // Reached only when no addResource ran since the pause, such as from the focus
            // callback or a direct play() call; the loaded lesson resumes in place without
            // reloading.
            if (paused) {
                mediaPlayer.start();
                if (lesson != null) {
                    notifyStarted(lesson, mediaPlayer.getDuration());
                }
                return true;
            }
            if (lesson != null && !TextUtils.isEmpty(lesson.getUrl())) {
                String url = null;
                try {
                    // Lesson URLs are always decrypted, keyed on "bookId-lessonId", with no http
                    // shortcut.
                    url = EncryptUtil.decrypt(HashUtil.hash(lesson.getBookId() + "-" + lesson.getLessonId()), lesson.getUrl());
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                playUrl2(url);
            }
        }
        return false;
    }

    private void playUrl2(final String url) {
        if (TextUtils.isEmpty(url)) return;
        if (mediaPlayer == null) {
            initPlayer();
        }
        paused = false;
        // Example: a tap on item A captures 5 and a quick tap on B captures 6; A's background task
        // then sees 5 != 6 and leaves B's source alone.
        final int generation = ++sourceGeneration;
        // Remote URLs are prepared at once on the calling thread; anything else is treated as a
        // local path and opened on AppExecutor.
        if (url.startsWith("http")) {
            try {
                // With no network, listeners get a pausing notice for the current item, and
                // nothing is prepared or downloaded.
                if (!NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                    new ToastHelper().makeToast("当前网络不可用").show();
                    if (currentMode == MODE_SENTENCE && sentence != null) {
                        notifyPausing(sentence);
                    }
                    if (currentMode == MODE_SUB_SENTENCE && subSentence != null) {
                        notifyPausing(subSentence);
                    }
                    if (currentMode == MODE_WORD && word != null) {
                        notifyPausing(word);
                    }
                    if (currentMode == MODE_PHONICS && wordPhonics != null) {
                        notifyPausing(wordPhonics);
                    }
                    if (currentMode == MODE_LESSON && lesson != null) {
                        notifyPausing(lesson);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.error("PLAYER", "MediaPlayer---error---playUrl()---00--" + Thread.currentThread().getName() + " url:" + url);
            try {
                // mediaPlayer设置异步准备prepareAsync，MediaPlayer对象调用prepareAsync()方法后即会返回，
                // 不会调用setOnPreparedListener()设置的onPrepared()方法，当缓冲完成后，会调用这个监听器的onPrepared()方法
                // streamMusic文件进行准备，并在准备就绪后调用mediaPlayer的start()方法即可
                synchronized (this) {
                    if (mediaPlayer != null) {
                        // reset returns the player to idle, which setDataSource requires, whatever
                        // source was loaded before.
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After a failure the player is reset again, so a later call starts from idle.
                synchronized (this) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.reset();
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
            // Sentence and sub-sentence URLs are also saved to the page audio cache, the same file
            // that resolveAndPlay and onError look up by book, page, sentence and URL.
            if (currentMode == MODE_SENTENCE || currentMode == MODE_SUB_SENTENCE) {
                File file = null;
                try {
                    if (currentMode == MODE_SENTENCE && sentence != null) {
                        file = AppFileUtils.getPageAudioCacheFile(sentence.getBookId(), sentence.getPageNo(), sentence.getSentenceId(), url);
                    }
                    if (currentMode == MODE_SUB_SENTENCE && subSentence != null) {
                        file = AppFileUtils.getPageAudioCacheFile(subSentence.getBookId(), subSentence.getPageNo(), subSentence.getSentenceId(), url);
                    }
                    // A non-empty cache file skips the download; this playback still streams.
                    if (file != null && file.exists() && file.length() > 0) {
                        return;
                    }
                    final File fileFinal = file;
                    // Up to 3 automatic retries; the URL itself serves as the task tag.
                    FileDownloader.getImpl().create(url).setAutoRetryTimes(3).setPath(file.getAbsolutePath())
                            .setCallbackProgressTimes(100).setTag(url).setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            // A finished download is decrypted off the callback thread, on
                            // AppExecutor.
                            AppExecutor.INSTANCE.execute(() -> {
                                if (fileFinal.exists()) {
                                    AppFileUtils.decryptFile(fileFinal);
                                }
                            });
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            // A failed download removes the whole parent folder of the target
                            // file, not just the file.
                            File parent = fileFinal.getParentFile();
                            if (parent != null && parent.isDirectory()) {
                                AppFileUtils.deleteRecursively(parent);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    // Any exception while setting up the download clears the cache folder the same
                    // way.
                    if (file != null) {
                        File parent = file.getParentFile();
                        if (parent != null && parent.isDirectory()) {
                            AppFileUtils.deleteRecursively(parent);
                        }
                    }
                }
            }
        } else {
            AppExecutor.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    // The decrypted stream is opened on a background thread; the player is touched
                    // only under the lock, and only if no newer playUrl2 call has run.
                    FileInputStream is = AppFileUtils.openDecryptedAudio(url);
                    if (is != null) {
                        try {
                            synchronized (PlayerManager.this) {
                                if (mediaPlayer != null && generation == sourceGeneration) {
                                    mediaPlayer.reset();
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mediaPlayer.setDataSource(is.getFD());
                                    mediaPlayer.prepareAsync();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            synchronized (PlayerManager.this) {
                                if (mediaPlayer != null && generation == sourceGeneration) {
                                    try {
                                        mediaPlayer.reset();
                                    } catch (Exception ignored) {

                                    }
                                }
                            }
                        } finally {
                            try {
                                // The stream can be closed once setDataSource has returned, since
                                // MediaPlayer holds its own reference to the descriptor.
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
        }
    }

    private void notifySubSentencePausing() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (subSentence != null) {
                notifyPausing(subSentence);
            }
        }
    }

    private void notifySentencePausing() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (sentence != null) {
                notifyPausing(sentence);
            }
        }
    }

    private void notifyWordPausing() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (word != null) {
                notifyPausing(word);
            }
        }
    }

    private void notifyPhonicsPausing() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (wordPhonics != null) {
                notifyPausing(wordPhonics);
            }
        }
    }

    @Override
    public void removeListener(PlayerControl.PlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(PlayerControl.PlayerListener listener) {
        // Duplicates are not filtered, so adding the same listener twice delivers each event
        // twice.
        listeners.add(listener);
    }

    @Override
    public boolean setLoopRange(long start, long end) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int duration = mediaPlayer.getDuration();
            // Acts only while playing and only when end equals the full duration, e.g. duration
            // 5000 with start 1200 and end 5000 seeks to 1200; any other end does nothing. Always
            // returns false.
            if (duration == end) {
                mediaPlayer.seekTo((int) start);
            }
        }
        return false;
    }

    /**
     * Clears only the sentence and sub-sentence slots and the pause flag; the loaded audio and the
     * word, phonics and lesson slots are untouched.
     */
    public void reset() {
        paused = false;
        sentence = null;
        subSentence = null;
    }

    /**
     * Used by onError to put the player back into idle before a retry.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * Returns 0 rather than throwing when there is no player or it cannot report a position.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException ignored) {
            }
        }
        return 0;
    }

    /**
     * Static with a weak reference, so queued tick messages do not keep the PlayerManager
     * reachable.
     */
    public static class ProgressHandler extends Handler {
        private final WeakReference<PlayerManager> playerRef;

        public ProgressHandler(PlayerManager player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PlayerManager player = this.playerRef.get();
            if (player != null) {
                player.handleProgressTick(msg);
            }
        }
    }

    private void handleProgressTick(Message msg) {
        if (msg.what == MSG_PROGRESS_TICK) {
            // Clearing first means each tick schedules exactly one successor.
            progressHandler.removeCallbacksAndMessages(null);
            // The chain stops by itself once the player is not playing; notifyStarted or resume
            // start it again.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (currentMode == MODE_SUB_SENTENCE && subSentence != null) {
                    int pos = mediaPlayer.getCurrentPosition();
                    // The sub-sentence end is found by polling, so playback may run past endTime
                    // by up to about one tick: with endTime 3500 and a tick at 3400, the next
                    // check near 3900 triggers onCompletion.
                    if (subSentence.getEndTime() <= pos) {
                        onCompletion(mediaPlayer);
                        return;
                    }
                }
                notifyProgress();
                progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 500);
            }
        }
    }
}

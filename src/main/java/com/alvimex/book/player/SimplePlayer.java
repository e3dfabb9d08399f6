/*
 * Plays one audio target, a Sentence, SubSentence, Word or WordRecord, on a single MediaPlayer
 * after asking for audio focus. setTarget stores the target and calls play, and loadAudio then
 * picks a cached file, a remote URL or a decrypted local file and hands it to playSource.
 * Preparation runs on AppExecutor under a lock on this player. A remote sentence URL is also
 * downloaded to the cache. onPrepared starts playback, except that a sub-sentence first seeks to
 * its begin time and starts in onSeekComplete. A 50 ms handler tick then pauses a sub-sentence at
 * its end time and reports completion, and in loadAudio, onPrepared and onCompletion a set
 * subSentence wins over sentence, then word, then wordRecord.
 */
package com.alvimex.book.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordRecord;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AppExecutor;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.HashUtil;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;

/**
 * Simple audio player with audio focus handling.
 */
public class SimplePlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener {

    private Sentence sentence;
    private SubSentence subSentence;
    private Word word;
    private WordRecord wordRecord;
    /**
     * release() sets this to null, and pause and reset check for that.
     */
    private MediaPlayer mediaPlayer;

    private PlayerListener listener;
    /**
     * PlayerHandler uses the no-argument Handler constructor, so it is bound to the looper of the
     * thread that builds the SimplePlayer.
     */
    private final PlayerHandler handler = new PlayerHandler(this);
    private AudioFocusHelper controller;

    /**
     * Only message 1 is handled. Clearing the queue first leaves one tick chain, and the chain
     * ends once the player is not playing. notifyStarted starts it.
     */
    private void onProgressTick(Message msg) {
        if (msg.what == 1) {
            handler.removeCallbacksAndMessages(null);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (subSentence != null) {
                    int currT = mediaPlayer.getCurrentPosition();
                    // The file plays on past a sub-sentence, so the tick stops it itself, e.g. an
                    // end time of 3000 and a reading of 3020 pause and complete.
                    if (subSentence.getEndTime() <= currT) {
                        pause();
                        onCompletion(mediaPlayer);
                        return;
                    }
                }
                handler.sendEmptyMessageDelayed(1, 50);
            }
        }
    }

    private void notifyStarted(MediaResource resource, int duration) {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(1);
        if (listener != null) {
            listener.onStarted(resource, duration);
        }
    }

    /**
     * For a sub-sentence, or a sentence without a valid record id, a cache file with length above
     * 0 is played, and an empty or absent cache file falls back to the URL. Every path returns
     * false, so play() returns false too.
     */
    private boolean loadAudio() {
        if (subSentence != null) {
            if (!TextUtils.isEmpty(subSentence.getDisplayEnUrl())) {
                File file = AppFileUtils.getPageAudioCacheFile(subSentence.getBookId(), subSentence.getPageNo(),
                        subSentence.getSentenceId(), subSentence.getDisplayEnUrl());
                if (file.exists()) {
                    if (file.length() > 0) {
                        playSource(file.getAbsolutePath());
                    } else {
                        playSource(subSentence.getDisplayEnUrl());
                    }
                } else {
                    playSource(subSentence.getDisplayEnUrl());
                }
            }
        } else if (sentence != null) {
            // Such a sentence plays only from its local file looked up by time and never from a
            // URL.
            if (AppFileUtils.isValidRecordId(sentence.getBookId())) {
                File file = AppFileUtils.getPageAudioFileByTime(sentence.getBookId(), sentence.getPageNo(), sentence.getSentenceId());
                if (file.exists() && file.length() > 0) {
                    playSource(file.getAbsolutePath());
                } else {
                    new ToastHelper().makeToast("音频文件不存在").show();
                }
            } else {
                String url = sentence.getDisplayEnUrl();
                if (!TextUtils.isEmpty(url)) {
                    File file = AppFileUtils.getPageAudioCacheFile(sentence.getBookId(), sentence.getPageNo(),
                            sentence.getSentenceId(), url);
                    if (file.exists()) {
                        if (file.length() > 0) {
                            playSource(file.getAbsolutePath());
                        } else {
                            playSource(url);
                        }
                    } else {
                        playSource(url);
                    }
                }
            }
        } else if (word != null) {
            if (!TextUtils.isEmpty(word.getUrl())) {
                if (word.getUrl().startsWith("http")) {
                    playSource(word.getUrl());
                } else {
                    // A non-http word URL is decrypted with the hash of the string
                    // bookId-lessonId-wordId as key; if decryption throws, url stays null and
                    // playSource ignores it.
                    String url = null;
                    try {
                        url = EncryptUtil.decrypt(HashUtil.hash(word.getBookId() + "-"
                                + word.getLessonId() + "-" + word.getWordId()), word.getUrl());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                    playSource(url);
                }
            }
        } else if (wordRecord != null) {
            // A record skips playSource and loads its file path directly, and a missing file
            // leaves the player untouched.
            if (TextUtils.isEmpty(wordRecord.getRecordFilePath())) {
                return false;
            }
            if (new File(wordRecord.getRecordFilePath()).exists()) {
                try {
                    // MediaPlayer takes a data source only in its idle state, so reset comes
                    // first.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(wordRecord.getRecordFilePath());
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void playSource(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // Inside the lambdas below this is still the SimplePlayer, so all three synchronized
            // blocks share one lock. Resetting here stops the old sound before the async
            // preparation starts.
            synchronized (this) {
                mediaPlayer.reset();
            }
            if (url.startsWith("http")) {
                try {
                    if (!NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                        new ToastHelper().makeToast("网络不可用").show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppExecutor.INSTANCE.execute(() -> {
                    synchronized (this) {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        try {
                            mediaPlayer.setDataSource(url);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Only sentence audio is cached. When both targets are set, the sentence's ids
                // name the cache file.
                if (sentence != null || subSentence != null) {
                    File targetFile = null;
                    try {
                        if (sentence != null) {
                            targetFile = AppFileUtils.getPageAudioCacheFile(sentence.getBookId(), sentence.getPageNo(),
                                    sentence.getSentenceId(), url);
                        } else if (subSentence != null) {
                            targetFile = AppFileUtils.getPageAudioCacheFile(subSentence.getBookId(), subSentence.getPageNo(),
                                    subSentence.getSentenceId(), url);
                        }
                        if (targetFile == null || !targetFile.exists()) {
                            final File finalFile = targetFile;
                            // Downloads to the cache path with three retries and the URL as tag.
                            // The download runs alongside streaming, so this playback does not
                            // wait for it.
                            FileDownloader.getImpl().create(url)
                                    .setAutoRetryTimes(3)
                                    .setPath(finalFile.getAbsolutePath())
                                    .setCallbackProgressTimes(100)
                                    .setTag(url)
                                    .setListener(new FileDownloadSampleListener() {
                                        @Override
                                        protected void completed(BaseDownloadTask task) {
                                            super.completed(task);
                                            // Decrypting the downloaded file runs on the executor
                                            // instead of the download callback thread.
                                            AppExecutor.INSTANCE.execute(() -> {
                                                if (finalFile.exists()) {
                                                    AppFileUtils.decryptFile(finalFile);
                                                }
                                            });
                                        }

                                        @Override
                                        protected void error(BaseDownloadTask task, Throwable e) {
                                            super.error(task, e);
                                            // 下载失败时清理缓存目录
                                            File parent = finalFile.getParentFile();
                                            // The whole parent directory is removed, not only the
                                            // partial file.
                                            if (parent != null && parent.isDirectory()) {
                                                AppFileUtils.deleteRecursively(parent);
                                            }
                                        }
                                    }).start();
                        }
                    } catch (Exception e) {
                        // 异常时清理缓存目录
                        if (targetFile != null) {
                            File parent = targetFile.getParentFile();
                            if (parent != null && parent.isDirectory()) {
                                AppFileUtils.deleteRecursively(parent);
                            }
                        }
                    }
                }
            } else {
                // A local path is opened as a decrypted stream on the executor, and a null stream
                // means nothing is loaded.
                AppExecutor.INSTANCE.execute(() -> {
                    FileInputStream fis = AppFileUtils.openDecryptedAudio(url);
                    if (fis != null) {
                        synchronized (this) {
                            mediaPlayer.reset();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mediaPlayer.setDataSource(fis.getFD());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // Closing right after setDataSource is allowed for a
                                    // FileDescriptor source, since MediaPlayer keeps its own
                                    // reference.
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public static class PlayerHandler extends Handler {

        /**
         * A weak reference keeps pending ticks from holding a discarded SimplePlayer, and ticks
         * arriving after it is collected are dropped.
         */
        private final WeakReference<SimplePlayer> playerRef;

        public PlayerHandler(SimplePlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            SimplePlayer player = playerRef.get();
            if (player != null) {
                player.onProgressTick(msg);
            }
        }
    }

    public SimplePlayer() {
        // One MediaPlayer is reused for every target; each load resets it rather than creating a
        // new one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public boolean pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                // Reports the sub-sentence, else the sentence, so a paused word or record reports
                // null when neither is set.
                listener.onPaused(subSentence == null ? sentence : subSentence);
            }
            return true;
        }
        return false;
    }

    /**
     * The sentence field is never cleared here, and sentence and sub-sentence take precedence
     * everywhere. Any other target clears the sub-sentence. A word or record plays only while both
     * are null. Word and word record clear each other.
     */
    public void setTarget(MediaResource target) {
        if (!(target instanceof SubSentence)) {
            this.subSentence = null;
        }
        if (target instanceof Sentence) {
            this.sentence = (Sentence) target;
        } else if (target instanceof SubSentence) {
            this.subSentence = (SubSentence) target;
        } else if (target instanceof Word) {
            this.wordRecord = null;
            this.word = (Word) target;
        } else if (target instanceof WordRecord) {
            this.word = null;
            this.wordRecord = (WordRecord) target;
        }
        // Every call, even one repeating the same target, goes through play() and reloads from
        // scratch.
        play();
    }

    /**
     * Loads right away only when requestFocus returns AUDIOFOCUS_REQUEST_GRANTED. The callback's start() also triggers a
     * load, and its pause() pauses playback.
     */
    public boolean play() {
        // The focus helper is created once and reused, but each play() registers a new callback.
        if (controller == null) {
            controller = new AudioFocusHelper();
        }
        int focusStatus = controller.requestFocus(new AudioFocusHelper.PlaybackCallback() {
            @Override
            public void pause() {
                SimplePlayer.this.pause();
            }

            @Override
            public void start() {
                loadAudio();
            }
        });
        if (focusStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return loadAudio();
        }
        return false;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void reset() {
        if (mediaPlayer != null) {
            // The tick chain is not cleared here; it ends at the next tick, since the player is no
            // longer playing.
            mediaPlayer.reset();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (subSentence != null) {
            if (listener != null) {
                listener.onCompleted(subSentence);
            }
        } else if (sentence != null) {
            if (listener != null) {
                listener.onCompleted(sentence);
            }
        } else if (word != null) {
            if (listener != null) {
                listener.onCompleted(word);
            }
            word = null;
        } else if (wordRecord != null) {
            if (listener != null) {
                listener.onCompleted(wordRecord);
            }
            wordRecord = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("CHAI", "SimplePlayer---onError--(" + what + "," + extra + ")");
        // Returning false means the error is not handled, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.error("CHAI", "SimplePlayer---onPrepared--");
        if (subSentence != null) {
            // A sub-sentence is not started yet; onSeekComplete starts it once the seek lands.
            mp.seekTo((int) subSentence.getBeginTime());
        } else if (sentence != null) {
            mp.start();
            notifyStarted(sentence, mp.getDuration());
        } else if (word != null) {
            mp.start();
            notifyStarted(word, mp.getDuration());
        } else if (wordRecord != null) {
            mp.start();
            notifyStarted(wordRecord, mp.getDuration());
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Seeks made while another target is playing are ignored here.
        if (subSentence != null) {
            mp.start();
            try {
                // The reported duration is the sub-sentence length, e.g. begin 1200 and end 3500
                // give 2300; a listener exception is swallowed.
                notifyStarted(subSentence, (int) (subSentence.getEndTime() - subSentence.getBeginTime()));
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public interface PlayerListener {
        void onStarted(MediaResource resource, int duration);
        /**
         * May receive null, as pause() shows.
         */
        void onPaused(@Nullable MediaResource resource);
        void onCompleted(MediaResource resource);
    }
}

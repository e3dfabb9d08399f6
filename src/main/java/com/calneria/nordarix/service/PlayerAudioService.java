/*
 * A bound Android service that plays word and sentence audio for the current book and reports to
 * one client over Messenger IPC. The client registers its reply Messenger, then sends play, pause
 * and cancel messages. MessageHandler routes these to the service, and start, end, cancel,
 * duration and progress events go back through sendToClient. Each play request asks for audio
 * focus, resolves an mp3 path through BookPaths and loads it with loadAudioFile into the shared
 * MediaPlayer. Timed clips seek to a start offset; onSeekComplete then starts playback and a 50 ms
 * poll pauses it at the end offset. startPoint, endPoint, playMode and the current word or
 * sentence are shared state that each new request overwrites.
 */
package com.calneria.nordarix.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.manager.AudioFocusHelper;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.WordModel;
import com.calneria.nordarix.util.BookPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.commons.io.IOUtils;

/**
 * Implements the MediaPlayer callbacks itself, and initPlayer registers this instance as the
 * listener for all five of them.
 */
public class PlayerAudioService extends Service implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = "PlayerAudioService";
    /**
     * Message codes shared with the client. Play and pause codes come from the client, and start,
     * end, duration, progress and stop codes are only sent by sendToClient. MSG_PAUSE,
     * MSG_SENTENCE_CANCEL, MSG_SENTENCE_CANCEL_AUDIO and MSG_WORD_CANCEL travel both ways.
     */
    public static final int MSG_UNBIND = -1;

    public static final int MSG_REGISTER = 0;

    public static final int MSG_READY = 1;

    public static final int MSG_CHECK_PLAYBACK = 2;

    public static final int MSG_PROGRESS_TICK = 3;

    public static final int MSG_PAUSE = 10;

    public static final int MSG_PLAY_SENTENCE = 12;

    public static final int MSG_PLAY_SENTENCE_TIMED = 13;

    public static final int MSG_SENTENCE_START = 14;

    public static final int MSG_SENTENCE_END = 15;

    public static final int MSG_SENTENCE_CANCEL = 16;

    public static final int MSG_SENTENCE_CANCEL_AUDIO = 160;

    public static final int MSG_STOP = 17;

    public static final int MSG_PLAY_WORD = 21;

    public static final int MSG_WORD_START = 20;

    public static final int MSG_WORD_END = 22;

    public static final int MSG_WORD_CANCEL = 23;

    public static final int MSG_DURATION = 24;

    public static final int MSG_PROGRESS = 25;

    public static final int MSG_STARTUP = 1;
    public static final int MSG_CHECK_END = 2;
    /**
     * The kind of clip that is loaded: 1 for a sentence, 2 for a word, -1 before any.
     * checkEndPoint and playCompleted pick the client event from it and send nothing for other
     * values.
     */
    private int playMode = -1;
    private WordModel currentWord;
    private SentenceModel currentSentence;

    /**
     * The clip window in milliseconds within the loaded file. A startPoint below zero makes
     * onSeekComplete ignore the seek, and an endPoint at or below zero is replaced there by the
     * file duration.
     */
    private int startPoint = -1;
    private int endPoint = -1;

    /**
     * 当前加载的音频文件
     */
    private String currentPath;
    /**
     * Reply Messenger of the registered client, set by MSG_REGISTER and cleared by MSG_UNBIND.
     * While it is null, every sendToClient call is dropped.
     */
    private Messenger clientMessenger;
    private MediaPlayer mediaPlayer;
    /**
     * Created lazily by the first play request and reused after that; onDestroy abandons focus
     * through it.
     */
    private AudioFocusHelper audioFocusManager;

    private final MessageHandler handler = new MessageHandler(this);

    /**
     * Wraps the handler; onBind returns its binder, so every client message arrives in
     * MessageHandler.handleMessage.
     */
    private final Messenger messenger = new Messenger(handler);

    /**
     * Handle incoming messages from the client
     */
    private static class MessageHandler extends Handler {

        /**
         * A weak reference, so the handler, which the Messenger's binder keeps reachable, does not
         * by itself keep the service alive. Messages that arrive after the service is collected
         * are dropped at the null check.
         */
        private final WeakReference<PlayerAudioService> serviceRef;

        MessageHandler(PlayerAudioService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerAudioService service = serviceRef.get();
            if (service == null) return;

            switch (msg.what) {
                case MSG_UNBIND:
                    service.clientMessenger = null;
                    break;
                case MSG_REGISTER:
                    service.clientMessenger = msg.replyTo;
                    break;
                case MSG_READY:
                    LogUtils.d(TAG, "PlayerMediaService ready～～");
                    LogUtils.d(TAG, "PlayerMediaService service bound");
                    break;
                case MSG_PAUSE:
                    service.pausePlayback();
                    break;
                case MSG_PLAY_SENTENCE:
                    if (msg.obj instanceof SentenceModel) {
                        service.playSentenceWithFocus((SentenceModel) msg.obj);
                    }
                    break;
                // arg1 carries the start position in milliseconds. Play requests whose obj is not
                // the expected model type are ignored.
                case MSG_PLAY_SENTENCE_TIMED:
                    if (msg.obj instanceof SentenceModel) {
                        service.playSentenceTimedWithFocus((SentenceModel) msg.obj, msg.arg1);
                    }
                    break;
                case MSG_SENTENCE_CANCEL:
                    LogUtils.e("ALDEN", "-----MSG_ON_SENTENCE_CANCEL--");
                    service.cancelSentence();
                    break;
                case MSG_SENTENCE_CANCEL_AUDIO:
                    LogUtils.e("ALDEN", "-----MSG_ON_SENTENCE_CANCEL_AUDIO--");
                    service.stopSentence();
                    break;
                case MSG_PLAY_WORD:
                    if (msg.obj instanceof WordModel) {
                        service.playWordWithFocus((WordModel) msg.obj);
                    }
                    break;
                case MSG_WORD_CANCEL:
                    service.stopWord();
                    break;
                // Also reached by the service's own MSG_CHECK_END polls, which use the same value
                // 2.
                case MSG_CHECK_PLAYBACK:
                    service.checkEndPoint();
                    break;
                case MSG_PROGRESS_TICK:
                    service.updateProgress();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Notifies the client before pausing; with no player nothing is sent. Every cancel and stop
     * path calls this, so each of them also emits MSG_PAUSE.
     */
    private void pausePlayback() {
        if (mediaPlayer == null) return;
        sendToClient(MSG_PAUSE, null);
        mediaPlayer.pause();
    }

    /**
     * pause and start are the callbacks handed to AudioFocusHelper. The word plays at once only
     * when requestFocus returns AUDIOFOCUS_REQUEST_GRANTED.
     */
    private void playWordWithFocus(WordModel word) {
        if (audioFocusManager == null) audioFocusManager = new AudioFocusHelper();
        if (audioFocusManager.requestFocus(new AudioFocusHelper.PlaybackControl() {
            @Override
            public void pause() {
                stopWord();
            }

            @Override
            public void start() {
                playWord(word);
            }
        }) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playWord(word);
        }
    }

    /**
     * Stops any previous word first, then returns early when there is no current book, leaving
     * currentWord unchanged.
     */
    private void playWord(WordModel word) {
        stopWord();
        Book currentBook = CurrentBookManager.getInstance().getCurrentBook();
        if (currentBook == null) return;

        this.currentWord = word;
        // Without an enword time, the word has its own mp3 found from the word text, and it plays
        // from the beginning.
        if (TextUtils.isEmpty(word.getEnwordTime())) {
            String enword = word.getEnword();
            if (!TextUtils.isEmpty(enword)) {
                String mp3Path = BookPaths.getWordMp3PathSanitized(currentBook.getPublishingId(), currentBook.getBookId(), enword);
                if (!TextUtils.isEmpty(mp3Path)) {
                    loadAudioFile(mp3Path);
                    playMode = 2;//单词
                    sendToClient(MSG_WORD_START, currentWord);
                    if (mediaPlayer != null) {
                        // startPoint -1 makes onSeekComplete return at once. This path therefore
                        // relies on the direct start() here and on onCompletion for the end event,
                        // not on the 50 ms end poll.
                        startPoint = -1;
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }
                }
            }

        } else {

            // Times are seconds held as decimal strings. An unparseable begin leaves -1, which
            // gives startPoint -1000, so the word is skipped. An empty end becomes 0 and an
            // unparseable one -1; onSeekComplete later turns either into the file duration.
            // Example: begin "2.4" and end "3.1" give 2400 and 3100 ms.
            float startTime = -1;
            if (!TextUtils.isEmpty(word.getEnwordTime())) {
                try {
                    startTime = Float.valueOf(word.getEnwordTime());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            float endTime = -1;
            if (!TextUtils.isEmpty(word.getEndTime())) {
                try {
                    endTime = Float.valueOf(word.getEndTime());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                endTime = 0;
            }

            startPoint = (int) (startTime * 1000f);// 根据开始时间设置开始播放的位置。
            endPoint = (int) (endTime * 1000f);

            if (startPoint >= 0) {
                //拼接.mp3路径
                String mp3Path = BookPaths.getWordMp3Path(currentBook.getPublishingId(), currentBook.getBookId(), word.getLessonID());
                if ((currentBook.getPublishingId() + currentBook.getBookId()).equals("YL24")) {//该书的MP3目录按ModuleID区分
                    mp3Path = BookPaths.getWordMp3Path(currentBook.getPublishingId(), currentBook.getBookId(), word.getModuleID());
                }
                if (!TextUtils.isEmpty(mp3Path)) {
                    loadAudioFile(mp3Path);
                    playMode = 2;//单词
                    sendToClient(MSG_WORD_START, currentWord);
                    // Playback starts only after the seek lands, in onSeekComplete.
                    seekTo(startPoint);
                }
            }
        }
    }

    /**
     * startPosition is the seek position in ms and replaces the parsed begin time. A negative
     * value loads audio but never seeks or starts. For example, begin "3", end "5.5" and
     * startPosition 4000 play from 4000 to 5500 ms.
     */
    private void playSentenceAt(SentenceModel sentence, int startPosition) {
        // Uses stopSentence, so the client receives MSG_SENTENCE_CANCEL_AUDIO for the previous
        // sentence rather than MSG_SENTENCE_CANCEL.
        stopSentence();
        Book currentBook = CurrentBookManager.getInstance().getCurrentBook();
        if (currentBook == null) return;

        this.currentSentence = sentence;
        if (TextUtils.isEmpty(sentence.getBeginTime()) && TextUtils.isEmpty(sentence.getEndTime())) {
            //拼接.mp3路径
            String mp3Path = BookPaths.getUnitMp3Path(currentBook.getPublishingId(), currentBook.getBookId(), sentence.getPageNo(), sentence.getSentenceId());

            if (!TextUtils.isEmpty(mp3Path)) {
                loadAudioFile(mp3Path);
                playMode = 1;// 句子模式
                sendToClient(MSG_SENTENCE_START, currentSentence);
                if (startPosition >= 0) {
                    // Plays the whole file from startPosition to its end. endPoint -1 is replaced
                    // by the duration in onSeekComplete, and isLessonMode makes it send progress
                    // ticks whatever the book type.
                    isLessonMode = true;
                    this.startPoint = startPosition;
                    this.endPoint = -1;
                    seekTo(startPoint);
                }
            }
        } else {
            // A sentence that has only an end time loads nothing, although currentSentence has
            // already been replaced.
            if (!TextUtils.isEmpty(sentence.getBeginTime())) {
                float startTime = -1;
                if (!TextUtils.isEmpty(sentence.getBeginTime())) {
                    try {
                        startTime = Float.valueOf(sentence.getBeginTime());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                float endTime = -1;
                if (!TextUtils.isEmpty(sentence.getEndTime())) {
                    try {
                        endTime = Float.valueOf(sentence.getEndTime());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    endTime = 0;
                }
                startPoint = (int) (startTime * 1000f);// 根据开始时间设置开始播放的位置。
                endPoint = (int) (endTime * 1000f);

                // The parsed begin is overwritten by startPosition, while the parsed end still
                // bounds the clip. A negative startPosition skips loading entirely on this branch.
                if (startPosition >= 0) {
                    isLessonMode = false;
                    startPoint = startPosition;
                    //拼接.mp3路径
                    String mp3Path = BookPaths.getWordGroupMp3Path(currentBook.getPublishingId(), currentBook.getBookId(), sentence.getLessonId());

                    if (!TextUtils.isEmpty(mp3Path)) {
                        loadAudioFile(mp3Path);
                        playMode = 1;// 句子模式
                        sendToClient(MSG_SENTENCE_START, currentSentence);
                        seekTo(startPoint);

                    }
                }
            }
        }
    }

    /**
     * The client gets no reply. With no registered client nothing is sent, and a RemoteException
     * is only printed. A null data leaves obj unset.
     */
    private void sendToClient(int what, Object data) {
        if (clientMessenger != null) {
            try {
                Message msg = Message.obtain(null, what);
                if (data != null) {
                    msg.obj = data;
                }
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载音频文件
     *
     * @param mp3Path
     */
    private void loadAudioFile(String mp3Path) {
        // Loading is skipped when the path matches the file already prepared, so consecutive clips
        // from one lesson file only seek. A missing or empty file leaves the player and
        // currentPath unchanged.
        if (!mp3Path.equals(currentPath)) {
            File file = new File(mp3Path);

            if (file.exists() && file.length() > 0) {
                InputStream inputStream = null;
                FileInputStream fis = null;
                File tempFile = null;
                try {
                    inputStream = new FileInputStream(file);
                    // The stored bytes pass through BookPaths.transformBytes and are written to a
                    // temporary file in the cache directory. The player reads that copy, not the
                    // original file.
                    byte[] data = BookPaths.transformBytes(IOUtils.toByteArray(inputStream));
                    tempFile = File.createTempFile("unit", ".mp3", getCacheDir());
                    tempFile.deleteOnExit();

                    try (FileOutputStream fileos = new FileOutputStream(tempFile)) {
                        fileos.write(data);
                    }

                    fis = new FileInputStream(tempFile);

                    // reset() returns the player to the idle state that setDataSource requires
                    // once a source has been set. prepare() is synchronous, so the player is ready
                    // when it returns.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(fis.getFD());
                    mediaPlayer.prepare();

                    // Set only after prepare succeeds, so a failed load is tried again on the next
                    // request for the same path.
                    currentPath = mp3Path;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (tempFile != null) tempFile.delete();
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 跳到指定位置播放
     *
     * @param seekTime
     */
    private void seekTo(int seekTime) {
        // Negative times are ignored, so no seek happens and onSeekComplete never starts playback.
        if (mediaPlayer == null) return;
        if (seekTime >= 0) mediaPlayer.seekTo(seekTime);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The natural end of the file; it reaches the client as the same end event that
        // checkEndPoint sends for timed clips.
        playCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion afterwards, so an error reaches the
        // client as an end event for the current sentence or word.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Sends the duration in milliseconds as obj. For books of type 2, progress ticks start
        // here rather than after a seek.
        LogUtils.e(TAG, "mp3总时长----->" + mp.getDuration());
        sendToClient(MSG_DURATION, mp.getDuration());

        Book currentBook = CurrentBookManager.getInstance().getCurrentBook();
        if (currentBook != null && currentBook.getBookType() == 2) {
            scheduleProgressUpdate();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Seeks made with startPoint below zero, the direct-start paths, are ignored here.
        // Otherwise a missing end widens to the whole file, so an endPoint of 0 or -1000 becomes
        // getDuration().
        if (startPoint >= 0) {
            if (this.endPoint <= 0) {
                this.endPoint = mp.getDuration();
            }
        } else {
            return;
        }
        // A timed clip starts playing only here, after the seek lands, and the end poll begins
        // immediately.
        mp.start();
        scheduleEndCheck();

        Book currentBook = CurrentBookManager.getInstance().getCurrentBook();
        // Because && binds tighter than ||, ticks start for type-1 books, or whenever isLessonMode
        // is set, even with no current book.
        if (currentBook != null && currentBook.getBookType() == 1 || isLessonMode) {
            scheduleProgressUpdate();
        }

        LogUtils.e("playSentence--onSeekComplete", "startPoint--->" + startPoint);
    }

    /**
     * Posts the first poll with no delay; checkEndPoint reposts itself every 50 ms. MSG_CHECK_END
     * equals MSG_CHECK_PLAYBACK, so the handler routes it to checkEndPoint.
     */
    private void scheduleEndCheck() {
        handler.sendEmptyMessage(MSG_CHECK_END);
    }

    private void scheduleProgressUpdate() {
        handler.sendEmptyMessage(MSG_PROGRESS_TICK);
    }

    /**
     * Reports the position in milliseconds once a second while the player is playing. The chain
     * ends as soon as the player is not playing, so after a pause a new tick must be posted.
     */
    private void updateProgress() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            int currentPos = mediaPlayer.getCurrentPosition();
            sendToClient(MSG_PROGRESS, currentPos);
            if (currentPos <= mediaPlayer.getDuration()) {
                handler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 1000);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through this Messenger; no other binder interface is
        // offered.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and set to null, so later messages return early in pausePlayback,
        // seekTo, updateProgress and checkEndPoint.
        if (audioFocusManager != null) audioFocusManager.abandonFocus();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();

    }

    /**
     * Creates the player once, and repeated calls keep the existing one. Seek completion and
     * completion callbacks from it drive the clip logic above.
     */
    public void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);

        }
    }

    /**
     * Pauses, which also sends MSG_PAUSE, and clears pending end checks and progress ticks so no
     * poll from the previous clip keeps running. The cancel event is sent only if a sentence has
     * ever been set.
     */
    private void cancelSentence() {// 取消句子播放
        pausePlayback();
        handler.removeMessages(MSG_CHECK_END);
        handler.removeMessages(MSG_PROGRESS_TICK);
        if (currentSentence == null) return;
        sendToClient(MSG_SENTENCE_CANCEL, currentSentence);
    }

    /**
     * Like cancelSentence, but reports MSG_SENTENCE_CANCEL_AUDIO; playSentenceAt calls it before
     * switching clips.
     */
    private void stopSentence() {// 取消播放
        scheduleProgressUpdate();
        pausePlayback();
        handler.removeMessages(MSG_CHECK_END);
        handler.removeMessages(MSG_PROGRESS_TICK);
        if (currentSentence == null) return;
        sendToClient(MSG_SENTENCE_CANCEL_AUDIO, currentSentence);
    }

    /**
     * The word counterpart: it sends MSG_WORD_CANCEL for the last word played, if there is one.
     */
    private void stopWord() {
        pausePlayback();
        handler.removeMessages(MSG_CHECK_END);
        scheduleProgressUpdate();
        handler.removeMessages(MSG_PROGRESS_TICK);
        if (currentWord == null) return;
        sendToClient(MSG_WORD_CANCEL, currentWord);
    }

    private void checkEndPoint() {//动态检查音频文件的endPoint
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;

        int currentPosition = mediaPlayer.getCurrentPosition();

        // Example: with endPoint 3500, a position of 3460 reposts the check after 50 ms, and at
        // 3510 the player pauses and the client gets the end event for playMode. When the player
        // is not playing, the poll stops without any event.
        if (currentPosition >= endPoint) {
            mediaPlayer.pause();
            switch (playMode) {
                case 1:
                    if (currentSentence != null) {
                        sendToClient(MSG_SENTENCE_END, currentSentence);
                        LogUtils.e("playEnd11111", "------>" + currentSentence.toString());
                    }
                    break;
                case 2:
                    if (currentWord != null) {
                        sendToClient(MSG_WORD_END, currentWord);
                    }
                    break;
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_CHECK_END, 50);
            LogUtils.e("playSentence--checkEndTime", "endPoint:" + endPoint + " | currentPosition：" + currentPosition);
        }
    }

    /**
     * Called from the pause callback in playSentenceTimedWithFocus: it cancels the audio, then
     * sends MSG_STOP.
     */
    private void stopSentenceAndNotify() {
        stopSentence();
        sendToClient(MSG_STOP, null);
    }

    /**
     * Chooses the end event by playMode; with -1 or a null current item nothing is sent.
     */
    private void playCompleted() {
        switch (playMode) {
            case 1:
                if (currentSentence != null) {
                    sendToClient(MSG_SENTENCE_END, currentSentence);
                }
                break;
            case 2:
                if (currentWord != null) {
                    sendToClient(MSG_WORD_END, currentWord);
                }
                break;
        }
    }

    //播放整句
    private void playSentenceWithFocus(SentenceModel sentence) {
        // The pause callback cancels the sentence and then sends MSG_STOP. The start callback
        // replays the clip from its beginning through playSentenceInternal.
        if (audioFocusManager == null) audioFocusManager = new AudioFocusHelper();
        if (audioFocusManager.requestFocus(new AudioFocusHelper.PlaybackControl() {
            @Override
            public void pause() {
                LogUtils.e("AudioFocus","---------pause--------"+sentence.getDisplayEN());

                cancelSentence();
                sendToClient(MSG_STOP, null);
            }

            @Override
            public void start() {
                LogUtils.e("AudioFocus","---------start--------"+sentence.getDisplayEN());
                playSentenceInternal(sentence);
            }
        }) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playSentenceInternal(sentence);
        }
    }

    /**
     * Unlike playSentenceAt, this cancels with MSG_SENTENCE_CANCEL and leaves isLessonMode
     * untouched. It also plays untimed sentences straight from position 0, without the end poll.
     */
    private void playSentenceInternal(SentenceModel sentence) {
        cancelSentence();
        Book currentBook = CurrentBookManager.getInstance().getCurrentBook();
        if (currentBook == null) return;

        this.currentSentence = sentence;
        if (TextUtils.isEmpty(sentence.getBeginTime()) && TextUtils.isEmpty(sentence.getEndTime())) {
            //拼接.mp3路径
            String mp3Path = BookPaths.getUnitMp3Path(currentBook.getPublishingId(), currentBook.getBookId(), sentence.getPageNo(), sentence.getSentenceId());

            if (!TextUtils.isEmpty(mp3Path)) {
                loadAudioFile(mp3Path);
                playMode = 1;// 句子模式
                sendToClient(MSG_SENTENCE_START, currentSentence);
                if (mediaPlayer != null) {
                    startPoint = -1;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        } else {

            // With an end time but no begin time nothing is loaded, although currentSentence has
            // already been replaced.
            if (!TextUtils.isEmpty(sentence.getBeginTime())) {

                float startTime = -1;
                if (!TextUtils.isEmpty(sentence.getBeginTime())) {
                    try {
                        startTime = Float.valueOf(sentence.getBeginTime());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                float endTime = -1;

                if (!TextUtils.isEmpty(sentence.getEndTime())) {
                    try {
                        endTime = Float.valueOf(sentence.getEndTime());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else {
                    endTime = 0;
                }

                // Example: begin "1.25" and end "3.5" give startPoint 1250 and endPoint 3500. An
                // unparseable begin gives -1000 and skips the sentence.
                startPoint = (int) (startTime * 1000f);// 根据开始时间设置开始播放的位置。
                endPoint = (int) (endTime * 1000f);

                if (startPoint >= 0) {
                    //拼接.mp3路径
                    String mp3Path = BookPaths.getWordGroupMp3Path(currentBook.getPublishingId(), currentBook.getBookId(), sentence.getLessonId());

                    if (!TextUtils.isEmpty(mp3Path)) {

                        loadAudioFile(mp3Path);
                        playMode = 1;// 句子模式
                        sendToClient(MSG_SENTENCE_START, currentSentence);
                        seekTo(startPoint);
                    }
                }
            }
        }
    }

    //从指定位置播放整句
    private void playSentenceTimedWithFocus(SentenceModel sentence, int position) {
        // position is the start offset in milliseconds taken from arg1. The pause callback cancels
        // and sends MSG_STOP, and the start callback repeats playSentenceAt with the same
        // position.
        if (audioFocusManager == null) audioFocusManager = new AudioFocusHelper();
        if (audioFocusManager.requestFocus(new AudioFocusHelper.PlaybackControl() {
            @Override
            public void pause() {
                LogUtils.e("AudioFocus","---------pause22222--------"+sentence.getDisplayEN());
                stopSentenceAndNotify();
            }

            @Override
            public void start() {
                LogUtils.e("AudioFocus","---------start22222--------"+sentence.getDisplayEN());
                playSentenceAt(sentence, position);
            }
        }) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playSentenceAt(sentence, position);
        }
    }

    /**
     * Set only by playSentenceAt: true for an untimed sentence started at an offset, false for a
     * timed one. playSentenceInternal keeps the last value, and onSeekComplete uses it to start
     * progress ticks whatever the book type.
     */
    private boolean isLessonMode = false;
}

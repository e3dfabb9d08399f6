/*
 * Runs a bound service that plays a book's sentence and word audio on request, talking to one
 * client only through Messenger messages. The client binds, registers its reply Messenger, then
 * sends play, pause or cancel requests, and PlayerHandler turns each into a call on the service. A
 * play request first asks AudioFocusHelper for focus, picks a file through BookPaths, loads it
 * through prepareAudio, and then either starts from zero or seeks to a segment start.
 * onSeekComplete starts the player and begins MSG_CHECK_ACTIVE polling, which pauses at endPoint.
 * Results go back through sendToClient, and the steps share playType, startPoint, endPoint and
 * currentPath.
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
import com.calneria.baselibrary.utils.SPUtils;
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

public class PlayerMediaService extends Service implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {

    /**
     * Register and unregister carry the client's replyTo Messenger, which becomes the target of
     * every later sendToClient call.
     */
    public static final int MSG_REGISTER_CLIENT = 0;
    public static final int MSG_UNREGISTER_CLIENT = -1;

    // 消息
    public static final int MSG_SERVICE_READY = 1;
    /**
     * One code table serves both directions: the client sends the play, pause and cancel codes,
     * the ON_* codes go back to the client, and CHECK_ACTIVE and PROGRESS_CHECK are timers the
     * service posts to itself. MSG_PAUSE is handled as a request and is also echoed to the client
     * by pausePlayback.
     */
    public static final int MSG_CHECK_ACTIVE = 2;
    public static final int MSG_PROGRESS_CHECK = 3;
    public static final int MSG_PAUSE = 10;
    public static final int MSG_PLAY_SENTENCE = 12;
    public static final int MSG_PLAY_SENTENCE_AT = 13;
    public static final int MSG_ON_SENTENCE_START = 14;
    public static final int MSG_ON_SENTENCE_END = 15;
    public static final int MSG_ON_SENTENCE_CANCEL = 16;
    public static final int MSG_ON_SENTENCE_CANCEL_AUDIO = 160;
    public static final int MSG_ON_PLAY_END = 17;
    public static final int MSG_ON_WORD_START = 20;
    public static final int MSG_PLAY_WORD = 21;
    public static final int MSG_ON_WORD_END = 22;
    public static final int MSG_ON_WORD_CANCEL = 23;
    public static final int MSG_ON_DURATION = 24;
    public static final int MSG_ON_PROGRESS = 25;

    // 播放内容类型
    public static final int PLAY_TYPE_SENTENCE = 1;
    /**
     * These values go into playType, which stays -1 until the first play request reaches the point
     * of starting playback.
     */
    public static final int PLAY_TYPE_WORD = 2;

    private static final String TAG = "PlayerMediaService";

    // 当前播放内容类型：1 整句，2 单词
    private int playType = -1;

    // 播放起始点与结束点
    private int startPoint = -1;
    /**
     * Both are millisecond positions in the loaded file. A startPoint of 0 or more tells
     * onSeekComplete to start playback, and -1 marks playback that was started directly from zero.
     * If endPoint is 0 or less, onSeekComplete replaces it with the file duration.
     */
    private int endPoint = -1;

    // 播放器相关变量
    private MediaPlayer mediaPlayer;
    private AudioFocusHelper audioFocusManager;
    private SentenceModel currentSentence;
    private WordModel currentWord;
    /**
     * Holds the path of the file loaded into mediaPlayer, or null after a failed load. Callers
     * compare it with the path they asked for to learn whether prepareAudio succeeded.
     */
    private String currentPath;
    /**
     * The Messenger wraps this handler and its binder is what onBind returns, so every client
     * request is delivered to PlayerHandler.handleMessage.
     */
    private final PlayerHandler handler = new PlayerHandler(this);
    final Messenger messenger = new Messenger(handler);
    /**
     * Only one client is kept, so a new registration replaces the previous one.
     */
    private Messenger replyMessenger;

    /**
     * playSentenceAt sets this for a seek within a whole sentence file, so that onSeekComplete
     * starts progress reports whatever the book type. onSeekComplete then clears it.
     */
    private boolean startPending = false;

    /**
     * Tells the client before pausing. Does nothing once onDestroy has nulled the player, and
     * leaves any queued timers in place.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            sendToClient(MSG_PAUSE, null);
            mediaPlayer.pause();
        }
    }

    /**
     * Holds the service weakly so that queued messages do not keep a destroyed service alive.
     * Messages that arrive after it has been collected are dropped.
     */
    private static class PlayerHandler extends Handler {

        private final WeakReference<PlayerMediaService> serviceRef;

        PlayerHandler(PlayerMediaService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerMediaService service = serviceRef.get();

            if (service == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    service.replyMessenger = msg.replyTo;
                    break;
                case MSG_UNREGISTER_CLIENT:
                    service.replyMessenger = null;
                    break;
                case MSG_SERVICE_READY:
                    LogUtils.d(getTag(), "PlayerMediaService ready～～");
                    LogUtils.d(getTag(), "PlayerMediaService service bound");
                    break;
                case MSG_PLAY_WORD:
                    // The instanceof guard silently drops a request whose obj is missing or of
                    // another type, and the same holds for the sentence requests below.
                    if (msg.obj instanceof WordModel) {
                        WordModel word = (WordModel) msg.obj;
                        service.requestWordPlayback(word);
                    }
                    break;
                case MSG_PAUSE:
                    service.pausePlayback();
                    break;
                case MSG_PLAY_SENTENCE:
                    if (msg.obj instanceof SentenceModel) {
                        SentenceModel sentence = (SentenceModel) msg.obj;
                        service.requestSentencePlayback(sentence);
                    }
                    break;
                case MSG_ON_SENTENCE_CANCEL:
                    LogUtils.e("CHAI","-----MSG_ON_SENTENCE_CANCEL--");
                    service.cancelSentence();
                    break;
                case MSG_ON_WORD_CANCEL:
                    service.cancelWord();
                    break;
                case MSG_CHECK_ACTIVE:
                    service.checkPlaybackEnd();
                    break;
                case MSG_PROGRESS_CHECK:
                    service.reportProgress();
                    break;
                case MSG_PLAY_SENTENCE_AT:
                    // 处理带进度和跳转的点读请求
                    if (msg.obj instanceof SentenceModel) {
                        SentenceModel sentence = (SentenceModel) msg.obj;
                        // 将进度值从 msg.arg1 取出
                        int progress = msg.arg1;
                        service.requestSentenceAt(sentence, progress);
                    }
                    break;
                case MSG_ON_SENTENCE_CANCEL_AUDIO:
                    LogUtils.e("CHAI","-----MSG_ON_SENTENCE_CANCEL_AUDIO--");
                    service.cancelSentenceAudio();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private static String getTag() {
        return TAG;
    }

    /**
     * 取消当前整句播放：暂停播放器、停止检查、回调 UI 句子取消
     */
    private void cancelSentence() {
        // 1. 暂停播放
        pausePlayback();
        // Both timers are cleared so that a leftover end check cannot pause or end-report the next
        // item that reuses the player.
        handler.removeMessages(MSG_CHECK_ACTIVE);
        handler.removeMessages(MSG_PROGRESS_CHECK);
        // 3. 通知界面已取消
        if (currentSentence != null) {
            sendToClient(MSG_ON_SENTENCE_CANCEL, currentSentence);
        }
    }

    /**
     * Runs the same steps as cancelSentence but reports with MSG_ON_SENTENCE_CANCEL_AUDIO. It
     * serves as the first step of playSentenceAt and finishPlayback.
     */
    private void cancelSentenceAudio() {
        // 1. 暂停播放
        pausePlayback();
        handler.removeMessages(MSG_CHECK_ACTIVE);
        scheduleProgressCheck();
        handler.removeMessages(MSG_PROGRESS_CHECK);
        // 3. 通知界面已取消
        if (currentSentence != null) {
            sendToClient(MSG_ON_SENTENCE_CANCEL_AUDIO, currentSentence);
        }
    }

    /**
     * 取消当前单词播放：暂停播放器、停止检查、回调 UI 单词取消
     */
    private void cancelWord() {
        // 1. 暂停播放
        pausePlayback();

        // 2. 停止定时检查
        handler.removeMessages(MSG_CHECK_ACTIVE);
        scheduleProgressCheck();
        handler.removeMessages(MSG_PROGRESS_CHECK);
        // 3. 通知界面已取消
        if (currentWord != null) {
            sendToClient(MSG_ON_WORD_CANCEL, currentWord);
        }
    }

    /**
     * Polls every 50 ms while the player is playing. For example, with endPoint 3500 a reading of
     * 3480 reschedules, and the next reading near 3530 pauses and sends the end message, so a clip
     * can overrun by up to one interval. If the player is not playing, polling stops without
     * sending an end message.
     */
    private void checkPlaybackEnd() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }

        int currentPosition = mediaPlayer.getCurrentPosition();

        if (currentPosition >= endPoint) {
            // 到达结束点，停止播放并通知完成
            mediaPlayer.pause();

            if (playType == PLAY_TYPE_SENTENCE) { // 整句
                if (currentSentence != null) {
                    sendToClient(MSG_ON_SENTENCE_END, currentSentence);
                    LogUtils.e("playEnd11111","------>"+currentSentence.toString());
                }
            } else if (playType == PLAY_TYPE_WORD) { // 单词
                if (currentWord != null) {
                    sendToClient(MSG_ON_WORD_END, currentWord);
                }
            }
        } else {
            // 继续检查
            handler.sendEmptyMessageDelayed(MSG_CHECK_ACTIVE, 50);
            LogUtils.e("playSentence--checkEndTime","endPoint:"+endPoint+" | currentPosition："+currentPosition);
        }
    }

    /**
     * Serves as the focus-loss action for point-read playback. The client gets the cancel-audio
     * notice first and MSG_ON_PLAY_END after it.
     */
    private void finishPlayback() {
        cancelSentenceAudio();
        sendToClient(MSG_ON_PLAY_END, null);
    }

    /**
     * Called from onCompletion when the file plays to its natural end, and reports the item that
     * matches playType.
     */
    private void notifyPlayEnd() {
        if (playType == PLAY_TYPE_SENTENCE) {
            if (currentSentence != null) {
                sendToClient(MSG_ON_SENTENCE_END, currentSentence);
            }
        } else if (playType == PLAY_TYPE_WORD) {
            if (currentWord != null) {
                sendToClient(MSG_ON_WORD_END, currentWord);
            }
        }
    }

    /**
     * The focus helper is created once and shared by all three request types. Playback starts here
     * only when focus is granted at once, but the control's start() also calls playWord, so a
     * later focus gain can begin it.
     */
    private void requestWordPlayback(final WordModel word) {
        if (audioFocusManager == null) {
            audioFocusManager = new AudioFocusHelper();
        }
        int focusResult = audioFocusManager.requestFocus(new AudioFocusHelper.PlaybackControl() {
            @Override
            public void pause() {
                cancelWord();
            }

            @Override
            public void start() {
                playWord(word);
            }
        });
        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playWord(word);
        }
    }

    private void playWord(WordModel word) {
        // Cancelling first pauses the previous item, clears its timers and tells the client, all
        // before currentWord is replaced.
        cancelWord();

        Book book = CurrentBookManager.getInstance().getCurrentBook();
        if (book == null) {
            return;
        }

        currentWord = word;

        // With no word time, a separate file for the word is played whole. With a time, a segment
        // of a lesson audio file is played.
        if (TextUtils.isEmpty(word.getEnwordTime())) {
            String enword = word.getEnword();
            if (TextUtils.isEmpty(enword)) {
                return;
            }
            String wordPath = BookPaths.getWordMp3PathSanitized(book.getPublishingId(), book.getBookId(), enword);
            if (!TextUtils.isEmpty(wordPath)) {
                prepareAudio(wordPath);
                // prepareAudio signals failure only by leaving currentPath different, so a file
                // that is missing, empty or failed to load ends the request here. A path that is
                // already loaded matches and is reused.
                if (!wordPath.equals(currentPath)) {
                    return;
                }
                playType = PLAY_TYPE_WORD;
                sendToClient(MSG_ON_WORD_START, currentWord);

                if (mediaPlayer != null) {
                    // Setting startPoint to -1 makes the completion of seekTo(0) a no-op in
                    // onSeekComplete. The word then plays to the end of the file and is reported
                    // through onCompletion.
                    startPoint = -1;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        } else {
            // If parsing fails, the value stays -1, which gives startPoint -1000 and skips
            // playback. An empty end time becomes 0, which onSeekComplete replaces with the file
            // duration.
            float startTime = -1;
            float endTime = -1;

            if (!TextUtils.isEmpty(word.getEnwordTime())) {
                try {
                    startTime = Float.valueOf(word.getEnwordTime()).floatValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                startTime = 0;
            }

            if (!TextUtils.isEmpty(word.getEndTime())) {
                try {
                    endTime = Float.valueOf(word.getEndTime()).floatValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                endTime = 0;
            }

            // Converts seconds to milliseconds with truncation: "1.2345" gives 1234.
            startPoint = (int) (startTime * 1000);
            endPoint = (int) (endTime * 1000);

            if (startPoint >= 0) {
                String mp3Path = BookPaths.getWordMp3Path(book.getPublishingId(), book.getBookId(), word.getLessonID());
                // For this one publisher and book id combination, the lesson file is looked up by
                // module id instead of lesson id.
                if ((book.getPublishingId() + book.getBookId()).equals("YL24")) {
                    mp3Path = BookPaths.getWordMp3Path(book.getPublishingId(), book.getBookId(), word.getModuleID());
                }
                if (!TextUtils.isEmpty(mp3Path)) {
                    prepareAudio(mp3Path);
                    if (!mp3Path.equals(currentPath)) {
                        return;
                    }

                    playType = PLAY_TYPE_WORD;
                    sendToClient(MSG_ON_WORD_START, currentWord);
                    // Playback is not started here. onSeekComplete starts it once the seek lands,
                    // using startPoint and endPoint.
                    seekTo(startPoint);
                }
            }
        }
    }

    /**
     * With no registered client, the message is silently dropped. obj is set only when non-null;
     * positions and durations travel as boxed Integers. A RemoteException, such as when the client
     * has gone, is only logged.
     */
    private void sendToClient(int what, Object obj) {
        if (replyMessenger != null) {
            try {
                Message msg = Message.obtain(null, what);
                if (obj != null) {
                    msg.obj = obj;
                }
                replyMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A request for the file that is already loaded returns at once and keeps the player's state
     * and position. A missing or empty file returns without touching currentPath, so the caller's
     * path check fails.
     */
    private void prepareAudio(String path) {
        if (path.equals(currentPath)) {
            return;
        }

        File audioFile = new File(path);
        if (!audioFile.exists() || audioFile.length() <= 0) {
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(audioFile);
            // The whole file is read into memory and passed through BookPaths.transformBytes, and
            // the result is what the player actually plays.
            byte[] buffer = IOUtils.toByteArray(inputStream);
            byte[] processed = BookPaths.transformBytes(buffer);

            // 创建临时文件
            File temp = File.createTempFile("unit", ".mp3", getCacheDir());
            temp.deleteOnExit();

            // 写入处理后的数据
            FileOutputStream fos = new FileOutputStream(temp);
            fos.write(processed);
            fos.close();

            // 准备播放
            FileInputStream fis = new FileInputStream(temp);
            // reset clears the previous file from the player before the new source is set. If a
            // later step throws, currentPath is set to null, so the next request reloads the file.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                // The platform allows the descriptor to be closed as soon as setDataSource
                // returns, so the temp file is closed and deleted right away instead of building
                // up in the cache directory.
                fis.close();
                temp.delete();
            }
            mediaPlayer.prepare();
            // Set only after a successful synchronous prepare, so it always names a file that is
            // fully loaded.
            currentPath = path;
        } catch (IOException e) {
            currentPath = null;
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A negative position is ignored, so no onSeekComplete follows and nothing plays.
     */
    private void seekTo(int position) {
        if (mediaPlayer != null && position >= 0) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * The first end check runs as soon as the handler gets to it, and after that checkPlaybackEnd
     * reschedules itself.
     */
    private void scheduleEndCheck() {
        handler.sendEmptyMessage(MSG_CHECK_ACTIVE);
    }

    private void scheduleProgressCheck() {
        handler.sendEmptyMessage(MSG_PROGRESS_CHECK);
    }

    /**
     * Sends the position every 200 ms as long as the player is playing. It stops on its own once
     * playback pauses or ends, because the next run returns early.
     */
    private void reportProgress() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }

        int currentPosition = mediaPlayer.getCurrentPosition();
        sendToClient(MSG_ON_PROGRESS, currentPosition);

        if (currentPosition <= mediaPlayer.getDuration()) {
            handler.sendEmptyMessageDelayed(MSG_PROGRESS_CHECK, 200);
        }
    }

    /**
     * Follows the same focus pattern as requestWordPlayback. Losing focus cancels the sentence,
     * and regaining it replays the sentence from its start.
     */
    private void requestSentencePlayback(final SentenceModel sentence) {
        if (audioFocusManager == null) {
            audioFocusManager = new AudioFocusHelper();
        }
        int focusResult = audioFocusManager.requestFocus(new AudioFocusHelper.PlaybackControl() {
            @Override
            public void pause() {
                LogUtils.e("AudioFocus","---------pause--------"+sentence.getDisplayEN());
                cancelSentence();
            }

            @Override
            public void start() {
                LogUtils.e("AudioFocus","---------start--------"+sentence.getDisplayEN());
                playSentence(sentence);
            }
        });
        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playSentence(sentence);
        }
    }

    private void playSentence(SentenceModel sentence) {
        cancelSentence();

        Book book = CurrentBookManager.getInstance().getCurrentBook();
        if (book == null) {
            return;
        }

        currentSentence = sentence;

        // When both times are empty, a per-sentence file chosen by page number and sentence id is
        // played whole. Otherwise a segment of the lesson's word-group file is played. If only an
        // end time is present, neither inner branch runs, so nothing plays after the cancel.
        if (TextUtils.isEmpty(sentence.getBeginTime()) && TextUtils.isEmpty(sentence.getEndTime())) {
            String sentencePath = BookPaths.getUnitMp3Path(book.getPublishingId(),
                    book.getBookId(), sentence.getPageNo(), sentence.getSentenceId());
            if (!TextUtils.isEmpty(sentencePath)) {
                prepareAudio(sentencePath);
                if (!sentencePath.equals(currentPath)) {
                    return;
                }
                playType = PLAY_TYPE_SENTENCE;
                sendToClient(MSG_ON_SENTENCE_START, currentSentence);

                if (mediaPlayer != null) {
                    startPoint = -1;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    // playType was just set to sentence, so the stored speed preference applies.
                    // The speed is set after start() because setPlaySpeed pauses a player that is
                    // not playing.
                    if (playType == PLAY_TYPE_SENTENCE) {
                        float speed = SPUtils.getPreference("key_pref_play_speed", 1.0f);
                        setPlaySpeed(speed);
                    }else {
                        setPlaySpeed(1.0f);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(sentence.getBeginTime())) {
                float startTime = -1;
                float endTime = -1;

                if (!TextUtils.isEmpty(sentence.getBeginTime())) {
                    try {
                        startTime = Float.valueOf(sentence.getBeginTime());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    startTime = 0;
                }

                if (!TextUtils.isEmpty(sentence.getEndTime())) {
                    try {
                        endTime = Float.valueOf(sentence.getEndTime());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    endTime = 0;
                }

                // For example, a begin of "2.5" and an end of "4.0" give 2500 and 4000. The seek
                // goes to 2500, and the end check pauses at about 4000.
                startPoint = (int) (startTime * 1000);
                endPoint = (int) (endTime * 1000);

                if (startPoint >= 0) {
                    String wordgroupPath = BookPaths.getWordGroupMp3Path(book.getPublishingId(), book.getBookId(), sentence.getLessonId());
                    if (!TextUtils.isEmpty(wordgroupPath)) {
                        prepareAudio(wordgroupPath);
                        if (!wordgroupPath.equals(currentPath)) {
                            return;
                        }

                        playType = PLAY_TYPE_SENTENCE;
                        sendToClient(MSG_ON_SENTENCE_START, currentSentence);
                        seekTo(startPoint);
                    }
                }
            }
        }
    }

    /**
     * 请求点读播放的入口
     * @param sentence 目标句子
     * @param startProgress 起始进度
     */
    private void requestSentenceAt(final SentenceModel sentence, final int startProgress) {
        // Losing focus here calls finishPlayback, which sends cancel-audio and then
        // MSG_ON_PLAY_END, rather than a plain sentence cancel.
        if (audioFocusManager == null) {
            audioFocusManager = new AudioFocusHelper();
        }
        int focusResult = audioFocusManager.requestFocus(new AudioFocusHelper.PlaybackControl() {
            @Override
            public void pause() {
                LogUtils.e("AudioFocus","---------pause22222--------"+sentence.getDisplayEN());
                finishPlayback();
            }

            @Override
            public void start() {
                LogUtils.e("AudioFocus","---------start22222--------"+sentence.getDisplayEN());
                playSentenceAt(sentence, startProgress);
            }
        });
        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playSentenceAt(sentence, startProgress);
        }
    }

    /**
     * 播放指定句子并跳转到指定进度
     */
    private void playSentenceAt(SentenceModel sentence, int startProgress) {
        cancelSentenceAudio();

        Book book = CurrentBookManager.getInstance().getCurrentBook();
        if (book == null) {
            return;
        }

        currentSentence = sentence;

        if (TextUtils.isEmpty(sentence.getBeginTime()) && TextUtils.isEmpty(sentence.getEndTime())) {
            String sentencePath = BookPaths.getUnitMp3Path(book.getPublishingId(),
                    book.getBookId(), sentence.getPageNo(), sentence.getSentenceId());

            if (!TextUtils.isEmpty(sentencePath)) {
                prepareAudio(sentencePath);
                if (!sentencePath.equals(currentPath)) {
                    return;
                }
                playType = PLAY_TYPE_SENTENCE;
                sendToClient(MSG_ON_SENTENCE_START, currentSentence);

                if (startProgress >= 0) {
                    // For a whole file, endPoint -1 makes onSeekComplete use the file duration. A
                    // startProgress of 15000 therefore plays from 15 s to the end, with progress
                    // reports forced on by startPending.
                    startPending = true;
                    startPoint = startProgress;
                    endPoint = -1;
                    seekTo(startProgress);
                }
            }
        } else {
            // 按时间片段播放
            if (!TextUtils.isEmpty(sentence.getBeginTime())) {
                float startTime = -1;
                float endTime = -1;

                // 解析时间
                if (!TextUtils.isEmpty(sentence.getBeginTime())) {
                    try {
                        startTime = Float.valueOf(sentence.getBeginTime());
                    } catch (NumberFormatException e) { e.printStackTrace(); }
                } else { startTime = 0; }

                if (!TextUtils.isEmpty(sentence.getEndTime())) {
                    try {
                        endTime = Float.valueOf(sentence.getEndTime());
                    } catch (NumberFormatException e) { e.printStackTrace(); }
                } else { endTime = 0; }

                // 单位转换：秒转毫秒
                startPoint = (int) (startTime * 1000);
                endPoint = (int) (endTime * 1000);

                if (startProgress >= 0) {
                    // 从传入的进度开始播放，结束点仍由 checkPlaybackEnd() 按 endTime 监控
                    startPending = false;
                    startPoint = startProgress;
                    String wordgroupPath = BookPaths.getWordGroupMp3Path(book.getPublishingId(), book.getBookId(), sentence.getLessonId());

                    if (!TextUtils.isEmpty(wordgroupPath)) {
                        // 1. 准备音频文件
                        prepareAudio(wordgroupPath);
                        if (!wordgroupPath.equals(currentPath)) {
                            return;
                        }

                        // 2. 标记播放类型
                        playType = PLAY_TYPE_SENTENCE;

                        // 3. 通知 UI
                        sendToClient(MSG_ON_SENTENCE_START, currentSentence);

                        // 4. 跳转到传入的进度
                        seekTo(startProgress);
                    }
                }
            }
        }
    }

    /**
     * On the platform, setting a non-zero speed on a paused player starts it, so the explicit
     * pause keeps it paused. An IllegalStateException, such as from a player that is not prepared,
     * is only logged.
     */
    public void setPlaySpeed(float speed) {
        if (mediaPlayer == null) return;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }else {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                mediaPlayer.pause(); // 设置倍速后保持暂停
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Fires when a file plays to its natural end, which is how whole-file playback, started from
     * zero, reports that it has finished.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyPlayEnd();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();
    }

    @Override
    public void onDestroy() {
        // Queued timers and requests are removed before the player is released, so none of them
        // run against a released player. The null player then turns later pausePlayback calls into
        // no-ops.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioFocusManager != null) {
            audioFocusManager.abandonFocus();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the platform also calls onCompletion after an error, so the client
        // receives an end message.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reports the loaded file's duration to the client as a boxed Integer, each time a file
        // finishes preparing.
        LogUtils.e(TAG, "mp3总时长----->" + mp.getDuration());
        sendToClient(MSG_ON_DURATION, mp.getDuration());

        Book book = CurrentBookManager.getInstance().getCurrentBook();

        if (book != null) {
            if (book.getBookType() == 2) {
                scheduleProgressCheck();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Acts only when a start position was set, that is for segment or positioned playback.
        // Playback started from zero leaves startPoint at -1 and is ignored here.
        if (startPoint >= 0) {
            if (endPoint <= 0) {
                endPoint = mp.getDuration();
            }
            // 整句使用设置的倍速，单词使用1倍速
            if (playType == PLAY_TYPE_SENTENCE) {
                float speed = SPUtils.getPreference("key_pref_play_speed", 1.0f);
                // setPlaySpeed pauses a player that is not playing, so start() must come after it
                // to actually begin playback.
                setPlaySpeed(speed);
            }else {
                setPlaySpeed(1.0f);
            }
            mp.start();

            scheduleEndCheck();

            Book book = CurrentBookManager.getInstance().getCurrentBook();
            // 上报播放进度
            if (book != null && book.getBookType() == 1 || startPending) {
                scheduleProgressCheck();
            }
            startPending = false;
            LogUtils.e("playSentence--onSeekComplete", "startPoint--->" + startPoint);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("CHAI","---onStartCommand---");
        // Returns the default start mode from Service, and the intent itself is not read.
        return super.onStartCommand(intent, flags, startId);
    }

    public void initPlayer() {
        // Creates the player only once. The service itself is its listener for buffering,
        // prepared, error, seek-complete and completion events, all on the music stream.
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
}

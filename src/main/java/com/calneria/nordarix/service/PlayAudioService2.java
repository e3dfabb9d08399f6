/*
 * Relays playback between one bound client and PlayerAudioService through Messengers, and holds
 * the playlist and the current audio, sentence and progress. At start it starts and binds the
 * player, registers replyMessenger on connection and sends MSG_READY. A message with what 1
 * carrying an optional Book calls setCurrentBook, which requests listener books; showListenerBooks
 * then rebuilds audioList and restores or starts an audio. Playing an audio asks the presenter for
 * its sentences, and showSentenceList sends the first sentence to the player. Each sentence-end
 * reply moves to the next sentence of kind 1 or 2, or past the last one to the next audio by play
 * mode, while progress, starts and cancels are forwarded to the client and saved as play records.
 */
package com.calneria.nordarix.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.data.database.TextbookDataSource;
import com.calneria.nordarix.event.BookEvent;
import com.calneria.nordarix.event.SeekEvent;
import com.calneria.nordarix.event.UpdatePlayingUIEvent;
import com.calneria.nordarix.event.VisibilityEvent;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;
import com.nordarix.ui.presenter.AudioPresenter2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import contract.SentenceContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Client requests and player replies both arrive in ServiceHandler instances created during field
 * initialisation, so they run one at a time on the thread that built the service and share its
 * fields without locking.
 */
public class PlayAudioService2 extends Service implements SentenceContract.View2 {
    private static final String logTag = PlayAudioService2.class.getSimpleName();
    /**
     * Codes in the 0x1000 block go out to the client; the 0x2000 block below lists the requests
     * the client sends in, all decoded by ServiceHandler.
     */
    public static final int MSG_SEND_SENTENCE_BOOKS = 0x1001;
    public static final int MSG_SEND_DURATION = 0x1002;
    public static final int MSG_SEND_PROGRESS = 0x1003;
    public static final int MSG_SENTENCE_ON_PROGRESS = 0x1004;
    public static final int MSG_UPDATE_PLAYER_UI = 0x1005;
    public static final int MSG_NOTIFY_SENTENCE_CHANGED = 0x1006;
    public static final int MSG_SENTENCE_ON_CANCEL = 0x1007;
    public static final int MSG_SET_SENTENCE_MODE = 0x2001;
    public static final int MSG_PLAY_AUDIO = 0x2002;
    public static final int MSG_REPLAY_SENTENCE = 0x2003;
    public static final int MSG_UPDATE_PROGRESS_RANGE = 0x2004;
    public static final int MSG_PLAY_PREVIOUS = 0x2005;
    public static final int MSG_PLAY_NEXT = 0x2006;
    public static final int MSG_SEEK = 0x2007;
    public static final int MSG_DELETE_LISTENER_BOOK = 0x2008;
    public static final int MSG_DELETE_AUDIO = 0x2009;
    public static final int MSG_SET_PLAYING = 0x2010;
    //播放课文下的条目模式
    private boolean sentenceMode;
    /**
     * Book passed with the last what-1 message; showListenerBooks compares its publishing and book
     * ids to decide between playing that book's newly added audio and restoring history.
     */
    private Book book;
    private List<SentenceModel> sentences;
    /**
     * Duration in milliseconds, taken from the player for type 2 books, from the last sentence's
     * end time, or from a saved maxProgress; notifyPlayerUI re-sends it only when positive.
     */
    private Integer duration = 0;
    /**
     * Fallback for the play-mode preference: 0 steps through audioList with wrap-around, 1 picks a
     * random other index, 2 repeats the current audio.
     */
    public static int defaultPlayMode;
    /**
     * Start offset for replaySentence; it changes only through a positive value from
     * updateProgressRange or a restored history progress.
     */
    private int sentenceProgress;
    /**
     * Upper bound of the progress bar, saved with the play record so a later session can restore
     * it as the duration.
     */
    private int maxProgress;
    /**
     * Last progress reported by the player, written into the play record by saveAudioPlayRecord.
     */
    private int playProgress;
    /**
     * Set when a sentence starts, cleared when the player stops or a navigation finds nothing to
     * play; its value is posted as a VisibilityEvent.
     */
    private boolean playing;
    /**
     * Sentence most recently started by the player or restored from history; together with
     * currentAudio it decides whether a play record can be saved.
     */
    private SentenceModel currentSentence;
    private SentenceContract.Presenter presenter;
    /**
     * Audio whose sentences are loaded; previous and next navigation look it up in audioList by
     * equals, so it must be one of its elements.
     */
    private AudioModel currentAudio;
    /**
     * Flattened audios of all listener books, in the order the books and their lists arrive;
     * rebuilt in place by showListenerBooks and indexed by navigation.
     */
    private final List<AudioModel> audioList = new ArrayList<>();
    /**
     * Messenger of the client that registered with what 0, cleared by what -1; while null, every
     * message meant for the client is dropped.
     */
    private Messenger clientMessenger;
    /**
     * Set as soon as bindService is called, before the connection exists, and again on connection;
     * it guards sends to the player and the unbind.
     */
    private boolean bound;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e(logTag, "------->onBind");
        // Clients get the binder of bindMessenger, whose ServiceHandler is a separate instance
        // from replyHandler but runs the same switch.
        return bindMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e(logTag, "------->onCreate");
        // Starting the player as a started service before binding keeps it running after this
        // service unbinds, since a started service lives until it is stopped.
        Intent intent = new Intent(this, PlayerAudioService.class);
        startService(intent);
        bindPlayerService();
        // Needed for the BookEvent subscriber below; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // The presenter receives this service as its SentenceContract view; showData may replace
        // it later.
        presenter = new AudioPresenter2(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e(logTag, "------->onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e(logTag, "------->onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves while currentAudio and currentSentence are still set; the argument 2 only appears
        // in the log.
        saveAudioPlayRecord(2);

        unbindPlayerService();
        EventBus.getDefault().unregister(this);
        LogUtils.e(logTag, "------->onDestroy");
    }

    /**
     * Target we publish for clients to send messages to ServiceHandler.
     */
    final Messenger bindMessenger = new Messenger(new ServiceHandler(this));

    /**
     * Backs both the initial remoteMessenger and replyMessenger, so until onServiceConnected
     * replaces remoteMessenger, messages sent toward the player land in this handler in-process.
     */
    private final ServiceHandler replyHandler = new ServiceHandler(this);
    /**
     * 用于往PlayerAudioService发送消息
     */
    private Messenger remoteMessenger = new Messenger(replyHandler);
    /**
     * 往PlayerAudioService发送消息时，用于接收PlayerAudioService回复的消息
     */
    private final Messenger replyMessenger = new Messenger(replyHandler);

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // MSG_REGISTER with replyTo registers replyMessenger, so the player's replies reach
            // replyHandler. MSG_READY then announces readiness.
            remoteMessenger = new Messenger(iBinder);
            try {
                // 注册为PlayerAudioService的客户端
                Message message = Message.obtain(null, PlayerAudioService.MSG_REGISTER);
                message.replyTo = replyMessenger;
                remoteMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Marked bound after the register attempt even if that send failed, so MSG_READY is
            // still tried.
            bound = true;
            LogUtils.d(logTag, "service bound");
            notifyClientReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With remoteMessenger null, sendToService and sendMessageToService skip sending.
            remoteMessenger = null;
            bound = false;
            LogUtils.d(logTag, "service unbound");
        }
    };

    /**
     * Handler of incoming messages from clients.
     */
    private static class ServiceHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a destroyed service; messages that
         * arrive after it is collected are dropped.
         */
        private final WeakReference<PlayAudioService2> serviceRef;

        ServiceHandler(PlayAudioService2 service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayAudioService2 ref = serviceRef.get();
            if (ref != null) {
                // One switch serves both directions: 0 and -1 register a client, the
                // PlayerAudioService.MSG_* codes come from PlayerAudioService, and this class's
                // MSG_* codes come from the client.
                // All values must stay distinct from one another.
                switch (msg.what) {
                    // Only one client is kept; a later registration replaces the earlier
                    // Messenger.
                    case 0: // 注册客户端
                        ref.clientMessenger = msg.replyTo;
                        break;
                    case -1: // 注销客户端
                        ref.clientMessenger = null;
                        break;
                    case 1: // 播放服务已就绪
                        LogUtils.d(logTag, "PlayAudioService2 ready～～");
                        // A non-Book payload becomes null, and setCurrentBook then keeps the
                        // previous book but still requests the listener book list.
                        Book requestedBook = msg.obj instanceof Book ? (Book) msg.obj : null;
                        ref.setCurrentBook(requestedBook);
                        break;
                    case PlayerAudioService.MSG_DURATION: // 音频时长
                        // The player's duration is applied only when the current book has type 2;
                        // other types keep the value set from sentence end times or history.
                        int duration = (Integer) msg.obj;
                        Book book = CurrentBookManager.getInstance().getCurrentBook();
                        if (book != null && book.getBookType() == 2) {
                            ref.setDuration(duration);
                        }
                        break;
                    case PlayerAudioService.MSG_PROGRESS: // 播放进度
                        ref.setPlayProgress((Integer) msg.obj);
                        break;
                    case PlayerAudioService.MSG_SENTENCE_START: // 条目开始播放
                        if (msg.obj instanceof SentenceModel) {
                            ref.startSentence((SentenceModel) msg.obj);
                        }
                        break;
                    case PlayerAudioService.MSG_SENTENCE_END: // 条目播放结束
                        if (msg.obj instanceof SentenceModel) {
                            ref.onSentenceEnd((SentenceModel) msg.obj);
                        }
                        break;
                    case PlayerAudioService.MSG_SENTENCE_CANCEL_AUDIO: // 条目播放取消
                        if (msg.obj instanceof SentenceModel) {
                            ref.cancelSentence((SentenceModel) msg.obj);
                        }

                        break;
                    case PlayerAudioService.MSG_STOP: // 播放停止
                        ref.stopPlaying();
                        break;
                    case MSG_SET_SENTENCE_MODE: //播放模式
                        if (msg.obj instanceof Boolean) {
                            ref.setSentenceMode((boolean) msg.obj);
                        }
                        break;
                    case MSG_PLAY_AUDIO: //播放 同时显示界面
                        if (msg.obj instanceof AudioModel) {
                            ref.loadAndPlayAudio((AudioModel) msg.obj);
                        }
                        break;
                    case MSG_REPLAY_SENTENCE: //重播当前音频
                        ref.replaySentence();
                        break;
                    case MSG_UPDATE_PROGRESS_RANGE: //调整进度
                        // obj holds the new sentence progress and arg1 the new maximum;
                        // non-positive values leave the stored ones unchanged.
                        ref.updateProgressRange((int) msg.obj, msg.arg1);
                        break;
                    case MSG_PLAY_PREVIOUS: //播放上一篇
                        ref.playPreviousAudio();
                        break;
                    case MSG_PLAY_NEXT: //播放下一篇
                        // false means the next audio follows the saved play mode instead of forced
                        // sequential order.
                        ref.playNextAudio(false);
                        break;
                    case MSG_SEEK: //调整播放进度
                        ref.seekTo((Integer) msg.obj);
                        break;
                    case MSG_DELETE_LISTENER_BOOK: //删除课本
                        if (msg.obj instanceof String) {
                            // The payload is "publishingId|bookId", split on a literal pipe;
                            // "p1|b2" gives deleteListenerBook("p1", "b2"). Any other part count is
                            // ignored, and since split drops trailing empty strings, "p1|" yields one
                            // part and is ignored too.
                            String[] ids = ((String) msg.obj).split("\\|");
                            if (ids.length == 2) {
                                ref.deleteListenerBook(ids[0], ids[1]);
                            }
                        }
                        break;
                    case MSG_DELETE_AUDIO:
                        if (msg.obj instanceof AudioModel) {
                            ref.deleteAudio((AudioModel) msg.obj);
                        }
                        break;
                    case MSG_SET_PLAYING:
                        ref.setPlaying((Boolean) msg.obj);
                        break;
                    default:
                        super.handleMessage(msg);

                }
            }
        }
    }

    /**
     * Sends MSG_UNBIND to deregister before unbinding. A send failure is ignored so the unbind
     * still happens.
     */
    void unbindPlayerService() {
        if (bound) {
            // Detach our existing connection.
            if (remoteMessenger != null) {
                try {
                    Message message = Message.obtain(null, PlayerAudioService.MSG_UNBIND);
                    message.replyTo = replyMessenger;
                    remoteMessenger.send(message);
                } catch (RemoteException ignore) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            // bound is cleared here because onServiceDisconnected is not called for a deliberate
            // unbind.
            unbindService(serviceConnection);
            bound = false;
        }
    }

    private void bindPlayerService() {
        Intent serviceIntent = new Intent(this, PlayerAudioService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // bound is true from here on, while remoteMessenger still targets replyHandler until the
        // connection callback runs.
        bound = true;
    }

    public void notifyClientReady() {
        // Nothing is sent before bindPlayerService has run.
        if (!bound) {
            return;
        }
        // No replyTo is attached, since registration through MSG_REGISTER already supplied it.
        Message message = Message.obtain(null, PlayerAudioService.MSG_READY, 0, 0);
        try {
            remoteMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private void sendMessageToClient(int type, Object object) {
        // Without a registered client the message is dropped; a null object leaves obj unset.
        if (clientMessenger != null) {
            try {
                Message message = Message.obtain(null, type);
                if (object != null) {
                    message.obj = object;
                }
                clientMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendToService(int type, Object object) {
        if (bound && remoteMessenger != null) {
            try {
                Message message = Message.obtain(null, type);
                if (object != null) {
                    message.obj = object;
                }
                // Every message carries replyMessenger so the player's answer comes back to
                // replyHandler.
                message.replyTo = replyMessenger;
                remoteMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessageToService(int type, Object object, int progress) {
        if (bound && remoteMessenger != null) {
            try {
                Message message = Message.obtain(null, type);
                if (object != null) {
                    message.obj = object;
                }
                // arg1 carries the progress that replaySentence and seekTo pass as the start
                // offset of MSG_PLAY_SENTENCE_TIMED.
                message.arg1 = progress;
                message.replyTo = replyMessenger;
                remoteMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends stop (MSG_PAUSE) only when the event's book matches the current audio's publishing id
     * and book id. Events with either id empty are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteAudioBookEvent(BookEvent event) {

        if (event != null) {
            Book book = event.getBook();
            if (book != null) {
                String publishingID = book.getPublishingId();
                String bookID = book.getBookId();
                if (TextUtils.isEmpty(publishingID) || TextUtils.isEmpty(bookID)) {
                    return;
                }
                // With no current audio there is nothing to stop.
                if (currentAudio != null) {
                    if (!currentAudio.getPublishingId().equals(publishingID) || !currentAudio.getBookId().equals(bookID)) {
                        return;
                    }
                    // 停止播放
                    sendToService(PlayerAudioService.MSG_PAUSE, null);
                }

            }
        }
    }

    private void deleteListenerBook(String publishingID, String bookID) {
        // The ids come from the split in the MSG_DELETE_LISTENER_BOOK case; without a presenter
        // the request is dropped.
        if (presenter != null) {
            presenter.deleteListenerBook(publishingID, bookID);
        }
    }

    /**
     * Picks the audio before currentAudio under the stored play mode and loads it. With three
     * audios and index 0, mode 0 wraps to 2, mode 1 draws 1 or 2 at random, mode 2 reloads index
     * 0.
     */
    private void playPreviousAudio() {
        if (null == currentAudio) {
            LogUtils.d(logTag, "音频列表为空");
            playing = false;
            return;
        }
        if (null == audioList || audioList.isEmpty()) {
            LogUtils.d(logTag, "音频列表为空");
            playing = false;
            return;
        }
        int playMode = SPUtils.getPreference("com.calneria.nordarix.pref_key_listener_play_mode", defaultPlayMode);
        int index = audioList.indexOf(currentAudio);
        // currentAudio must be an element of audioList; otherwise an IllegalArgumentException is
        // thrown.
        if (index == -1) {
            throw new IllegalArgumentException("当前播放音频不在列表中");
        }
        int nextPos = -1;
        if (playMode == 0) {
            int previous = index - 1;
            if (previous < 0) {
                previous = audioList.size() - 1;
            }
            nextPos = previous;
        } else if (playMode == 1) {
            // A single-entry list skips the loop and replays index 0, as no other index exists;
            // otherwise the loop draws until the index differs.
            int radom = index;
            if (audioList.size() > 1) {
                do {
                    radom = new Random().nextInt(audioList.size());
                } while (radom == index);
            }

            nextPos = radom;
        } else if (playMode == 2) {
            nextPos = index;
        }
        AudioModel nextAudio = audioList.get(nextPos);
        loadAndPlayAudio(nextAudio);
    }

    /**
     * Loads the audio after currentAudio. deleting forces sequential order whatever the play mode;
     * with no current audio the first entry starts. Example: three audios at index 2 in sequential
     * order wrap to index 0.
     */
    private void playNextAudio(boolean deleting) {
        if (null == currentAudio) {
            if (null == audioList || audioList.isEmpty()) {
                LogUtils.d(logTag, "音频列表为空");
                playing = false;
                return;
            }
            loadAndPlayAudio(audioList.get(0));
            return;
        }
        if (null == audioList || audioList.isEmpty()) {

            LogUtils.d(logTag, "音频列表为空");
            playing = false;
            return;
        }
        int playMode = SPUtils.getPreference("com.calneria.nordarix.pref_key_listener_play_mode", defaultPlayMode);
        int index = audioList.indexOf(currentAudio);
        if (index == -1) {
            throw new IllegalArgumentException("当前播放音频不在列表中");
        }
        int nextPos = -1;
        if (deleting || playMode == 0) {
            int next = index + 1;
            if (next >= audioList.size()) {
                next = 0;
            }

            nextPos = next;
        } else if (playMode == 1) {
            int radom = index;
            if (audioList.size() > 1) {
                do {
                    radom = new Random().nextInt(audioList.size());
                } while (radom == index);
            }

            nextPos = radom;
        } else if (playMode == 2) {
            nextPos = index;
        }
        // nextPos stays -1 only for a play mode other than 0, 1 or 2 when not deleting; playback
        // then ends with playing false.
        if (nextPos != -1) {
            AudioModel nextAudio = audioList.get(nextPos);
            loadAndPlayAudio(nextAudio);
            return;
        }

        LogUtils.d(logTag, "没有下一个音频");
        playing = false;

    }

    /**
     * The stored sentence progress goes out as arg1 of MSG_PLAY_SENTENCE_TIMED. It starts at 0, so
     * a replay before any range update restarts from 0.
     */
    private void replaySentence() {
        if (currentSentence != null) {
            if (sentenceProgress >= 0) {
                sendMessageToService(PlayerAudioService.MSG_PLAY_SENTENCE_TIMED, currentSentence, sentenceProgress);
            }
        }
    }

    /**
     * For book type 1 the progress is mapped to the sentence whose time window holds it; for type
     * 2 the current sentence restarts at that offset. Times are seconds as strings and progress is
     * milliseconds: begin "3.5" and end "7" match 3500 <= progress < 7000.
     */
    private void seekTo(int progress) {
        SentenceModel target = null;
        Book book = CurrentBookManager.getInstance().getCurrentBook();
        if (book != null) {
            if (book.getBookType() == 1) {
                if (sentences != null && !sentences.isEmpty()) {
                    // Progress 0 goes to the first sentence without reading any times.
                    if (progress == 0) {
                        target = sentences.get(0);
                    } else {
                        for (int i = 0; i < sentences.size(); i++) {
                            SentenceModel sentence = sentences.get(i);
                            String start = sentence.getBeginTime();
                            String end = sentence.getEndTime();
                            if (!TextUtils.isEmpty(start) && progress >= Double.valueOf(start) * 1000) {
                                if (!TextUtils.isEmpty(end)) {
                                    if (progress < Double.valueOf(end) * 1000) {
                                        target = sentence;
                                        break;
                                    }
                                } else {
                                    // A sentence with no end time matches on its start alone but
                                    // does not end the scan, so a later sentence that contains the
                                    // progress replaces it.
                                    target = sentence;
                                }
                            }
                        }
                    }
                }
            } else if (book.getBookType() == 2) {
                if (currentSentence != null) {
                    sendMessageToService(PlayerAudioService.MSG_PLAY_SENTENCE_TIMED, currentSentence, progress);
                }
            }
        }
        // Type 2 books leave target null, so each seek sends at most one message.
        if (target != null) {
            sendMessageToService(PlayerAudioService.MSG_PLAY_SENTENCE_TIMED, target, progress);
        }
    }

    /**
     * Keeps duration and maxProgress equal and pushes the value to the client.
     */
    private void setDuration(int duration) {
        this.duration = duration;
        this.maxProgress = duration;
        sendMessageToClient(MSG_SEND_DURATION, duration);
    }

    /**
     * 调整进度条范围
     */
    private void updateProgressRange(int sentenceProgress, int maxProgress) {
        if (sentenceProgress > 0) {
            this.sentenceProgress = sentenceProgress;
        }
        if (maxProgress > 0) {
            this.maxProgress = maxProgress;
        }
        // After storing the range, the player is told to cancel the current sentence audio; a
        // later replay starts from the stored sentenceProgress.
        sendToService(PlayerAudioService.MSG_SENTENCE_CANCEL_AUDIO, null);

    }

    private void setSentenceMode(boolean sentenceMode) {

        this.sentenceMode = sentenceMode;
        // Entering sentence mode re-sends the current sentence to the client; leaving it sends
        // nothing.
        if (sentenceMode) {
            if (currentSentence != null) {
                notifySentenceChanged(currentSentence);
            }
        }
    }

    private void notifySentenceChanged(SentenceModel sentence) {
        sendMessageToClient(MSG_NOTIFY_SENTENCE_CHANGED, sentence);
    }

    /**
     * Makes audio current, points CurrentBookManager at its book so the type checks in seekTo and
     * MSG_DURATION apply to it, then asks the presenter for the lesson's sentences; playback
     * begins in showSentenceList. Without a presenter nothing changes.
     */
    private void loadAndPlayAudio(AudioModel audio) {
        LogUtils.e(logTag, "------->loadSentenceThenPlay:" + audio.toString());
        if (presenter != null) {
            currentAudio = audio;
            // A book missing from the database leaves the previous current book in place.
            Book book = TextbookDao.getInstance(SPUtils.getApp()).getListenerBook(currentAudio.getPublishingId(), currentAudio.getBookId());
            if (book != null) {
                CurrentBookManager.getInstance().setCurrentBook(book);
            }
            EventBus.getDefault().post(new UpdatePlayingUIEvent(currentAudio, true));

            String publishingId = audio.getPublishingId();
            String bookId = audio.getBookId();
            String lessonId = audio.getLessonID();
            presenter.requestSentences(publishingId, bookId, lessonId);
            notifyPlayerUI(audio, 3);
        }

    }

    private void deleteAudio(AudioModel audio) {
        if (presenter != null) {
            presenter.deleteAudio(audio);
        }
    }

    /**
     * from only tags the log. A positive known duration is re-sent after the UI update so the
     * client also gets it.
     */
    private void notifyPlayerUI(AudioModel audio, int from) {
        LogUtils.e("CHAI", "updatePlayerUI----->" + from);
        sendMessageToClient(MSG_UPDATE_PLAYER_UI, audio);
        EventBus.getDefault().post(new VisibilityEvent(playing));
        if (duration > 0) {
            setDuration(duration);
        }
    }

    private void sendSentenceProgress(Integer progress) {
        sendMessageToClient(MSG_SEND_PROGRESS, progress);
    }

    /**
     * status only appears in the log. A record needs both an audio and a sentence; it stores the
     * sentence id, playProgress and maxProgress, which showListenerBooks reads back to restore an
     * unfinished audio.
     */
    private void saveAudioPlayRecord(int status) {


        LogUtils.e("CHAI", "insertAudioPlayRecord----->" + status + " | " + (currentAudio != null) + " | " + (currentSentence != null));
        if (currentAudio != null && currentSentence != null) {
            currentAudio.setSentenceIdInPlaying(currentSentence.getSentenceId());
            currentAudio.setProgress(playProgress);
            currentAudio.setMaxProgress(this.maxProgress);
            TextbookDao.getInstance(SPUtils.getApp()).saveAudioProgress(currentAudio);
        }

    }

    private void stopPlaying() {
        setPlaying(false);
    }

    /**
     * Forwarded to the client under PlayerAudioService's MSG_SENTENCE_START code rather than one
     * of this class's codes.
     */
    private void startSentence(SentenceModel sentence) {
        playing = true;
        currentSentence = sentence;
        sendMessageToClient(PlayerAudioService.MSG_SENTENCE_START, sentence);

    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        EventBus.getDefault().post(new VisibilityEvent(playing));
    }

    private void cancelSentence(SentenceModel sentence) {
        // Saves the record before the client learns of the cancel; status 1 only marks the log
        // line.
        saveAudioPlayRecord(1);
        sendMessageToClient(MSG_SENTENCE_ON_CANCEL, sentence);
        LogUtils.e("CHAI", "------cancelSentence---PlayAudioService2-------");
    }

    private void setPlayProgress(Integer progress) {
        playProgress = progress;
        sendMessageToClient(MSG_SENTENCE_ON_PROGRESS, progress);
        // false marks a progress tick, unlike loadAndPlayAudio, which posts true for a newly
        // loaded audio.
        EventBus.getDefault().post(new UpdatePlayingUIEvent(currentAudio, false));
    }

    /**
     * Plays the sentence after endSentence, skipping by recursion any whose kind id is neither 1
     * nor 2. Example: kinds [1, 3, 2] and the first ends, so index 1 is skipped and index 2 plays.
     * Past the last sentence, Integer.MAX_VALUE goes to the client as progress and the next audio
     * loads by play mode.
     */
    private void playNextSentence(SentenceModel endSentence) {
        if (endSentence == null) {
            return;
        }
        SentenceModel nextSentence;
        if (sentences == null) {
            Book book = CurrentBookManager.getInstance().getCurrentBook();
            if (book == null) {
                return;
            }
            // Loads sentences from the current book when none were delivered, using the lesson of
            // the sentence that ended.
            sentences = TextbookDataSource.getInstance(SPUtils.getApp()).querySentencesForLesson(book.getPublishingId(), book.getBookId(), endSentence.getLessonId());

        }
        int index = sentences.indexOf(endSentence);
        // An ended sentence that is not in the list stops the chain.
        if (index == -1) {
            return;
        }
        int i = index + 1;
        if (i >= sentences.size()) {
            sendSentenceProgress(Integer.MAX_VALUE);
            playNextAudio(false);
            return;
        }
        nextSentence = sentences.get(i);
        if (nextSentence.getKindId() == 2 || nextSentence.getKindId() == 1) {
            sendPlaySentence(nextSentence);
            return;
        }

        playNextSentence(nextSentence);
    }

    private void onSentenceEnd(SentenceModel sentence) {
        LogUtils.e("CHAI", "onSentenceEnd----->" + sentence.getSentenceId());

        playNextSentence(sentence);


    }

    private void sendPlaySentence(SentenceModel sentence) {
        sendToService(PlayerAudioService.MSG_PLAY_SENTENCE, sentence);
    }

    /**
     * Acts only when the deleted book owns the current audio. It scans audioList from that book's
     * first entry for an audio whose publishing id and book id both differ, then falls back to a
     * full scan that keeps the last such audio, and loads the result; nothing plays if no audio
     * qualifies.
     */
    private void skipBookAudio(String publishingID, String bookID) {
        if (currentAudio == null) {
            return;
        }
        if (!currentAudio.getPublishingId().equals(publishingID) || !currentAudio.getBookId().equals(bookID)) {
            return;
        }
        if (audioList == null || audioList.isEmpty()) {
            return;
        }
        AudioModel matchedAudio = null;
        for (int i = 0; i < audioList.size(); i++) {
            AudioModel audio = this.audioList.get(i);
            if (audio.getPublishingId().equals(publishingID) && audio.getBookId().equals(bookID)) {
                matchedAudio = audio;
                break;
            }
        }
        AudioModel targetAudio = null;
        if (matchedAudio != null) {
            int index = audioList.indexOf(matchedAudio);
            if (index != -1) {
                for (int i = index; i < audioList.size(); i++) {
                    AudioModel audio = this.audioList.get(i);
                    if (!audio.getPublishingId().equals(publishingID) && !audio.getBookId().equals(bookID)) {
                        targetAudio = audio;
                        break;
                    }
                }
            }
        }
        if (targetAudio == null) {
            for (AudioModel audio : audioList) {
                if (!audio.getPublishingId().equals(publishingID) && !audio.getBookId().equals(bookID)) {
                    targetAudio = audio;
                }
            }
        }
        if (targetAudio != null) {
            loadAndPlayAudio(targetAudio);
        }


    }

    /**
     * A null book keeps the previous one; the listener books are requested either way, with
     * refresh false.
     */
    private void setCurrentBook(Book book) {
        if (book!=null){
            this.book = book;

        }
        if (presenter!=null){
            presenter.requestListenerBooks(false);
        }
    }

    /**
     * Duration comes from the last sentence's end time in seconds: "93.25" becomes 93250 ms. An
     * unparsable value leaves the duration unchanged. Playback then starts at the first sentence
     * via MSG_PLAY_SENTENCE; a null or empty list starts nothing.
     */
    @Override
    public void showSentenceList(List<SentenceModel> list) {
        sentences = list;
        if (sentences != null && !sentences.isEmpty()) {
            int size = sentences.size();
            SentenceModel endSentence = sentences.get(size - 1);
            String endTime = endSentence.getEndTime();
            if (!TextUtils.isEmpty(endTime)) {
                try {
                    setDuration((int) (Double.valueOf(endTime) * 1000));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
            sendPlaySentence(list.get(0));
        }
    }

    @Override
    public void showAudioDeleted(AudioModel audio) {
        if (audio == null) {
            return;
        }
        // Only deleting the current audio moves playback: if its book still has audios in the
        // database, the next entry plays in sequential order.
        if (currentAudio != null && currentAudio.equals(audio)) {
            List<AudioModel> list = TextbookDao.getInstance(SPUtils.getApp()).getAudioModelsByBook(currentAudio.getPublishingId(), currentAudio.getBookId());
            if (list != null && !list.isEmpty()) {
                playNextAudio(true);
            }
        }
        if (presenter != null) {
            // The refresh flag is true exactly when the deleted audio was the current one.
            boolean favour = currentAudio != null && currentAudio.equals(audio);
            presenter.requestListenerBooks(favour);
        }
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showListenerBookDeleted(String publishingId, String bookId) {
        // Moves off the deleted book before posting BookEvent; this service's own subscriber
        // receives it and sends a pause only if currentAudio still belongs to that book.
        skipBookAudio(publishingId, bookId);
        Book book = new Book(bookId, publishingId);
        EventBus.getDefault().post(new BookEvent(book));
        if (presenter != null) {
            presenter.requestListenerBooks(false);
        }
    }

    @Override
    public void showListenerBooks(boolean refresh, List<Book> books) {
        // The client receives the book list, even an empty one, before any state changes.
        sendMessageToClient(MSG_SEND_SENTENCE_BOOKS, books);
        if (books == null || books.isEmpty()) {
            // With no books, the current audio and sentence are cleared, a SeekEvent is posted and
            // the player is told to cancel.
            if (currentAudio != null) {
                currentAudio = null;
            }
            if (currentSentence != null) {
                currentSentence = null;
            }
            EventBus.getDefault().post(new SeekEvent());
            sendToService(PlayerAudioService.MSG_SENTENCE_CANCEL, null);
        } else {
            List<AudioModel> histories = new ArrayList<>();

            AudioModel historyAudio = null, readyToUpdate = null;
            Book readyToUpdateBook = null;

            // Collects every audio into histories; historyAudio ends as the last audio with a
            // saved sentence id, and readyToUpdateBook as the book whose ids match this.book.
            for (Book book : books) {
                if (this.book != null && !TextUtils.isEmpty(this.book.getPublishingId()) && !TextUtils.isEmpty(this.book.getBookId())) {
                    if (this.book.getPublishingId().equals(book.getPublishingId()) && this.book.getBookId().equals(book.getBookId())) {
                        readyToUpdateBook = book;
                    }
                }
                if (currentAudio != null && currentAudio.getPublishingId().equals(book.getPublishingId())) {
                    currentAudio.getBookId().equals(book.getBookId());
                }
                List<AudioModel> audioList = book.getAudioModelList();
                if (audioList != null && !audioList.isEmpty()) {
                    for (AudioModel audio : audioList) {
                        histories.add(audio);
                        if (audio.getSentenceIdInPlaying() > 0) {
                            historyAudio = audio;
                        }
                    }
                }
            }
            // Refilled in place because the field is final.
            if (audioList != null) {
                audioList.clear();
                audioList.addAll(histories);
            }

            // No requested book: the last unfinished audio, or else the first audio, is restored
            // into the UI with its duration, progress and sentence, without starting playback.
            if (readyToUpdateBook == null) {
                LogUtils.e(logTag, "从全局入口进入，进入时没有携带book参数");
                if (historyAudio != null) {
                    readyToUpdate = historyAudio;
                } else {
                    LogUtils.e(logTag, "从全局入口进入，historyAudio==null");
                    if (!audioList.isEmpty()) {
                        readyToUpdate = audioList.get(0);
                    }
                }
                if (readyToUpdate != null) {
                    notifyPlayerUI(readyToUpdate, 2);
                    int playingSentenceDuration = readyToUpdate.getMaxProgress();
                    // A saved value of 0 passes these checks and is sent as well.
                    if (playingSentenceDuration >= 0) {
                        duration = playingSentenceDuration;
                        maxProgress = playingSentenceDuration;
                        setDuration(playingSentenceDuration);
                    }
                    int playingSentenceProgress = readyToUpdate.getProgress();
                    if (playingSentenceProgress >= 0) {
                        sentenceProgress = playingSentenceProgress;
                        sendSentenceProgress(playingSentenceProgress);
                    }
                    String publishID = readyToUpdate.getPublishingId();
                    String bookID = readyToUpdate.getBookId();
                    String lessonID = readyToUpdate.getLessonID();
                    int sentenceID = readyToUpdate.getSentenceIdInPlaying();
                    SentenceModel sentence = TextbookDataSource.getInstance(SPUtils.getApp()).querySentenceById(publishID, bookID, lessonID, sentenceID);
                    // currentAudio and currentSentence change only when the saved sentence is
                    // found in the data source.
                    if (sentence != null) {
                        currentAudio = readyToUpdate;
                        currentSentence = sentence;
                        notifySentenceChanged(sentence);
                    }
                }
            } else {
                // Requested book: its first newly added audio plays; otherwise the current audio's
                // UI, sentence and progress are re-sent, or history resumes, or the first audio
                // starts. A book without audios changes nothing.
                List<AudioModel> appendList = readyToUpdateBook.getAudioModelList();
                if (appendList != null && !appendList.isEmpty()) {
                    for (AudioModel audio : appendList) {
                        if (audio.isNewAdd()) {
                            readyToUpdate = audio;
                            break;
                        }
                    }
                    if (readyToUpdate != null) {
                        loadAndPlayAudio(readyToUpdate);
                    } else {
                        if (currentAudio != null) {
                            notifyPlayerUI(currentAudio, 1);
                            if (currentSentence != null) {
                                notifySentenceChanged(currentSentence);
                            }
                            if (sentenceProgress > 0) {
                                sendSentenceProgress(sentenceProgress);
                            }
                        } else if (historyAudio != null) {
                            loadAndPlayAudio(historyAudio);
                        } else {
                            if (!audioList.isEmpty()) {
                                loadAndPlayAudio(audioList.get(0));
                            }
                        }
                    }
                }
            }
            // Runs after every non-empty list, so the new-audio marks read above are cleared once
            // this pass has used them.
            TextbookDao.getInstance(SPUtils.getApp()).clearNewAudioFlags();
        }

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showProgress(boolean isLoad) {

    }

    @Override
    public void setRefreshing(boolean active) {

    }

    @Override
    public void showData(SentenceContract.Presenter presenter) {
        // Replaces the presenter created in onCreate.
        this.presenter = presenter;
    }

}

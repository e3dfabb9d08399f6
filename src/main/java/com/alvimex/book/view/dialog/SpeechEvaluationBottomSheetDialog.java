/*
 * Shows a bottom-sheet dialog for practising one Word. It displays the word, its pronunciation and
 * translation, plays the word's reference audio, records the user reading it aloud, sends that
 * recording to a TAIOralController evaluation, and then shows and stores the score. All state and
 * logic live in the nested Builder. create() inflates and binds the views, restores any evaluation
 * saved in the database, and wires click handlers that toggle Boolean view tags. Starting a
 * recording goes through a record-audio permission request to evaluateWord(), whose
 * RecordStateListener streams PCM samples to a file on one worker thread and converts it to WAV on
 * stop. One SimplePlayer serves both the reference audio and the recorded playback, and dismissing
 * the dialog stops all of it and deletes .pcm files.
 */
package com.alvimex.book.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.cloud.soe.TAIOralController;
import com.tencent.cloud.soe.audio.utils.WavCache;
import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;
import com.tencent.cloud.soe.entity.TAIConfig;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.bean.SpeechEvaluationResultBean;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordRecord;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.manager.ActivityStack;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.player.SimplePlayer;
import com.alvimex.book.ui.adapter.WordPhoneListAdapter;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.ScoreUtils;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.HashUtil;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.RecordAnimationView;
import com.alvimex.book.view.RecordPlayAnimationView;
import com.calneria.permission.PermissionCallback;
import com.calneria.permission.PermissionHelper;

import holders.WordHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Adds no behaviour of its own beyond the two constructors; instances are built and configured by
 * Builder.create().
 */
public class SpeechEvaluationBottomSheetDialog extends AppCompatDialog {

    public SpeechEvaluationBottomSheetDialog(Context context) {
        super(context);
    }

    public SpeechEvaluationBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Contract that callers implement and hand to Builder.setCallback.
     */
    public interface Callback {
        void onStart(String text);
        void onResult(boolean isSuccess, Sentence sentence);
        void onStop();
        void onError(String hint);
    }

    /**
     * Holds every view, player and evaluation object for one word's dialog, so use one Builder per
     * word and call create() once it is constructed.
     */
    public static class Builder {

        private final Context context;
        Word word;
        private LinearLayout rootLayout;
        private ImageView backButton;
        private TextView enWordView;
        private TextView scoreView;
        private TextView pronView;
        private TextView cnWordView;
        private LinearLayout phoneLayout;
        private RecyclerView phoneRecycler;
        private RelativeLayout playAudioLayout;
        RecordPlayAnimationView playAudioView;
        private ImageView playAudioIcon;
        RecordAnimationView startSpeechView;
        TextView tipsView;
        private Callback callback;
        RecordPlayAnimationView playRecordView;
        private TAIOralController oralController;
        SimplePlayer player;
        /**
         * View tag keys; each tag that is read holds a Boolean saying whether that control is
         * currently active, and click handlers flip it after acting.
         */
        private final int tagSpeechEvaluation = com.alvimex.book.R.id.key_tag_speech_evaluation;
        private final int tagSpeechEvaluationRecord = com.alvimex.book.R.id.key_tag_speech_evaluation_record;
        final int tagPlayRecord = com.alvimex.book.R.id.key_tag_play_record;
        final int tagPlayAudio = com.alvimex.book.R.id.key_tag_play_audio;
        /**
         * Set true in onStartRecord and false in onStopRecord or cancelEvaluation; evaluateWord
         * treats a start request while this is true as a request to stop.
         */
        boolean evaluating = false;
        private int defaultMax = 4999;
        /**
         * Bound to the main looper so SDK and worker-thread callbacks can post view updates safely
         * onto the UI thread.
         */
        final Handler handler;
        /**
         * Created once per Builder, so its single-thread executor is reused by every recording
         * made in this dialog.
         */
        private final OralEvaluationStateListener evaluationListener;

        public Builder(Context context, Word w) {
            this.context = context;
            this.word = w;
            // Runs before the handler is assigned, which is fine because prepareWordAudio does not
            // use the handler.
            prepareWordAudio();
            initPlayer();
            handler = new Handler(context.getMainLooper());
            evaluationListener = new RecordStateListener(w);
        }

        /**
         * Puts the record button back to idle and cancels any running evaluation; both playback
         * paths call it first so recording and playback never overlap.
         */
        private void resetRecordingUi() {
            if (null != startSpeechView) {
                startSpeechView.resetAnimation();
                startSpeechView.setProgress(0);
                startSpeechView.setTag(tagSpeechEvaluationRecord, false);
                tipsView.setText("开始跟读");
            }
            cancelEvaluation();
        }

        /**
         * Cancels instead of stopping, so no result is delivered, and drops the controller so the
         * next evaluateWord builds a fresh one.
         */
        private void cancelEvaluation() {
            evaluating = false;
            if (null != oralController) {
                oralController.cancelOralEvaluation();
                oralController = null;
            }
        }

        /**
         * The MediaPlayer is only prepared to read the duration and is released at once; it never
         * plays. Nothing happens when the word has no URL.
         */
        private void prepareWordAudio() {
            final Word curWord = word;
            if (curWord != null && !TextUtils.isEmpty(curWord.getUrl())) {
                String wordAudioUrl = curWord.getUrl();
                final MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(mp -> {
                    if (!mediaPlayer.isPlaying()) {
                        int duration = mediaPlayer.getDuration();
                        if (duration > 0) {
                            // recording limit: 1.2 times the word audio length
                            int max = (int) (duration * 1.2);
                            // Worked example: a word clip of 2000 ms gives 2400 as the maximum of
                            // the record button's progress.
                            startSpeechView.setMax(max);
                        }
                    }
                    mp.release();
                });
                mediaPlayer.reset();
                // Sources beginning with "http" are streamed directly; anything else is treated as
                // an encrypted local path that must be decrypted first.
                if (null != wordAudioUrl && wordAudioUrl.startsWith("http")) {
                    try {
                        mediaPlayer.setDataSource(wordAudioUrl);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    String rawDataSourcePath = null;
                    try {
                        // The decryption key is hashed from the ids joined with dashes, for
                        // example book 3, lesson 12, word 45 hashes "3-12-45".
                        rawDataSourcePath = EncryptUtil.decrypt(HashUtil.hash(curWord.getBookId() + "-" + curWord.getLessonId() + "-" + curWord.getWordId()), curWord.getUrl());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                        // The player is released here because prepareAsync was never reached, so
                        // the prepared listener that normally releases it will not run.
                        mediaPlayer.release();
                        return;
                    }
                    try {
                        mediaPlayer.setDataSource(rawDataSourcePath);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        void showResult(SpeechEvaluationBean result) {
            int score = (int) Math.round(result.getSuggestedScore());
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setText(score + "分");
            List<SpeechEvaluationBean.Word> sentenceWordList = result.getWords();
            if (null != sentenceWordList && !sentenceWordList.isEmpty()) {
                phoneLayout.setVisibility(View.VISIBLE);
                // The per-word phone breakdown is laid out horizontally, and the whole section
                // stays hidden when the result has no words.
                phoneRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                phoneRecycler.setAdapter(new WordPhoneListAdapter(sentenceWordList));
            } else {
                phoneLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Receives the recording lifecycle from the controller and saves the raw audio to disk
         * without blocking the thread that delivers samples.
         */
        private class RecordStateListener implements OralEvaluationStateListener {
            final Word word;
            String pcmFileName;
            String recordDir;
            DataOutputStream outputStream;
            ExecutorService executor;

            private RecordStateListener(Word word) {
                this.word = word;
                pcmFileName = null;
                recordDir = null;
            }

            /**
             * Keeps one batch of samples; it writes to the outputStream field as that field stands
             * when the task runs, not when the task was queued.
             */
            private class SavePcmTask implements Runnable {
                final short[] samples;
                final int length;

                public SavePcmTask(short[] samples, int length) {
                    this.samples = samples;
                    this.length = length;
                }

                @Override
                public void run() {
                    WavCache.savePcmData(outputStream, samples, length);
                }
            }

            @Override
            public void onAudioData(short[] samples, int length) {
                // Batches are queued on a one-thread executor in arrival order, so the file
                // receives samples in order; the executor only exists after onStartRecord.
                executor.execute(new SavePcmTask(samples, length));
            }

            @Override
            public void onStartRecord(OralEvaluationRequest evaluationRequest) {
                // UI changes are posted because this callback may arrive off the main thread,
                // while the flag itself is set at once for evaluateWord to read.
                evaluating = true;
                handler.post(() -> {
                    startSpeechView.setEnabled(true);
                    tipsView.setText("点击结束录音");
                });
                // The executor is reused across recordings, so every write and close stays on one
                // thread. Its thread ends after 5 s idle, so none outlives the dialog.
                if (executor == null) {
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                    pool.allowCoreThreadTimeOut(true);
                    executor = pool;
                }
                // Each word records to "<wordId>.pcm" in its lesson's record directory, so a new
                // attempt on the same word reuses that name.
                recordDir = AppFileUtils.getWordRecordDir(word.getBookId(), word.getLessonId());
                pcmFileName = word.getWordId() + ".pcm";
                outputStream = WavCache.creatPmcFileByPath(recordDir, pcmFileName);
            }

            @Override
            public void onStopRecord(OralEvaluationRequest evaluationRequest) {
                evaluating = false;
                handler.post(() -> {
                    tipsView.setText("再次跟读");
                    startSpeechView.resetAnimation();
                });
                // Stream, directory and name are copied into locals so the queued close and
                // conversion act on this recording even if a later onStartRecord reassigns the
                // fields.
                final DataOutputStream stream = outputStream;
                final String dir = recordDir;
                final String name = pcmFileName;
                // Queued behind all pending sample writes on the same thread, so the stream is
                // closed only after the last batch is written; the WAV is built next and then the
                // UI refresh is posted.
                executor.execute(() -> {
                    WavCache.closeDataOutputStream(stream);
                    WavCache.makePCMFileToWAVFile(dir, name);
                    handler.post(() -> refreshRecordButton());
                });
            }

        }

        /**
         * Whether the WAV for this word exists decides the playback button's look and behaviour;
         * it is rechecked on create() and after every conversion.
         */
        final void refreshRecordButton() {
            String recordDir = AppFileUtils.getWordRecordDir(word.getBookId(), word.getLessonId());
            String indexWavName = AppFileUtils.buildIndexWavName(word.getWordId());
            File wavFile = new File(recordDir, indexWavName);
            if (wavFile.exists()) {
                tipsView.setText("再次跟读");
                playRecordView.setBgColor(Color.parseColor("#e7faf8"));
                playRecordView.setPlayImage(com.alvimex.book.R.drawable.icon_record_play_highlight);
                // Clicking plays or stops the recording based on the Boolean tag, then flips the
                // tag; onStarted's completion callback sets it back to false when playback ends.
                playRecordView.setOnClickListener(v -> {
                    Object tag = playRecordView.getTag(tagPlayRecord);
                    if (tag instanceof Boolean) {
                        Boolean playing = (Boolean) tag;
                        if (!playing) {
                            playRecording();
                        } else {
                            stopRecordPlayback();
                        }
                        playRecordView.setTag(tagPlayRecord, !playing);
                    }
                });
            } else {
                tipsView.setText("开始跟读");
                playRecordView.setBgColor(Color.parseColor("#f5f5f5"));
                // Without a WAV, playback is not offered and a toast is shown instead.
                playRecordView.setOnClickListener(v -> new ToastHelper().makeToast("请先评测").show());
            }
        }

        /**
         * One player serves both the word audio and the recording, so starting either replaces the
         * other.
         */
        private void initPlayer() {
            player = new SimplePlayer();
            player.setListener(new PlayStateListener());
        }

        private class PlayStateListener implements SimplePlayer.PlayerListener {
            @Override
            public void onStarted(MediaResource mediaResource, int totalDuration) {
                // The resource's type picks which progress view to drive: a Word drives the
                // reference-audio view and a WordRecord drives the recording view, each sized to
                // the clip's duration.
                if (mediaResource instanceof Word) {
                    playAudioView.setMax(totalDuration);
                    playAudioView.play(() ->
                            playAudioView.setTag(tagPlayAudio, false));
                } else if (mediaResource instanceof WordRecord) {
                    playRecordView.setMax(totalDuration);
                    playRecordView.play(() ->
                            playRecordView.setTag(tagPlayRecord, false));
                }
            }

            @Override
            public void onPaused(@Nullable MediaResource mediaResource) {
            }

            @Override
            public void onCompleted(MediaResource mediaResource) {
                // The player is reset before the matching stop method runs, because both stop
                // methods call pause on this same player.
                player.reset();
                if (mediaResource instanceof Word) {
                    stopAudioPlayback();
                } else if (mediaResource instanceof WordRecord) {
                    stopRecordPlayback();
                }
            }
        }

        /**
         * Must run before any click listener is attached; the record button's tag must start as
         * false because its click handler unboxes it directly.
         */
        private void bindViews(View rootView) {
            rootLayout = rootView.findViewById(com.alvimex.book.R.id.ll_root);
            backButton = rootView.findViewById(com.alvimex.book.R.id.iv_back);
            enWordView = rootView.findViewById(com.alvimex.book.R.id.tvEnWord);
            scoreView = rootView.findViewById(com.alvimex.book.R.id.tvScore);
            pronView = rootView.findViewById(com.alvimex.book.R.id.tvPron);
            cnWordView = rootView.findViewById(com.alvimex.book.R.id.tvCnWord);
            phoneLayout = rootView.findViewById(com.alvimex.book.R.id.llPhone);
            phoneRecycler = rootView.findViewById(com.alvimex.book.R.id.rvPhone);
            playAudioLayout = rootView.findViewById(com.alvimex.book.R.id.rlPlayAudio);
            playAudioView = rootView.findViewById(com.alvimex.book.R.id.playAudioView);
            playAudioIcon = rootView.findViewById(com.alvimex.book.R.id.ivPlayAudio);
            startSpeechView = rootView.findViewById(com.alvimex.book.R.id.startSpeechView);
            startSpeechView.setTag(tagSpeechEvaluationRecord, false);
            tipsView = rootView.findViewById(com.alvimex.book.R.id.tv_tips);
            playRecordView = rootView.findViewById(com.alvimex.book.R.id.playRecordView);
            playRecordView.setTag(tagPlayRecord, false);
        }

        /**
         * Stops recording playback and any evaluation first, starts the icon's frame animation,
         * then hands the word to the shared player.
         */
        private void playWordAudio() {
            stopRecordPlayback();
            resetRecordingUi();
            if (null != playAudioIcon) {
                playAudioIcon.setImageResource(com.alvimex.book.R.drawable.textbook_unit_word_play_raw_audio_animation);
                AnimationDrawable drawable = (AnimationDrawable) playAudioIcon.getDrawable();
                drawable.start();
            }
            if (null != player && null != word) {
                player.setTarget(word);
            }
        }

        /**
         * Does nothing beyond stopping the other audio when this word's WAV is absent; otherwise
         * it wraps the file's absolute path in a WordRecord for the player.
         */
        private void playRecording() {
            stopAudioPlayback();
            resetRecordingUi();
            if (null != word) {
                String recordDir = AppFileUtils.getWordRecordDir(word.getBookId(), word.getLessonId());
                String wavFileName = AppFileUtils.buildIndexWavName(word.getWordId());
                File wavFile = new File(recordDir, wavFileName);
                if (wavFile.exists()) {
                    WordRecord wordRecord = new WordRecord();
                    wordRecord.setBookId(word.getBookId());
                    wordRecord.setLessonId(word.getLessonId());
                    wordRecord.setWordId(word.getWordId());
                    wordRecord.setRecordFilePath(wavFile.getAbsolutePath());
                    if (null != player) {
                        player.setTarget(wordRecord);
                    }
                }
            }
        }

        /**
         * A second call while evaluating, or a word with no English text, acts as a stop: it
         * re-enables the button and asks the existing controller to finish.
         */
        private void evaluateWord() {
            String enWord = word.getEnWord();
            if (evaluating || TextUtils.isEmpty(enWord)) {
                handler.post(() ->
                        startSpeechView.setEnabled(true));
                if (oralController != null) {
                    oralController.stopOralEvaluation();
                }
                return;
            }
            handler.post(() -> {
                // The button is disabled until onStartRecord re-enables it, so taps are ignored
                // while the controller starts up.
                startSpeechView.setEnabled(false);
                tipsView.setText("评测中");
            });
            if (oralController != null) {
                oralController.cancelOralEvaluation();
            }
            // The word is prefixed with a command string, so "apple" becomes "{::cmd{F_IPA=true}}
            // apple".
            String evaText = "{::cmd{F_IPA=true}} " + enWord;
            TAIConfig config = ScoreUtils.buildEvaluationConfig(evaText, 1);
            oralController = new TAIOralController(config);
            oralController.startOralEvaluation(new EvaluationResultListener(), evaluationListener);
        }

        private class EvaluationResultListener implements TAIListener {

            /**
             * Builds a log line from whichever exceptions are present plus the request id; with
             * only a client exception it reads "<client> | <requestId>". Only the button is
             * re-enabled here.
             */
            @Override
            public void onError(OralEvaluationRequest evaluationRequest, ClientException clientException, ServerException serverException, String requestId) {
                String errorText = "";
                if (clientException != null) {
                    errorText += clientException.toString() + " | ";
                }
                if (serverException != null) {
                    errorText += serverException.toString();
                }
                String output = errorText;
                output += requestId + "\n\n";
                Logger.error("SpeechEval", "onError--->" + output);
                handler.post(() -> {
                    startSpeechView.setEnabled(true);
                });
            }

            @Override
            public void onFinish(String result) {
                // JSON parsing and every view or database update run on the main thread. The word
                // is saved before the result is shown so a later create() can restore it, and a
                // WordHolder event tells other subscribers about the new score.
                handler.post(() -> {
                    startSpeechView.setEnabled(true);
                    tipsView.setText("再次跟读");
                    if (null != word) {
                        Gson gson = new Gson();
                        SpeechEvaluationResultBean bean = gson.fromJson(result, SpeechEvaluationResultBean.class);
                        if (bean != null && bean.getResult() != null) {
                            word.setSpeechEvaluation(bean.getResult());
                            BooksDBOpenHelper.getInstance().insertBookWord(word);
                            showResult(bean.getResult());
                            EventBus.getDefault().post(new WordHolder(word));
                        }
                    }
                });
            }

            @Override
            public void onVolumeDb(float value) {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onVad() {

            }
        }

        /**
         * Pauses the app-wide PlayerManager2 and both local playbacks so no audio is playing while
         * the microphone records, then starts the button's recording animation.
         */
        private void startRecording() {
            PlayerManager2.getInstance(context).pausePlayback();
            stopAudioPlayback();
            stopRecordPlayback();
            tipsView.setText("点击停止录音");
            startSpeechView.playAnimation(new RecordAnimationView.OnCompleteListener() {
                @Override
                public void onComplete() {
                    startSpeechView.setTag(tagSpeechEvaluationRecord, false);
                    tipsView.setText("开始跟读");
                }
            });
            Activity activityTop = ActivityStack.getInstance().top();
            if (activityTop != null) {
                // evaluateWord runs from onFinish whichever way the permission request ends; with
                // no activity on top of the stack no request is made and no evaluation starts.
                PermissionHelper.requestRecordAudio(activityTop, new PermissionCallback() {
                    @Override
                    public void onRationale() {

                    }

                    @Override
                    public void onPermissionGranted(String permissionName, int requestCode) {

                    }

                    @Override
                    public void onPermissionDenied(String permissionName, int requestCode) {

                    }

                    @Override
                    public void onFinish() {
                        evaluateWord();
                    }
                });
            }
        }

        /**
         * pause is called on the shared player, so this also stops a recording that is playing.
         */
        final void stopAudioPlayback() {
            if (null != player) {
                player.pause();
            }
            if (null != playAudioView) {
                playAudioView.reset();
                playAudioView.setProgress(0);
                // The tag is cleared on playAudioLayout because that is the view whose click
                // handler reads it.
                playAudioLayout.setTag(tagPlayAudio, false);
            }
            if (null != playAudioIcon) {
                // The animation drawable is set again before stop, so the icon shows a stopped
                // animation instead of a paused frame.
                playAudioIcon.setImageResource(com.alvimex.book.R.drawable.textbook_unit_word_play_raw_audio_animation);
                AnimationDrawable drawable = (AnimationDrawable) playAudioIcon.getDrawable();
                drawable.stop();
            }
        }

        /**
         * Pauses the shared player too, so this also stops word audio that is playing.
         */
        final void stopRecordPlayback() {
            if (null != player) {
                player.pause();
            }
            if (null != playRecordView) {
                playRecordView.reset();
                playRecordView.setProgress(0);
                playRecordView.setTag(tagPlayRecord, false);
            }
        }

        /**
         * Unlike resetRecordingUi, this stops rather than cancels, so the controller finishes the
         * evaluation and delivers its result to onFinish.
         */
        private void stopRecording() {
            if (null != startSpeechView) {
                startSpeechView.resetAnimation();
                startSpeechView.setProgress(0);
                startSpeechView.setTag(tagSpeechEvaluationRecord, false);
                tipsView.setText("开始跟读");
            }
            if (oralController != null) {
                oralController.stopOralEvaluation();
            }
        }

        @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
        public SpeechEvaluationBottomSheetDialog create() {
            //获取LayoutInflater实例
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent and attached to the dialog with full width
            // and wrapped height.
            final SpeechEvaluationBottomSheetDialog dialog = new SpeechEvaluationBottomSheetDialog(context, com.alvimex.book.R.style.dialogCommon);
            View layout = inflater.inflate(com.alvimex.book.R.layout.textbook_dialog_speech_evaluation_bottom_sheet, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Binding comes first because every later step reads the bound views.
            bindViews(layout);
            backButton.setOnClickListener(v ->
                    dialog.dismiss());
            if (null != word) {
                BooksDBOpenHelper dbOpenHelper = BooksDBOpenHelper.getInstance();
                // A saved evaluation from an earlier session is copied onto the in-memory word and
                // shown at once.
                Word dbWord = dbOpenHelper.queryBookWord(word.getBookId(), word.getLessonId(), word.getWordId());
                if (null != dbWord && dbWord.getSpeechEvaluation() != null) {
                    word.setSpeechEvaluation(dbWord.getSpeechEvaluation());
                    showResult(dbWord.getSpeechEvaluation());
                }

                String enWord = word.getEnWord();
                try {
                    // If the font asset cannot be loaded, the stack trace is printed and the view
                    // keeps its default typeface.
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/PlaypenSans-Medium.ttf");
                    enWordView.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(enWord)) {
                    enWordView.setText(enWord);
                } else {
                    enWordView.setText("");
                }
                String pron = word.getPron();
                if (!TextUtils.isEmpty(pron)) {
                    // Pronunciation is shown between slashes, so "æpl" becomes "/æpl/" while
                    // "/æpl/" is left as is; an empty value leaves the view unchanged.
                    if (pron.startsWith("/") && pron.endsWith("/")) {
                        pronView.setText(pron);
                    } else {
                        pronView.setText("/" + pron + "/");
                    }
                }
                String cnWord = word.getCnWord();
                if (!TextUtils.isEmpty(cnWord)) {
                    cnWordView.setText(cnWord);
                } else {
                    cnWordView.setText("");
                }
                playAudioLayout.setTag(tagPlayAudio, false);
                playAudioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle: an idle button plays the word and an active one stops it, then
                        // the tag is flipped; PlayStateListener clears it when playback ends.
                        Object tag = playAudioLayout.getTag(tagPlayAudio);
                        if (tag instanceof Boolean) {
                            Boolean playing = (Boolean) tag;
                            if (!playing) {
                                playWordAudio();
                            } else {
                                stopAudioPlayback();
                            }
                            playAudioLayout.setTag(tagPlayAudio, !playing);
                        }
                    }
                });

                refreshRecordButton();
            }
            // Record toggle: a false tag starts recording and a true tag stops it, then the tag is
            // flipped; the animation's completion listener also resets it to false.
            startSpeechView.setOnClickListener(v -> {
                Object tag = startSpeechView.getTag(tagSpeechEvaluationRecord);
                boolean recording = (boolean) tag;
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                startSpeechView.setTag(tagSpeechEvaluationRecord, !recording);
            });
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            if (null != dialogWindow) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(com.alvimex.book.R.style.BottomDialog_Animation);
                // The window sits at the bottom, uses the bottom-sheet animation and spans the
                // full screen width.
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // set width
                lp.width = ScreenUtils.getScreenWidth();
                dialog.getWindow().setAttributes(lp);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal cancels evaluation, stops both playbacks and removes raw PCM
                    // files, leaving WAVs for refreshRecordButton to find next time.
                    resetRecordingUi();
                    stopAudioPlayback();
                    stopRecordPlayback();
                    deletePcmFiles();
                }
            });
            return dialog;

        }

        /**
         * Deletes every .pcm file in the lesson's record directory, not only this word's; it does
         * nothing when the word is null or the directory is missing.
         */
        public void deletePcmFiles() {
            if (word != null) {
                String dirPath = AppFileUtils.getWordRecordDir(word.getBookId(), word.getLessonId());
                File recordDir = new File(dirPath);
                if (recordDir.exists() && recordDir.isDirectory()) {
                    File[] files = recordDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.endsWith(".pcm")) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns this so the call can be chained before create().
         */
        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

    }
}

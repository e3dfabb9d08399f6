/*
 * Full-screen popup in which the user listens to a sentence, or to one of its sub-sentences, and
 * then records themselves reading it for scoring. startSpeechEvaluation decides from the shared
 * state whether to play reference audio through SimplePlayer or record at once; the player's start
 * callback enters the read-now state, its completion starts recording, and toggleOralEvaluation
 * creates a new evaluator controller wired to EvaluationResultListener and RecordingStateListener.
 * Those listeners write back into this popup's package-visible fields and call setState, which
 * switches the tips, animations and countdowns. Dismissing cancels recording, releases the
 * playback player and deletes leftover raw recordings.
 */
package com.alvimex.book.view.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.R;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.cloud.soe.TAIOralController;
import com.tencent.cloud.soe.entity.TAIConfig;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.SimplePlayer;
import com.alvimex.book.ui.adapter.LongSentenceSplitAdapter;
import com.alvimex.book.utils.AudioPlayer;
import com.alvimex.book.utils.ScoreUtils;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.view.CountdownCircularProgressView;
import com.alvimex.book.view.CountdownTextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LongSentenceSpeechPopup extends PopupWindow {

    public static int STATE_INIT = 0;
    public static int STATE_READ_NOW = 1;
    public static int STATE_RECORDING = 2;
    public static int STATE_RETRY = 3;
    /**
     * Static, so it is shared by every popup instance; the constructor resets it to STATE_INIT and
     * each state change writes it.
     */
    public static int currentState = STATE_INIT;

    private TAIOralController oralController;
    private OralEvaluationStateListener evaluationStateListener;
    private final SimplePlayer player;
    private DismissListener dismissListener;
    private Context context;
    private int popupPadding;
    private View contentView;
    LottieAnimationView recordAnimationLeft, recordAnimationRight;
    TextView tipsText;
    CountdownCircularProgressView countdownProgress;
    private PlayerControl.PlayerListener playbackCallback;
    Sentence sentence;
    private List<SubSentence> subSentences;
    SubSentence currentSubSentence;
    LongSentenceSplitAdapter splitAdapter;
    /**
     * Set by RecordingStateListener when recording starts and stops; toggleOralEvaluation uses it
     * to choose between starting and stopping.
     */
    boolean isRecording = false;
    CountdownTextView countdownText;
    private MediaPlayer mediaPlayer;
    EvaluationListener evaluationListener;
    private TextView countText, displayEnText;
    private RecyclerView subSentenceList;
    private LinearLayout displayEnLayout, quitLayout;
    /**
     * When true, in single-sentence mode a sentence that already has an evaluation is evaluated
     * again as soon as the popup is built.
     */
    private boolean forceEvaluate;

    public LongSentenceSpeechPopup(Context context, Sentence sentence, List<SubSentence> subSentences, boolean forceEvaluate, int popupPadding) {
        super(context);
        this.context = context;
        this.popupPadding = popupPadding;
        currentState = STATE_INIT;
        this.forceEvaluate = forceEvaluate;

        // Null or empty arguments leave the fields null, which later code treats as
        // single-sentence mode or as no content.
        if (sentence != null) this.sentence = sentence;
        if (subSentences != null && !subSentences.isEmpty()) this.subSentences = subSentences;

        // Handler, player and recording listener are created before initView, since initView may
        // start an evaluation right away, and that path uses all three.
        handler = new Handler(context.getMainLooper());
        player = new SimplePlayer();
        player.setListener(new SimplePlayer.PlayerListener() {
            @Override public void onPaused(@Nullable MediaResource target) {
            }

            @Override public void onCompleted(MediaResource target) {
                if (currentSubSentence != null) {
                    // A sub-sentence's recording time is its end minus its begin time, scaled by
                    // the preference; a span of zero or less starts nothing.
                    double subDuration = currentSubSentence.getEndTime() - currentSubSentence.getBeginTime();
                    if (subDuration > 0) {
                        setState(STATE_RECORDING, scaleDuration(subDuration));
                        toggleOralEvaluation(currentSubSentence.getDisplayEN());
                    }
                } else {
                    if (LongSentenceSpeechPopup.this.sentence != null) {
                        setState(STATE_RECORDING, scaleDuration(LongSentenceSpeechPopup.this.sentence.getDuration()));
                        toggleOralEvaluation(LongSentenceSpeechPopup.this.sentence.getDisplayEN());
                    }
                }
            }

            @Override public void onStarted(MediaResource target, int duration) {
                // Only a whole Sentence target replaces the field and gets the played duration
                // stored; for a SubSentence only the state changes, and the duration drives the
                // read-now countdown.
                if (target instanceof Sentence) {
                    LongSentenceSpeechPopup.this.sentence = (Sentence) target;
                    LongSentenceSpeechPopup.this.sentence.setDuration(duration);
                }
                setState(STATE_READ_NOW, duration);
            }
        });
        // Given the constructor arguments rather than the fields, so an empty sub-sentence list
        // reaches the listener as it is.
        evaluationStateListener = new RecordingStateListener(this, sentence, subSentences);

        initView(context);
        initPopupWindow();
        initMediaPlayer();

    }

    /**
     * Multiplies by an integer preference (default 1) and truncates: a duration of 2500.7 with a
     * multiplier of 2 gives 5001.
     */
    private int scaleDuration(double duration) {
        return (int) (duration * PreferenceHelper.getIntPref("key_pref_speech_evaluation_time_multiplier", 1));
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.textbook_popupwindow_long_sentence_speech_evaluation, null);


        Space spaceTop = contentView.findViewById(R.id.space_top);
        countText = contentView.findViewById(R.id.tv_count);
        displayEnLayout = contentView.findViewById(R.id.ll_display_en);
        displayEnText = contentView.findViewById(R.id.tv_display_en);
        subSentenceList = contentView.findViewById(R.id.rv_list);
        quitLayout = contentView.findViewById(R.id.ll_quit);

        View systemNavBottom = contentView.findViewById(R.id.systemNavBottom);
        ViewGroup.LayoutParams params = systemNavBottom.getLayoutParams();
        // Height 0 removes the reserved bottom spacer inside the popup.
        params.height = 0;
        systemNavBottom.setLayoutParams(params);

        View recordContainer = contentView.findViewById(R.id.rl_record_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recordContainer.getLayoutParams();
        // popupPadding lifts the record controls and, with 20dp more, pads the whole content from
        // the bottom.
        layoutParams.bottomMargin += popupPadding;
        recordContainer.setLayoutParams(layoutParams);

        contentView.setPadding(0, 0, 0, popupPadding + ScreenUtils.dpToPx(20.0F));

        countdownText = contentView.findViewById(R.id.countdownTextView);
        countdownProgress = contentView.findViewById(R.id.countdownProgress);
        recordAnimationLeft = contentView.findViewById(R.id.recordAnimationViewLeft);
        recordAnimationRight = contentView.findViewById(R.id.recordAnimationViewRight);
        tipsText = contentView.findViewById(R.id.tv_tips);

        // The round button both starts and stops; startSpeechEvaluation picks the action from
        // currentState.
        countdownProgress.setOnClickListener(v -> startSpeechEvaluation());

        if (subSentences == null || subSentences.isEmpty()) {
            // Single sentence: show its text directly
            if (sentence != null) {
                // When the sentence has an audio URL, it is passed to AudioPlayer; once prepared,
                // the duration is kept on the sentence and in the database, so the recording
                // countdown can later use it.
                if (!TextUtils.isEmpty(sentence.getDisplayEnUrl())) {
                    AudioPlayer.play(sentence.getDisplayEnUrl(), new AudioPlayer.PlayCallback() {
                        @Override
                        public void onPrepared(long duration) {
                            sentence.setDuration(duration);
                            BooksDBOpenHelper.getInstance().updateSentenceDuration(sentence.getBookId(), sentence.getSentenceId(), duration);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }

                spaceTop.setVisibility(View.VISIBLE);
                subSentenceList.setVisibility(View.GONE);
                displayEnText.setVisibility(View.VISIBLE);
                displayEnText.setMovementMethod(new ScrollingMovementMethod());
                countText.setText("\u8bf7\u8ddf\u8bfb");
                displayEnText.setText(sentence.getDisplayEN());

                // Width and height wrap content with zero weight, so the text block sizes to the
                // sentence instead of filling the row.
                LinearLayout.LayoutParams displayEnParams = (LinearLayout.LayoutParams) displayEnLayout.getLayoutParams();
                displayEnParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                displayEnParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                displayEnParams.weight = 0;
                displayEnLayout.setLayoutParams(displayEnParams);

                // Starts automatically only for a sentence without a stored evaluation, unless
                // forceEvaluate asks for a repeat.
                if (sentence.getSpeechEvaluation() == null || forceEvaluate) {
                    startSpeechEvaluation();
                }
            }
        } else {
            // Sentence split into sub-sentences: show them in a list
            countText.setText(String.format(Locale.CHINA, "\u5df2\u81ea\u52a8\u62c6\u5206\u6210\u4e86%d\u4e2a\u77ed\u53e5\uff0c\u70b9\u51fb\u53e5\u5b50\u5f00\u59cb\u8ddf\u8bfb\u5427!", subSentences.size()));
            spaceTop.setVisibility(View.GONE);
            displayEnText.setVisibility(View.GONE);
            subSentenceList.setVisibility(View.VISIBLE);
            subSentenceList.setLayoutManager(new LinearLayoutManager(context));
            splitAdapter = new LongSentenceSplitAdapter(subSentences);
            splitAdapter.setListener(new LongSentenceSplitAdapter.OnSentenceClickListener() {
                @Override
                public void onSentenceClick(SubSentence subSentence, int position) {
                    // Taps are ignored while recording, so the active evaluation is not switched
                    // midway.
                    if (currentState != STATE_RECORDING) {
                        splitAdapter.setExpandedPosition(position);
                        currentSubSentence = subSentence;
                        if (player != null) {
                            player.pause();
                        }
                        countdownText.hide();
                        // Only a sub-sentence without an evaluation starts automatically;
                        // resetting to STATE_INIT makes startSpeechEvaluation play its reference
                        // audio first when the preference allows, even if a read-now or retry
                        // state was left over.
                        if (currentSubSentence.getSpeechEvaluation() == null) {
                            currentState = STATE_INIT; // Reset state before starting new evaluation
                            startSpeechEvaluation();
                        }
                    }
                }

                @Override
                public void onPlayStateChanged(SubSentence subSentence, boolean isPlaying, int position) {
                    if (isPlaying) {
                        // Plays back the saved WAV recording for this sub-sentence, if one exists,
                        // through mediaPlayer; prepareAsync returns at once and the prepared
                        // listener starts playback.
                        String recordDir = AppFileUtils.getRecordDirCreated(subSentence.getBookId(), subSentence.getPageNo());
                        String fileName = AppFileUtils.buildWavFileName(subSentence.getSentenceId(), subSentence.getId());
                        File file = new File(recordDir, fileName);
                        if (file.exists()) {
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(file.getAbsolutePath());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                    }
                }
            });
            subSentenceList.setAdapter(splitAdapter);
            // Takes the adapter's current sub-sentence as the initial target for the mic button.
            currentSubSentence = splitAdapter.getCurrentSentence();
        }
        quitLayout.setOnClickListener(v -> dismiss());
    }

    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // Recordings are prepared with prepareAsync, so playback starts here once preparation
        // finishes.
        mediaPlayer.setOnPreparedListener(mp -> {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        });
        // Tells the adapter the row's playback has ended so it can leave its playing state.
        mediaPlayer.setOnCompletionListener(mp -> {
            if (splitAdapter != null && currentSubSentence != null) {
                splitAdapter.stopSentence(currentSubSentence);
            }
        });
    }

    final Handler handler;

    /**
     * From INIT or RETRY (for a whole sentence, INIT only) with the play-first preference on,
     * reference audio plays and recording begins when it completes; from READ_NOW, or with the
     * preference off, playback stops and recording starts at once; from RECORDING, the popup moves
     * to RETRY and recording stops. For example, a whole sentence in RETRY records directly, while
     * a sub-sentence in RETRY replays its audio first.
     */
    private void startSpeechEvaluation() {
        if (currentState == STATE_INIT || currentState == STATE_RETRY || currentState == STATE_READ_NOW) {
            if (currentSubSentence != null) {
                double subDuration = currentSubSentence.getEndTime() - currentSubSentence.getBeginTime();
                // A sub-sentence with a zero or negative span is left untouched.
                if (subDuration > 0) {
                    if (PreferenceHelper.getBooleanPref("key_pref_play_audio_before_speech_evaluation", true)
                            && (currentState == STATE_INIT || currentState == STATE_RETRY)) {
                        if (player != null) {
                            player.setTarget(currentSubSentence);
                        }
                    } else {
                        stopPlayback();
                        setState(STATE_RECORDING, scaleDuration(subDuration));
                        toggleOralEvaluation(currentSubSentence.getDisplayEN());
                    }
                }
            } else {
                if (sentence != null) {
                    if (PreferenceHelper.getBooleanPref("key_pref_play_audio_before_speech_evaluation", true)
                            && currentState == STATE_INIT) {
                        if (player != null) {
                            player.setTarget(sentence);
                        }
                    } else {
                        stopPlayback();
                        setState(STATE_RECORDING, scaleDuration(sentence.getDuration()));
                        toggleOralEvaluation(sentence.getDisplayEN());
                    }
                }
            }
        } else if (currentState == STATE_RECORDING) {
            setState(STATE_RETRY, 0);
            // Empty text always takes the stop branch of toggleOralEvaluation.
            toggleOralEvaluation("");
        }
    }

    /**
     * Covers the whole screen and takes focus; outside touches do not dismiss it, and the quit
     * area calls dismiss().
     */
    @SuppressLint("InlinedApi")
    private void initPopupWindow() {
        setContentView(contentView);
        setWidth(ScreenUtils.getScreenWidth());
        setHeight(ScreenUtils.getScreenHeight());
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Teardown order: stop the visuals and playback, cancel the evaluator (whose
                // cancel error EvaluationResultListener ignores), release the MediaPlayer and null
                // it so the null checks elsewhere see it is gone, then delete raw recordings and
                // notify the owner.
                if (recordAnimationLeft != null) recordAnimationLeft.cancelAnimation();
                if (recordAnimationRight != null) recordAnimationRight.cancelAnimation();
                stopPlayback();
                if (splitAdapter != null) splitAdapter.collapseAll();

                isRecording = false;
                if (oralController != null) {
                    oralController.cancelOralEvaluation();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Raw recordings are deleted only when a sub-sentence was current, though the
                // files are found through the whole sentence's directory.
                if (currentSubSentence != null) {
                    deleteRecordedFiles();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Writes the static state and updates the views for it, so it must run on the main thread; the
     * result listener posts its calls to handler for that reason.
     */
    final void setState(int newState, int duration) {
        currentState = newState;
        if (currentState == STATE_INIT) {
            tipsText.setText("\u70b9\u51fb\u8bdd\u7b52\u5f00\u59cb\u8ddf\u8bfb");
            recordAnimationLeft.cancelAnimation();
            recordAnimationLeft.setProgress(0f);
            recordAnimationRight.cancelAnimation();
            recordAnimationRight.setProgress(0f);
            countdownText.hide();
            countdownProgress.reset();
        } else if (currentState == STATE_READ_NOW) {
            tipsText.setText("\u70b9\u51fb\u8bdd\u7b52\u7acb\u5373\u5f00\u59cb\u8ddf\u8bfb");
            recordAnimationLeft.cancelAnimation();
            recordAnimationLeft.setProgress(0f);
            recordAnimationRight.cancelAnimation();
            recordAnimationRight.setProgress(0f);
            countdownText.startCountdown(duration);
            countdownProgress.reset();
        } else if (currentState == STATE_RECORDING) {
            tipsText.setText("\u70b9\u51fb\u7ed3\u675f\u5f55\u97f3");
            countdownText.hide();
            recordAnimationLeft.playAnimation();
            recordAnimationRight.playAnimation();
            // The circular countdown bounds the recording: when it finishes, toggleOralEvaluation
            // with empty text stops the evaluator.
            countdownProgress.setTotalTime(duration);
            countdownProgress.setOnCountdownFinishedListener(() -> toggleOralEvaluation(""));
            countdownProgress.startOrResume();
        } else if (currentState == STATE_RETRY) {
            tipsText.setText("\u70b9\u51fb\u8bdd\u7b52\u518d\u6b21\u8ddf\u8bfb");
            recordAnimationLeft.cancelAnimation();
            recordAnimationLeft.setProgress(0f);
            recordAnimationRight.cancelAnimation();
            recordAnimationRight.setProgress(0f);
            countdownText.hide();
            countdownProgress.reset();
        }
    }

    /**
     * Starts only when no recording is running and there is text to score; any other call,
     * including one with empty text, stops the current controller.
     */
    private void toggleOralEvaluation(String text) {
        if (!isRecording && !TextUtils.isEmpty(text)) {
            // The button stays disabled until RecordingStateListener.onStartRecord re-enables it,
            // so it cannot be tapped while the recorder starts.
            handler.post(() -> countdownProgress.setEnabled(false));
            // A controller being replaced is cancelled first; its cancel error is ignored by
            // EvaluationResultListener.
            if (oralController != null) oralController.cancelOralEvaluation();
            TAIConfig taiConfig = ScoreUtils.buildEvaluationConfig(text, 2);
            oralController = new TAIOralController(taiConfig);
            // Each run gets a fresh result listener, but the single RecordingStateListener is
            // reused, so its executor and file fields carry across recordings.
            oralController.startOralEvaluation(new EvaluationResultListener(this), evaluationStateListener);
        } else {
            handler.post(() -> countdownProgress.setEnabled(true));
            if (oralController != null) oralController.stopOralEvaluation();
        }
    }

    private void stopPlayback() {
        // Stops both players: the MediaPlayer playing a saved recording and the SimplePlayer
        // playing reference audio.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Removes only files ending in .pcm from the sentence's record directory; files with any other
     * extension are kept.
     */
    public void deleteRecordedFiles() {
        if (sentence == null) return;
        String path = AppFileUtils.getRecordDirCreated(sentence.getBookId(), sentence.getPageNo());
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".pcm")) {
                        file.delete();
                    }
                }
            }
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setEvaluationListener(EvaluationListener listener) {
        this.evaluationListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * onSentenceEvaluated is called by EvaluationResultListener after the popup has dismissed
     * itself with a whole-sentence result.
     */
    public interface EvaluationListener {
        void onSubSentenceSelected(SubSentence subSentence);

        void onSentenceEvaluated(Sentence sentence);
    }
}

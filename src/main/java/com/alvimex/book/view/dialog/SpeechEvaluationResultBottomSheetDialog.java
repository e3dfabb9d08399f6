/*
 * Shows one sentence's pronunciation evaluation in a full-width dialog anchored to the bottom of
 * the window, put together by the nested Builder. build inflates the layout and binds the views.
 * It fills in the score, the three percentage metrics and the per-word scores through bindResult,
 * then wires the buttons. The previous, re-evaluate and next buttons only pass the dialog and
 * sentence to a SentenceActionListener and leave dismissal to it. One MediaPlayer, shared by the
 * play-record button and its callbacks, replays the sentence's saved recording. On dismissal the
 * player is stopped and released, files ending in .pcm in the page's record directory are deleted,
 * and the DismissListener is told whether an action button was tapped first.
 */
package com.alvimex.book.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.view.WordWithScoreView;

import com.alvimex.book.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SpeechEvaluationResultBottomSheetDialog extends AppCompatDialog {
    public SpeechEvaluationResultBottomSheetDialog(Context context) {
        super(context);
    }

    public SpeechEvaluationResultBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps the sentence, the bound views and the media player alive between build, the click
     * handlers and the dismissal callback. Each build inflates a fresh layout and rebinds the view
     * fields, so the fields always refer to the latest dialog's views.
     */
    public static class Builder {
        private final Context context;
        private final String bookId;
        private final Sentence sentence;
        private TextView scoreText;
        private TextView pronAccuracyText;
        private TextView pronFluencyText;
        private TextView pronCompletionText;
        private ImageView backButton;
        private WordWithScoreView wordScoreView;
        private ImageView playRecordButton;
        private ImageView lastSentenceButton;
        private ImageView againSpeechButton;
        private ImageView nextSentenceButton;
        private DismissListener dismissListener;
        private SentenceActionListener actionListener;
        private final int speechEvaluationTagKey = R.id.key_tag_speech_evaluation;
        private final int recordTagKey = R.id.key_tag_speech_evaluation_record;
        private final int playRecordTagKey = R.id.key_tag_play_record;
        /**
         * Key under which playRecordButton stores a Boolean that is true while the recording is
         * meant to be playing. bindViews seeds it false, each successful tap flips it, and
         * playback completion sets it back to false.
         */
        private final int playAudioTagKey = R.id.key_tag_play_audio;
        private MediaPlayer mediaPlayer;
        /**
         * Passed to the DismissListener. It starts true and build resets it to true. Tapping
         * previous, re-evaluate or next sets it false, so a dismissal after one of those taps
         * reports false and any other dismissal reports true.
         */
        private boolean dismissedByAction = true;

        public Builder(Context context, String bookId, Sentence sentence) {
            this.context = context;
            this.bookId = bookId;
            this.sentence = sentence;
            // One MediaPlayer per Builder, created up front. A dismissal releases it, and the next
            // play tap creates a new one.
            this.initMediaPlayer();
        }

        @SuppressLint("SetTextI18n")
        private void bindResult(SpeechEvaluationBean speechEvaluationBean){
            // Math.round picks the nearest whole number and rounds halves up. So 85.4 becomes 85
            // and stays in the middle colour band, while 85.5 becomes 86 and falls in the top
            // band.
            int score = (int) Math.round(speechEvaluationBean.getSuggestedScore());

            // This fallback colour is kept only when the rounded score is negative. The ranges
            // 0–50, 51–85 and above 85 each replace it with their own fixed colour.
            int textColor = ContextCompat.getColor(context, R.color.colorText33);
            if (score >= 0 && score <= 50) {
                textColor = Color.parseColor("#fe555c");
            } else if (score > 50 && score <= 85) {
                textColor = Color.parseColor("#feb368");
            } else if (score > 85) {
                textColor = Color.parseColor("#00d1a4");
            }
            String scoreStr = String.valueOf(score);
            SpannableStringBuilder spannable = new SpannableStringBuilder(scoreStr);
            spannable.append("分");
            // Only the digits are enlarged 1.5 times. For a score of 92 the span covers indices 0
            // to 2, and the appended 分 keeps normal size.
            spannable.setSpan(new RelativeSizeSpan(1.5f), 0, scoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.scoreText.setTextColor(textColor);
            this.scoreText.setText(spannable);
            // Accuracy is rounded as given, while fluency and completion are multiplied by 100
            // first, so a fluency of 0.873 shows as 87%. Math.max clamps negative results, so they
            // show as 0%.
            this.pronAccuracyText.setText(Math.max(0, Math.round(speechEvaluationBean.getPronAccuracy())) + "%");
            this.pronFluencyText.setText(Math.max(0, Math.round(speechEvaluationBean.getPronFluency() * 100.0)) + "%");
            this.pronCompletionText.setText(Math.max(0, Math.round(speechEvaluationBean.getPronCompletion() * 100)) + "%");

            List<SpeechEvaluationBean.Word> words = speechEvaluationBean.getWords();
            // getWords must return a list here. An empty list leaves the word view as inflated.
            if (!words.isEmpty()) {
                wordScoreView.setSentence(this.sentence.getDisplayEN(), words);
            }

            // The neighbouring sentences are looked up by book, page and sort number only to
            // decide which navigation buttons are enabled; the returned objects are not kept.
            Sentence lastSentence = BooksDBOpenHelper.getInstance().queryLastSentence(this.sentence.getBookId(), this.sentence.getPageNo(), this.sentence.getSortNum());
            Sentence nextSentence = BooksDBOpenHelper.getInstance().queryNextSentence(this.sentence.getBookId(), this.sentence.getPageNo(), this.sentence.getSortNum(), false);

            // Above 85, the re-evaluate button shrinks to a 40dp circle, and the next button
            // becomes the wide 114x45dp button when a next sentence exists. At 85 or below,
            // re-evaluate is the wide button and next stays a 40dp icon.
            if (score > 85) {
                ViewGroup.LayoutParams againParams = this.againSpeechButton.getLayoutParams();
                againParams.width = ScreenUtils.dp(40);
                againParams.height = ScreenUtils.dp(40);
                this.againSpeechButton.setLayoutParams(againParams);
                this.againSpeechButton.setImageResource(R.drawable.icon_speech_again_circle);

                if (nextSentence != null) {
                    ViewGroup.LayoutParams nextParams = this.nextSentenceButton.getLayoutParams();
                    nextParams.width = ScreenUtils.dp(114);
                    nextParams.height = ScreenUtils.dp(45);
                    this.nextSentenceButton.setLayoutParams(nextParams);
                    this.nextSentenceButton.setImageResource(R.drawable.icon_next_sentence);
                    this.nextSentenceButton.setEnabled(true);
                } else {
                    ViewGroup.LayoutParams nextParams = this.nextSentenceButton.getLayoutParams();
                    nextParams.width = ScreenUtils.dp(40);
                    nextParams.height = ScreenUtils.dp(40);
                    this.nextSentenceButton.setLayoutParams(nextParams);
                    this.nextSentenceButton.setImageResource(R.drawable.icon_next_sentence_gray);
                    this.nextSentenceButton.setEnabled(false);
                }

            } else {
                ViewGroup.LayoutParams againParams = this.againSpeechButton.getLayoutParams();
                againParams.width = ScreenUtils.dp(114);
                againParams.height = ScreenUtils.dp(45);
                this.againSpeechButton.setLayoutParams(againParams);
                this.againSpeechButton.setImageResource(R.drawable.icon_speech_again);
                if (nextSentence != null) {
                    this.nextSentenceButton.setImageResource(R.drawable.icon_next_sentence_simple);
                    this.nextSentenceButton.setEnabled(true);
                } else {
                    this.nextSentenceButton.setImageResource(R.drawable.icon_next_sentence_gray);
                    this.nextSentenceButton.setEnabled(false);
                }

                ViewGroup.LayoutParams nextParams = this.nextSentenceButton.getLayoutParams();
                nextParams.width = ScreenUtils.dp(40);
                nextParams.height = ScreenUtils.dp(40);
                this.nextSentenceButton.setLayoutParams(nextParams);
            }

            // The previous button depends only on whether a previous sentence exists, whatever the
            // score.
            if (lastSentence != null) {
                this.lastSentenceButton.setImageResource(R.drawable.icon_last_sentence);
                this.lastSentenceButton.setEnabled(true);
            } else {
                this.lastSentenceButton.setImageResource(R.drawable.icon_last_sentence_gray);
                this.lastSentenceButton.setEnabled(false);
            }
        }

        /**
         * Creates a fresh player whose callbacks read the Builder's fields at the moment they
         * fire. Preparation starts playback at once, pairing with prepareAsync in the play
         * handler. Completion restores the static icon and clears the playing tag on
         * playRecordButton, which is bound in build before any play tap can start audio.
         */
        private void initMediaPlayer() {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener((mp -> {
                playRecordButton.setImageResource(R.drawable.icon_play_audio3);
                playRecordButton.setTag(playAudioTagKey, false);
            }));
        }

        private void bindViews(View root) {
            backButton = root.findViewById(R.id.iv_back);
            scoreText = root.findViewById(R.id.tv_score);
            wordScoreView = root.findViewById(R.id.word_score_view);
            pronAccuracyText = root.findViewById(R.id.tv_pron_accuracy);
            pronFluencyText = root.findViewById(R.id.tv_pron_fluency);
            pronCompletionText = root.findViewById(R.id.tv_pron_completion);
            playRecordButton = root.findViewById(R.id.iv_play_record);
            playRecordButton.setTag(playAudioTagKey, false);
            lastSentenceButton = root.findViewById(R.id.iv_last_sentence);
            againSpeechButton = root.findViewById(R.id.iv_again_speech);
            nextSentenceButton = root.findViewById(R.id.iv_next_sentence);
        }

        /**
         * Pauses and resets the player only if it is currently playing; an idle or paused player
         * is left as is. The dismiss listener releases it right after this call.
         */
        private void stopPlayback() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.reset();
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        public SpeechEvaluationResultBottomSheetDialog build(){

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SpeechEvaluationResultBottomSheetDialog dialog = new SpeechEvaluationResultBottomSheetDialog(context, R.style.dialogCommon);
            View root = inflater.inflate(R.layout.textbook_dialog_speech_evaluation_result_bottom_sheet, null);
            dialog.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Reset so that a second build from the same Builder does not inherit a false flag
            // from an earlier dialog.
            dismissedByAction = true;
            bindViews(root);
            backButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            // With a null sentence, the dialog shows only the inflated layout with a working back
            // button; the play and action buttons get no listeners.
            if(sentence != null){
                String sentenceStr = sentence.getDisplayEN();
                SpeechEvaluationBean speechEvaluationBean = sentence.getSpeechEvaluation();
                // Results are bound only when the sentence has English display text and an
                // evaluation. Otherwise the score area keeps its layout defaults, while the
                // buttons are still wired.
                if (!TextUtils.isEmpty(sentenceStr) && speechEvaluationBean != null) {
                    bindResult(speechEvaluationBean);
                }

                playRecordButton.setOnClickListener(v -> {
                    // The tag reflects the last successful tap, not the player's real state. The
                    // only exception is completion, which resets it to false.
                    boolean isPlaying = (boolean) playRecordButton.getTag(playAudioTagKey);
                    // The dismiss listener releases and nulls the player, so a tap after a
                    // dismissal gets a new one.
                    if (mediaPlayer == null) {
                        initMediaPlayer();
                    }
                    if (isPlaying) {
                        mediaPlayer.pause();
                        playRecordButton.setImageResource(R.drawable.icon_play_audio3);
                        if (mediaPlayer.isPlaying()) {
                            playRecordButton.setImageResource(R.drawable.icon_play_audio3);
                        }
                    } else {
                        String dir = AppFileUtils.getRecordDirCreated(sentence.getBookId(), sentence.getPageNo());
                        // The recording is a WAV file in the book-and-page record directory, named
                        // from the sentence id with -1 as the second argument.
                        String fileName = AppFileUtils.buildWavFileName(sentence.getSentenceId(), -1);
                        File recordFile = new File(dir, fileName);
                        if(recordFile.exists()){
                            try {
                                // reset returns the player to idle so that setDataSource is
                                // accepted after an earlier playback. Playback itself begins in
                                // the prepared listener.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(recordFile.getAbsolutePath());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no recording on disk, the handler returns before the icon
                            // changes and before the tag flips, so the button stays in its
                            // not-playing state.
                            return;
                        }
                        playRecordButton.setImageResource(R.drawable.textbook_animation_play_audio);
                        // The cast relies on the resource just set being an animation drawable.
                        // Its frames keep running until a pause or completion swaps the image
                        // back.
                        AnimationDrawable animationDrawable = (AnimationDrawable) playRecordButton.getDrawable();
                        animationDrawable.start();
                    }

                    // Every path except the missing-file return reaches this line, so the tag
                    // alternates with each successful tap.
                    playRecordButton.setTag(playAudioTagKey, !isPlaying);
                });

                lastSentenceButton.setOnClickListener(v -> {
                    // Marks the coming dismissal as action-driven before the listener runs. The
                    // listener receives the dialog and decides whether to dismiss it.
                    dismissedByAction = false;
                    if(actionListener != null){
                        actionListener.onLastSentence(dialog, sentence);
                    }
                });

                againSpeechButton.setOnClickListener(v -> {
                    dismissedByAction = false;
                    if(actionListener != null){
                        actionListener.onReevaluate(dialog, sentence);
                    }
                });

                nextSentenceButton.setOnClickListener(v -> {
                    dismissedByAction = false;
                    if(actionListener != null){
                        actionListener.onNextSentence(dialog, sentence);
                    }
                });
            }

            dialog.setContentView(root);

            Window dialogWindow = dialog.getWindow();
            if(dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Width is forced to the full screen width; height keeps the window's default.
                lp.width = ScreenUtils.getScreenWidth();
                dialog.getWindow().setAttributes(lp);
            }

            // Stops and releases the player, then deletes the page's .pcm files, then reports
            // dismissedByAction to the DismissListener if one is set.
            dialog.setOnDismissListener(dialogInterface -> {
                stopPlayback();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                deleteRecordFiles();
                if(dismissListener != null){
                    dismissListener.onDismissed(dialogInterface, dismissedByAction);
                }
            });

            return dialog;
        }

        // 评测结束：删除录音文件
        public void deleteRecordFiles() {
            // Deletes only entries whose names end in .pcm in the sentence's book-and-page record
            // directory; the WAV name the play button reads does not match that suffix. A failed
            // delete is ignored. Nothing happens for a null sentence or a missing directory.
            if(sentence != null){
                String dir = AppFileUtils.getRecordDirCreated(sentence.getBookId(), sentence.getPageNo());
                File recordDir = new File(dir);
                if(recordDir.exists() && recordDir.isDirectory()){
                    File[] recordFiles = recordDir.listFiles();
                    if(recordFiles != null){
                        for(File recordFile: recordFiles){
                            if(recordFile.getName().endsWith(".pcm")){
                                recordFile.delete();
                            }
                        }
                    }
                }
            }
        }

        /**
         * The listener fields are read when the event fires, so setting one after build still
         * takes effect for that dialog.
         */
        public Builder setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setActionListener(SentenceActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }
    }

    /**
     * Callbacks for the three navigation buttons. Each receives the open dialog and the sentence
     * it shows, and this class never dismisses the dialog after calling them.
     */
    public interface SentenceActionListener{
        // 重新评测语句
        void onReevaluate(DialogInterface dialog, Sentence sentence);
        // 下一条语句
        void onNextSentence(DialogInterface dialog, Sentence sentence);
        // 上一条语句
        void onLastSentence(DialogInterface dialog, Sentence sentence);
    }

    public interface DismissListener {
        /**
         * dismissedByAction is false only when previous, re-evaluate or next was tapped before the
         * dismissal.
         */
        void onDismissed(DialogInterface dialog, boolean dismissedByAction);
    }
}

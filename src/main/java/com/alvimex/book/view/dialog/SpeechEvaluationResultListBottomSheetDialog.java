/*
 * Shows the evaluation results for every sentence on one book page in a bottom dialog that is 95%
 * of the screen tall. build queries the page's sentences and shows their average score. It then
 * flattens sentences that have sub-sentences into one row per sub-sentence and hands the rows to
 * SpeechEvaluationResultListAdapter. All rows share one MediaPlayer: a row's play request resets
 * it onto that row's WAV recording and marks the row as playing, while completion or a stop
 * request clears every row's playing state. The explain button opens
 * SpeechEvaluationScoreExplainDialog, and dismissal stops and releases the player.
 */
package com.alvimex.book.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.ui.adapter.SpeechEvaluationResultListAdapter;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.utils.ScoreUtils;
import com.alvimex.book.view.WordWithScoreView;

import com.alvimex.book.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpeechEvaluationResultListBottomSheetDialog extends AppCompatDialog {
    public SpeechEvaluationResultListBottomSheetDialog(Context context) {
        super(context);
    }

    public SpeechEvaluationResultListBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private final String bookId;
        private final int pageNo;
        private ImageView backButton;
        private ImageView explainButton;
        private TextView scoreText;
        private WordWithScoreView wordScoreView;
        private RecyclerView recyclerView;
        private SpeechEvaluationResultListAdapter adapter;
        private MediaPlayer mediaPlayer;

        public Builder(Context context, String bookId, int pageNo) {
            this.context = context;
            this.bookId = bookId;
            this.pageNo = pageNo;

            this.initMediaPlayer();
        }

        /**
         * Each top-level sentence contributes one value. For a sentence with sub-sentences, that
         * value is the mean of their scores, with an unevaluated sub-sentence counting as 0 but
         * still in the divisor. Otherwise it is the sentence's own score, or 0 if unevaluated. The
         * total is divided by the number of top-level sentences and rounded. Example:
         * sub-sentences of 80 and unevaluated give 40, a plain sentence gives 90, so the result is
         * (40 + 90) / 2 = 65.
         */
        private int calculateAverageScore(List<Sentence> sentences){
            double scoreSum = 0;
            for(Sentence sentence: sentences){
                List<SubSentence> subSentences = sentence.getChildren();
                if(subSentences != null && !subSentences.isEmpty()){
                    double subScoreSum = 0;
                    for(SubSentence subSentence: subSentences){
                        SpeechEvaluationBean speechEvaluationBean = subSentence.getSpeechEvaluation();
                        if (speechEvaluationBean != null) {
                            subScoreSum += speechEvaluationBean.getSuggestedScore();
                        }
                    }
                    scoreSum += subScoreSum / subSentences.size();
                } else {
                    SpeechEvaluationBean speechEvaluationBean = sentence.getSpeechEvaluation();
                    if (speechEvaluationBean != null) {
                        scoreSum += speechEvaluationBean.getSuggestedScore();
                    }
                }
            }

            // A total of 0 or less returns 0 without dividing. The caller only passes non-empty
            // lists.
            if(scoreSum > 0){
                return (int) Math.round(scoreSum / sentences.size());
            }

            return 0;
        }

        /**
         * Each sub-sentence becomes a new Sentence carrying only the book id, sentence id, page
         * number, English text and evaluation. The sub-sentence's id goes into subId, which the
         * play handler uses to pick the recording. Sentences without children are added as the
         * same objects, and null or empty input yields an empty list.
         */
        private List<Sentence> flattenSentences(List<Sentence> sentences) {
            List<Sentence> flattenSentences = new ArrayList<>();
            if(sentences == null || sentences.isEmpty()){
                return flattenSentences;
            }

            for (Sentence sentence : sentences) {
                List<SubSentence> children = sentence.getChildren();
                if (children != null && !children.isEmpty()) {
                    for(SubSentence subSentence: children){
                        Sentence flatSentence = new Sentence();
                        flatSentence.setBookId(subSentence.getBookId());
                        flatSentence.setSentenceId(subSentence.getSentenceId());
                        flatSentence.subId = subSentence.getId();
                        flatSentence.setPageNo(subSentence.getPageNo());
                        flatSentence.setDisplayEN(subSentence.getDisplayEN());
                        if(subSentence.getSpeechEvaluation() != null){
                            flatSentence.setSpeechEvaluation(subSentence.getSpeechEvaluation());
                        }
                        flattenSentences.add(flatSentence);
                    }
                } else {
                    flattenSentences.add(sentence);
                }
            }
            return flattenSentences;
        }

        private void initMediaPlayer() {
            mediaPlayer = new MediaPlayer();
            // Playback starts as soon as prepareAsync finishes.
            mediaPlayer.setOnPreparedListener(mp -> {
                if(!mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                }
            });

            // When a recording ends, all rows drop their playing state. The adapter field is read
            // at that moment, so the null check covers completion before an adapter exists.
            mediaPlayer.setOnCompletionListener((mp -> {
                if (this.adapter != null) {
                    this.adapter.stopAllPlaying();
                }
            }));
        }

        private void bindViews(View root) {
            backButton = root.findViewById(R.id.iv_back);
            scoreText = root.findViewById(R.id.tv_score);
            explainButton = root.findViewById(R.id.iv_score_explain);
            recyclerView = root.findViewById(R.id.rv_list);
        }

        /**
         * Pauses the player if it is playing at dismissal, then releases and clears it.
         */
        private void stopPlayback(){
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        public SpeechEvaluationResultListBottomSheetDialog build(){

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SpeechEvaluationResultListBottomSheetDialog dialog = new SpeechEvaluationResultListBottomSheetDialog(context, R.style.dialogCommon);
            View root = inflater.inflate(R.layout.textbook_dialog_speech_evaluation_result_list_bottom_sheet, null);
            dialog.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bindViews(root);
            explainButton.setOnClickListener(v -> {
                new SpeechEvaluationScoreExplainDialog.Builder(context)
                        .build()
                        .show();
            });

            // If the page has no sentences, the score text and the list keep their inflated state
            // and no adapter is set.
            List<Sentence> originalSentenceList = BooksDBOpenHelper.getInstance().querySentences(bookId, pageNo);
            if(originalSentenceList != null && !originalSentenceList.isEmpty()){
                int score = this.calculateAverageScore(originalSentenceList);
                String scoreStr = String.valueOf(score);
                SpannableStringBuilder scoreSpannable = new SpannableStringBuilder(scoreStr);
                scoreSpannable.append("分");
                scoreSpannable.setSpan(new RelativeSizeSpan(1.5f), 0, scoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The colour comes from ScoreUtils rather than from fixed score bands.
                scoreText.setTextColor(ScoreUtils.getScoreColor(score));
                scoreText.setText(scoreSpannable);

                recyclerView.setLayoutManager(new LinearLayoutManager(context));

                List<Sentence> sentences = this.flattenSentences(originalSentenceList);
                adapter = new SpeechEvaluationResultListAdapter(sentences);
                adapter.setPlayRecordListener(new SpeechEvaluationResultListAdapter.PlayRecordListener() {
                    @Override
                    public void onPlayRecordClick(Sentence sentence, boolean play, int position) {
                        // play is the state the row asks for. Because all rows share this one
                        // player, reset stops whatever another row was playing before the new
                        // source is set.
                        if(play){
                            String dir = AppFileUtils.getRecordDirCreated(sentence.getBookId(), sentence.getPageNo());
                            // subId selects a sub-sentence's own recording within the sentence.
                            String fileName = AppFileUtils.buildWavFileName(sentence.getSentenceId(), sentence.subId);
                            File recordFile = new File(dir, fileName);
                            if(recordFile.exists()){
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(recordFile.getAbsolutePath());
                                    mediaPlayer.prepareAsync();
                                    // A row is marked as playing only when its file exists and
                                    // preparation was requested. A missing file leaves every row
                                    // unchanged.
                                    if (adapter != null) {
                                        adapter.setPlayingPosition(position);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else{
                            // Stopping pauses the shared player and clears every row, not just the
                            // tapped one.
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }

                            if (adapter != null) {
                                adapter.stopAllPlaying();
                            }
                        }
                    };
                });
                recyclerView.setAdapter(adapter);

            }

            backButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            // Dismissal only stops and releases playback; no record files are deleted here.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    stopPlayback();
                }
            });

            dialog.setContentView(root);

            Window dialogWindow = dialog.getWindow();
            if(dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ScreenUtils.getScreenWidth();
                // Height is 95% of the screen height, truncated by the int cast; for example, a
                // 2000 px screen gives 1900 px.
                lp.height = (int)(ScreenUtils.getScreenHeight() * 0.95f);
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }
    }
}

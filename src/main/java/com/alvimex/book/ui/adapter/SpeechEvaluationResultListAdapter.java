/*
 * Binds Sentence items into speech-evaluation result cards. Each card shows an "index/total"
 * counter. When the sentence has a SpeechEvaluationBean, the card also shows per-word scores,
 * fluency, completion and accuracy percentages, a rounded score badge and a play button for the
 * recording. The playing state lives in each Sentence's public isPlaying field: setPlayingPosition
 * and stopAllPlaying rewrite those fields and rebind every row, and convert starts or stops the
 * button animation from them. A click only tells PlayRecordListener whether to start or stop; the
 * animation changes only when the host calls one of those two methods.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.utils.ScoreUtils;
import com.alvimex.book.view.WordWithScoreView;

import java.text.DecimalFormat;
import java.util.List;

import com.alvimex.book.R;

public class SpeechEvaluationResultListAdapter extends BaseQuickAdapter<Sentence, BaseViewHolder> {
    /**
     * The view tag under this key holds the play state that the next click will report.
     */
    private static final int PLAY_TAG_KEY = R.id.key_tag_play_record;
    private PlayRecordListener playRecordListener;

    public SpeechEvaluationResultListAdapter(@Nullable List<Sentence> data) {
        super(R.layout.textbook_adapter_speech_evaluation_result_list, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, Sentence sentence) {
        TextView tvIndex = helper.getView(R.id.tv_index);
        // The "00" pattern pads to two digits, so the first of 12 items reads "01/12". The first
        // two characters get the dark color at 1.5x size, and the rest, "/12", is grey.
        DecimalFormat decimalFormat = new DecimalFormat("00");
        String startStr = decimalFormat.format(helper.getAdapterPosition() + 1);
        String endStr = decimalFormat.format(getItemCount());

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(startStr);
        spannableStringBuilder.append("/").append(endStr);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#292d36")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#b9b8bd")), 2, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvIndex.setText(spannableStringBuilder);

        //评测结果
        TextView tvPronFluency = helper.getView(R.id.tv_pron_fluency);//流利度
        TextView tvPronCompletion = helper.getView(R.id.tv_pron_completion);//完整度
        TextView tvPronAccuracy = helper.getView(R.id.tv_pron_accuracy);//准确度
        TextView tvDisplayEn = helper.getView(R.id.tv_display_en);
        WordWithScoreView wordView = helper.getView(R.id.word_score_view);
        TextView tvTips = helper.getView(R.id.tv_tips);
        //播放学生跟读录音
        ImageView ivPlayRecord = helper.getView(R.id.iv_play_record);
        //评分
        TextView tvScore = helper.getView(R.id.tv_score);

        // Whether an evaluation exists decides the whole layout; each branch sets every view it
        // shows or hides, because rows are recycled.
        SpeechEvaluationBean speechEvaluation = sentence.getSpeechEvaluation();
        if (speechEvaluation != null) {
            tvDisplayEn.setVisibility(View.GONE);
            tvTips.setVisibility(View.GONE);
            tvScore.setVisibility(View.VISIBLE);
            ivPlayRecord.setVisibility(View.VISIBLE);
            // Below, fluency and completion are fractions scaled by 100 (0.856 shows 86%), while
            // accuracy is only rounded (85.6 shows 86%). Negative values show as 0%.
            wordView.setVisibility(View.VISIBLE);
            //有评测结果
            wordView.setSentence(sentence.getDisplayEN(), speechEvaluation.getWords());

            //流利度
            tvPronFluency.setText(Math.max(0, Math.round(speechEvaluation.getPronFluency() * 100)) + "%");
            //完整度
            tvPronCompletion.setText(Math.max(0, Math.round(speechEvaluation.getPronCompletion() * 100)) + "%");
            //准确度
            tvPronAccuracy.setText(Math.max(0, Math.round(speechEvaluation.getPronAccuracy())) + "%");

            //设置评分
            int finalScore = (int) Math.round(speechEvaluation.getSuggestedScore());
            // The suggested score is rounded to the nearest integer (79.5 becomes 80), and
            // ScoreUtils chooses the badge background from that number.
            int shapeRes = ScoreUtils.getScoreShapeBg(finalScore);//得分对应的背景
            tvScore.setText(finalScore + "分");
            tvScore.setBackgroundResource(shapeRes);

            // The tag follows sentence.isPlaying on every bind. The first click after a bind
            // therefore reports the opposite of the bound state, and each later click flips
            // it.
            ivPlayRecord.setTag(PLAY_TAG_KEY, sentence.isPlaying);
            // The animation resource is set again on every bind because the stopped branch below
            // replaces it with a static icon. The cast on the next line depends on this resource
            // being an AnimationDrawable.
            ivPlayRecord.setImageResource(R.drawable.textbook_animation_play_audio);
            AnimationDrawable animationDrawable = (AnimationDrawable) ivPlayRecord.getDrawable();

            //播放、停止录音
            if (sentence.isPlaying && !animationDrawable.isRunning()) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
                ivPlayRecord.setImageResource(R.drawable.icon_play_audio3);
            }

            // The handler only reports the request and flips the tag; the icon stays as it is
            // until the host rebinds through setPlayingPosition or stopAllPlaying.
            ivPlayRecord.setOnClickListener(v -> {
                boolean isPlaying = (boolean) ivPlayRecord.getTag(PLAY_TAG_KEY);
                //当前正在播放，点击后需要停止
                if (isPlaying) {
                    // The position is read when the click happens, so it matches the row's current
                    // place in the list.
                    if (playRecordListener != null) {
                        //停止播放：跟读录音
                        playRecordListener.onPlayRecordClick(sentence, false, helper.getAdapterPosition());
                    }

                } else {
                    if (playRecordListener != null) {
                        //开始播放
                        playRecordListener.onPlayRecordClick(sentence, true, helper.getAdapterPosition());
                    }
                }

                //播放状态反向更改
                ivPlayRecord.setTag(PLAY_TAG_KEY, !isPlaying);
            });

        } else {
            // Without an evaluation, the plain sentence text and tips are shown, and the score,
            // play button and word view are hidden.
            tvDisplayEn.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.VISIBLE);
            tvScore.setVisibility(View.GONE);
            ivPlayRecord.setVisibility(View.GONE);
            wordView.setVisibility(View.GONE);
            //没有评测结果：直接显示文本
            tvDisplayEn.setText(sentence.getDisplayEN());

            // The percentages are reset explicitly so a recycled row does not keep scores from
            // another sentence.
            tvPronFluency.setText("0%");
            tvPronCompletion.setText("0%");
            tvPronAccuracy.setText("0%");
        }
    }

    /**
     * 结束所有item的播放状态
     */
    @SuppressLint("NotifyDataSetChanged")
    public void stopAllPlaying() {
        // An empty list is skipped so no rebind happens when there is nothing to stop.
        if (!mData.isEmpty()) {
            for (Sentence sentence : mData) {
                sentence.isPlaying = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 播放录音、停止都需要更新动画
     *
     * @param position 正在播放的位置
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setPlayingPosition(int position) {
        // Example: with three sentences and position 1, only sentence 1 becomes playing. A
        // position of -1 or one past the end stops them all.
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).isPlaying = (i == position);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier listener; null makes play clicks report nothing.
     */
    public void setPlayRecordListener(PlayRecordListener playRecordListener) {
        this.playRecordListener = playRecordListener;
    }

    /**
     * 播放录音点击监听
     */
    public interface PlayRecordListener {
        /**
         * status is true to start playback and false to stop it, and position is the clicked row's
         * adapter position.
         */
        void onPlayRecordClick(Sentence sentence, boolean status, int position);
    }
}

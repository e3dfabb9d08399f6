/*
 * Shows the split parts of a long sentence as a list in which each row is either plain text or,
 * once scored, a speech-evaluation summary. A row is highlighted when its position equals
 * playingPosition. A scored row shows a detailed panel with a playback button when its expand flag
 * is set, and a compact score line otherwise. setExpandedPosition sets both the highlight and the
 * single expanded row, while expandSentence, stopSentence and collapseAll change per-item flags
 * and rebind. Row taps and playback toggles are only reported to OnSentenceClickListener; no audio
 * is played here.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.view.WordWithScoreView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import com.alvimex.book.R;

public class LongSentenceSplitAdapter extends BaseQuickAdapter<SubSentence, BaseViewHolder> {
    private static final int PLAY_RECORD_TAG_KEY = R.id.key_tag_play_record;
    private OnSentenceClickListener listener;
    /**
     * Index of the highlighted row, also returned by getCurrentSentence; it starts at the first
     * row and is changed only by setExpandedPosition.
     */
    int playingPosition = 0;

    public LongSentenceSplitAdapter(@Nullable List<SubSentence> data) {
        super(R.layout.textbook_adapter_long_sentence_split, data);
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    protected void convert(@NonNull BaseViewHolder helper, SubSentence item) {
        LinearLayout layoutRoot = helper.getView(R.id.ll_root);
        if (helper.getAdapterPosition() == playingPosition) {
            layoutRoot.setBackgroundResource(R.drawable.textbook_shape_bg_long_sentence_speech_evaluation_item_check);
        } else {
            layoutRoot.setBackgroundResource(R.drawable.textbook_shape_bg_long_sentence_speech_evaluation_item);
        }
        TextView tv_sentence_index = helper.getView(R.id.tv_index);
        // Index such as "03/12". Spans cover chars 0–2, so "03" is dark and 1.5x, and "/12" is
        // grey.
        NumberFormat nf = new DecimalFormat("00");
        String currentPage = nf.format(helper.getAdapterPosition() + 1);
        String totalPage = nf.format(getItemCount());
        SpannableStringBuilder builder = new SpannableStringBuilder(currentPage);
        builder.append("/").append(totalPage);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#292d36")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#b9b8bd")), 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_sentence_index.setText(builder);
        SpeechEvaluationBean speechEvaluationBean = item.getSpeechEvaluation();
        TextView tv_display_en = helper.getView(R.id.tv_display_en);
        TextView tv_score_simple = helper.getView(R.id.tv_score_simple);
        LinearLayout ll_score = helper.getView(R.id.ll_score);
        TextView tv_score = helper.getView(R.id.tv_score);
        ImageView iv_play_audio = helper.getView(R.id.iv_play_record);
        WordWithScoreView words_simple = helper.getView(R.id.word_score_view_simple);
        WordWithScoreView words = helper.getView(R.id.word_score_view);
        // Unscored parts show only their text, and the score views are hidden so that a recycled
        // row does not keep another part's score.
        if (null == speechEvaluationBean) {
            ll_score.setVisibility(View.GONE);
            tv_score_simple.setVisibility(View.GONE);
            words_simple.setVisibility(View.GONE);
            tv_display_en.setVisibility(View.VISIBLE);
            tv_display_en.setText(item.getDisplayEN());
        } else {
            tv_display_en.setVisibility(View.GONE);
            // The rounded score picks the style: 0–50 and 51–85 each get their own background and
            // color, scores above 85 keep the default background with their own color, and a
            // negative score keeps both defaults. Example: 85.4 rounds to 85 (middle band), while
            // 85.5 rounds to 86 (top band).
            final int score = (int) Math.round(speechEvaluationBean.getSuggestedScore());
            int bgRes = R.drawable.textbook_shape_bg_score_excellent;
            int textColor = ContextCompat.getColor(mContext, R.color.colorText33);
            if (score >= 0 && score <= 50) {
                bgRes = R.drawable.textbook_shape_bg_score_flunk;
                textColor = Color.parseColor("#fe555c");
            } else if (score > 50 && score <= 85) {
                bgRes = R.drawable.textbook_shape_bg_score_good;
                textColor = Color.parseColor("#feb368");
            } else if (score > 85) {
                textColor = Color.parseColor("#00d1a4");
            }
            // expand chooses the detailed panel over the compact one, and each branch hides the
            // other's views.
            if (item.expand) {
                tv_score_simple.setVisibility(View.GONE);
                words_simple.setVisibility(View.GONE);
                ll_score.setVisibility(View.VISIBLE);
                SpannableStringBuilder scoreBuilder = new SpannableStringBuilder(String.valueOf(score));
                scoreBuilder.append("分");
                // Only the digits are enlarged: for a score of 100 the span covers chars 0–3, and
                // the unit character after them keeps its normal size.
                scoreBuilder.setSpan(new RelativeSizeSpan(1.5f), 0, String.valueOf(score).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_score.setTextColor(textColor);
                tv_score.setText(scoreBuilder);
                words.setSentence(item.getDisplayEN(), speechEvaluationBean.getWords());
                TextView tv_pron_fluency = helper.getView(R.id.tv_pron_fluency);
                TextView tv_pron_integrity = helper.getView(R.id.tv_pron_completion);
                TextView tv_pron_accuracy = helper.getView(R.id.tv_pron_accuracy);
                // Negative sub-scores are shown as zero, so -1 becomes "0%".
                tv_pron_fluency.setText(Math.max(0, Math.round(speechEvaluationBean.getPronFluency())) + "%");
                tv_pron_integrity.setText(Math.max(0, Math.round(speechEvaluationBean.getPronCompletion())) + "%");
                tv_pron_accuracy.setText(Math.max(0, Math.round(speechEvaluationBean.getPronAccuracy())) + "%");
                // The tag holds this view's play state. It is set from the item on every bind, and
                // the click handler below reads it and flips it.
                iv_play_audio.setTag(PLAY_RECORD_TAG_KEY, item.isPlaying);
                iv_play_audio.setImageResource(R.drawable.textbook_animation_play_audio);
                // The cast relies on that resource being an animation list. After the fresh
                // setImageResource, a playing item starts the frames; otherwise the static icon
                // replaces them.
                AnimationDrawable animationDrawable = (AnimationDrawable) iv_play_audio.getDrawable();
                if (item.isPlaying && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                    iv_play_audio.setImageResource(R.drawable.icon_play_audio3);
                }
                iv_play_audio.setOnClickListener(v -> {
                    // The tag, not item.isPlaying, decides the toggle. Stopping here only reports
                    // false to the listener; item.isPlaying is cleared when stopSentence is
                    // called.
                    boolean isPlaying = (boolean) iv_play_audio.getTag(PLAY_RECORD_TAG_KEY);
                    iv_play_audio.setImageResource(R.drawable.textbook_animation_play_audio);
                    AnimationDrawable ad = (AnimationDrawable) iv_play_audio.getDrawable();
                    if (isPlaying) {
                        ad.stop();
                        iv_play_audio.setImageResource(R.drawable.icon_play_audio3);
                        if (null != listener) {
                            listener.onPlayStateChanged(item, false, helper.getAdapterPosition());
                        }
                    } else {
                        ad.start();
                        item.isPlaying = true;
                        if (null != listener) {
                            listener.onPlayStateChanged(item, true, helper.getAdapterPosition());
                        }
                    }
                    // Flipping the tag makes the next tap take the opposite branch without a
                    // rebind.
                    iv_play_audio.setTag(PLAY_RECORD_TAG_KEY, !isPlaying);
                });
            } else {
                tv_score_simple.setVisibility(View.VISIBLE);
                words_simple.setVisibility(View.VISIBLE);
                ll_score.setVisibility(View.GONE);
                // A collapsed row has no playback button, so its flag is cleared and the listener
                // is told it stopped. This happens each time such a row is bound, including the
                // rebinds from notifyDataSetChanged.
                item.isPlaying = false;
                iv_play_audio.setImageResource(R.drawable.icon_play_audio3);
                if (null != listener) {
                    listener.onPlayStateChanged(item, false, helper.getAdapterPosition());
                }
                tv_score_simple.setBackgroundResource(bgRes);
                tv_score_simple.setText(score + "分");
                words_simple.renderSentence(item.getDisplayEN(), speechEvaluationBean.getWords(), false);
            }
        }
        // A row tap changes no state in this class; only the listener is told, with the position
        // read at tap time.
        helper.itemView.setOnClickListener(view -> {
            if (null != listener) {
                listener.onSentenceClick(item, helper.getAdapterPosition());
            }
        });
    }

    public SubSentence getCurrentSentence() {
        // playingPosition can point past the end if the list shrinks, hence the upper-bound check.
        if (mData.isEmpty() || playingPosition >= mData.size()) return null;
        return mData.get(playingPosition);
    }

    public void stopSentence(SubSentence sentence) {
        if (mData.isEmpty()) return;
        // Matched by equals(). notifyItemChanged rebinds only that row, so its expanded branch
        // resets the tag and shows the static icon.
        int index = mData.indexOf(sentence);
        if (index == -1) return;
        mData.get(index).isPlaying = false;
        notifyItemChanged(index);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void collapseAll() {
        if (mData.isEmpty()) return;
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).expand = false;
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setExpandedPosition(int position) {
        playingPosition = position;
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (position == i) {
                    mData.get(i).expand = true;
                } else {
                    mData.get(i).expand = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(OnSentenceClickListener listener) {
        this.listener = listener;
    }

    public void expandSentence(SubSentence sentence) {
        if (mData.isEmpty()) return;
        int index = mData.indexOf(sentence);
        if (index == -1) return;
        // The stored element is replaced by the passed object (equal by equals()), so later
        // changes to that object show in this row. Other rows keep their expand flags, and
        // playingPosition does not move.
        mData.set(index, sentence);
        mData.get(index).expand = true;
        notifyItemChanged(index);
    }

    public interface OnSentenceClickListener {
        void onSentenceClick(SubSentence sentence, int position);
        void onPlayStateChanged(SubSentence sentence, boolean playing, int position);
    }
}

/*
 * Lists the split parts of a long sentence for playback. It highlights the row at playingPosition,
 * shows an animated icon there while isAudioPlaying is true, and fills the English and optional
 * Chinese text with a progress highlight. Playback time arrives through setPlayProgress, which
 * stores it for later binds. It also uses the RecyclerView captured in onAttachedToRecyclerView to
 * update the visible playing row directly instead of rebinding. setPlayingPosition moves the
 * highlight and audio state and rebinds every row, setShowChinese toggles the Chinese line for all
 * rows, and taps are only reported to OnSentenceActionListener.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.view.SentenceProgressView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import com.alvimex.book.R;

public class LongSentenceSplitPlayAdapter extends BaseQuickAdapter<SubSentence, BaseViewHolder> {

    private OnSentenceActionListener listener;

    /**
     * Row treated as current for the highlight, the icon, the progress and getCurrentSentence; it
     * starts at the first row.
     */
    int playingPosition = 0;
    boolean isAudioPlaying = true;

    private boolean showChinese = true;
    /**
     * Last playback time passed to setPlayProgress, in the same unit as the sentences' begin and
     * end times; -1 means none yet, so no row shows progress.
     */
    private int playProgress = -1;
    /**
     * Kept so that setPlayProgress can find the playing row's holder; it is null until the adapter
     * is attached.
     */
    private RecyclerView recyclerView;

    public LongSentenceSplitPlayAdapter(@Nullable List<SubSentence> data) {
        super(R.layout.textbook_adapter_long_sentence_split_play, data);
    }

    /**
     * 更新高亮进度
     */
    private void updateProgressView(@Nullable SentenceProgressView progressView, SubSentence sentence, int progress) {
        // Fraction of the sentence already played: begin 1000, end 3000 and progress 2000 give
        // 0.5. The value is not clamped, so progress before begin is negative and progress past
        // end exceeds 1. A zero or reversed span leaves the view's progress as it was.
        if (progressView != null) {
            double beginTime = sentence.getBeginTime();
            double endTime = sentence.getEndTime();
            if (endTime > beginTime) {
                float percent = (float) ((progress - beginTime) / (endTime - beginTime));
                progressView.setProgress(percent);
            }
        }
    }


    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    protected void convert(@NonNull BaseViewHolder helper, SubSentence item) {
        View layoutRoot = helper.getView(R.id.ll_root);
        if (helper.getAdapterPosition() == playingPosition) {
            layoutRoot.setBackgroundResource(R.drawable.textbook_shape_bg_long_sentence_speech_evaluation_item_check);
        } else {
            layoutRoot.setBackgroundResource(R.drawable.textbook_shape_bg_long_sentence_speech_evaluation_item);
        }
        TextView tv_sentence_index = helper.getView(R.id.tv_index);
        NumberFormat nf = new DecimalFormat("00");
        String currentPage = nf.format(helper.getAdapterPosition() + 1);
        String totalPage = nf.format(getItemCount());
        SpannableStringBuilder builder = new SpannableStringBuilder(currentPage);
        builder.append("/").append(totalPage);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#292d36")), 0, 2, 33);
        builder.setSpan(new RelativeSizeSpan(1.5f), 0, 2, 33);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#b9b8bd")), 2, builder.length(), 33);
        tv_sentence_index.setText(builder);

        // 显示英文
        String displayEN = item.getDisplayEN();
        SentenceProgressView tvDisplayEN = helper.getView(R.id.tvDisplayEN);
        tvDisplayEN.setText(TextUtils.isEmpty(displayEN) ? "" : displayEN);

        // 恢复英文进度（如果当前播放）
        if (helper.getAdapterPosition() == playingPosition && playProgress >= 0) {
            double beginTime = item.getBeginTime();
            double endTime = item.getEndTime();
            if (endTime > beginTime) {
                float percent = (float) ((playProgress - beginTime) / (endTime - beginTime));
                tvDisplayEN.setProgress(percent);
            } else {
                tvDisplayEN.setProgress(0);
            }
        } else {
            tvDisplayEN.setProgress(0);
        }

        // 显示中文
        SentenceProgressView tvDisplayCN = helper.getView(R.id.tvDisplayCN);
        // A hidden Chinese view keeps its old progress; setPlayProgress checks visibility before
        // updating it.
        if (showChinese && !TextUtils.isEmpty(item.getDisplayCN())) {
            tvDisplayCN.setVisibility(View.VISIBLE);
            tvDisplayCN.setText(item.getDisplayCN());
            // 恢复中文进度（如果当前播放）
            if (helper.getAdapterPosition() == playingPosition && playProgress >= 0) {
                double beginTime = item.getBeginTime();
                double endTime = item.getEndTime();
                if (endTime > beginTime) {
                    float percent = (float) ((playProgress - beginTime) / (endTime - beginTime));
                    tvDisplayCN.setProgress(percent);
                } else {
                    tvDisplayCN.setProgress(0);
                }
            } else {
                tvDisplayCN.setProgress(0);
            }
        } else {
            tvDisplayCN.setVisibility(View.GONE);
        }
        ImageView playAudioIcon = helper.getView(R.id.iv_play_audio);
        // Only the playing row shows the icon, and only while isAudioPlaying is true. Other rows
        // stop any running animation before the static image replaces it, and then the icon is
        // hidden.
        if (helper.getAdapterPosition() == playingPosition && isAudioPlaying) {
            playAudioIcon.setVisibility(View.VISIBLE);
            playAudioIcon.setImageResource(R.drawable.textbook_animation_play_audio);
            Drawable drawable = playAudioIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable) drawable;
                if (!ad.isRunning()) {
                    ad.start();
                }
            }
        } else {
            Drawable drawable = playAudioIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable) drawable;
                ad.stop();
            }
            playAudioIcon.setImageResource(R.drawable.icon_play_audio3);
            playAudioIcon.setVisibility(View.GONE);
        }
        helper.itemView.setOnClickListener(view -> {
            if (null != listener) {
                listener.onSentenceClick(item, helper.getAdapterPosition());
            }
        });
    }

    public SubSentence getCurrentSentence() {
        if (mData.isEmpty() || playingPosition >= mData.size()) {
            return null;
        }
        return mData.get(playingPosition);
    }

    public void stopSentence(SubSentence sentence) {
        if (mData.isEmpty()) {
            return;
        }
        // Matched by equals(); a sentence that is not in the list is ignored.
        int index = mData.indexOf(sentence);
        if (index == -1) {
            return;
        }
        mData.get(index).isPlaying = false;
        notifyItemChanged(index);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void collapseAll() {
        if (mData.isEmpty()) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).expand = false;
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setPlayingPosition(int position, boolean isPlay) {
        // playProgress is left unchanged, so the new playing row is bound with the last reported
        // time until setPlayProgress is called again. The expand flags also move so that only this
        // position is set.
        playingPosition = position;
        this.isAudioPlaying = isPlay;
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

    public void setListener(OnSentenceActionListener listener) {
        this.listener = listener;
    }

    public void setShowChinese(boolean showChinese) {
        // A full rebind is needed because every row shows or hides its Chinese line.
        this.showChinese = showChinese;
        notifyDataSetChanged();
    }

    public void expandSentence(SubSentence sentence) {
        if (mData.isEmpty()) {
            return;
        }
        int index = mData.indexOf(sentence);
        if (index == -1) {
            return;
        }
        // The passed object replaces the equal stored one; other rows and playingPosition are left
        // as they are.
        mData.set(index, sentence);
        mData.get(index).expand = true;
        notifyItemChanged(index);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setPlayProgress(int progress) {
        // Stored first so that rows bound later, for example after scrolling, restore the
        // highlight in convert. If the playing row has no view holder, as when it is off screen,
        // only the stored value changes.
        this.playProgress = progress;
        if (recyclerView == null || mData.isEmpty() || playingPosition < 0 || playingPosition >= mData.size()) {
            return;
        }
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(playingPosition);
        if (holder != null) {
            SubSentence item = mData.get(playingPosition);
            SentenceProgressView tvEN = holder.getView(R.id.tvDisplayEN);
            updateProgressView(tvEN, item, progress);
            SentenceProgressView tvCN = holder.getView(R.id.tvDisplayCN);
            // A hidden Chinese view is skipped, matching convert, which sets progress only on a
            // shown one.
            if (tvCN.getVisibility() == View.VISIBLE) {
                updateProgressView(tvCN, item, progress);
            }
        }
    }


    public interface OnSentenceActionListener {
        void onSentenceClick(SubSentence sentence, int position);
        void onPlayStateChanged(SubSentence sentence, boolean playing, int position);
    }
}

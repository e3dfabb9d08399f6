/*
 * Lists the sentences of a text being played, one row per Sentence with its English and Chinese
 * lines, and marks the playing one. playSentence finds the playing row by book id and sentence id,
 * resets progress and paused, and rebinds the list. updateProgress then writes the playback
 * fraction straight into the visible row's progress views, using the RecyclerView kept between
 * attach and detach. playingPosition, progress and paused are shared by these calls and by
 * convert. setPaused and setShowChinese change how rows are drawn and trigger a rebind.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.view.SentenceProgressView;

import java.util.List;

import com.alvimex.book.R;

/**
 * 存放课文随身听的句子
 */
public class BookListenerPageAdapter extends BaseQuickAdapter<Sentence, BaseViewHolder> {
    private boolean showChinese = true;
    private boolean paused;
    /**
     * Index in mData of the playing sentence, or -1 when none matched; it is bounds-checked before
     * each use.
     */
    private int playingPosition = -1;
    /**
     * Fraction of the current sentence already played, kept within 0..1; convert applies it only
     * to the row whose isPlaying is set.
     */
    private float progress;
    /**
     * Non-null only while attached; when it is null, updateProgress only stores the new fraction.
     */
    private RecyclerView recyclerView;

    public BookListenerPageAdapter(@Nullable List<Sentence> data) {
        super(R.layout.textbook_adapter_book_listener_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Sentence item) {
        FrameLayout frameLayout = helper.getView(R.id.ll_root);
        SentenceProgressView tvDisplayEN = helper.getView(R.id.tv_display_en);
        SentenceProgressView tvDisplayCN = helper.getView(R.id.tv_display_cn);
        if (!TextUtils.isEmpty(item.getDisplayEN())) {
            tvDisplayEN.setText(item.getDisplayEN());
        } else {
            tvDisplayEN.setText("-");
        }
        // Rows that are not playing reset their progress to 0, so a recycled view does not keep
        // the previous sentence's fill.
        if (item.isPlaying) {
            tvDisplayEN.setProgress(progress);
            tvDisplayCN.setProgress(progress);
            frameLayout.setBackgroundResource(R.drawable.textbook_shape_bg_long_sentence_speech_evaluation_item_check);
        } else {
            tvDisplayEN.setProgress(0f);
            tvDisplayCN.setProgress(0f);
            frameLayout.setBackgroundResource(0);
        }

        if (!TextUtils.isEmpty(item.getDisplayCN())) {
            tvDisplayCN.setText(item.getDisplayCN());
        } else {
            tvDisplayCN.setText("-");
        }
        if (showChinese) {
            tvDisplayCN.setVisibility(View.VISIBLE);
        } else {
            tvDisplayCN.setVisibility(View.GONE);
        }
        ImageView ivPlay = helper.getView(R.id.iv_play_audio);
        // The animated icon appears only while playing and not paused. Otherwise the running
        // animation is stopped before its drawable is replaced, and then the icon is hidden.
        if (item.isPlaying && !paused) {
            ivPlay.setVisibility(View.VISIBLE);
            ivPlay.setImageResource(R.drawable.textbook_animation_play_audio);
            Drawable drawable = ivPlay.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        } else {
            Drawable drawable = ivPlay.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }
            ivPlay.setImageResource(R.drawable.icon_play_audio3);
            ivPlay.setVisibility(View.GONE);
        }
    }

    public void updateProgress(int currentPosition, int duration) {
        if (duration > 0 && currentPosition >= 0) {
            // Example: 1500 of 6000 gives 0.25. A zero duration or a negative position keeps the
            // previous fraction, but the row is still repainted with it.
            progress = Math.min(1f, Math.max(0f, (float) currentPosition / (float) duration));
        }
        // Updates the bound views directly instead of calling notifyItemChanged, so frequent ticks
        // avoid a rebind. If the row is off screen the holder is null, and the stored fraction is
        // applied at the next convert.
        if (playingPosition >= 0 && playingPosition < mData.size() && recyclerView != null) {
            BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(playingPosition);
            if (holder != null) {
                SentenceProgressView tvDisplayEN = holder.getView(R.id.tv_display_en);
                SentenceProgressView tvDisplayCN = holder.getView(R.id.tv_display_cn);
                if (tvDisplayEN != null) {
                    tvDisplayEN.setProgress(progress);
                }
                if (tvDisplayCN != null && tvDisplayCN.getVisibility() == View.VISIBLE) {
                    tvDisplayCN.setProgress(progress);
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public int playSentence(Sentence sentence) {
        if (!mData.isEmpty()) {
            int position = -1;
            for (int i = 0; i < mData.size(); i++) {
                Sentence se = mData.get(i);
                // A null sentence clears every row. If several entries match, each is flagged, and
                // position ends as the last match.
                if (sentence != null) {
                    if (se.getBookId().equals(sentence.getBookId())
                            && se.getSentenceId() == sentence.getSentenceId()) {
                        se.isPlaying = true;
                        position = i;
                    } else {
                        se.isPlaying = false;
                    }
                } else {
                    se.isPlaying = false;
                }
            }
            playingPosition = position;
            progress = 0f;
            paused = false;
            this.notifyDataSetChanged();
            // Returns the matched index so the caller can scroll to it; -1 means nothing matched.
            return position;
        } else {
            // With an empty list the state is reset but nothing is redrawn.
            playingPosition = -1;
            progress = 0f;
            paused = false;
            return -1;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setPaused(boolean paused) {
        // Only a real change redraws anything, and only the playing row, since paused affects only
        // that row's icon.
        if (this.paused != paused) {
            this.paused = paused;
            if (playingPosition >= 0 && playingPosition < mData.size()) {
                notifyItemChanged(playingPosition);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setShowChinese(boolean showChinese) {
        this.showChinese = showChinese;
        this.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}

/*
 * Shows numbered example sentences in which each space-separated English word can be tapped and
 * one chosen word is coloured, along with the Chinese translation and an audio button with a play
 * animation. Taps on words and on the audio button are reported through OnWordActionListener.
 * Playback state lives in each item's playing flag: setPlayingByUrl and clearPlaying change the
 * flags and notify rows, and convert turns each flag into a running or stopped animation.
 */
package com.calneria.nordarix.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.EnglishModel;

import java.util.List;

/**
 * 例句适配器
 */
public class WordExampleAdapter extends BaseQuickAdapter<EnglishModel.Example, BaseViewHolder> {
    private OnWordActionListener listener;//单词回调
    private String highlightWord;//需要高亮的单词

    public WordExampleAdapter(@Nullable List<EnglishModel.Example> data) {
        super(R.layout.adapter_item_word_example, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, EnglishModel.Example item) {
        String sentenceEn = item.getSentenceEn();
        if (!TextUtils.isEmpty(sentenceEn)) {
            TextView tvWordEn = holder.getView(R.id.tv_word_en);

            // The addition runs before the string join, so adapter position 0 gives the prefix "1.
            // ". Every span offset below is shifted by the length of this prefix.
            String numberPrefix = holder.getAdapterPosition() + 1 + ". ";
            String numberedSentence = numberPrefix + sentenceEn;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(numberedSentence);
            String[] words = sentenceEn.split(" ");
            int searchFrom = 0;
            if (words.length > 0) {
                for (String word : words) {
                    // indexOf searches from the end of the previous word, so each word gets the
                    // range of its own occurrence. Words split on spaces keep any punctuation attached.
                    int position = sentenceEn.indexOf(word, searchFrom);
                    if (position != -1) {
                        searchFrom = position + word.length();
                        if (word.equals(highlightWord) &&
                                word.equals(highlightWord + ".") &&
                                word.equals(highlightWord + " ") &&
                                word.equals(" " + highlightWord) &&
                                word.equals(" " + highlightWord + " ")) {
                            continue;
                        }

                        spannableStringBuilder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                if (listener != null) {
                                    listener.onWordClick(word);
                                }
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, position + numberPrefix.length(), position + numberPrefix.length() + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Only the first case-sensitive match in the numbered text is coloured, and that match
            // may sit inside a longer word.
            if (!TextUtils.isEmpty(highlightWord)) {
                int position = numberedSentence.indexOf(highlightWord);
                if (position != -1) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#6C8A2B"));
                    spannableStringBuilder.setSpan(colorSpan, position, position + highlightWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            String mp3Url = item.getMp3Url();
            if (!TextUtils.isEmpty(mp3Url)) {
            }
            tvWordEn.setText(spannableStringBuilder);
            // LinkMovementMethod routes taps to the ClickableSpans; without it, onWordClick never
            // fires.
            tvWordEn.setMovementMethod(LinkMovementMethod.getInstance());
            tvWordEn.setHighlightColor(Color.parseColor("#36969696"));
        }

        String sentenceCn = item.getSentenceCn();
        // Setting an empty string keeps a recycled row from showing the previous item's
        // translation.
        if (!TextUtils.isEmpty(sentenceCn)) {
            holder.setText(R.id.tv_word_cn, sentenceCn);
        } else {
            holder.setText(R.id.tv_word_cn, "");
        }

        // This listener is set on every bind. It reads the URL and the adapter position at tap
        // time, so it reports the row's current position, and it sends nothing when the URL is
        // empty.
        holder.getView(R.id.rl_audio_play).setOnClickListener(v -> {
            String mp3Url = item.getMp3Url();
            if (!TextUtils.isEmpty(mp3Url)) {
                if (listener != null) {
                    listener.onAudioPlay(holder.getAdapterPosition(), mp3Url);
                }
            }
        });

        ImageView ivAudioPlay = holder.getView(R.id.iv_audio_play);
        // The animation drawable is set as the background before it is started. When playback
        // stops, the running animation is stopped first and then replaced by the static icon.
        if (item.isPlaying()) {
            ivAudioPlay.setBackgroundResource(R.drawable.word_play_anim);
            if (ivAudioPlay.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) ivAudioPlay.getBackground();
                animationDrawable.start();
            }
        } else {
            if (ivAudioPlay.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) ivAudioPlay.getBackground();
                animationDrawable.stop();
            }
            ivAudioPlay.setBackgroundResource(R.drawable.icon_word_playing2);
        }
    }

    /**
     * Clears every item's playing flag and notifies each row in turn, whether or not it was
     * playing.
     */
    public void clearPlaying() {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setPlaying(false);
                notifyItemChanged(i);
            }
        }
    }

    // 点击正在播放的条目时停止播放，其余播放中的条目一并停止
    public void setPlayingByUrl(String url) {
        // With item A playing and item B idle, passing B's URL stops A and starts B. Every idle
        // item whose URL matches starts, so duplicate URLs all animate, and TextUtils.equals lets
        // a null argument match items that have no audio.
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (TextUtils.equals(mData.get(i).getMp3Url(), url) && !mData.get(i).isPlaying()) {
                    mData.get(i).setPlaying(true);
                    notifyItemChanged(i);
                } else if (mData.get(i).isPlaying()) {
                    mData.get(i).setPlaying(false);
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * No refresh is triggered here, so the new word appears only in rows bound after this call.
     */
    public void setHighlightWord(String highlightWord) {
        this.highlightWord = highlightWord;
    }

    public interface OnWordActionListener {
        void onWordClick(String word);

        void onAudioPlay(int position, String audioUrl);
    }

    /**
     * With a null listener, word taps and audio taps do nothing, because both paths check for it.
     */
    public void setListener(OnWordActionListener listener) {
        this.listener = listener;
    }
}

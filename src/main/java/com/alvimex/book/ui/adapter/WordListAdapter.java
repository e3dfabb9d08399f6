/*
 * Shows words with an 18dp speaker icon after the English text, an optional Chinese line, a
 * playing animation and checkboxes shown only in selection mode. Check and playing flags live on
 * the Word objects. setPlaying2 leaves at most one word playing, and calling it on the word that
 * is already playing stops it. Row taps either toggle the check flag or report a click, depending
 * on selectionMode.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Word;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import com.alvimex.book.R;

public class WordListAdapter extends BaseQuickAdapter<Word, BaseViewHolder> {
    private OnWordActionListener listener;
    /**
     * When false, the checkbox is hidden and row taps go to onItemClick.
     */
    private boolean selectionMode = false; // 选择模式开关

    public WordListAdapter(@Nullable List<Word> data) {
        super(R.layout.textbook_adapter_word_list, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Word word) {
        RelativeLayout ll_item_root = holder.getView(R.id.ll_item_root);
        int adapterPosition = holder.getAdapterPosition();

        //分割线
        View divider = holder.getView(R.id.view_line);
        // The divider is hidden on the first row only.
        if (adapterPosition == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        // 根据选择模式显示/隐藏复选框
        ImageView iv_check = holder.getView(R.id.iv_check);

        // The checkbox is shown only in selection mode, with its image taken from the word's check
        // flag.
        if (selectionMode) {
            iv_check.setVisibility(View.VISIBLE);
            if (word.isCheck()) {
                iv_check.setImageResource(R.drawable.item_checked);
            } else {
                iv_check.setImageResource(R.drawable.item_unchecked);
            }
        } else {
            iv_check.setVisibility(View.GONE);
        }

        //英文
        TextView tv_en_word = holder.getView(R.id.tv_en_word);
        TextPaint paint = tv_en_word.getPaint();
        paint.setFakeBoldText(word.isBold());
        // The icon is loaded on every bind and sized to an 18dp square.
        Drawable iconDrawable = ContextCompat.getDrawable(mContext, R.drawable.icon_word_detail);
        int size = ScreenUtils.dpToPx(18.0F);

        // If the drawable is missing, only the English text is set and convert returns, so the
        // Chinese line, animation and row click listener are not bound on that pass.
        if (iconDrawable == null) {
            tv_en_word.setText(word.getEnWord());
            return;
        } else {
            // 设置图标大小
            iconDrawable.setBounds(0, 0, size, size);

            String enWord = word.getEnWord();
            // A U+3000 ideographic space is appended as a one-character slot for the icon. For
            // example, "cat" becomes 4 characters, and both spans cover [3,4).
            String enWordAppend = enWord + "\u3000"; //图标占位符
            // 创建SpannableString
            SpannableString ss = new SpannableString(enWordAppend);

            int start = ss.length() - 1;
            int end = ss.length();
            // 在末尾设置图标
            ImageSpan iconSpan = new ImageSpan(iconDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
            ss.setSpan(iconSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ClickableSpan cSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (null != listener) {
                        // The position is read at tap time, so it stays current after rows move.
                        listener.onSpeakClick(holder.getAdapterPosition(), word);
                    }
                }
            };

            // 只让图标区域可点击
            ss.setSpan(cSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // A LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the
            // icon is not clickable.
            tv_en_word.setMovementMethod(LinkMovementMethod.getInstance());
            tv_en_word.setText(ss);
            tv_en_word.setClickable(true);
            tv_en_word.setLinksClickable(true);
        }

        //中文
        TextView tv_cn_word = holder.getView(R.id.tv_cn_word);
        if (TextUtils.isEmpty(word.getCnWord())) {
            tv_cn_word.setVisibility(View.GONE);
        } else {
            tv_cn_word.setVisibility(View.VISIBLE);
            tv_cn_word.setText(word.getCnWord());
        }

        //动画
        ImageView iv_play_anim = holder.getView(R.id.iv_play_anim);
        // While playing, the animation background is set and started if it is an
        // AnimationDrawable. Otherwise a running animation is stopped before the background is
        // swapped to the static icon and the view is hidden.
        if (word.isPlaying()) {
            iv_play_anim.setBackgroundResource(R.drawable.word_play_anim);

            if (iv_play_anim.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) iv_play_anim.getBackground();
                animationDrawable.start();// 播放动画
            }

            iv_play_anim.setVisibility(View.VISIBLE);
        } else {
            if (iv_play_anim.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) iv_play_anim.getBackground();
                animationDrawable.stop();
            }
            iv_play_anim.setBackgroundResource(R.drawable.icon_word_playing2);
            iv_play_anim.setVisibility(View.GONE);
        }

        // With no listener, a tap does nothing, not even a toggle. In selection mode the tap flips
        // the check flag, rebinds the row and reports onItemCheck; otherwise it reports
        // onItemClick.
        holder.itemView.setOnClickListener(v -> {
            if (null != listener) {
                if (selectionMode) {
                    // 选择模式：切换复选框状态
                    word.setCheck(!word.isCheck());
                    notifyItemChanged(holder.getAdapterPosition());
                    listener.onItemCheck(holder.getAdapterPosition(), word);
                } else {
                    // 正常模式：其他行为
                    listener.onItemClick(holder.getAdapterPosition(), word);
                }
            }
        });
    }

    /**
     * Returns the adapter's own Word objects in list order, or an empty list.
     */
    public List<Word> getCheckedWords() {
        List<Word> checkedList = new ArrayList<>();

        if (mData.isEmpty()) {
            return checkedList;
        }

        for (Word w : mData) {
            if (w.isCheck()) {
                checkedList.add(w);
            }
        }

        return checkedList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setAllChecked(boolean isSelect) {
        if (mData.isEmpty()) {
            return;
        }

        // Every word's flag is set, then all rows are rebound.
        for (Word w : mData) {
            w.setCheck(isSelect);
        }

        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectionMode(boolean show) {
        // Entering selection mode checks every word. Leaving it keeps the flags as they are. The
        // full rebind shows or hides the checkboxes.
        selectionMode = show;

        if (selectionMode) {
            for (Word w : mData) {
                w.setCheck(true);
            }
        }

        notifyDataSetChanged();
    }

    public void clearPlaying(Word word) {
        if (mData.isEmpty()) {
            return;
        }

        // Clears the playing flag wherever it is set and rebinds only those rows.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isPlaying()) {
                mData.get(i).setPlaying(false);
                notifyItemChanged(i);
            }
        }
    }

    public void setPlaying2(Word word) {
        if (mData.isEmpty()) {
            return;
        }

        // The word is found with indexOf; if it is not in the list, nothing changes.
        int itemPos = mData.indexOf(word);
        if (itemPos == -1) {
            return;
        }

        for (int i = 0; i < mData.size(); i++) {
            // For example, with words A, B, C and B playing, setPlaying2(A) starts A, stops B and
            // rebinds both rows. Calling setPlaying2(A) again stops A.
            if (i == itemPos && !mData.get(i).isPlaying()) {
                mData.get(i).setPlaying(true);
                notifyItemChanged(i);
            } else if (mData.get(i).isPlaying()) {
                mData.get(i).setPlaying(false);
                notifyItemChanged(i);
            }

        }
    }

    public void setOnWordActionListener(OnWordActionListener listener) {
        this.listener = listener;
    }

    /**
     * onSpeakClick reports a tap on the speaker icon. onItemCheck reports a toggle in selection
     * mode, after the flag has changed. onItemClick reports a tap in normal mode.
     */
    public interface OnWordActionListener {
        void onSpeakClick(int position, Word word);

        void onItemCheck(int position, Word word);

        void onItemClick(int position, Word word);
    }


}

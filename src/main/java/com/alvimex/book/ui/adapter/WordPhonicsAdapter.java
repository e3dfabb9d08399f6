/*
 * Shows a word's phonics parts, each as an optional spelling above a phonetic symbol, in the
 * item's own color. In checkable mode checked items are fully opaque and the rest are at 40%;
 * otherwise all are fully opaque. Clicks go to the listener with the row position and item.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.WordPhonics;

import java.util.List;

import com.alvimex.book.R;

public class WordPhonicsAdapter extends BaseQuickAdapter<WordPhonics, BaseViewHolder> {

    private OnPhonicsClickListener listener;
    /**
     * Decides whether check flags affect opacity; it is false until selectPhonics or setCheckable
     * sets it.
     */
    private boolean checkable;

    public WordPhonicsAdapter(@Nullable List<WordPhonics> data, OnPhonicsClickListener listener) {
        super(R.layout.textbook_adapter_word_phonics, data);
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, WordPhonics item) {
        TextView tvSpell = helper.getView(R.id.tvSpell);
        // The item's color value is used directly as a color int.
        tvSpell.setTextColor(item.getColor());
        if (!TextUtils.isEmpty(item.getSpelling())) {
            tvSpell.setVisibility(View.VISIBLE);
            tvSpell.setText(item.getSpelling());
        } else {
            tvSpell.setVisibility(View.GONE);
        }
        TextView tvPhonetic = helper.getView(R.id.tvPhonetic);
        // Stress marks ˈ and ˌ are removed before wrapping, so "ˈkæt" shows as "/kæt/".
        tvPhonetic.setText("/" + item.getPhonetic().replace("ˈ", "").replace("ˌ", "") + "/");
        // Opacity is set on every path because the views are reused between rows.
        if (checkable) {
            if (item.isCheck()) {
                tvSpell.setAlpha(1f);
                tvPhonetic.setAlpha(1f);
            } else {
                tvSpell.setAlpha(0.4f);
                tvPhonetic.setAlpha(0.4f);
            }
        } else {
            tvSpell.setAlpha(1f);
            tvPhonetic.setAlpha(1f);
        }
        helper.itemView.setOnClickListener(v -> {
            if (null != listener) {
                // The position is read at click time and may be -1 while the row is being removed.
                listener.onPhonicsClick(helper.getAdapterPosition(),item);
            }
        });
    }

    /**
     * Checks just the given item, or every item when it is not in the list; the list is rebound
     * even when empty so a new checkable mode still shows.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectPhonics(boolean checkable, WordPhonics phonics) {
        this.checkable = checkable;
        if (!mData.isEmpty()) {
            // indexOf compares with equals, and a null or absent item gives -1.
            int index = mData.indexOf(phonics);
            for (int i = 0; i < mData.size(); i++) {
                WordPhonics item = mData.get(i);
                // With no match every item is checked, so all show at full opacity.
                if (index == -1) {
                    item.setCheck(true);
                } else {
                    item.setCheck(item.equals(phonics));
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Changes only the opacity mode and keeps each item's check flag.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setCheckable(boolean checkable) {
        this.checkable =checkable;
        this.notifyDataSetChanged();
    }

    public interface OnPhonicsClickListener {
        void onPhonicsClick(int position, WordPhonics phonics);
    }
}

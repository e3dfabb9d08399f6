package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import com.alvimex.book.R;

/**
 * Shows each split part of a word as a bold phonetic string in slashes.
 */
public class WordSplitAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private OnWordSplitClickListener listener;

    public WordSplitAdapter(@Nullable List<String> data, OnWordSplitClickListener listener) {
        super(R.layout.textbook_adapter_word_split, data);
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        TextView tvPhonetic = helper.getView(R.id.tvPhonetic);
        // "kæt" is shown as "/kæt/".
        tvPhonetic.setText("/"+item+"/");
        // Bold is drawn by the paint and set again on every bind of a reused view.
        tvPhonetic.getPaint().setFakeBoldText(true);
    }

    /**
     * Receives a row position and that row's split string.
     */
    public interface OnWordSplitClickListener {
        void onSplitClick(int position, String split);
    }
}

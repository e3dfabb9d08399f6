/*
 * Shows one row per evaluated word, each holding a horizontal inner RecyclerView of that word's
 * phonemes drawn by WordPhoneAdapter.
 */
package com.alvimex.book.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.SpeechEvaluationBean;

import java.util.List;

import com.alvimex.book.R;

public class WordPhoneListAdapter extends BaseQuickAdapter<SpeechEvaluationBean.Word, BaseViewHolder> {

    public WordPhoneListAdapter(@Nullable List<SpeechEvaluationBean.Word> data) {
        super(R.layout.textbook_adapter_word_phone_list, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SpeechEvaluationBean.Word item) {
        RecyclerView recyclerView = helper.getView(R.id.rvPhoneList);
        List<SpeechEvaluationBean.PhoneInfo> list = item.getPhoneInfos();
        // With no phones, the row's inner list is cleared.
        if (null != list && !list.isEmpty()) {
            // A new layout manager and adapter are set on each bind, so a recycled row never shows
            // another word's phones.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new WordPhoneAdapter(list));
        } else {
            recyclerView.setAdapter(null);
        }
    }
}

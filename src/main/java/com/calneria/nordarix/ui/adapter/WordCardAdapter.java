/*
 * Binds each WordModel to a study card showing the English word, its pronunciation and its Chinese
 * meaning.
 */
package com.calneria.nordarix.ui.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.WordModel;

import java.util.List;

/**
 * 卡片式学习适配器
 */
public class WordCardAdapter extends BaseQuickAdapter<WordModel, BaseViewHolder> {

    public WordCardAdapter(@Nullable List<WordModel> data) {
        super(R.layout.adapter_item_word_card, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, WordModel item) {
        holder.setText(R.id.tv_enWord, item.getEnword());
        // The pronunciation is wrapped in slashes here. String concatenation turns a null value
        // into "/null/".
        holder.setText(R.id.tv_pron, "/" + item.getPron() + "/");
        holder.setText(R.id.tv_cnWord, item.getCnword());
    }
}

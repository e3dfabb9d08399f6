/*
 * Lists the Chinese characters of a unit; each row shows the character, its toned pinyin, its
 * radical and its stroke count.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.WordModel;

import java.util.List;

/**
 * 汉字单元
 */
public class HanziUnitAdapter extends BaseQuickAdapter<WordModel, BaseViewHolder> {

    public HanziUnitAdapter(@Nullable List<WordModel> data) {
        super(R.layout.adapter_word_cn_unit, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WordModel item) {
        // A null or empty character or pinyin becomes an empty string. The radical and stroke
        // count are only prefixed with their labels, so a null from either getter is rendered by
        // concatenation as the text null.
        helper.setText(R.id.tv_hanzi, TextUtils.isEmpty(item.getCnword()) ? "" : item.getCnword());
        helper.setText(R.id.tv_pinyin_diao, !TextUtils.isEmpty(item.getPinyinyindiao()) ? item.getPinyinyindiao() : "");
        helper.setText(R.id.tv_bushou, "部首：" + item.getBushou());
        helper.setText(R.id.tv_bihuashu, "笔画数：" + item.getBihuashu());
    }
}

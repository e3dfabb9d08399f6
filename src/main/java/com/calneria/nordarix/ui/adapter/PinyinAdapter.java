/*
 * Binds pinyin entries to list rows. Each row shows the entry's pinyin text, and shows a sound
 * icon only when the entry has a non-empty mp3 value.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.ChineseModel;

import java.util.List;

public class PinyinAdapter extends BaseQuickAdapter<ChineseModel.PinYin, BaseViewHolder> {

    public PinyinAdapter(@Nullable List<ChineseModel.PinYin> data) {
        super(R.layout.adapter_pinyin_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChineseModel.PinYin pinYin) {
        holder.setText(R.id.tv_pinyin, pinYin.getPinYin());
        String mp3 = pinYin.getMp3();
        ImageView ivSound = holder.getView(R.id.iv_sound);
        // Visibility is set in both branches because row views are reused, so an icon hidden for
        // one entry must not carry over to the next.
        if (!TextUtils.isEmpty(mp3)) {
            ivSound.setVisibility(View.VISIBLE);
        } else {
            ivSound.setVisibility(View.GONE);
        }
    }

}

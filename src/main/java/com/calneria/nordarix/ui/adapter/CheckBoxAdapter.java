/*
 * Renders text rows with an optional check icon. Whether icons appear is fixed at construction.
 * selectSingle turns the list into a single choice by rewriting each item's check flag.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.CheckBoxBean;

import java.util.List;

/**
 * App name：MY_TEXTBOOK
 * Describe：带CheckBox的列表
 */
public class CheckBoxAdapter extends BaseQuickAdapter<CheckBoxBean, BaseViewHolder> {
    private final boolean showCheckIcon;

    public CheckBoxAdapter(@Nullable List<CheckBoxBean> data, boolean showCheckIcon) {
        super(R.layout.adapter_item_checkbox, data);
        this.showCheckIcon = showCheckIcon;
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckBoxBean item) {
        helper.<TextView>getView(R.id.tv_item)
                .setText(item.getText());

        final ImageView checkIcon = helper.getView(R.id.iv_check);
        if (showCheckIcon) {
            checkIcon.setVisibility(View.VISIBLE);
            if (item.isCheck()) {
                checkIcon.setImageResource(R.drawable.item_checked);
            } else {
                checkIcon.setImageResource(R.drawable.item_unchecked);
            }
        } else {
            checkIcon.setVisibility(View.GONE);
        }

    }


    public void selectSingle(int position) {
        if (mData == null) {
            return;
        }
        int size = mData.size();
        if (mData.isEmpty()) {
            return;
        }
        // A position at or beyond the end leaves the selection unchanged. A negative position
        // passes this check and unchecks every item; for example, selectSingle(-1) on three items
        // sets all three to false.
        if (position >= size) {
            return;
        }

        for (int i = 0; i < size; i++) {
            mData.get(i).setCheck(i == position);
        }

        // A full redraw is needed because any row's flag may have changed.
        notifyDataSetChanged();
    }
}

/*
 * Single-choice list of filter options in which each FilterModel carries its own checked flag.
 * convert draws checked items in blue with a highlight background. setCheckedPosition rewrites the
 * flags so at most one item is checked, then redraws every row, and getCheckedItem reads the same
 * flags back.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

public class PublishingAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> {

    public PublishingAdapter(@Nullable List<FilterModel> list) {
        super(R.layout.adapter_publishing_item, list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, FilterModel model) {
        View layout = (RelativeLayout) holder.getView(R.id.rl_root);
        TextView tvName = holder.getView(R.id.tv_name);
        // Both branches set text color and background so reused rows don't keep the previous
        // item's highlight.
        if(model.isCheck()) {
            tvName.setTextColor(Color.parseColor("#1d62ec"));
            layout.setBackgroundResource(R.drawable.shape_bg_filter_publishing_item);
        }else{
            tvName.setTextColor(Color.parseColor("#333333"));
            layout.setBackgroundColor(Color.TRANSPARENT);
        }

        tvName.setText(model.getShortName());
    }


    /**
     * Returns the first checked item in list order, or null when none is checked or the list is
     * empty.
     */
    public FilterModel getCheckedItem() {
        if (!mData.isEmpty()) {
            for (FilterModel model : mData) {
                if (model.isCheck()) {
                    return model;
                }
            }
        }

        return null;
    }

    /**
     * Checks only the item at the given index and clears all others. An index outside the list
     * clears every item, and an empty list is left alone without a redraw.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setCheckedPosition(int postion) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setCheck(postion == i);
            }
            notifyDataSetChanged();
        }
    }
}

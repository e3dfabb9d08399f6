/*
 * Binds filter options to rows whose background and text colour show the checked state, and
 * selectPosition keeps at most one item checked.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

public class FilterGradeAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> {

    public FilterGradeAdapter(@Nullable List<FilterModel> data) {
        super(R.layout.adapter_item_filter_grade, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        tv_name.setText(item.getName());
        // Both branches set the background and colour, so a recycled row never keeps the previous
        // item's look.
        if (item.isCheck()) {
            tv_name.setBackgroundResource(R.drawable.shape_bg_filter_grade_check);
            tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_grade_check));
        } else {
            tv_name.setBackgroundResource(R.drawable.shape_bg_filter_grade);
            tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_grade_uncheck_text));
        }
    }

    /**
     * Checks only the item at p, clears all others, and then redraws the whole list, since any row
     * may have changed. A negative p matches no row and so unchecks every item, while null or
     * empty data or a p at or past the end leave everything unchanged.
     */
    public void selectPosition(int p) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        int size = mData.size();
        if (p >= size) {
            return;
        }
        for (int i = 0; i < size; i++) {
            mData.get(i).setCheck(i == p);
        }
        notifyDataSetChanged();
    }
}

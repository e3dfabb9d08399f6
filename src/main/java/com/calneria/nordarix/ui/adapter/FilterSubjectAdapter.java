/*
 * Binds filter options to rows where a check mark image and the text colour show the checked
 * state; selectPosition makes the list single-choice.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

public class FilterSubjectAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> {
    public FilterSubjectAdapter(@Nullable List<FilterModel> data) {
        super(R.layout.adapter_item_filter_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {
        TextView tv_name=helper.getView(R.id.tv_name);
        tv_name.setText(item.getName());

        ImageView iv_check=helper.getView(R.id.iv_check);
        // Visibility and colour are set in both branches because rows are recycled.
        if (item.isCheck()) {
            iv_check.setVisibility(View.VISIBLE);
            tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_grade_check));
        } else {
            iv_check.setVisibility(View.GONE);
            tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_grade_uncheck_text));
        }
    }

    /**
     * Only the item at p ends up checked, and the whole list is redrawn. A negative p unchecks
     * every item, while null or empty data or a p at or past the end return with no change.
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

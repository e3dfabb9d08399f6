/*
 * Displays an attribute's values as text items whose color shows each value's check flag.
 * selectItem keeps at most one value checked.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoAttrModel;

import java.util.List;

public class VideoAttrItemAdapter extends BaseQuickAdapter<VideoAttrModel.AttrValueModel, BaseViewHolder> {

    public VideoAttrItemAdapter(@Nullable List<VideoAttrModel.AttrValueModel> data) {
        super(R.layout.adapter_video_attr_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoAttrModel.AttrValueModel item) {
        TextView tvItemName = helper.getView(R.id.tv_attr);
        tvItemName.setText(item.getValue());
        // The color is set in both branches so that a recycled view does not keep the previous
        // item's state.
        boolean check = item.isCheck();
        if (check) {
            tvItemName.setTextColor(ContextCompat.getColor(mContext, R.color.color_check2));
        }else {
            tvItemName.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
        }
    }

    /**
     * Checks selPosition, unchecks every other value and refreshes only the rows whose flag
     * actually changed. With row 0 checked, selecting row 2 refreshes rows 0 and 2. A position
     * outside the list leaves every value unchecked.
     */
    public void selectItem(int selPosition) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (i == selPosition) {
                    if (!mData.get(i).isCheck()) {
                        mData.get(i).setCheck(true);
                        notifyItemChanged(i);
                    }
                }else {
                    if (mData.get(i).isCheck()) {
                        mData.get(i).setCheck(false);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }
}

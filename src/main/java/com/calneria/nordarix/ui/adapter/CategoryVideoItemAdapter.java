/*
 * Draws the value chips of one attribute, and checkItem leaves only the chosen chip checked. The
 * checked flag is stored on each value object. Binding only reads it, while the selection helpers
 * write it and notify just the rows whose flag changed.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoAttrModel;

import java.util.List;

/**
 * App name：MY_TEXTBOOK
 */

public class CategoryVideoItemAdapter extends BaseQuickAdapter<VideoAttrModel.AttrValueModel, BaseViewHolder> {
    public CategoryVideoItemAdapter(@Nullable List<VideoAttrModel.AttrValueModel> data) {
        super(R.layout.adapter_metadata_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, VideoAttrModel.AttrValueModel item) {
        TextView mTvAttrValue = holder.getView(R.id.tv_metadata);
        mTvAttrValue.setText(item.getValue());
        if (item.isCheck()) {
            mTvAttrValue.setBackgroundResource(R.drawable.shape_bg_metadata_item);
            mTvAttrValue.setTextColor(ContextCompat.getColor(mContext,R.color.color_metadata_check));
        } else {
            // Removing the background resets a recycled chip that was last drawn as checked.
            mTvAttrValue.setBackground(null);
            mTvAttrValue.setTextColor(ContextCompat.getColor(mContext,R.color.color_metadata));
        }
    }

    /**
     * 判断是否有选中项
     *
     * @return true：有
     */
    public boolean hasCheckedItem() {
        if (!mData.isEmpty()) {
            for (VideoAttrModel.AttrValueModel item : mData) {
                if (item.isCheck()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 清除所有选中项
     */
    public void clearChecks() {
        // Only rows that were checked are cleared and redrawn, so unchecked rows are not rebound.
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isCheck()) {
                    mData.get(i).setCheck(false);
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 选中指定项，并取消其他选中项
     *
     * @param position 选中索引
     */
    public void checkItem(int position) {
        if (!mData.isEmpty()) {

            for (int i = 0; i < mData.size(); i++) {
                // Both branches notify only when the flag actually flips, so tapping the chip that
                // is already checked changes nothing. A position outside the list matches no
                // index, so checkItem(-1) unchecks every chip, just like clearChecks.
                if (i == position) {
                    if (!mData.get(i).isCheck()) {
                        mData.get(i).setCheck(true);
                        notifyItemChanged(i);
                    }
                } else if (mData.get(i).isCheck()) {
                    mData.get(i).setCheck(false);
                    notifyItemChanged(i);
                }
            }
        }
    }
}

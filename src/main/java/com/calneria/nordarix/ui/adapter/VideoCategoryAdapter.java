/*
 * Lists video categories as a vertical tab strip with one highlighted tab. convert breaks long
 * names onto two lines and styles each row by its check flag. selectItem moves the flag so that
 * one row is checked, and it refreshes only the rows that changed.
 */
package com.calneria.nordarix.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Video2ndCategoryModel;

import java.util.List;

public class VideoCategoryAdapter extends BaseQuickAdapter<Video2ndCategoryModel, BaseViewHolder> {

    public VideoCategoryAdapter(@Nullable List<Video2ndCategoryModel> data) {
        super(R.layout.adapter_video_category, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Video2ndCategoryModel item) {
        TextView tvName = helper.getView(R.id.tv_name);
        View viewCheck = helper.getView(R.id.view_check);

        StringBuilder sBuilder = new StringBuilder();
        // Names longer than two characters are split after the second character, so "ABCDE" shows
        // "AB" above "CDE"; names of two characters or fewer stay on one line.
        if (item.getName().length() > 2) {
            sBuilder.append(item.getName().substring(0, 2)).append("\n").append(item.getName().substring(2));
        }else {
            sBuilder.append(item.getName());
        }
        tvName.setText(sBuilder);

        RelativeLayout rlRoot = helper.getView(R.id.rl_root);

        boolean isCheck = item.isCheck();
        // Checked rows get the theme text color, a white background and the indicator view;
        // unchecked rows get a fixed dark text color and the unchecked background.
        if (isCheck) {
            tvName.setTextColor(mContext.getColor(R.color.color_theme4));
            rlRoot.setBackgroundResource(R.color.colorWhite);
            viewCheck.setVisibility(View.VISIBLE);
        }else {
            tvName.setTextColor(Color.parseColor("#252F42"));
            rlRoot.setBackgroundResource(R.color.color_uncheck2);
            viewCheck.setVisibility(View.GONE);
        }

    }

    public void selectItem(int selPosition) {
        // Positions at or past the end change nothing; a negative position matches no row and
        // unchecks all of them.
        if (!mData.isEmpty() && selPosition < mData.size()) {
            for (int i = 0; i < mData.size(); i++) {
                Video2ndCategoryModel secondCategory = mData.get(i);
                boolean isCheck = secondCategory.isCheck();
                if (i == selPosition) {
                    if (!isCheck) {
                        secondCategory.setCheck(true);
                        notifyItemChanged(i);
                    }
                }else {
                    if (isCheck) {
                        secondCategory.setCheck(false);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }
}

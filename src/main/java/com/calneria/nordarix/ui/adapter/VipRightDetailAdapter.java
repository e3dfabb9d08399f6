/*
 * Binds each VipRightModel to the detail layout's icon and text. The icon is chosen as in
 * VipRightAdapter: a drawable resource first, an image URL otherwise.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VipRightModel;
import com.calneria.nordarix.util.BitmapUtils;

import java.util.List;

/**
 * vip权益适配器
 */
public class VipRightDetailAdapter extends BaseQuickAdapter<VipRightModel, BaseViewHolder> {

    public VipRightDetailAdapter(@Nullable List<VipRightModel> data) {
        super(R.layout.adapter_vip_right_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, VipRightModel item) {
        ImageView ivIcon = holder.getView(R.id.iv_icon);
        TextView tvText = holder.getView(R.id.tv_text);

        int iconResId = item.getIconResId();
        // Resource ids 0 and -1 both mean no resource, and the URL is then loaded through
        // BitmapUtils. With neither, the icon keeps its current drawable.
        if (iconResId != 0 && iconResId != -1) {
            ivIcon.setImageResource(iconResId);
        } else {
            if (!TextUtils.isEmpty(item.getIconUrl())) {
                BitmapUtils.loadImage(ivIcon, item.getIconUrl());
            }
        }

        tvText.setText(item.getText());
    }
}

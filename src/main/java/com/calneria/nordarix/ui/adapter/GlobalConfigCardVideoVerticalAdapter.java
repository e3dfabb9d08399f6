/*
 * Binds video entries as portrait cards laid out three across, each with a cover image, a bold
 * name, a description and a formatted participation count.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.util.StringUtils;

import java.util.List;

public class GlobalConfigCardVideoVerticalAdapter extends BaseQuickAdapter<VideoBookModel, BaseViewHolder> {

    /**
     * Three cards fit after four 16dp gaps. On a 1080px screen at density 3 this gives (1080 - 4 *
     * 48) / 3 = 296px, and the height is then (int) (296 * 1.3461539) = 398px.
     */
    private final int cardWidth = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(SPUtils.getApp(), 16.0F) * 4) / 3f);

    public GlobalConfigCardVideoVerticalAdapter(@Nullable List<VideoBookModel> data) {
        super(R.layout.adapter_global_config_card_video_vertical, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder holder, VideoBookModel item) {
        final LinearLayout linearLayout = holder.getView(R.id.ll_item_root);
        final CardView cardView = holder.getView(R.id.cardView_cover);
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        params.width = cardWidth;
        params.height = (int) (cardWidth * 1.3461539f);
        cardView.setLayoutParams(params);
        final ImageView albumImage = holder.getView(R.id.iv_image);
        String thumb = item.getThumb();
        // With no thumb, the pending Glide request is cleared and the drawable removed, so a
        // recycled card shows no earlier cover.
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(SPUtils.getApp()).load(thumb).into(albumImage);
        } else {
            Glide.with(SPUtils.getApp()).clear(albumImage);
            albumImage.setImageDrawable(null);
        }
        final TextView tvName = holder.getView(R.id.tv_name);
        tvName.getPaint().setFakeBoldText(true);
        tvName.setText(item.getName());
        String desc = item.getDesc();
        // An empty description falls back to the name, so the line is blank only when both are
        // empty.
        if (!TextUtils.isEmpty(desc)) {
            holder.setText(R.id.tv_desc, desc);
        } else {
            holder.setText(R.id.tv_desc, item.getName());
        }
        final TextView clickTotalView = holder.getView(R.id.tv_clickTotal);
        // The count is formatted with StringUtils.formatCount and a fixed suffix is added; a count
        // of zero is still shown.
        clickTotalView.setText(StringUtils.formatCount(String.valueOf(item.getClickTotal()), false) + "人参与过学习");
    }
}

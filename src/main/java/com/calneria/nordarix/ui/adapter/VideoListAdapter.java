/*
 * Binds each VideoBookModel to a fixed-size card row with name, a formatted click count plus a
 * Chinese suffix, cover image, description and a free-access label. RecyclerView reuses row views,
 * so every view written here keeps its value until the next bind changes it.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.util.ScreenScaleUtils;
import com.calneria.nordarix.util.StringUtils;

import java.util.List;

/**
 * 视频列表适配器
 */
public class VideoListAdapter extends BaseQuickAdapter<VideoBookModel, BaseViewHolder> {

    /**
     * Both sizes are computed once, when the adapter is built, and then applied to every row, so a
     * later change in screen scaling reaches only adapters created afterwards.
     */
    private final int widthPx = ScreenScaleUtils.getScaleUnit(3f);
    private final int heightPx = ScreenScaleUtils.toScreenPx(3f);

    public VideoListAdapter(@Nullable List<VideoBookModel> data) {
        super(R.layout.adapter_video_list, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoBookModel item) {
        // The card's layout params are changed and set again on each bind, so a recycled row
        // always ends up with the same width and height.
        CardView cardView = holder.getView(R.id.cardView);
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        layoutParams.width = widthPx;
        layoutParams.height = heightPx;
        cardView.setLayoutParams(layoutParams);

        LinearLayout llItemRoot = holder.getView(R.id.ll_item_root);

        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_clickTotal, StringUtils.formatCount(String.valueOf(item.getClickTotal()), false) + "人已经加入学习");

        ImageView thumbImageView = holder.getView(R.id.iv_image);
        String thumb = item.getThumb();
        // With an empty thumb no load is started, so the image view keeps whatever drawable it
        // already holds.
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(SPUtils.getApp())
                    .load(thumb)
                    .into(thumbImageView);
        }

        String desc = item.getDesc();
        // An empty description falls back to the item name, so the description line repeats the
        // name rather than going blank.
        if (!TextUtils.isEmpty(desc)) {
            holder.setText(R.id.tv_desc, desc);
        } else {
            holder.setText(R.id.tv_desc, item.getName());
        }

        TextView tvFree = holder.getView(R.id.tv_free);
        if (item.isFree()) {
            tvFree.setText("限时免费");
        } else {
            tvFree.setText("会员免费");
        }
    }
}

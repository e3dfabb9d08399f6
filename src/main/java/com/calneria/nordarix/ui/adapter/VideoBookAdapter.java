/*
 * Binds video books as cards with a bold name, a thumbnail loaded by Glide and, when enabled, a
 * formatted click count. The card and the name row are resized only when the int constructor
 * supplied a positive width; otherwise the layout's own sizes apply. Both settings are fixed by
 * the constructors.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.util.StringUtils;

import java.util.List;

public class VideoBookAdapter extends BaseQuickAdapter<VideoBookModel, BaseViewHolder> {

    private final boolean showClickCount;

    /**
     * 0 keeps the layout's sizes; a positive value is the pixel width used for both the card and
     * the name row.
     */
    private int itemWidth;

    /**
     * This constructor always shows the click count. The boolean constructor leaves itemWidth at
     * 0, and convert then keeps the layout's own size for the card and the name row.
     */
    public VideoBookAdapter(@Nullable List<VideoBookModel> data, int itemWidth) {
        // The call to the boolean constructor must come first because it calls super; the width is
        // assigned afterwards.
        this(data, true);
        this.itemWidth = itemWidth;
    }

    public VideoBookAdapter(@Nullable List<VideoBookModel> data, boolean showClickCount) {
        super(R.layout.adapter_video_book, data);
        this.showClickCount = showClickCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBookModel item) {
        if (itemWidth > 0) {
        CardView cardView = helper.getView(R.id.cardView);
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        params.width = itemWidth;
        // The height is 1.3461539 times the width, truncated, so a 300 px width gives 403 px.
        params.height = (int)(params.width * 1.3461539F);
        cardView.setLayoutParams(params);


        LinearLayout linearLayout = helper.getView(R.id.ll_name);
        ViewGroup.LayoutParams paramsLl = linearLayout.getLayoutParams();
        paramsLl.width = itemWidth;
        linearLayout.setLayoutParams(paramsLl);
        }

        TextView tvName = helper.getView(R.id.tv_name);
        tvName.getPaint().setFakeBoldText(true);
        tvName.setText(item.getName());
        ImageView ivThumb = helper.getView(R.id.iv_thumb);
        Glide.with(mContext).load(item.getThumb()).into(ivThumb);

        // When click counts are off, ll_click_count keeps whatever visibility the layout gives it.
        if (showClickCount) {
            LinearLayout llClickCount = helper.getView(R.id.ll_click_count);
            TextView tvClickCount = helper.getView(R.id.tv_click_count);
            int clickTotal = item.getClickTotal();
            // Zero or negative totals hide the count row; a positive total is formatted by
            // StringUtils.formatCount with false as its second argument.
            if (clickTotal > 0) {
                llClickCount.setVisibility(View.VISIBLE);
                tvClickCount.setText(StringUtils.formatCount(String.valueOf(clickTotal), false));
            }else {
                llClickCount.setVisibility(View.GONE);
            }
        }
    }

}

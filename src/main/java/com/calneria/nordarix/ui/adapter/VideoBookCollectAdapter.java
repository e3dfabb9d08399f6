/*
 * Binds collected video books into fixed-size cards with a Glide thumbnail and a name sized to the
 * card. The width comes from the caller, and the height is derived once in the constructor, so
 * every row uses the same size.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public class VideoBookCollectAdapter extends BaseQuickAdapter<VideoBookModel, BaseViewHolder> {

    private final int itemWidth;
    private final int itemHeight;

    public VideoBookCollectAdapter(@Nullable List<VideoBookModel> data, int itemWidth) {
        super(R.layout.adapter_video_book_collect, data);
        this.itemWidth = itemWidth;
        // The height is 1.3461539 times the width, truncated, so an itemWidth of 300 gives 403.
        itemHeight = (int)(itemWidth * 1.3461539F);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBookModel item) {
        CardView cardView = helper.getView(R.id.cardView);
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        cardView.setLayoutParams(params);

        TextView tvName = helper.getView(R.id.tv_name);
        ViewGroup.LayoutParams paramsLl = tvName.getLayoutParams();
        // The name takes 95% of the card width: 300 gives 285.
        paramsLl.width = (int)(itemWidth * 0.95F);
        tvName.setLayoutParams(paramsLl);

        helper.setText(R.id.tv_name, item.getName());
        ImageView ivThumb = helper.getView(R.id.iv_thumb);
        Glide.with(mContext).load(item.getThumb()).into(ivThumb);
    }

}

/*
 * Binds out-of-class video entries as an image with a name and a description, preferring the
 * second thumbnail when it exists.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public class HomeOutClassVideoAdapter extends BaseQuickAdapter<VideoBookModel, BaseViewHolder> {

    public HomeOutClassVideoAdapter(@Nullable List<VideoBookModel> data) {
        super(R.layout.adapter_item_home_outclass_video, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBookModel item) {
        ImageView image = helper.getView(R.id.iv_image);
        TextView name = helper.getView(R.id.tv_name);
        TextView desc = helper.getView(R.id.tv_desc);
        String thumb = item.getThumb();
        String thumb2 = item.getThumb2();
        // Uses thumb2 first and then thumb. With neither, the Glide request is cleared and the
        // drawable removed, so a recycled row shows no stale image.
        if (!TextUtils.isEmpty(thumb2)) {
            Glide.with(mContext).load(thumb2).into(image);
        } else if (!TextUtils.isEmpty(thumb)) {
            Glide.with(mContext).load(thumb).into(image);
        } else {
            Glide.with(mContext).clear(image);
            image.setImageDrawable(null);
        }
        String nameStr = item.getName();
        // An empty or null name or description is set to empty text rather than skipped, so
        // recycled rows never keep text from an earlier item.
        if (!TextUtils.isEmpty(nameStr)) {
            name.setText(nameStr);
        } else {
            name.setText("");
        }
        String descStr = item.getDesc();
        if (!TextUtils.isEmpty(descStr)) {
            desc.setText(descStr);
        } else {
            desc.setText("");
        }
    }
}

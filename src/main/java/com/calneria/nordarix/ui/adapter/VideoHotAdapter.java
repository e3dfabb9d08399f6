/*
 * Binds hot video books as a thumbnail loaded by Glide and a book name.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public class VideoHotAdapter extends BaseQuickAdapter<VideoBookModel, BaseViewHolder> {

    public VideoHotAdapter(@Nullable List<VideoBookModel> data) {
        super(R.layout.adapter_hot_video, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBookModel item) {
        ImageView ivImage = helper.getView(R.id.iv_image);
        // Glide is started from SPUtils.getApp() rather than the adapter's mContext, so the
        // request is not bound to the adapter's context.
        Glide.with(SPUtils.getApp()).load(item.getThumb()).into(ivImage);
        helper.setText(R.id.tv_bookName, item.getName());
    }

}

/*
 * Binds an album's cover and title into a grid cell, loading the cover through Glide with a
 * placeholder image.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public class AlbumHotAdapter extends BaseQuickAdapter<XMLYAlbum, BaseViewHolder> {

    public AlbumHotAdapter(@Nullable List<XMLYAlbum> data) {
        super(R.layout.adapter_album_hot_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, XMLYAlbum item) {
        ImageView cover = helper.getView(R.id.iv_cover);
        // Uses the first non-empty cover URL it finds, trying large, then middle, then small.
        String url = item.getCoverUrlLarge();
        if(TextUtils.isEmpty(url))url=item.getCoverUrlMiddle();
        if(TextUtils.isEmpty(url))url=item.getCoverUrlSmall();
        // mContext is the context held by BaseQuickAdapter.
        Glide.with(mContext).load(url)
                .placeholder(R.drawable.icon_placeholder)
                .into(cover);

        helper.setText(R.id.tv_name, item.getAlbumTitle());
    }
}

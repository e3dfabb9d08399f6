/*
 * Shows each tag's name as a single text item, with no click handling of its own.
 */
package com.calneria.nordarix.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYTag;

import java.util.List;

public class AudioAlbumTagAdapter extends BaseQuickAdapter<XMLYTag, BaseViewHolder> {

    public AudioAlbumTagAdapter(@Nullable List<XMLYTag> data) {
        super(R.layout.adapter_album_tag, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, XMLYTag item) {
        helper.setText(R.id.tv_tag, item.getTag_name());
    }
}

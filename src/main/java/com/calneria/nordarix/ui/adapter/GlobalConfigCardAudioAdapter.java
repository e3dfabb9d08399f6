/*
 * Binds a row of audio albums, each drawn as a square card whose side is the coverSize passed in,
 * with a rounded cover and a bold title. On every bind the row's root width and the card's width
 * and height are all set to coverSize, and the cover URL falls back from large to middle to small.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public class GlobalConfigCardAudioAdapter extends BaseQuickAdapter<XMLYAlbum, BaseViewHolder> {

    /**
     * Side in pixels of the square cover card, also used as the width of each item.
     */
    private final int coverSize;

    public GlobalConfigCardAudioAdapter(@Nullable List<XMLYAlbum> data, int coverSize) {
        super(R.layout.adapter_global_config_card_audio, data);
        this.coverSize = coverSize;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, XMLYAlbum entity) {
        CardView cardView = holder.getView(R.id.cardView);
        ImageView coverImg = holder.getView(R.id.iv_cover);
        ViewGroup.LayoutParams params1 = holder.itemView.getLayoutParams();
        params1.width = coverSize;
        holder.itemView.setLayoutParams(params1);
        // The root width and the card size are both set on every bind, so recycled views always
        // take coverSize.
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        params.width = coverSize;
        params.height = coverSize;
        cardView.setLayoutParams(params);
        String imageUrl = entity.getCoverUrlLarge();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = entity.getCoverUrlMiddle();
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = entity.getCoverUrlSmall();
        }
        // Corners are rounded with a 40px radius on the loaded bitmap, and the placeholder color
        // shows until the load finishes.
        Glide.with(mContext)
                .load(imageUrl)
                .placeholder(R.color.colorPlaceholder)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(40)))
                .into(coverImg);
        TextView name = holder.getView(R.id.tv_name);
        name.getPaint().setFakeBoldText(true);
        name.setText(entity.getAlbumTitle());
    }
}

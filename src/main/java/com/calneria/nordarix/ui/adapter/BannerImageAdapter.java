/*
 * Supplies a list of BannerModel items to the youth banner widget, with one ImageView page per
 * item. onCreateHolder inflates the banner_image layout, rounds its corners and wraps it in an
 * ImageViewHolder. onBindView only loads the item's image URL into that view with Glide.
 * replaceData swaps the contents of the inherited mDatas list and triggers a full rebind.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.BannerModel;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<BannerModel, BannerImageAdapter.ImageViewHolder> {
    public BannerImageAdapter(List<BannerModel> list) {
        super(list);
    }

    @Override
    public void onBindView(ImageViewHolder holder, BannerModel data, int position, int size) {
        Glide.with(holder.itemView)
                .load(data.getImageUrl())
                .into(holder.imageView);
    }

    @Override
    public ImageViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of banner_image to be an ImageView, and ImageViewHolder
        // repeats the same cast on itemView.
        ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.banner_image);
        // Rounding is applied once when the holder is created, so rebinds reuse the already
        // rounded view.
        BannerUtils.setBannerRound(imageView, 20);

        return new ImageViewHolder(imageView);
    }

    /**
     * Clears and refills the existing list instead of replacing its reference, so the inherited
     * adapter keeps reading the same list object. A null argument makes addAll throw.
     */
    public void replaceData(List<BannerModel> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView;
        }
    }
}

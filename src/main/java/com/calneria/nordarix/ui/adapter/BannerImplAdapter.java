/*
 * Shows BannerModel images in a Banner: each page is an ImageView inflated from banner_image,
 * rounded on API 21 and up, and filled by Glide from the model's image URL when bound.
 */
package com.calneria.nordarix.ui.adapter;

import android.os.Build;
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

public class BannerImplAdapter extends BannerAdapter<BannerModel, BannerImplAdapter.ImageHolder> {

    public BannerImplAdapter(List<BannerModel> mDatas) {
        //设置数据，也可以调用banner提供的方法,或者自己在adapter中实现
        super(mDatas);
    }

    //更新数据
    public void updateData(List<BannerModel> data) {
        // Clears and refills the inherited list, then redraws all pages; passing that same list
        // object empties it.
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The layout's root must itself be an ImageView, because both this cast and ImageHolder
        // treat the inflated view as one.
        ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.banner_image);
        //通过裁剪实现圆角
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BannerUtils.setBannerRound(imageView, 20);
        }
        return new ImageHolder(imageView);
    }


    @Override
    public void onBindView(ImageHolder holder, BannerModel data, int position, int size) {
        //绑定数据
        Glide.with(holder.itemView)
                .load(data.getImageUrl())
                .into(holder.imageView);
    }


    static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }
}

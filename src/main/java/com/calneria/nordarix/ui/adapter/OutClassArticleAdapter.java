/*
 * Binds article rows with an image, a title and a description. Each view is set on both branches,
 * so a reused row never keeps earlier content.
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
import com.calneria.nordarix.model.OutClassArticleModel;

import java.util.List;

public class OutClassArticleAdapter extends BaseQuickAdapter<OutClassArticleModel, BaseViewHolder> {
    public OutClassArticleAdapter(@Nullable List<OutClassArticleModel> data) {
        super(R.layout.adapter_item_outclass_article, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OutClassArticleModel item) {
        String imageUrl = item.getImageUrl();
        // An empty URL or a failed load shows the placeholder.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView iv_image = helper.getView(R.id.iv_image);
            // The placeholder shows while loading and stays if the load fails.
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .into(iv_image);
        } else {
            ImageView iv_image = helper.getView(R.id.iv_image);
            // The placeholder resource also goes through Glide, which replaces any pending URL
            // request on this view.
            Glide.with(mContext).load(R.drawable.icon_placeholder).into(iv_image);
        }
        String title = item.getTitle();
        // An empty title or description clears that view's text.
        if (!TextUtils.isEmpty(title)) {
            TextView tv_title = helper.getView(R.id.tv_title);
            tv_title.setText(title);
        } else {
            ((TextView) helper.getView(R.id.tv_title)).setText("");
        }
        String content = item.getDescription();
        if (!TextUtils.isEmpty(content)) {
            TextView tv_content = helper.getView(R.id.tv_content);
            tv_content.setText(content);
        } else {
            ((TextView) helper.getView(R.id.tv_content)).setText("");
        }
    }
}

/*
 * Binds each VideoBookSubjectModel to a subject row with an optional tag badge, a cover loaded
 * through Glide with the adapter's context, a bold title drawn by TagTextView with an optional
 * label tag, and a description.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookSubjectModel;
import com.calneria.nordarix.widget.TagTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频专题适配器
 */
public class VideoSubjectAdapter extends BaseQuickAdapter<VideoBookSubjectModel, BaseViewHolder> {

    public VideoSubjectAdapter(@Nullable List<VideoBookSubjectModel> data) {
        super(R.layout.adapter_video_subject, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, VideoBookSubjectModel model) {
        TextView tvTag = holder.getView(R.id.tv_tag);
        ImageView ivThumb = holder.getView(R.id.iv_thumb);
        TagTextView tvName = holder.getView(R.id.tv_name);
        TextView tvDesc = holder.getView(R.id.tv_desc);

        String tag = model.getTag();
        // Visibility is set in both branches, so a recycled row whose previous item had a tag does
        // not keep showing it.
        if (TextUtils.isEmpty(tag)) {
            tvTag.setVisibility(View.GONE);
        } else {
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(tag);
        }

        Glide.with(mContext).load(model.getThumb()).into(ivThumb);

        // When the label is present it becomes the only tag; otherwise an empty list is passed and
        // the title shows without tags.
        List<String> tags = new ArrayList<>();
        String label = model.getLabel();
        if (!TextUtils.isEmpty(label)) {
            tags.add(label);
        }

        tvName.setContentAndTags(model.getName(), tags);
        tvName.getPaint().setFakeBoldText(true);

        tvDesc.setText(model.getDescription());
    }
}

/*
 * Binds video search results into the same row layout that the textbook search list uses. Each row
 * shows a keyword-highlighted name and description, a learner count, a thumbnail and a collect
 * icon, and the tag view is never touched. The keyword is read at bind time, so setKeyword takes
 * effect on rows bound after it. Taps go to an optional VideoActionListener, and
 * updateCollectState finds an item by id, changes its collect flag and rebinds that one row.
 */
package com.calneria.nordarix.ui.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.util.StringUtils;

import java.util.List;

public class SearchVideoAdapter extends BaseQuickAdapter<VideoBookModel, BaseViewHolder> {

    /**
     * Highlighting uses String.contains, which is case-sensitive: keyword "math" does not
     * highlight a name "Math", and that name is shown as plain text.
     */
    private String keyword;
    private VideoActionListener listener;

    public SearchVideoAdapter(@Nullable List<VideoBookModel> data) {
        super(R.layout.adapter_search_textbook_result, data);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBookModel model) {

        TextView tvName = helper.getView(R.id.tv_name);
        String name = model.getName();
        if (!TextUtils.isEmpty(keyword) && name.contains(keyword)) {
            tvName.setText(Html.fromHtml(AudioAlbumAdapter.highlight(name, keyword)));
        } else {
            tvName.setText(name);
        }

        TextView tvDesc = helper.getView(R.id.tv_desc);
        String desc = model.getDesc();
        // An empty description falls back to the plain, unhighlighted name.
        if (!TextUtils.isEmpty(desc)) {
            if (!TextUtils.isEmpty(keyword) && desc.contains(keyword)) {
                tvDesc.setText(Html.fromHtml(AudioAlbumAdapter.highlight(desc, keyword)));
            } else {
                tvDesc.setText(desc);
            }
        } else {
            tvDesc.setText(model.getName());
        }

        helper.setText(R.id.tv_clickTotal, StringUtils.formatCount(String.valueOf(model.getClickTotal()), false) + "人已经加入学习");
        ImageView ivImage = helper.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(model.getThumb())) {
            Glide.with(SPUtils.getApp()).load(model.getThumb()).into(ivImage);
        } else {
            // Loading null clears any thumbnail left from a recycled row.
            Glide.with(SPUtils.getApp()).load((String) null).into(ivImage);
        }
        ImageView ivCollect = helper.getView(R.id.iv_collect);
        // Collected items are tinted with the theme colour, all others with the fixed gray.
        if (model.isCollect()) {
            ivCollect.setImageResource(R.drawable.icon_collect2);
            ivCollect.setColorFilter(ContextCompat.getColor(mContext, R.color.color_theme));
        } else {
            ivCollect.setImageResource(R.drawable.icon_uncollect2);
            ivCollect.setColorFilter(Color.parseColor("#9C9E9D"));
        }

        // Set again on each bind; each anonymous listener captures the model passed to this call.
        helper.getView(R.id.iv_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectClick(model);
                }
            }
        });

        helper.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(model);
                }
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(model);
                }
            }
        });
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ids are compared with TextUtils.equals, so a null id matches an item whose id is also null.
     * Only the first match is updated and rebound.
     */
    public void updateCollectState(String id, boolean isCollect) {
        if (mData.isEmpty()) {
            return;
        }

        int size = mData.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(mData.get(i).getId(), id)) {
                mData.get(i).setCollect(isCollect);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Tap callbacks for the collect icon, the share icon and the whole row, each given the bound
     * model.
     */
    public interface VideoActionListener {
        void onCollectClick(VideoBookModel videoBookModel);

        void onShareClick(VideoBookModel videoBookModel);

        void onItemClick(VideoBookModel videoBookModel);
    }
}

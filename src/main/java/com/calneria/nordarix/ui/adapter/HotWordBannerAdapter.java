/*
 * Feeds a banner carousel with hot-word strings, inflating banner_home_scroll_hotword for each
 * page and setting its tv_hotword text to the string for that page.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;
import com.calneria.nordarix.R;

import java.util.List;

public class HotWordBannerAdapter extends BannerAdapter<String, HotWordBannerAdapter.HotWordViewHolder> {

    public HotWordBannerAdapter(List<String> mDatas) {
        super(mDatas);
    }

    @Override
    public void onBindView(HotWordViewHolder holder, String data, int position, int size) {
        holder.hotWordText.setText(data);
    }

    @Override
    public HotWordViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = BannerUtils.getView(parent, R.layout.banner_home_scroll_hotword);
        return new HotWordViewHolder(view);
    }

    static class HotWordViewHolder extends RecyclerView.ViewHolder {
        public TextView hotWordText;

        public HotWordViewHolder(@NonNull View view) {
            super(view);
            hotWordText = view.findViewById(R.id.tv_hotword);
        }
    }

    /**
     * Replaces the strings in place inside the base adapter's mDatas and redraws all pages. datas
     * must not be null, since addAll is called on it.
     */
    public void setHotWords(List<String> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }
}

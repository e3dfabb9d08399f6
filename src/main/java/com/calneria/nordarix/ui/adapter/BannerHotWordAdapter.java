/*
 * Feeds a list of strings to a Banner as scrolling text rows, each inflated from
 * banner_home_scroll_hotword and showing one string in tv_hotword.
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

public class BannerHotWordAdapter extends BannerAdapter<String, BannerHotWordAdapter.TextHolder> {

    public BannerHotWordAdapter(List<String> datas) {
        //设置数据，也可以调用banner提供的方法,或者自己在adapter中实现
        super(datas);
    }

    //更新数据
    public void updateData(List<String> data) {
        // Replaces the contents of the inherited list, not the reference; because it is cleared
        // first, passing that same list object leaves the banner empty, and a null list throws.
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public TextHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new TextHolder(BannerUtils.getView(parent,R.layout.banner_home_scroll_hotword));
    }


    @Override
    public void onBindView(TextHolder holder, String data, int position, int size) {
        //绑定数据
        holder.textView.setText(data);
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextHolder(@NonNull View view) {
            super(view);
            // Looked up once per holder, so binding only sets text.
            textView = view.findViewById(R.id.tv_hotword);
        }
    }
}

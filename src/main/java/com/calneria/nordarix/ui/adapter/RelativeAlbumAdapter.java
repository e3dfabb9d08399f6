/*
 * Binds album rows: a square cover of fixed size, the title, an optional recommendation line, play
 * and track counts shown only when positive, and a row click that passes the album to a listener.
 * The cover comes from the largest non-empty URL and is loaded with Glide through the application
 * context.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.xmly.Album;
import com.calneria.nordarix.util.ScreenScaleUtils;
import com.calneria.nordarix.util.StringUtils;

import java.util.List;

public class RelativeAlbumAdapter extends BaseQuickAdapter<XMLYAlbum, BaseViewHolder> {

    /**
     * Computed once per adapter as 90% of ScreenScaleUtils.getScaleUnit(3.0F), truncated to int.
     * It is used as both width and height of the cover and as the height of the content column.
     */
    private final int itemSize = (int) (ScreenScaleUtils.getScaleUnit(3.0F) * 0.9);
    private OnAlbumClickListener listener;

    public RelativeAlbumAdapter(@Nullable List<XMLYAlbum> list) {
        super(R.layout.adapter_relative_album, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, XMLYAlbum album) {
        RelativeLayout rlCover = holder.getView(R.id.rl_cover);
        ViewGroup.LayoutParams params = rlCover.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        rlCover.setLayoutParams(params);

        // Giving the text column the cover's height keeps title, intro and counts aligned with the
        // image.
        LinearLayout llContent = holder.getView(R.id.ll_content);
        ViewGroup.LayoutParams params2 = llContent.getLayoutParams();
        params2.height = itemSize;
        llContent.setLayoutParams(params2);

        ImageView ivCover = holder.getView(R.id.iv_cover);
        // Tries the large, then the middle, then the small URL; if all are empty, the small value
        // is passed on unchanged.
        String cover = album.getCoverUrlLarge();
        if(TextUtils.isEmpty(cover)) {
            cover = album.getCoverUrlMiddle();
        }

        if(TextUtils.isEmpty(cover)) {
            cover = album.getCoverUrlSmall();
        }

        // Glide is bound to the application context, so the request's lifecycle follows the
        // application rather than the hosting screen.
        Glide.with(SPUtils.getApp())
                .asBitmap()
                .load(cover)
                .into(ivCover);

        TextView tvName = holder.getView(R.id.tv_name);
        tvName.getPaint().setFakeBoldText(true);
        tvName.setText(album.getAlbumTitle());


        TextView tvIntro = holder.getView(R.id.tv_intro);
        // Hidden when empty so a reused row does not keep another album's reason.
        if(!TextUtils.isEmpty(album.getRecommendReason())) {
            tvIntro.setVisibility(View.VISIBLE);
            tvIntro.setText(album.getRecommendReason());
        }else{
            tvIntro.setVisibility(View.GONE);
        }


        ImageView ivPlayCount = holder.getView(R.id.iv_play_count);
        TextView tvPlayCount = holder.getView(R.id.tv_play_count);
        long playCount = album.getPlayCount();
        // A count of zero or less hides both icon and text; otherwise the count is formatted by
        // StringUtils.formatCount.
        if(playCount <= 0L) {
            ivPlayCount.setVisibility(View.GONE);
            tvPlayCount.setVisibility(View.GONE);
        }else{
            ivPlayCount.setVisibility(View.VISIBLE);
            tvPlayCount.setVisibility(View.VISIBLE);
            tvPlayCount.setText(StringUtils.formatCount(String.valueOf(playCount), false));
        }

        ImageView ivCountAlbum = holder.getView(R.id.iv_count_album);
        TextView tvCountAlbum = holder.getView(R.id.tv_count_album);
        long albumCount = album.getIncludeTrackCount();
        // Shows, for example, "共12集" for 12 tracks; zero hides both the icon and the text.
        if(albumCount > 0) {
            ivCountAlbum.setVisibility(View.VISIBLE);
            tvCountAlbum.setVisibility(View.VISIBLE);
            tvCountAlbum.setText("共" + albumCount + "集");
        }else{
            ivCountAlbum.setVisibility(View.GONE);
            tvCountAlbum.setVisibility(View.GONE);
        }

        // The listener is read at click time, so setting it after rows are bound still takes
        // effect. With no listener the click is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onAlbumClick(album);
                }
            }
        });
    }

    public void setListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(Album album);
    }


}

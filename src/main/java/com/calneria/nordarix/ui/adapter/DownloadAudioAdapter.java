/*
 * Lists downloaded audio albums as square cover cards with a title, the total downloaded size and
 * the episode count. Card size comes from the screen scale unit, computed once in the constructor,
 * and the content column beside the card is stretched to the same height. Taps on the card and on
 * its delete button go to one optional listener.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.util.FileSizeUtils;
import com.calneria.nordarix.util.ScreenScaleUtils;

import java.util.List;

/**
 * App name：MY_TEXTBOOK
 * Describe：已下载的音频列表
 */

public class DownloadAudioAdapter extends BaseQuickAdapter<XMLYAlbum,BaseViewHolder> {
    private final int itemSize;
    private OnAlbumActionListener listener;

    public DownloadAudioAdapter(@Nullable List<XMLYAlbum> data) {
        super(R.layout.adapter_download_audio, data);
        // Edge length of the square cover: 90% of ScreenScaleUtils.getScaleUnit(3F). It is reused
        // as the content column height.
        itemSize = (int) (ScreenScaleUtils.getScaleUnit(3F) * 0.9F);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder holder, XMLYAlbum item) {

        CardView cardView = holder.getView(R.id.cardView);
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        cardView.setLayoutParams(params);

        LinearLayout contentLayout = holder.getView(R.id.ll_content);
        ViewGroup.LayoutParams contentParams = contentLayout.getLayoutParams();
        contentParams.height = itemSize;
        contentLayout.setLayoutParams(contentParams);

        holder.<TextView>getView(R.id.tv_name)
                .setText(item.getAlbumTitle());
        ImageView ivCover = holder.getView(R.id.iv_cover);
        String coverUrl = item.getCoverUrlLarge();
        // The cover falls back from the large URL to the middle one and then to the small one,
        // each tried only when the previous one is empty. If all three are empty, the small URL is
        // passed to Glide as it is.
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = item.getCoverUrlMiddle();
        }
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = item.getCoverUrlSmall();
        }
        Glide.with(mContext)
                .load(coverUrl)
                .into(ivCover);
        holder.<TextView>getView(R.id.tv_download_size)
                .setText(FileSizeUtils.formatFileSize(item.getDownloadTrackSize()));
        holder.<TextView>getView(R.id.tv_download_count)
                .setText("已下载"+item.getDownloadTrackCount()+"集");


        holder.itemView.setOnClickListener(v->{
            if (listener != null) {
                listener.onAlbumClick(item);
            }
        });
        holder.getView(R.id.iv_delete).setOnClickListener(v->{
            if (listener != null) {
                // The position is read when delete is tapped, so it reflects removals made since
                // the bind. RecyclerView returns NO_POSITION (-1) if the row no longer has a place
                // in the adapter.
                listener.onAlbumDelete(item,holder.getAdapterPosition());
            }
        });
    }

    public void setListener(OnAlbumActionListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumActionListener{
        void onAlbumClick(XMLYAlbum album);
        void onAlbumDelete(XMLYAlbum album,int position);
    }
}

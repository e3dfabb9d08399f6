/*
 * Binds downloaded track items to rows showing the title, formatted download size and formatted
 * duration, and passes row taps and delete taps to one optional listener. The click lambdas read
 * the listener field only when tapped, so setListener works whether it is called before or after
 * rows are bound; with no listener set, taps do nothing.
 */
package com.calneria.nordarix.ui.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.utils.common.TimeUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.util.FileSizeUtils;

import java.util.List;

/**
 * 已下载音频列表
 */
public class DownloadTrackAdapter extends BaseQuickAdapter<XMLYTrack, BaseViewHolder> {

    public DownloadTrackAdapter(@Nullable List<XMLYTrack> data) {
        super(R.layout.adapter_download_track, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, XMLYTrack item) {
        helper.setText(R.id.tv_title, item.getTrackTitle());

        TextView tv_download_size = helper.getView(R.id.tv_download_size);
        tv_download_size.setText(FileSizeUtils.formatFileSize(item.getDownloadSize()));

        TextView tv_duration = helper.getView(R.id.tv_duration);
        // The duration is multiplied by 1000 before formatting, so a value of 90 is passed on as
        // 90000.
        tv_duration.setText(TimeUtils.formatDuration(item.getDuration()*1000));

        helper.itemView.setOnClickListener(view->{
            if (listener!=null){
                listener.onTrackClick(item);
            }
        });

        helper.getView(R.id.iv_delete).setOnClickListener((view)->{
            if (listener!=null){
                // The position is read at tap time rather than bind time, so it follows later
                // inserts and removals; RecyclerView can report -1 here if the row is being
                // removed.
                listener.onDeleteClick(item,helper.getAdapterPosition());
            }
        });
    }

    public interface TrackActionListener{
        void onTrackClick(XMLYTrack track);

        void onDeleteClick(XMLYTrack track,int position);
    }

    private TrackActionListener listener;
    public void setListener(TrackActionListener listener){
        this.listener=listener;
    }
}

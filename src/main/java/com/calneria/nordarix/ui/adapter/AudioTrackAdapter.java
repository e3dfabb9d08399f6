/*
 * Binds each audio track to a list row that shows the title, play count, duration, a one-based
 * order number or a playing animation, and a download control. Two pieces of adapter state drive
 * every bind: the per-track check flag on the items, and a map of in-flight download progress
 * keyed by track id. Callers change that state through setCheckedById/setCheckedPosition and
 * updateProgress/removeProgress, and each of those methods requests a rebind of the affected rows.
 * Clicks on the row or on the download icon are forwarded to the registered OnTrackActionListener.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.utils.common.TimeUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.util.AudioFileUtils;
import com.calneria.nordarix.util.StringUtils;
import com.calneria.nordarix.widget.CloudMusicLoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioTrackAdapter extends BaseQuickAdapter<XMLYTrack, BaseViewHolder> {
    /**
     * Holds progress only for tracks with a download in flight; a missing key means no active
     * download, and convert then checks for a finished file on disk.
     */
    private final Map<Long, Integer> downloadProgress = new HashMap<>();
    /**
     * Optional; the click handlers read it at click time, so it can be set or replaced after rows
     * are bound.
     */
    private OnTrackActionListener listener;

    public AudioTrackAdapter(@Nullable List<XMLYTrack> data) {
        super(R.layout.adapter_audio_track, data);
    }

    /**
     * Every view is set in both branches of each check because recycled rows keep whatever state
     * the previous item left on them.
     */
    @Override
    protected void convert(BaseViewHolder holder, XMLYTrack item) {
        TextView textView = holder.getView(R.id.tv_title);
        textView.setText(item.getTrackTitle());

        ImageView ivPlayCount = holder.getView(R.id.iv_play_count);
        TextView tvPlayCount = holder.getView(R.id.tv_play_count);
        ImageView ivDuration = holder.getView(R.id.iv_duration);
        // The duration is multiplied by 1000 before TimeUtils.formatDuration, so a track reporting
        // 90 is passed as 90000.
        TextView tvDuration = holder.getView(R.id.tv_duration);

        // 播放数量
        tvPlayCount.setText(StringUtils.formatCount(String.valueOf(item.getPlayCount()), false));
        // 时长
        tvDuration.setText(TimeUtils.formatDuration(item.getDuration() * 1000));

        TextView tvOrderNum = holder.getView(R.id.tv_order_num);
        ImageView ivCheck = holder.getView(R.id.iv_check);
        CloudMusicLoadingView cmlvPlaying = holder.getView(R.id.cmlv_playing);
        //是否是当前播放位置
        if (item.isCheck()) {
            // The checked row hides its order number, shows the playing animation and tints the
            // title, icons and counts with the theme color; other rows get the normal text color.
            tvOrderNum.setVisibility(View.GONE);
            cmlvPlaying.setVisibility(View.VISIBLE);
            @ColorInt int color = ContextCompat.getColor(SPUtils.getApp(), R.color.color_theme4);
            textView.setTextColor(color);
            ivPlayCount.setColorFilter(color);
            tvPlayCount.setTextColor(color);
            ivDuration.setColorFilter(color);
            tvDuration.setTextColor(color);
        } else {
            tvOrderNum.setVisibility(View.VISIBLE);
            cmlvPlaying.setVisibility(View.GONE);
            @ColorInt int color = ContextCompat.getColor(SPUtils.getApp(), R.color.colorText);
            textView.setTextColor(color);
            ivPlayCount.setColorFilter(color);
            tvPlayCount.setTextColor(color);
            ivDuration.setColorFilter(color);
            tvDuration.setTextColor(color);
            // orderNum is shown one-based, so an item with orderNum 0 displays "1".
            tvOrderNum.setText(String.valueOf((item.getOrderNum() + 1)));
        }

        RelativeLayout rlDownload = holder.getView(R.id.rl_download);
        ImageView ivDownload = holder.getView(R.id.iv_download);
        ProgressBar pbDownloading = holder.getView(R.id.pb_downloading);
        //下载进度
        Integer progress = downloadProgress.get(item.getId());
        // While progress is tracked, the spinner replaces the download icon and the file check is
        // skipped.
        if (progress != null) {
            // A progress of 0 disables the download container; any other value leaves its enabled
            // state as it was.
            if (progress == 0) {
                rlDownload.setEnabled(false);
            }
            pbDownloading.setVisibility(View.VISIBLE);
            ivDownload.setVisibility(View.GONE);
        } else {
            rlDownload.setEnabled(true);
            pbDownloading.setVisibility(View.GONE);
            ivDownload.setVisibility(View.VISIBLE);

            // The extension taken from the download URL is part of the file lookup, together with
            // the album id and track id.
            final String ext = AudioFileUtils.getExtension(item.getDownloadUrl());
            if (AudioFileUtils.hasAudio(item.getAlbumId(), item.getId(), ext)) {
                ivDownload.setImageResource(R.drawable.icon_download_audio_complete);
                // Clearing the listener alone leaves the recycled icon clickable, so clickability
                // is also turned off; the setOnClickListener call in the other branch makes it
                // clickable again.
                ivDownload.setOnClickListener(null);
                ivDownload.setClickable(false);
            } else {
                ivDownload.setImageResource(R.drawable.icon_download_audio);
                // getAdapterPosition is read when the click happens, so it reflects the row's
                // position at that moment and already includes any header views.
                ivDownload.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDownloadClick(item, holder.getAdapterPosition());
                    }
                });
            }
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    /**
     * 获取指定音频在列表中的位置（含Header数量）
     */
    public int indexOfTrack(long trackId) {
        // If no track has this id, the index stays 0, and the header count is still added to it.
        int index = 0;
        for (int i = 0, size = mData.size(); i < size; i++) {
            XMLYTrack track = mData.get(i);
            if (track.getId() == trackId) {
                index = i;
                break;
            }
        }
        // 只需要把列表的索引和Adapter的Header数量相加
        return index + getHeaderLayoutCount();
    }

    // 设置选中的position
    public void setCheckedPosition(int position) {
        // After this runs, only the row at position is checked, and only rows whose flag actually
        // changed are refreshed. A position outside 0..size-1 unchecks every row. Header count is
        // added so the refreshed positions match adapter positions.
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (i == position) {
                    if (!mData.get(i).isCheck()) {
                        mData.get(i).setCheck(true);
                        notifyItemChanged(i + getHeaderLayoutCount());
                    }
                } else {
                    if (mData.get(i).isCheck()) {
                        mData.get(i).setCheck(false);
                        notifyItemChanged(i + getHeaderLayoutCount());
                    }
                }
            }
        }
    }

    public void setCheckedById(long id) {
        if (!mData.isEmpty()) {
            // An id that is not in the list leaves the current selection untouched, unlike an
            // out-of-range position passed to setCheckedPosition.
            int position = -1;
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getId() == id) {
                    position = i;
                    break;
                }
            }
            if (position > -1) {
                setCheckedPosition(position);
            }
        }
    }

    public void removeProgress(long id) {
        // The map entry is removed before the refresh so that the rebind falls through to the
        // finished-file check.
        downloadProgress.remove(id);
        notifyItemChanged(indexOfTrack(id));
    }

    public void updateProgress(long trackId, int progress) {
        // Storing the value first means the rebind triggered here already sees the new progress.
        downloadProgress.put(trackId, progress);
        notifyItemChanged(indexOfTrack(trackId));
    }

    public void setListener(OnTrackActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the bound item and its adapter position at click time.
     */
    public interface OnTrackActionListener {
        void onItemClick(XMLYTrack item, int position);

        void onDownloadClick(XMLYTrack item, int position);
    }
}

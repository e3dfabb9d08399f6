/*
 * Shows video groups as rows, each holding a three-column grid of videos drawn by an inner
 * VideoBookCollectAdapter, which is given a cell width computed from the screen. Inner adapters
 * are kept in a map keyed by row position. removeVideo searches that map, drops groups that become
 * empty, and renumbers the map through shiftAdapterKeys so keys keep matching indexes in
 * videoBooks. Clicks and long clicks inside any grid go to the listeners set here as
 * VideoBookModel objects, and setNewData resets both the groups and the map.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VideoBooks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoGroupAdapter extends RecyclerView.Adapter<VideoGroupAdapter.VideoGroupViewHolder> {

    private final List<VideoBooks> videoBooks;
    private final Context context;
    private VideoClickListener clickListener;
    private VideoLongClickListener longClickListener;

    /**
     * Grid adapters keyed by row position. removeVideo and shiftAdapterKeys keep the keys equal to
     * videoBooks indexes after a group is removed, and setNewData empties the map.
     */
    private final Map<Integer, VideoBookCollectAdapter> adapters = new HashMap<>();

    public VideoGroupAdapter(Context context, List<VideoBooks> list) {
        this.context = context;
        if (list != null && !list.isEmpty()) {
            videoBooks = list;
        } else {
            videoBooks = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        if (this.videoBooks == null) {
            return 0;
        } else {
            return this.videoBooks.size();
        }
    }

    public List<VideoBooks> getData() {
        if (this.videoBooks == null || this.videoBooks.isEmpty()) {
            return new ArrayList<>();
        } else {
            return videoBooks;
        }
    }

    /**
     * Removes the first video with the given id from each bound grid and reports whether any was
     * found. When a grid becomes empty, its map key is used directly as the group's index in
     * videoBooks.
     */
    public boolean removeVideo(String videoId) {
        boolean removed = false;
        // Loops over a sorted copy from the highest key down. The copy lets shiftAdapterKeys
        // rewrite the map during the loop. Going downward means every key still to visit is below
        // the removed one, so it is not shifted. Example: with keys 0, 1, 2 and group 1 emptying,
        // the map becomes 0 and 1 (the old 2), and the loop next visits 0, which is unchanged.
        for (Map.Entry<Integer, VideoBookCollectAdapter> entry : new TreeMap<>(adapters).descendingMap().entrySet()) {
            VideoBookCollectAdapter adapter = entry.getValue();
            List<VideoBookModel> groupVideos = adapter.getData();
            if (!groupVideos.isEmpty()) {
                int size = groupVideos.size();
                for (int i = 0; i < size; i++) {
                    VideoBookModel videoBookModel = groupVideos.get(i);
                    String id = videoBookModel.getId();
                    // equals is called on the stored id, so a video with a null id would throw
                    // here.
                    if (id.equals(videoId)) {
                        adapter.remove(i);
                        adapter.notifyItemChanged(i);
                        if (adapter.getData().isEmpty()) {
                            int pos = entry.getKey();
                            videoBooks.remove(pos);
                            // Every group after pos has moved up one, so the map is renumbered to
                            // keep its keys matching videoBooks indexes.
                            shiftAdapterKeys(pos);
                            notifyItemRemoved(pos);
                            // Example: with 4 groups and pos 1, the list now has 3, so rows 1 to 2
                            // are marked changed and rebound.
                            notifyItemRangeChanged(pos,videoBooks.size() - pos);
                        }
                        removed = true;
                        break;
                    }
                }
            }
        }

        return removed;
    }

    /**
     * Builds a new map without the removed key, with each higher key lowered by one and each lower
     * key kept. Example: removing 1 from keys 0, 1, 2, 3 gives keys 0, 1, 2 holding the old 0, 2
     * and 3.
     */
    private void shiftAdapterKeys(int removedPos) {
        Map<Integer, VideoBookCollectAdapter> shifted = new HashMap<>();
        for (Map.Entry<Integer, VideoBookCollectAdapter> e : adapters.entrySet()) {
            int key = e.getKey();
            if (key < removedPos) {
                shifted.put(key, e.getValue());
            } else if (key > removedPos) {
                shifted.put(key - 1, e.getValue());
            }
        }
        adapters.clear();
        adapters.putAll(shifted);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoGroupViewHolder holder, int position) {
        // Cell width is the screen width minus three 16 dp gaps, split over three columns. If the
        // screen is 1080 px and 16 dp converts to 48 px, each cell is (1080 − 144) / 3 = 312 px.
        int width = (int) ((DensityUtil.getScreenWidth() - ((DensityUtil.dip2px(SPUtils.getApp(), 16) * 3))) / 3f);
        VideoBooks group = videoBooks.get(position);
        holder.videoList.setLayoutManager(new GridLayoutManager(context, 3));
        VideoBookCollectAdapter adapter = new VideoBookCollectAdapter(group.getBookList(), width);
        holder.videoList.setAdapter(adapter);
        // 关闭 item 刷新动画
        ((SimpleItemAnimator) holder.videoList.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (clickListener != null) {
                    VideoBookModel book = (VideoBookModel) adapter.getData().get(position);
                    clickListener.onVideoClick(book);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (longClickListener != null) {
                    VideoBookModel book = (VideoBookModel) adapter.getData().get(position);
                    longClickListener.onVideoLongClick(book);
                }
                // Returns true even when no listener is set, so the long press counts as handled.
                return true;
            }
        });
        // Replaces whatever adapter an earlier bind stored under this position.
        adapters.put(position, adapter);
    }

    @NonNull
    @Override
    public VideoGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_study_history, parent, false);
        return new VideoGroupViewHolder(view);
    }

    public void setOnVideoClickListener(VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnVideoLongClickListener(VideoLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(List<VideoBooks> list) {
        // A null or empty list is ignored. Otherwise the groups are replaced in place and the map
        // is cleared, because its old positions no longer fit the new list; rows that bind
        // afterwards refill it.
        if (list != null && !list.isEmpty()) {
            videoBooks.clear();
            videoBooks.addAll(list);
            adapters.clear();
            notifyDataSetChanged();
        }
    }

    public interface VideoClickListener {
        void onVideoClick(VideoBookModel book);
    }

    public interface VideoLongClickListener {
        void onVideoLongClick(VideoBookModel book);
    }


    class VideoGroupViewHolder extends RecyclerView.ViewHolder {
        RecyclerView videoList;

        public VideoGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            videoList = itemView.findViewById(R.id.rv_booklist);
        }
    }
}

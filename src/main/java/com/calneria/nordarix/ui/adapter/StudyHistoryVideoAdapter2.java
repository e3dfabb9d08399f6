/*
 * Shows video study history as a list of VideoBooks groups, each drawn as a three-column grid by a
 * VideoBookCollectAdapter whose cell width is derived from the screen width. Every bind creates
 * the inner adapter and records it in adapterMap by outer position. deleteBook scans those
 * adapters for a matching video id, removes it, and drops the whole group when its last video is
 * gone. Taps and long taps on inner items reach the host as the VideoBookModel through the two
 * sub-item listeners.
 */
package com.calneria.nordarix.ui.adapter;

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

public class StudyHistoryVideoAdapter2 extends RecyclerView.Adapter<StudyHistoryVideoAdapter2.ViewHolder> {

    /**
     * Outer position to the inner adapter last bound there; deleteBook reads it but never re-keys
     * it, so entries follow new positions only as rows are rebound.
     */
    private final Map<Integer, VideoBookCollectAdapter> adapterMap = new HashMap<>();


    private final Context mContext;
    private final List<VideoBooks> booksList;

    public StudyHistoryVideoAdapter2(Context mContext, List<VideoBooks> booksList) {
        this.mContext = mContext;
        // A non-empty list is used as the same object, so later edits here change the caller's
        // list; null or empty gets a new private list.
        if (booksList == null || booksList.isEmpty()) {
            this.booksList = new ArrayList<>();
        } else {
            this.booksList = booksList;
        }
    }

    private OnSubItemClickListener onSubItemClickListener;
    private OnSubItemLongClickListener onSubItemLongClickListener;

    public void setOnSubItemClickListener(OnSubItemClickListener onSubItemClickListener) {
        this.onSubItemClickListener = onSubItemClickListener;
    }

    public void setOnSubItemLongClickListener(OnSubItemLongClickListener onSubItemLongClickListener) {
        this.onSubItemLongClickListener = onSubItemLongClickListener;
    }

    /**
     * Null or empty input is ignored; adapterMap is left as is, and each position's entry is
     * replaced when that row rebinds.
     */
    public void setNewData(List<VideoBooks> booksList) {
        if (booksList != null && !booksList.isEmpty()) {
            this.booksList.clear();
            this.booksList.addAll(booksList);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new empty list when empty, so changes to that result do not reach the adapter.
     */
    public List<VideoBooks> getData() {
        return booksList == null || booksList.isEmpty() ? new ArrayList<>() : booksList;
    }

    @Override
    public StudyHistoryVideoAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_study_history, parent, false);
        return new StudyHistoryVideoAdapter2.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull StudyHistoryVideoAdapter2.ViewHolder holder, int position) {
        // Width of one grid cell: screen width minus three 16dp gaps, split in three and
        // truncated; e.g. a 1080-pixel screen where dip2px gives 48 yields (1080 − 144) / 3 = 312.
        int itemWidth = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(SPUtils.getApp(), 16f) * 3) / 3f);

        VideoBooks books = booksList.get(position);
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(
                new GridLayoutManager(mContext,
                        3));
        VideoBookCollectAdapter adapter = new VideoBookCollectAdapter(books.getBookList(), itemWidth);
        holder.recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) holder.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (onSubItemClickListener != null) {
                    // position is the index in the inner grid, not the outer group.
                    VideoBookModel videoBookModel = (VideoBookModel) adapter.getData().get(position);
                    onSubItemClickListener.onItemClick(videoBookModel);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (onSubItemLongClickListener != null) {
                    VideoBookModel videoBookModel = (VideoBookModel) adapter.getData().get(position);
                    onSubItemLongClickListener.onItemLongClick(videoBookModel);
                }
                // Always consumes the long tap, listener or not.
                return true;
            }
        });

        adapterMap.put(position,adapter);
    }

    @Override
    public int getItemCount() {
        return booksList == null ? 0 : booksList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_booklist);
        }
    }

    //删除书 相关
    public boolean deleteBook(String bookId) {
        boolean hasBook = false;
        for (Map.Entry<Integer, VideoBookCollectAdapter> entry : adapterMap.entrySet()){
            VideoBookCollectAdapter adapter = entry.getValue();
            List<VideoBookModel> videoBooksList = adapter.getData();
            if (!videoBooksList.isEmpty()){
                // size is read once; the break after a removal stops the loop before it can pass
                // the shortened list.
                int size = videoBooksList.size();
                for (int i = 0; i < size; i++){
                    VideoBookModel videoBook = videoBooksList.get(i);
                    if (videoBook.getId().equals(bookId)){
                        adapter.remove(i);
                        adapter.notifyItemChanged(i);

                        if (adapter.getData().isEmpty()){
                            // The group is found by reference, as the VideoBooks whose book list
                            // is the very list this adapter returned, so an equal copy would not
                            // match.
                            int groupIndex = -1;
                            for (int j = 0; j < booksList.size(); j++) {
                                if (booksList.get(j).getBookList() == videoBooksList) {
                                    groupIndex = j;
                                    break;
                                }
                            }
                            // When no group matches, the outer list is left unchanged and the
                            // empty grid row stays.
                            if (groupIndex >= 0) {
                                booksList.remove(groupIndex);
                                notifyItemRemoved(groupIndex);
                                // Rebinds rows from the removed position on, which also rewrites
                                // their adapterMap entries under the new positions.
                                notifyItemRangeChanged(groupIndex, booksList.size() - groupIndex);
                            }
                        }

                        hasBook = true;
                        break;
                    }
                }
            }
        }

        // True if at least one video with that id was removed.
        return hasBook;
    }


    public interface OnSubItemClickListener {
        void onItemClick(VideoBookModel videoBook);
    }

    public interface OnSubItemLongClickListener {
        void onItemLongClick(VideoBookModel videoBook);
    }



}

/*
 * Renders second-level video categories, each as a bold title, a "more" button and a three-column
 * grid of its books built by a nested VideoBookAdapter. Clicks on the grid and on the more button
 * are both forwarded through one OnCategoryActionListener. The listener field is read at click
 * time, so it can be set after rows are bound. A category with no books is hidden, but its more
 * button is still wired.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.util.ScreenScaleUtils;

import java.util.List;

public class VideoAll2CategoryAdapter extends BaseQuickAdapter<Video2ndCategoryModel, BaseViewHolder> {

    private OnCategoryActionListener listener;

    public VideoAll2CategoryAdapter(@Nullable List<Video2ndCategoryModel> data) {
        super(R.layout.adapter_video_all_2category, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Video2ndCategoryModel item) {
        List<VideoBookModel> books = item.getBooks();
        // Null and empty book lists are treated alike; visibility is reset in both branches
        // because row views are recycled.
        if (books == null || books.isEmpty()) {
            holder.itemView.setVisibility(View.GONE);
        }else {
            holder.itemView.setVisibility(View.VISIBLE);

            TextView tvName = holder.getView(R.id.tv_name);
            tvName.setText(item.getName());
            tvName.getPaint().setFakeBoldText(true);

            RecyclerView rvVideo = holder.getView(R.id.rv_video);
            // A new layout manager and nested adapter are created on every bind, so the inner grid
            // always shows the books of the item currently bound to this row.
            rvVideo.setLayoutManager(new GridLayoutManager(mContext, 3));

            // The int constructor turns on click counts and fixes each card's width to the value
            // from ScreenScaleUtils.getScaleUnit(3.0F).
            VideoBookAdapter videoAdapter = new VideoBookAdapter(books, ScreenScaleUtils.getScaleUnit(3.0F));
            rvVideo.setAdapter(videoAdapter);
            videoAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position is looked up in the inner adapter's data, not in this adapter's
                    // list of categories.
                    Object clickedItem = adapter.getData().get(position);
                    if (clickedItem instanceof VideoBookModel) {
                        VideoBookModel book = (VideoBookModel) clickedItem;
                        if (listener != null) {
                            listener.onBookClick(book);
                        }
                    }
                }
            });
        }
        holder.getView(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the id, name and filter flag of the category captured when this row
                    // was bound.
                    listener.onMoreClick(item.getId(), item.getName(), item.isFilter());
                }
            }
        });

    }

    public void setListener(OnCategoryActionListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryActionListener {
        void onMoreClick(String id, String name, boolean filter);
        void onBookClick(VideoBookModel book);
    }
}

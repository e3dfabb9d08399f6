/*
 * Shows a horizontal list of books with publishing and grade names, collect count and collect
 * state, plus a per-book overlay that is either a download progress pie or a downloaded corner
 * label. Progress is kept in progressMap, keyed by publishing id and book id. setProgress and
 * removeProgress update it and refresh the matching row, and convert reads it on each bind. Taps
 * on the collect area and on the whole row go to the BookClickListener set through
 * setOnBookClickListener, and setCollected writes a new collect state back into the data.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import az.plainpie.PieView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.StringUtils;
import com.calneria.nordarix.widget.CornerLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeBookHotAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

    /**
     * Download progress per book, keyed by makeKey; while a key is present its row shows the pie
     * instead of the label.
     */
    private final Map<String, Integer> progressMap = new HashMap<>();
    private BookClickListener listener;

    // 是否显示"已下载"角标
    private boolean showDownloadLabel;

    public HomeBookHotAdapter(@Nullable List<Book> data, boolean showDownloadLabel) {
        super(R.layout.adapter_book_hot, data);
        this.showDownloadLabel = showDownloadLabel;
    }

    @NonNull
    private String makeKey(String publishingId, String bookId) {
        // Joins the two ids with '-', so "p1" and "b2" give "p1-b2"; setProgress, removeProgress
        // and convert must all build the key this way.
        return publishingId + '-' + bookId;
    }

    @Override
    protected void convert(BaseViewHolder holder, Book item) {
        Space space = holder.getView(R.id.space_left);
        if (holder.getAdapterPosition() == 0) {
            space.setVisibility(View.VISIBLE);
        } else {
            space.setVisibility(View.GONE);
        }
        CardView cardView = holder.getView(R.id.ll_item_root);
        String publishingName = item.getPublishingName();
        if (!TextUtils.isEmpty(publishingName)) {
            TextView tvPublishingName = holder.getView(R.id.tv_publishing_name);
            tvPublishingName.getPaint().setFakeBoldText(true);
            holder.setText(R.id.tv_publishing_name, publishingName);
        } else {
            holder.setText(R.id.tv_publishing_name, "");
        }
        String gradeName = item.getGradeName();
        if (!TextUtils.isEmpty(gradeName)) {
            holder.setText(R.id.tv_grade_name, gradeName);
        } else {
            holder.setText(R.id.tv_grade_name, "");
        }
        holder.setText(R.id.tv_collect_count, StringUtils.formatCount(String.valueOf(item.getCollectCount()), false));
        ImageView coverImage = holder.getView(R.id.iv_image);
        BitmapUtils.loadImage(coverImage, item.getImageUrl());
        ImageView ivCollect = holder.getView(R.id.iv_collect);
        if (item.isCollect()) {
            ivCollect.setImageResource(R.drawable.icon_small_collected);
        } else {
            ivCollect.setImageResource(R.drawable.icon_small_collect);
        }
        PieView pieView = holder.getView(R.id.view_progress);
        CornerLabelView label = holder.getView(R.id.label);
        // When progress is present, a value of 0 disables the card; any other value leaves the
        // enabled flag as it was. The flag is set back to true only once progress has been
        // removed.
        Integer progress = progressMap.get(makeKey(item.getPublishingId(), item.getBookId()));
        if (progress != null) {
            if (progress == 0) {
                cardView.setEnabled(false);
            }
            pieView.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            pieView.setPercentage(progress);
        } else {
            cardView.setEnabled(true);
            pieView.setVisibility(View.GONE);
            // 已下载
            if (BookPaths.hasBookResources(item.getPublishingId(), item.getBookId())) {
                if (showDownloadLabel) {
                    label.setVisibility(View.VISIBLE);
                    label.setLabelText("已下载");
                } else {
                    label.setVisibility(View.GONE);
                }
            } else {
                label.setVisibility(View.GONE);
            }
        }
        // Handlers are attached on each bind and read getAdapterPosition when tapped, so they
        // report the row's current position. Because the listener is also checked at tap time, it
        // can be set after binding.
        holder.getView(R.id.ll_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectClick(item, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Linear scan for the first book whose publishing id and book id both match. When none matches
     * it returns 0, so the callers then refresh the first row.
     */
    public int findPosition(String publishingId, String bookId) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            Book book = mData.get(i);
            if (book.getPublishingId().equals(publishingId) && book.getBookId().equals(bookId)) {
                return i;
            }
        }
        return 0;
    }

    public void removeProgress(String publishingId, String bookId) {
        progressMap.remove(makeKey(publishingId, bookId));
        // Refreshing the row makes convert run again and hide the pie, after which the card is
        // re-enabled and the label logic applies.
        notifyItemChanged(findPosition(publishingId, bookId));
    }

    public void setProgress(String publishingId, String bookId, int progress) {
        // A later call for the same book overwrites the stored value; the refreshed row redraws
        // the pie at the new percentage.
        progressMap.put(makeKey(publishingId, bookId), progress);
        notifyItemChanged(findPosition(publishingId, bookId));
    }

    public void setOnBookClickListener(BookClickListener listener) {
        this.listener = listener;
    }

    /**
     * Updates only the first book that matches and refreshes only its row; an empty list or no
     * match changes nothing.
     */
    public void setCollected(String publishingId, String bookId, boolean collected) {
        if (mData.isEmpty()) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            Book book = mData.get(i);
            if (book.getBookId().equals(bookId) && book.getPublishingId().equals(publishingId)) {
                mData.get(i).setCollect(collected);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Receives collect-area taps and whole-row taps, each with the tapped book and its current
     * adapter position.
     */
    public interface BookClickListener {
        void onCollectClick(Book book, int position);

        void onItemClick(Book book, int position);
    }
}

/*
 * Binds books to horizontal list rows, each showing a cover, a name and either a download progress
 * pie or an optional downloaded label. Download progress lives in a map keyed by publishing id and
 * book id, which updateProgress and removeProgress change before refreshing the matching row. When
 * no progress is tracked, convert checks for local book resources to decide whether the downloaded
 * label appears.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import az.plainpie.PieView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.widget.CornerLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookHorizontalListAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    /**
     * An entry exists only while a download is in progress; its value is passed to the pie view as
     * the percentage.
     */
    private final Map<String, Integer> progressMap = new HashMap<>();
    /**
     * Controls only whether the downloaded label appears for books whose resources already exist;
     * it has no effect on progress display.
     */
    private boolean showDownloaded = false;

    public BookHorizontalListAdapter(@Nullable List<Book> data, boolean showDownloaded) {
        super(R.layout.adapter_book_horizontal_list, data);
        this.showDownloaded = showDownloaded;
    }

    @NonNull
    private String buildKey(String publishingId, String bookId) {
        // Joins the two ids with a dash, so publishing "p1" and book "b2" give "p1-b2"; the same
        // key must be built in convert and in both progress methods.
        return publishingId + "-" + bookId;
    }

    @Override
    protected void convert(BaseViewHolder holder, Book item) {
        LinearLayout itemRoot = holder.getView(R.id.ll_item_root);
        holder.setText(R.id.tv_bookName, item.getBookName());
        ImageView imageView = holder.getView(R.id.iv_image);
        BitmapUtils.loadImage(imageView, item.getImageUrl());

        PieView progress_view = holder.getView(R.id.view_progress);
        CornerLabelView label = holder.getView(R.id.label);
        // A tracked progress takes priority over the on-disk check, so the label stays hidden
        // until removeProgress clears the entry.
        Integer progress = progressMap.get(buildKey(item.getPublishingId(), item.getBookId()));
        if (progress != null) {
            // Only a value of 0 disables the row root; higher values leave it as it was.
            if (progress == 0) {
                itemRoot.setEnabled(false);
            }
            progress_view.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            progress_view.setPercentage(progress);
        } else {
            itemRoot.setEnabled(true);
            progress_view.setVisibility(View.GONE);
            // The label is shown only when both conditions hold: resources exist for this book and
            // showDownloaded is true.
            if (BookPaths.hasBookResources(item.getPublishingId(), item.getBookId())) {
                if (showDownloaded) {
                    label.setVisibility(View.VISIBLE);
                    label.setLabelText("已下载");
                } else {
                    label.setVisibility(View.GONE);
                }
            } else {
                label.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取指定书籍在数据列表中的索引位置，未找到时返回0
     *
     * @param bookId 书籍id
     * @return int 返回索引
     */
    public int indexOfBook(String publishingId, String bookId) {
        // Matches on both ids; the result is a data-list index and is used directly as the
        // position to refresh.
        int index = 0;
        for (int i = 0, size = mData.size(); i < size; i++) {
            Book book = mData.get(i);
            if (book.getPublishingId().equals(publishingId) && book.getBookId().equals(bookId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void removeProgress(String publishingId, String bookId) {
        // Removing the entry before notifying makes the rebind fall back to the resource check.
        progressMap.remove(buildKey(publishingId, bookId));
        notifyItemChanged(indexOfBook(publishingId, bookId));
    }

    public void updateProgress(String publishingId, String bookId, int progress) {
        progressMap.put(buildKey(publishingId, bookId), progress);
        notifyItemChanged(indexOfBook(publishingId, bookId));
    }

}

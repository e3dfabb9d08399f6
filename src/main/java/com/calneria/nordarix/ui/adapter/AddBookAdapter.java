/*
 * Renders book grid cells with a cover, a name, a download progress pie or a "downloaded" corner
 * label, and a check overlay. Download progress is held in a map keyed by publishing id and book
 * id. setProgress and removeProgress change that map and redraw the row that findPosition locates.
 * When a book has no progress entry, whether BookPaths reports its resources present decides the
 * label. Check state lives on the Book objects themselves; clearChecked and toggleCheck change it
 * and redraw the whole list.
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

public class AddBookAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

    /**
     * Fixed at construction; when false, books with resources present still show no label.
     */
    private boolean showDownloadedLabel;

    public AddBookAdapter(@Nullable List<Book> data, boolean showDownloadedLabel) {
        super(R.layout.adapter_add_book, data);
        this.showDownloadedLabel = showDownloadedLabel;
    }

    /**
     * A present entry means a download is being tracked, and its value goes straight to the pie as
     * a percentage. An entry of 0 shows an empty pie and disables the row.
     */
    private final Map<String, Integer> downloadProgress = new HashMap<>();

    @NonNull
    private String buildKey(String publishingId, String bookId) {
        // Joins the two ids with a dash, for example "p1" and "b7" give "p1-b7", so both
        // setProgress and convert find the same entry.
        return publishingId + "-" + bookId;
    }

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        LinearLayout ll_item_root = helper.getView(R.id.ll_item_root);
        helper.setText(R.id.tv_bookName, item.getBookName());
        BitmapUtils.loadImage(helper.getView(R.id.iv_image), item.getImageUrl());
        PieView pieView = helper.getView(R.id.view_progress);
        CornerLabelView label = helper.getView(R.id.label);

        // A null result means no download is tracked for this book, so the label branch below runs
        // instead of the pie.
        Integer progress = downloadProgress.get(buildKey(item.getPublishingId(), item.getBookId()));
        if (progress != null) {
            if (progress == 0) {
                //默认等待，不可点击
                ll_item_root.setEnabled(false);
            } else {
                ll_item_root.setEnabled(true);
            }
            pieView.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            pieView.setPercentage(progress);
        } else {
            // Rows are recycled, so the enabled state has to be reset here; otherwise a row that
            // last showed a waiting download would stay disabled.
            ll_item_root.setEnabled(true);
            pieView.setVisibility(View.GONE);
            if (BookPaths.hasBookResources(item.getPublishingId(), item.getBookId())) {
                if (showDownloadedLabel) {
                    label.setVisibility(View.VISIBLE);
                    label.setLabelText("已下载");
                } else {
                    label.setVisibility(View.GONE);
                }
            } else {
                label.setVisibility(View.GONE);
            }
        }

        boolean ischeck = item.isCheck();
        View shadowView = helper.getView(R.id.view_shadow);
        View whiteView = helper.getView(R.id.view_white_bg);
        ImageView checkView = helper.getView(R.id.iv_check);
        // The shadow and white overlays appear only on checked books, and the check icon swaps
        // drawables to match.
        if (ischeck) {
            shadowView.setVisibility(View.VISIBLE);
            whiteView.setVisibility(View.VISIBLE);
            checkView.setImageResource(R.drawable.icon_check);
        } else {
            shadowView.setVisibility(View.GONE);
            whiteView.setVisibility(View.GONE);
            checkView.setImageResource(R.drawable.shape_bg_btn_uncheck);
        }
    }

    // falls back to the first position when no book matches
    public int findPosition(String publishingId, String book_id) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            Book book = mData.get(i);
            // Compares both ids with equals on the stored book's values, so every book in the list
            // needs non-null ids. When ids repeat, the first match wins.
            if (book.getPublishingId().equals(publishingId) && book.getBookId().equals(book_id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Clears every book's flag and then redraws all rows once, rather than redrawing row by row.
     */
    public void clearChecked() {
        if (mData.isEmpty()) return;
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setCheck(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for an empty list or a position outside 0..size-1. Otherwise it flips only that
     * book and returns it, so several books can be checked at once. For example, toggling position
     * 2 on a checked book unchecks it and leaves the others alone.
     */
    public Book toggleCheck(int position) {
        if (mData.isEmpty()) return null;
        if (position < 0 || position >= mData.size()) return null;
        for (int i = 0; i < mData.size(); i++) {
            Book book = mData.get(i);
            boolean check = book.isCheck();
            if (i == position) book.setCheck(!check);
        }
        notifyDataSetChanged();
        return mData.get(position);
    }

    /**
     * With the entry gone, convert falls back to the label branch. If no book matches,
     * findPosition's fallback means row 0 is the one redrawn.
     */
    public void removeProgress(String publishingId, String bookId) {
        downloadProgress.remove(buildKey(publishingId, bookId));
        notifyItemChanged(findPosition(publishingId, bookId));
    }

    /**
     * A value of 0 shows the waiting state (empty pie, row disabled). A value such as 45 fills the
     * pie to 45 percent and keeps the row clickable.
     */
    public void setProgress(String publishingId, String bookId, int progress) {
        downloadProgress.put(buildKey(publishingId, bookId), progress);
        notifyItemChanged(findPosition(publishingId, bookId));
    }
}

/*
 * Lists Book items with a name, an image, a delete button and a download state. progressMap, keyed
 * by publishing and book id, picks the state per row. With an entry, the row shows a pie
 * percentage and hides the download icon. Without one, hasBookResources chooses between a plain
 * row and a shadowed row with a download icon. setProgress and removeProgress change the map and
 * then rebind the row found by findPosition. Delete taps go to OnDeleteListener, and removeBook
 * drops a Book and redraws the list.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerBookAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    public ListenerBookAdapter(@Nullable List<Book> data) {
        super(R.layout.adapter_listener_book2, data);
    }

    /**
     * The presence of a key, not its value, puts a row into progress mode.
     */
    private final Map<String, Integer> progressMap = new HashMap<>();

    @NonNull
    private String makeKey(String publishingId, String bookId) {
        // "7" and "88" give "7-88". Reads and writes use the same builder, so lookups stay
        // consistent.
        return publishingId+"-"+bookId;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Book book) {
        helper.setText(R.id.tv_bookName, book.getBookName());
        /*图片*/
        ImageView iv_image = helper.getView(R.id.iv_image);
        BitmapUtils.loadImage(iv_image, book.getImageUrl());
        /*删除*/
        ImageView iv_delete = helper.getView(R.id.iv_delete);
        // The listener is read at click time, so a later setDeleteListener still applies. The book
        // is captured per bind, so a reused holder reports its current book.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(book);
                }
            }
        });
        LinearLayout rootView = helper.getView(R.id.ll_item_root);
        ImageView iv_download = helper.getView(R.id.iv_download);
        View viewShadow = helper.getView(R.id.view_shadow);
        PieView progressView = helper.getView(R.id.view_progress);
        String publishingId = book.getPublishingId();
        String bookId = book.getBookId();
        Integer percentage = progressMap.get(makeKey(publishingId, bookId));
        if (percentage != null) {
            // A percentage of 0 disables the root view while the pie is shown.
            if (percentage == 0) {
                rootView.setEnabled(false);
            }
            // In progress mode the shadow's visibility is left as it was.
            progressView.setVisibility(View.VISIBLE);
            iv_download.setVisibility(View.GONE);
            progressView.setPercentage(percentage);
        } else {
            rootView.setEnabled(true);
            progressView.setVisibility(View.GONE);
            // Local resources decide the state: when present, the shadow and icon are hidden; when
            // absent, both are shown.
            if (BookPaths.hasBookResources(book.getPublishingId(), book.getBookId())) {
                viewShadow.setVisibility(View.GONE);
                iv_download.setVisibility(View.GONE);
            } else {
                viewShadow.setVisibility(View.VISIBLE);
                iv_download.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setProgress(String publishingId, String bookId, int progress) {
        progressMap.put(makeKey(publishingId, bookId), progress);
        notifyItemChanged(findPosition(publishingId, bookId));
    }

    public void removeProgress(String publishingId, String bookId) {
        progressMap.remove(makeKey(publishingId, bookId));
        notifyItemChanged(findPosition(publishingId, bookId));
    }

    /**
     * Compares the ids with equals called on each item's values, so a Book with a null publishing
     * id throws here.
     */
    public int findPosition(String publishingId, String bookId) {
        int count = mData.size();
        for (int i = 0; i < count; i++) {
            Book item = mData.get(i);
            if (item.getPublishingId().equals(publishingId) && item.getBookId().equals(bookId)) {
                return i;
            }
        }
        // When no book matches, position 0 is returned.
        return 0;
    }

    public void removeBook(Book book) {
        if (!mData.isEmpty()) {
            // indexOf and remove both rely on Book.equals; when nothing matches, the list and view
            // are unchanged.
            int position = mData.indexOf(book);
            if (position != -1) {
                mData.remove(book);
                // The whole list is redrawn rather than one removal being notified.
                notifyDataSetChanged();
            }
        }
    }

    //删除监听回调
    private OnDeleteListener deleteListener;

    public interface OnDeleteListener {
        void onDelete(Book book);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}

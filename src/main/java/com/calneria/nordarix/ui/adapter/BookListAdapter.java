/*
 * Binds books into a three-column grid of cover cards, where each card and title width is computed
 * once from the screen width. Each row shows a name, a cover, an optional tag and, for books whose
 * type is not 3, either a download progress pie or an optional downloaded label. Download progress
 * is kept in a map keyed by publishing id and book id. updateProgress and removeProgress edit that
 * map and refresh the matching row, and updateCollectState changes a book's collect flag and count
 * in place.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import az.plainpie.PieView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.widget.CornerLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    /**
     * Computed once in the constructor, so a later change in screen width is not picked up by this
     * adapter.
     */
    private final int itemWidth;
    /**
     * Holds progress only for books with a download in flight; convert reads it before checking
     * local resources.
     */
    private final Map<String, Integer> progressMap = new HashMap<>();
    /**
     * Controls only whether the downloaded label appears for books whose resources exist; progress
     * display is unaffected.
     */
    private boolean showDownloaded = false;

    public BookListAdapter(@Nullable List<Book> data, boolean showDownloaded) {
        super(R.layout.adapter_book_list, data);
        this.showDownloaded = showDownloaded;
        // Three gaps of 16dp are subtracted from the screen width and the rest is split into
        // thirds: if dip16 is 48 on a 1080 px screen, itemWidth = (1080 - 144) / 3 = 312.
        int dip16 = DensityUtil.dip2px(SPUtils.getApp(), 16);
        int itemSpaceWidth = dip16 * 3;
        itemWidth = (int) ((DensityUtil.getScreenWidth() - itemSpaceWidth) / 3F);
    }

    @NonNull
    private String buildKey(String publishingId, String bookId) {
        return publishingId + "-" + bookId;
    }

    @Override
    protected void convert(BaseViewHolder holder, Book item) {
        View itemRoot = holder.getView(R.id.ll_item_root);
        CardView cardView = holder.getView(R.id.cardView);
        ViewGroup.LayoutParams lp = cardView.getLayoutParams();
        lp.width = itemWidth;
        // The card height is a fixed multiple of its width, so every cover keeps the same
        // proportions; 312 px wide gives (int) (312 * 1.3461539) = 420 px.
        lp.height = (int) (itemWidth * 1.3461539F);
        cardView.setLayoutParams(lp);

        TextView textView = holder.getView(R.id.tv_bookName);
        lp = textView.getLayoutParams();
        // The title is narrower than the card, at 95% of its width: 312 becomes 296 px.
        lp.width = (int) (itemWidth * 0.95F);
        textView.setLayoutParams(lp);

        String name = item.getBookName();
        // An empty or null name is bound as "" so a recycled row never keeps the previous book's
        // title.
        if (!TextUtils.isEmpty(name)) {
            holder.setText(R.id.tv_bookName, name);
        } else {
            holder.setText(R.id.tv_bookName, "");
        }

        ImageView imageView = holder.getView(R.id.iv_image);
        BitmapUtils.loadImage(imageView, item.getImageUrl());

        // The tag view is hidden when the tag is empty, so it takes no space in the row.
        TextView tagView = holder.getView(R.id.tv_tag);
        String tag = item.getBookTag();
        if (!TextUtils.isEmpty(tag)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
        } else {
            tagView.setVisibility(View.GONE);
        }

        PieView progress_view = holder.getView(R.id.view_progress);
        CornerLabelView label = holder.getView(R.id.label);

        // Type 3 books return here after the progress pie and download label are hidden and the
        // row is enabled. Label color is not touched for them.
        if (item.getBookType() == 3){
            itemRoot.setEnabled(true);
            progress_view.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            return;
        }
        // Set on every non-type-3 bind, so the label always has the theme fill before it can be
        // shown.
        label.setFillColorRes(R.color.color_theme);

        // Lookup uses the same key format as updateProgress; while an entry exists, the pie shows
        // and the label stays hidden.
        Integer progress = progressMap.get(buildKey(item.getPublishingId(), item.getBookId()));
        if (progress != null) {
            if (progress == 0) {
                itemRoot.setEnabled(false);
            }
            progress_view.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            progress_view.setPercentage(progress);
        } else {
            itemRoot.setEnabled(true);
            progress_view.setVisibility(View.GONE);
            // The downloaded label needs both local resources and showDownloaded; otherwise it is
            // hidden.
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
        // Matches on both ids; the result is used as is as the position to refresh.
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
        // The entry is removed before the refresh, so the rebind falls back to the resource check.
        progressMap.remove(buildKey(publishingId, bookId));
        notifyItemChanged(indexOfBook(publishingId, bookId));
    }

    public void updateProgress(String publishingId, String bookId, int progress) {
        progressMap.put(buildKey(publishingId, bookId), progress);
        notifyItemChanged(indexOfBook(publishingId, bookId));
    }

    /**
     * Only the first matching book changes. The count moves by exactly one on each call, whatever
     * the book's previous collect flag was.
     */
    public void updateCollectState(String publishingId, String bookId, boolean collect) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Book book = mData.get(i);
                if (book.getBookId().equals(bookId) && book.getPublishingId().equals(publishingId)) {
                    mData.get(i).setCollect(collect);
                    // A count of 5 becomes 6 when collect is true and 4 when it is false.
                    int count = mData.get(i).getCollectCount();
                    if (collect) {
                        mData.get(i).setCollectCount(count + 1);
                    } else {
                        mData.get(i).setCollectCount(count - 1);
                    }
                    // The change is made on the list item itself, so this refresh is enough for
                    // the new count to show.
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

}

/*
 * Shows the top study history as a multi-type list: Book items in the book list layout and
 * VideoBookModel items in the top history layout. Book rows show a reading-progress pie when
 * progress has been stored through putProgress. Without progress, they show a "downloaded" corner
 * label when local resources exist and the constructor flag allows it. Progress lives in a map
 * keyed by publishingId-bookId, and every change rebinds the matching Book row found by
 * indexOfBook.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import az.plainpie.PieView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.widget.CornerLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyHistoryTop3Adapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * View type ids registered with addItemType; the library picks the layout from each item's
     * getItemType, so book items must report 0 and video items 1.
     */
    int TYPE_BOOK = 0;
    int TYPE_VIDEO = 1;
    private boolean showDownloadLabel;

    // <publishingId-bookId, progress>
    private final Map<String, Integer> progressMap = new HashMap<>();

    public StudyHistoryTop3Adapter(List<MultiItemEntity> data, boolean showDownloadLabel) {
        super(data);
        this.showDownloadLabel = showDownloadLabel;
        addItemType(TYPE_BOOK, R.layout.adapter_book_list);
        addItemType(TYPE_VIDEO, R.layout.adapter_study_history_top10);
    }

    @NonNull
    private String buildKey(String publishingId, String bookId) {
        // Joins the ids with a hyphen, for example "p1" and "b2" give "p1-b2".
        return publishingId + "-" + bookId;
    }

    @Override
    protected void convert(BaseViewHolder helper, final MultiItemEntity item) {
        int itemType = helper.getItemViewType();
        // Both the view type and the runtime class must match; an item of the book type that is
        // not a Book is left unbound.
        if (itemType == TYPE_BOOK) {
            if (item instanceof Book) {
                Book book = (Book) item;
                LinearLayout itemRoot = helper.getView(R.id.ll_item_root);
                helper.setText(R.id.tv_bookName, book.getBookName());
                BitmapUtils.loadImage(helper.getView(R.id.iv_image), book.getImageUrl());
                PieView view = helper.getView(R.id.view_progress);
                CornerLabelView labelView = helper.getView(R.id.label);
                // A stored progress shows the pie and hides the label, and a value of 0 disables
                // the row root.
                Integer progress = progressMap.get(buildKey(book.getPublishingId(), book.getBookId()));
                if (progress != null) {
                    if (progress == 0) {
                        itemRoot.setEnabled(false);
                    } else {
                        itemRoot.setEnabled(true);
                    }
                    view.setVisibility(View.VISIBLE);
                    labelView.setVisibility(View.GONE);
                    view.setPercentage(progress);
                } else {
                    itemRoot.setEnabled(true);
                    view.setVisibility(View.GONE);
                    // Without progress, the label appears only when local resources exist and
                    // showDownloadLabel was set.
                    if (BookPaths.hasBookResources(book.getPublishingId(), book.getBookId())) {
                        if (showDownloadLabel) {
                            labelView.setVisibility(View.VISIBLE);
                            labelView.setLabelText("已下载");
                        } else {
                            labelView.setVisibility(View.GONE);
                        }
                    } else {
                        labelView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (itemType == TYPE_VIDEO) {
            // Video rows show only the name and thumbnail and take no part in progress tracking.
            if (item instanceof VideoBookModel) {
                VideoBookModel model = (VideoBookModel) item;
                helper.setText(R.id.tv_bookName, model.getName());
                BitmapUtils.loadImage(helper.getView(R.id.iv_image), model.getThumb());
            }
        }
    }

    /**
     * Matches by class rather than view type and compares both ids; returns the first match or -1.
     */
    public int indexOfBook(String publishingId, String bookId) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            MultiItemEntity entity = mData.get(i);
            if (entity instanceof Book) {
                Book book = (Book) entity;
                if (book.getPublishingId().equals(publishingId) && book.getBookId().equals(bookId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removing the entry returns the row to the download-label branch; only a book present in the
     * list is rebound.
     */
    public void removeProgress(String publishingId, String bookId) {
        progressMap.remove(buildKey(publishingId, bookId));
        int index = indexOfBook(publishingId, bookId);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Overwrites any earlier value; the entry is kept even if the book is not listed, and only a
     * listed book's row is refreshed.
     */
    public void putProgress(String publishingId, String bookId, int progress) {
        progressMap.put(buildKey(publishingId, bookId), progress);
        int index = indexOfBook(publishingId, bookId);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }
}

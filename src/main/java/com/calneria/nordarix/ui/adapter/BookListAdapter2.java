/*
 * Binds books into three-column grid cells that are slightly wider than BookListAdapter's. Each
 * cell shows a cover, bold name, grade, collect count and icon, a bookshelf marker, an optional
 * tag and, for books whose type is not 3, download progress or a downloaded label. Download
 * progress is kept in a map keyed by publishing id and book id. updateProgress and removeProgress
 * edit that map and refresh the row, and updateCollectState changes a book's collect flag and
 * count. Clicks on the cell and on its collect area go to the registered OnBookActionListener
 * together with the current adapter position.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextPaint;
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
import com.calneria.nordarix.util.StringUtils;
import com.calneria.nordarix.widget.CornerLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListAdapter2 extends BaseQuickAdapter<Book, BaseViewHolder> {
    /**
     * Computed once in the constructor and applied to both the cover card and the row root on
     * every bind.
     */
    private final int itemWidth;
    private final Map<String, Integer> progressMap = new HashMap<>();
    private boolean showDownloaded = false;
    /**
     * Optional; both click handlers check it when the click happens, so it may be set after
     * binding.
     */
    private OnBookActionListener listener;

    public BookListAdapter2(@Nullable List<Book> data, boolean showDownloaded) {
        super(R.layout.adapter_book_list2, data);
        this.showDownloaded = showDownloaded;
        int dip16 = DensityUtil.dip2px(SPUtils.getApp(), 16);
        int itemSpaceWidth = dip16 * 3;
        // The third-of-screen width gets an extra 4dp: if dip16 is 48 and 4dp is 12 on a 1080 px
        // screen, itemWidth = 312 + 12 = 324.
        itemWidth = (int) ((DensityUtil.getScreenWidth() - itemSpaceWidth) / 3F) + DensityUtil.dip2px(SPUtils.getApp(), 4);
    }

    @NonNull
    private String buildKey(String publishingId, String bookId) {
        return publishingId + "-" + bookId;
    }

    @Override
    protected void convert(BaseViewHolder holder, Book item) {
        View itemRoot = holder.getView(R.id.ll_item_root);
        //书籍tag
        TextView tagView = holder.getView(R.id.tv_tag);
        String tag = item.getBookTag();
        if (!TextUtils.isEmpty(tag)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
        } else {
            tagView.setVisibility(View.GONE);
        }

        CardView cardView = holder.getView(R.id.rl_cover);
        ViewGroup.LayoutParams lp = cardView.getLayoutParams();
        lp.width = itemWidth;
        // The cover height is the width times the fixed factor plus 8dp; with itemWidth 324 and
        // 8dp as 24, that is (int) (324 * 1.3461539) + 24 = 436 + 24 = 460.
        lp.height = (int) (itemWidth * 1.3461539F) + DensityUtil.dip2px(SPUtils.getApp(), 8);
        cardView.setLayoutParams(lp);

        // The row root is given the same width as the cover, so the text below lines up with the
        // card.
        lp = itemRoot.getLayoutParams();
        lp.width = itemWidth;
        itemRoot.setLayoutParams(lp);

        //书籍名称
        String name = item.getBookName();
        // Fake bold is set on the name view's paint only when there is a name to show.
        if (!TextUtils.isEmpty(name)) {
            TextView nameView = holder.getView(R.id.tv_publishing_name);
            TextPaint tp = nameView.getPaint();
            tp.setFakeBoldText(true);
            holder.setText(R.id.tv_publishing_name, name);
        } else {
            holder.setText(R.id.tv_publishing_name, "");
        }
        //年级名称
        String gradeName = item.getGradeName();
        if (!TextUtils.isEmpty(gradeName)) {
            holder.setText(R.id.tv_grade_name, gradeName);
        } else {
            holder.setText(R.id.tv_grade_name, "");
        }

        // The count goes through StringUtils.formatCount as a string, and the icon reflects the
        // book's collect flag.
        holder.setText(R.id.tv_collect_count, StringUtils.formatCount(String.valueOf(item.getCollectCount()), false));
        ImageView ivCollect = holder.getView(R.id.iv_collect);
        if (item.isCollect()) {
            //已收藏
            ivCollect.setImageResource(R.drawable.icon_small_collected);
        } else {
            //未收藏
            ivCollect.setImageResource(R.drawable.icon_small_collect);
        }
        ImageView ivMine = holder.getView(R.id.iv_bookshelf);
        // The bookshelf marker is shown only for books already on the shelf, and hidden otherwise
        // so recycled rows lose it.
        if (item.isBookshelf()) {
            ivMine.setVisibility(View.VISIBLE);
        } else {
            ivMine.setVisibility(View.GONE);
        }

        ImageView imageView = holder.getView(R.id.iv_image);
        BitmapUtils.loadImage(imageView, item.getImageUrl());

        PieView progress_view = holder.getView(R.id.view_progress);
        CornerLabelView label = holder.getView(R.id.label);

        // Download state applies only to books that are not type 3. For type 3, the pie and label
        // are hidden and the row is enabled.
        if (item.getBookType() != 3) {
            // The fill color is applied before any branch that might show the label.
            label.setFillColorRes(R.color.color_theme);
            Integer progress = progressMap.get(buildKey(item.getPublishingId(), item.getBookId()));
            // A tracked progress takes priority over the resource check; a value of 0 also
            // disables the row root.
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
        } else {
            itemRoot.setEnabled(true);
            progress_view.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        }

        // The listener is attached again on each bind so that it captures the current item; the
        // position is read when the click happens.
        holder.getView(R.id.ll_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCollectClick(item, holder.getAdapterPosition());
                }
            }
        });

        // Same pattern as the collect area: the bound item plus the adapter position at click
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * 获取指定书籍在数据列表中的索引位置，未找到时返回0
     *
     * @param bookId 书籍id
     * @return int 返回索引
     */
    public int indexOfBook(String publishingId, String bookId) {
        // Matches on both ids; the result goes straight to notifyItemChanged in both progress
        // methods.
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
        progressMap.remove(buildKey(publishingId, bookId));
        notifyItemChanged(indexOfBook(publishingId, bookId));
    }

    public void updateProgress(String publishingId, String bookId, int progress) {
        progressMap.put(buildKey(publishingId, bookId), progress);
        notifyItemChanged(indexOfBook(publishingId, bookId));
    }

    public void setListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first matching book changes, and its count moves by one per call: 10 becomes 11
     * when collect is true and 9 when it is false.
     */
    public void updateCollectState(String publishingId, String bookId, boolean collect) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Book book = mData.get(i);
                if (book.getBookId().equals(bookId) && book.getPublishingId().equals(publishingId)) {
                    mData.get(i).setCollect(collect);
                    int count = mData.get(i).getCollectCount();
                    if (collect) {
                        mData.get(i).setCollectCount(count + 1);
                    } else {
                        mData.get(i).setCollectCount(count - 1);
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Implemented by the screen that hosts the grid; it is told which book and position were
     * tapped or collected.
     */
    public interface OnBookActionListener {
        void onItemClick(Book item, int position);

        void onCollectClick(Book item, int position);
    }
}

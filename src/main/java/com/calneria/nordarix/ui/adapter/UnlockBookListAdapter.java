/*
 * Binds a grid of books into cards, each a third of the screen width, showing the cover, the name,
 * an optional tag and a corner label for expired items. A book is identified by its publishing id
 * together with its book id. findPosition turns that pair into a row index, so setSelection,
 * clearSelection and setCollectState can each refresh a single row. Selection positions are kept
 * in selectionMap under a key built by buildKey. The collect flag and count are written straight
 * into the Book objects in mData before the row is rebound.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.widget.CornerLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnlockBookListAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

    /**
     * Holds a selection position for each book, keyed by buildKey; setSelection overwrites any
     * entry for the same pair and clearSelection removes it.
     */
    private final Map<String, Integer> selectionMap = new HashMap<>();

    private final int itemWidth;

    public UnlockBookListAdapter(@Nullable List<Book> data) {
        super(R.layout.adapter_unlock_book_list, data);
        // The width is computed once per adapter: the screen width minus three 16dp gaps, split
        // into three columns. On a 1080 px screen at density 3 each gap is 48 px, so (1080 - 144)
        // / 3 = 312 px.
        itemWidth = (int)((DensityUtil.getScreenWidth() - DensityUtil.dip2px(SPUtils.getApp(), 16.0F) * 3) / 3F);
    }

    @NonNull
    private String buildKey(String librarySource, String bookId) {
        // Joins the source and the id with a hyphen, so "p1" and "42" give "p1-42"; a null part
        // becomes the text "null" through string concatenation.
        return librarySource + "-" + bookId;
    }

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        View itemView = helper.getView(R.id.ll_item_root);
        //封面
        ImageView iv = helper.getView(R.id.iv_image);

        CardView cardView = helper.getView(R.id.cardView);
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        params.width = itemWidth;
        // The card height is 1.3461539 times its width, truncated to an int, so a 312 px card is
        // 420 px tall.
        params.height = (int)(params.width * 1.3461539F);
        cardView.setLayoutParams(params);

        TextView tvBookName = helper.getView(R.id.tv_bookName);
        ViewGroup.LayoutParams paramsLl = tvBookName.getLayoutParams();
        // The name is 95% of the card width: 312 px gives 296 px after truncation.
        paramsLl.width = (int)(itemWidth * 0.95F);
        tvBookName.setLayoutParams(paramsLl);

        //书名称
        String bookName = item.getBookName();
        // Null and empty names still set an empty string, so a recycled row never keeps the
        // previous book's name.
        if (!TextUtils.isEmpty(bookName)) {
            helper.setText(R.id.tv_bookName, bookName);
        }else {
            helper.setText(R.id.tv_bookName, "");
        }

        String bookTag = item.getBookTag();
        TextView tvTag = helper.getView(R.id.tv_tag);
        // Visibility is set in both branches because row views are recycled and may arrive with
        // the tag shown.
        if (!TextUtils.isEmpty(bookTag)) {
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(bookTag);
        }else {
            tvTag.setVisibility(View.GONE);
        }

        //封面
        BitmapUtils.loadImage(iv, item.getImageUrl());

        CornerLabelView label = helper.getView(R.id.label);
        // The expired check comes first, so an expired book shows the label whatever its type;
        // every other book hides it.
        if (item.isInvalid()) {
            label.setVisibility(View.VISIBLE);
            label.setLabelText("已过期");
        }else if (item.getBookType() == 3) {
            // Type 3 books that are not expired hide the label
            label.setVisibility(View.GONE);
        }else {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * Scans mData in order and returns the first row whose publishing id equals librarySource and
     * whose book id equals bookId. When nothing matches it returns 0, so the callers then refresh
     * the first row.
     */
    public int findPosition(String librarySource, String bookId) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            Book book = mData.get(i);
            if (book.getPublishingId().equals(librarySource) && book.getBookId().equals(bookId)) {
                return i;
            }
        }
        return 0;
    }

    public void clearSelection(String librarySource, String bookId) {
        selectionMap.remove(buildKey(librarySource, bookId));
        // The row is refreshed only after the map entry is removed, so the rebind sees the new
        // state.
        notifyItemChanged(findPosition(librarySource, bookId));
    }

    public void setSelection(String librarySource, String bookId, int selPosition) {
        selectionMap.put(buildKey(librarySource, bookId), selPosition);
        notifyItemChanged(findPosition(librarySource, bookId));
    }

    /**
     * 修改《收藏》的状态
     * @param libarySource  仓库ID
     * @param bookId  书籍ID
     * @param state  收藏状态 true 收藏、false 未收藏
     */
    public void setCollectState(String libarySource, String bookId, boolean state) {
        // Only the first matching book is changed: its flag is set and its count moves by one from
        // its current value. For example, a count of 5 becomes 6 when state is true and 4 when it
        // is false. That row is then refreshed and the loop stops.
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Book book = mData.get(i);
                if (book.getBookId().equals(bookId) && book.getPublishingId().equals(libarySource)) {
                    mData.get(i).setCollect(state);
                    int collectCount = mData.get(i).getCollectCount();
                    if (state) {
                        mData.get(i).setCollectCount(++collectCount);
                    } else {
                        mData.get(i).setCollectCount(--collectCount);
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

}

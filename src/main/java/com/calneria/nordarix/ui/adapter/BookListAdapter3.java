/*
 * Binds books into search-result rows that show a cover, a name and a publisher line, with the
 * search keyword highlighted, plus an add-to-bookshelf control. The row reads the keyword from
 * adapter state when it binds. Bookshelf taps are reported to the listener with the requested new
 * state, and the caller confirms the change through updateBookshelf, which flips the flag on the
 * item and refreshes that row.
 */
package com.calneria.nordarix.ui.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;

import java.util.List;

public class BookListAdapter3 extends BaseQuickAdapter<Book, BaseViewHolder> {
    /**
     * May be null or empty, in which case no highlighting is done.
     */
    private String searchKeyword;
    private OnBookshelfListener listener;

    public BookListAdapter3(@Nullable List<Book> data) {
        super(R.layout.adapter_book_list3, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Book item) {
        TextView tagView = holder.getView(R.id.tv_tag);
        String tag = item.getBookTag();
        if (!TextUtils.isEmpty(tag)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
        } else {
            tagView.setVisibility(View.GONE);
        }

        TextView nameView = holder.getView(R.id.tv_name);
        String name = item.getBookName();
        // Highlighting runs only when the name contains the keyword; the highlighted string is
        // then parsed as HTML, and a plain name is set as is.
        if (!TextUtils.isEmpty(searchKeyword) && name.contains(searchKeyword)) {
            name = AudioAlbumAdapter.highlight(name, searchKeyword);
            nameView.setText(Html.fromHtml(name));
        } else {
            nameView.setText(name);
        }

        TextView descView = holder.getView(R.id.tv_desc);
        String desc = item.getPublishingName();
        // An empty publishing name falls back to the book name, so the second line is never left
        // blank by that case.
        if (!TextUtils.isEmpty(desc)) {
            if (!TextUtils.isEmpty(searchKeyword) && desc.contains(searchKeyword)) {
                desc = AudioAlbumAdapter.highlight(desc, searchKeyword);
                descView.setText(Html.fromHtml(desc));
            } else {
                descView.setText(desc);
            }
        } else {
            descView.setText(item.getBookName());
        }

        ImageView imageView = holder.getView(R.id.iv_image);
        String url = item.getImageUrl();
        // An empty URL clears any earlier request and image on the recycled row.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(SPUtils.getApp()).load(url).into(imageView);
        } else {
            Glide.with(SPUtils.getApp()).clear(imageView);
            imageView.setImageDrawable(null);
        }

        LinearLayout llBookshelf = holder.getView(R.id.ll_add_bookshelf);
        ImageView ivBookshelf = holder.getView(R.id.iv_add_bookshelf);
        TextView tvBookshelf = holder.getView(R.id.tv_add_bookshelf);
        // The label text and color follow the item's bookshelf flag, and the plus icon is hidden
        // once the book is added.
        if (item.isBookshelf()) {
            ivBookshelf.setVisibility(View.GONE);
            tvBookshelf.setText("已添加");
            tvBookshelf.setTextColor(Color.parseColor("#dfdfdf"));
        } else {
            ivBookshelf.setVisibility(View.VISIBLE);
            tvBookshelf.setText("书架");
            tvBookshelf.setTextColor(Color.parseColor("#1677FF"));
        }
        // The adapter does not change the flag here; it passes the inverted flag, and the row
        // changes only when updateBookshelf is called.
        llBookshelf.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBookshelfToggle(item, !item.isBookshelf());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Existing rows read the keyword only on their next bind, so the list has to be refreshed for
     * the new keyword to show.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setListener(OnBookshelfListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by Book.equals rather than by ids, and only the first matching book is updated and
     * refreshed.
     */
    public void updateBookshelf(Book audioBook, boolean b) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Book book = mData.get(i);
                if (book.equals(audioBook)) {
                    book.setBookshelf(b);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Only the collect flag changes here; this layout shows no count, so none is adjusted.
     */
    public void updateCollectState(String publishingId, String bookId, boolean collect) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Book book = mData.get(i);
                if (book.getPublishingId().equals(publishingId) && book.getBookId().equals(bookId)) {
                    mData.get(i).setCollect(collect);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * onBookshelfToggle receives the state being requested, which is the opposite of the flag
     * shown at the time of the tap.
     */
    public interface OnBookshelfListener {
        void onItemClick(Book book);

        void onBookshelfToggle(Book book, boolean addState);
    }
}

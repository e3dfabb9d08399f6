/*
 * Binds textbook search results into list rows. Each row shows a tag, a name and description with
 * the search keyword highlighted through AudioAlbumAdapter.highlight and Html.fromHtml, a learner
 * count, a Glide-loaded cover and a collect icon tinted by state. setKeyword stores the keyword
 * without refreshing anything, so it must be set before rows bind. Taps on the collect icon, the
 * share icon and the whole row go to the optional BookActionListener. updateCollectState changes
 * one book's collect flag and rebinds only that row.
 */
package com.calneria.nordarix.ui.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.StringUtils;

import java.util.List;

public class SearchTextbookAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    /**
     * Read at bind time, so a new keyword reaches only rows bound afterwards unless the caller
     * refreshes the list; null or empty turns highlighting off.
     */
    private String keyword;
    /**
     * Optional; while null, every tap in a row is ignored.
     */
    private BookActionListener listener;

    public SearchTextbookAdapter(@Nullable List<Book> data) {
        super(R.layout.adapter_search_textbook_result, data);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Book book) {

        TextView tvTag = helper.getView(R.id.tv_tag);
        // The tag view is hidden when there is no tag, so a recycled row does not keep the
        // previous book's tag visible.
        if (!TextUtils.isEmpty(book.getBookTag())) {
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(book.getBookTag());
        } else {
            tvTag.setVisibility(View.GONE);
        }

        TextView tvName = helper.getView(R.id.tv_name);
        String name = book.getBookName();
        // A null or empty keyword turns highlighting off. highlight wraps every
        // case-sensitive match, so keyword "math" in "math and more math" gets two red spans
        // before Html.fromHtml renders it.
        if (!TextUtils.isEmpty(keyword) && name.contains(keyword)) {
            tvName.setText(Html.fromHtml(AudioAlbumAdapter.highlight(name, keyword)));
        } else {
            tvName.setText(name);
        }

        TextView tvDesc = helper.getView(R.id.tv_desc);
        String desc = book.getDescription();
        // An empty description falls back to the book name, shown without highlighting.
        if (!TextUtils.isEmpty(desc)) {
            if (!TextUtils.isEmpty(keyword) && desc.contains(keyword)) {
                tvDesc.setText(Html.fromHtml(AudioAlbumAdapter.highlight(desc, keyword)));
            } else {
                tvDesc.setText(desc);
            }
        } else {
            tvDesc.setText(book.getBookName());
        }

        // The click total goes through formatCount as a string, and a fixed Chinese suffix saying
        // that many people have joined to study is appended.
        helper.setText(R.id.tv_clickTotal, StringUtils.formatCount(String.valueOf(book.getClickTotal()), false) + "人已经加入学习");

        ImageView ivImage = helper.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(book.getImageUrl())) {
            Glide.with(SPUtils.getApp()).load(book.getImageUrl()).into(ivImage);
        } else {
            // Loading null clears the target, so a recycled row does not keep the previous cover;
            // Glide is tied to the application context from SPUtils, not to the row.
            Glide.with(SPUtils.getApp()).load((String) null).into(ivImage);
        }

        ImageView ivCollect = helper.getView(R.id.iv_collect);
        // Collected books get the theme colour as tint; all others get the fixed gray.
        if (book.isCollect()) {
            ivCollect.setImageResource(R.drawable.icon_collect2);
            ivCollect.setColorFilter(ContextCompat.getColor(mContext, R.color.color_theme));
        } else {
            ivCollect.setImageResource(R.drawable.icon_uncollect2);
            ivCollect.setColorFilter(Color.parseColor("#9C9E9D"));
        }

        // Listeners are set again on every bind, so each anonymous class captures the book of the
        // row as it is now bound.
        helper.getView(R.id.iv_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectClick(book);
                }
            }
        });

        helper.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(book);
                }
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(book);
                }
            }
        });
    }

    public void setListener(BookActionListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the first book whose publishing id and book id both match, sets its collect flag and
     * rebinds only that position. Later duplicates stay unchanged, and no match changes nothing.
     */
    public void updateCollectState(String publishingId, String bookId, boolean isCollect) {
        if (mData.isEmpty()) {
            return;
        }

        int size = mData.size();
        for (int i = 0; i < size; i++) {
            Book book = mData.get(i);
            if (book.getPublishingId().equals(publishingId) && book.getBookId().equals(bookId)) {
                mData.get(i).setCollect(isCollect);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Callbacks for the three tap targets in a row; each receives the bound Book.
     */
    public interface BookActionListener {
        void onCollectClick(Book book);

        void onShareClick(Book book);

        void onItemClick(Book book);
    }
}

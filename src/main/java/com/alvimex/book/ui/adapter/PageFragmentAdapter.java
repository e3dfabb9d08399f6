/*
 * Feeds a ViewPager2 with one fragment per book page, built from the book id, type and unit that
 * setData stores with the pages. When the type string is "6", setData appends a blank page, and
 * createFragment shows an add-page fragment at that last position instead of a page fragment. Item
 * ids are an offset plus the position. Each setData moves the offset past the old ids, so
 * containsItem rejects the old fragments and they are rebuilt. updatePage swaps a page in place
 * without notifying, so fragments already shown keep their earlier page.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alvimex.book.bean.Page;
import com.alvimex.book.ui.fragment.BookAddFragment;
import com.alvimex.book.ui.fragment.BookPageFragment;
import com.alvimex.book.utils.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentAdapter extends FragmentStateAdapter {

    private final List<Page> pages = new ArrayList<>();

    private String bookId;
    private String bookType;
    private String unit;
    // Item ids start here; setData moves it past the old ids so old page fragments are replaced.
    private long firstItemId;

    public PageFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * bookType is read without a null check, so setData must run before the pager asks for any
     * fragment.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        //书籍类型为 6 且下标是最后一个时显示添加页
        if (bookType.equals(String.valueOf(6)) && position == pages.size() - 1) {
            return BookAddFragment.newInstance(bookId, bookType, unit);
        }
        return BookPageFragment.newInstance(bookId, bookType, unit, pages.get(position));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        // For example, with offset 5 the positions 0, 1 and 2 get ids 5, 6 and 7.
        return firstItemId + position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // After a setData that moves the offset from 0 to 5, an old id such as 3 falls below the
        // range and its fragment is dropped.
        return itemId >= firstItemId && itemId < firstItemId + pages.size();
    }

    /**
     * Returns null for an empty list and for any position outside 0 to size-1.
     */
    public Page getPage(int pos) {
        if (!pages.isEmpty() && pos < pages.size() && pos >= 0) {
            return pages.get(pos);
        }
        return null;
    }

    /**
     * 设置数据
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(String bookId, String bookType, String unit, List<Page> pages) {
        this.bookId = bookId;
        this.bookType = bookType;
        this.unit = unit;

        Logger.error("BOOKLOG", "pages--->bookType：" + bookType + "\n");
        for (Page page : pages) {
            Logger.error("BOOKLOG", "pages--->" + page.toString() + "\n");
        }
        //书籍类型为 6 时在末尾追加一个空白页
        if (bookType.equals(String.valueOf(6))) {
            // The blank page's number is the count before it is added, so four pages give it
            // pageNo 4; it is added to the list the caller passed in, before that list is copied.
            Page page = new Page();
            page.setPageNo(pages.size());
            pages.add(page);
        }

        // Runs before clear because it needs the old count; with no earlier pages the offset stays
        // the same.
        firstItemId += this.pages.size();
        this.pages.clear();
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }

    public void updatePage(Page p) {
        if (p == null || TextUtils.isEmpty(p.getBookId())) return;
        for (int i = 0; i < pages.size(); i++) {
            Page pg = pages.get(i);
            // A page matches on both book id and page number, and only the first match is
            // replaced.
            if (p.getBookId().equals(pg.getBookId()) && pg.getPageNo() == p.getPageNo()) {
                pages.set(i, p); // 更新页数据
                return;
            }
        }
    }
}

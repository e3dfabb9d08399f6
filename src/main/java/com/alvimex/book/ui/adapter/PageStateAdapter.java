/*
 * Supplies a ViewPager2 with one listening-page fragment per page, for the book id and type stored
 * by setData. Each item id packs a generation counter into its high 32 bits and the position into
 * its low 32 bits.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alvimex.book.bean.Page;
import com.alvimex.book.ui.fragment.BookListenerPageFragment;

import java.util.ArrayList;
import java.util.List;

public class PageStateAdapter extends FragmentStateAdapter {

    private final List<Page> pages = new ArrayList<>();

    private String bookId;
    private String bookType;

    /**
     * Bumped by each setData, so ids from earlier data stop matching containsItem.
     */
    private long generation;

    public PageStateAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return BookListenerPageFragment.newInstance(bookId, bookType, pages.get(position));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        // For example, generation 2 and position 3 give (2 << 32) | 3; positions are never
        // negative, so the low half never spills into the high bits.
        return (generation << 32) | position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // An id is current only if its high half equals the generation and its low half is below
        // the page count.
        return (itemId >>> 32) == generation && (itemId & 0xFFFFFFFFL) < pages.size();
    }

    /**
     * Returns null when the list is empty or the position is out of range.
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
    public void setData(String bookId, String bookType, List<Page> pages) {
        this.bookId = bookId;
        this.bookType = bookType;
        this.pages.clear();
        // Copies the given pages. Item ids include a generation, so fragments already created are
        // rebuilt with the new pages.
        generation++;
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }
}

/*
 * Builds one picture-book page fragment per Page for a ViewPager2, passing along the book and unit
 * IDs given with the last setPages call. The adapter keeps its own copy of the page list, which
 * getPage and getItemCount read.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alvimex.book.bean.Page;
import com.alvimex.book.ui.fragment.PictureBookPageFragment;

import java.util.ArrayList;
import java.util.List;

public class PageStateAdapter2 extends FragmentStateAdapter {

    private String bookId;
    private String unitId;
    private final List<Page> pages;

    public PageStateAdapter2(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.pages = new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Reads bookId and unitId when the fragment is created, so fragments created after a
        // setPages call get the new IDs.
        return PictureBookPageFragment.newInstance(bookId,unitId,pages.get(position));
    }

    public Page getPage(int position){
        return pages.get(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setPages(String bookId, String unitId, List<Page> pages) {
        this.bookId = bookId;
        this.unitId = unitId;
        this.pages.clear();
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}

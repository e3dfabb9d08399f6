/*
 * Backs a ViewPager of book pages: each position creates a BookPageFragment for the stored
 * publishing and book ids, the page count comes from setData, and whichever fragment the pager
 * marks as primary is kept for getCurrentFragment.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calneria.nordarix.ui.fragment.BookPageFragment;

public class BookDetailsAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts at 0, so the pager shows no pages until setData is called.
     */
    private int pageCount;
    private final String publishingId;
    private final String bookId;
    private Fragment mCurrentFragment;



    public BookDetailsAdapter(@NonNull FragmentManager fm, String publishingId,String bookId) {
        super(fm);
        this.publishingId = publishingId;
        this.bookId = bookId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Page numbers are 1-based: position 0 becomes page 1.
        return BookPageFragment.newInstance(publishingId, bookId, position + 1);
    }

    // 在页面选中后，记录下选中的页面
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Null until the pager first picks a primary item.
     */
    public Fragment getCurrentFragment(){
        return mCurrentFragment;
    }

    public void setData(int pageCount) {
        this.pageCount = pageCount;
        notifyDataSetChanged();
    }
}

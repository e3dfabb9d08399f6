/*
 * Shows a caller-built list of BookPageFragment in a ViewPager, and only the current page reaches
 * the resumed state. Because getItemPosition always returns POSITION_NONE, each
 * notifyDataSetChanged from setData removes and re-adds every page. setPrimaryItem records the
 * fragment the pager marks as current, and getCurrentFragment returns it.
 */
package com.alvimex.book.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alvimex.book.ui.fragment.BookPageFragment;

import java.util.ArrayList;
import java.util.List;

public class WordPagerAdapter extends FragmentStatePagerAdapter {

    private List<BookPageFragment> fragments = new ArrayList<>();

    /**
     * Stays null until the pager first calls setPrimaryItem.
     */
    private BookPageFragment currentFragment;

    public BookPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public WordPagerAdapter(@NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Returns the adapter's live list, not a copy.
     */
    public List<BookPageFragment> getFragments() {
        return fragments;
    }

    /**
     * Hands back the stored instance instead of creating a new one.
     */
    @NonNull
    @Override
    public BookPageFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Yields 0 for a null or empty list.
        return (null == fragments || fragments.isEmpty()) ? 0 : fragments.size();
    }

    // 始终重新创建页面
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notify, so all pages are
        // re-added.
        return POSITION_NONE;
    }

    public void setData(List<BookPageFragment> list) {
        // A null or empty input swaps in a new list, so a list taken earlier from getFragments no
        // longer belongs to the adapter; other inputs are copied into the existing list.
        if (null == list || list.isEmpty()) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
            fragments.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because getItem only ever returns a BookPageFragment.
        currentFragment = (BookPageFragment) object;
        super.setPrimaryItem(container, position, object);
    }
}

/*
 * Supplies a ViewPager with a list of picture-book page fragments and tracks which one is
 * currently shown. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged from
 * setData makes the pager drop and re-add all pages rather than keep old ones. setPrimaryItem
 * records the visible page for getCurrentFragment.
 */
package com.alvimex.book.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.alvimex.book.ui.fragment.PictureBookPageFragment;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private PictureBookPageFragment currentFragment;
    private List<PictureBookPageFragment> fragments = new ArrayList<>();

    public PageFragmentPagerAdapter(@NonNull FragmentManager fm) {
        // Only the current fragment is resumed
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public PictureBookPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public List<PictureBookPageFragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public PictureBookPageFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        if (fragments == null || fragments.isEmpty()) {
            return 0;
        }
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Null or empty input swaps in a new empty list, while non-empty input is copied into the
     * existing list, so a list obtained earlier from getFragments follows only the second case.
     */
    public void setData(List<PictureBookPageFragment> list) {
        if (list == null || list.isEmpty()) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
            fragments.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Recorded before delegating so getCurrentFragment reflects the page the pager now treats
        // as primary.
        currentFragment = (PictureBookPageFragment) object;
        super.setPrimaryItem(container, position, object);
    }
}

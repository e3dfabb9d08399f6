/*
 * Shows a list of fragments and their titles, both supplied by the caller, in a ViewPager. setData
 * replaces both lists by reference and refreshes the pager. getCount reports zero until setData is
 * called. destroyItem has an empty body, so the superclass never removes or saves state for a page
 * that leaves the pager's range. setPrimaryItem tracks the fragment that is currently primary.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    private Fragment primaryFragment;

    public FragmentListAdapter(FragmentManager fm) {
        // With this behavior only the current page's fragment reaches the resumed state, and the
        // other fragments stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
    }

    /**
     * getPageTitle indexes titles by the same position as fragments, so titles needs at least as
     * many entries as fragments.
     */
    public void setData(List<Fragment> fragments, List<String> titles) {
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position,
                               @NonNull Object object) {
        // Recorded before delegating, and it stays null until the pager sets a primary item.
        primaryFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }
}

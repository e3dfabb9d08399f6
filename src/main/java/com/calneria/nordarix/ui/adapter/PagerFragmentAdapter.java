/*
 * Backs a ViewPager2 with a caller-supplied list of fragments. The page count is the list size
 * (zero when the list is null), and each page returns the already-built fragment at its index.
 */
package com.calneria.nordarix.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class PagerFragmentAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments;

    public PagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands back the existing instance instead of creating one, so position must lie within
        // the list.
        return fragments.get(position);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public int getItemCount() {
        if (fragments == null) {
            return 0;
        } else {
            return fragments.size();
        }
    }
}

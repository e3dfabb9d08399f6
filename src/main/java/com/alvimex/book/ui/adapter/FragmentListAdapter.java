/*
 * Serves a caller-supplied list of fragments to a ViewPager2, handing each page the fragment
 * instance already in the list rather than building a new one. Each fragment's hashCode is its
 * item ID, and containsItem matches against the same hashes, so after setFragments the pager can
 * tell which existing fragments are still present.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments;

    /**
     * A null list leaves the field null, so getItemCount returns 0 and containsItem returns false.
     */
    public FragmentListAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        if (fragments != null) {
            this.fragments = fragments;
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFragments(List<Fragment> fragments) {
        // Null input is ignored and the old list kept; otherwise the given list reference is
        // stored and the whole pager refreshed.
        if (fragments != null) {
            this.fragments = fragments;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (fragments == null) {
            return 0;
        }
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        if (fragments == null) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (fragment.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Shows a list of exercise fragments in a ViewPager2, holding the caller's list by reference
 * rather than copying it. Each item's id is the identity hash of its fragment instance, and
 * containsItem scans the list for that hash, so after setFragments the adapter keeps fragments
 * still in the list and removes those that left it.
 */
package com.alvimex.book.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class WordExerciseAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments;

    public void setFragments(List<Fragment> list) {
        // A null list is ignored: the old list stays and no refresh is sent.
        if (list != null) {
            fragments = list;
            notifyDataSetChanged();
        }
    }

    public WordExerciseAdapter(@NonNull FragmentManager fragmentManager,
                               @NonNull Lifecycle lifecycle,
                               List<Fragment> list) {
        super(fragmentManager, lifecycle);
        // Passing null here leaves fragments null, so getItemCount reports 0 until setFragments
        // supplies a list.
        if (list != null) {
            fragments = list;
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        if (fragments == null) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (System.identityHashCode(fragment) == itemId) {
                return true;
            }
        }
        return false;
    }
}

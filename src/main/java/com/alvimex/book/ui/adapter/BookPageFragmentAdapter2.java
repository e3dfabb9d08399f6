/*
 * Gives a ViewPager2 a list of page fragments through FragmentStateAdapter: setData copies the
 * caller's items into the adapter's own list and refreshes, and createFragment hands out those
 * same stored instances by position.
 */
package com.alvimex.book.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alvimex.book.ui.fragment.TBBookPageFragment;

import java.util.ArrayList;
import java.util.List;

public class BookPageFragmentAdapter2 extends FragmentStateAdapter {

    private List<TBBookPageFragment> fragmentList = new ArrayList<>();
    private TBBookPageFragment mCurrentFragment;

    public BookPageFragmentAdapter2(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setData(List<TBBookPageFragment> list) {
        if (list == null || list.isEmpty()) {
            fragmentList = new ArrayList<>();
        } else {
            fragmentList.clear();
            fragmentList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // This records whichever position was created last; it is not updated when the user swipes
        // back to a page whose fragment already exists.
        mCurrentFragment = fragmentList.get(position);
        return mCurrentFragment;
    }

    @Override
    public int getItemCount() {
        // No null check is needed, since the field initialiser and both branches of setData leave
        // fragmentList non-null.
        return fragmentList.size();
    }

    public TBBookPageFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public List<TBBookPageFragment> getFragmentList() {
        return fragmentList;
    }
}

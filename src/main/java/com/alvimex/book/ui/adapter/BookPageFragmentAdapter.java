/*
 * Feeds a caller-supplied list of page fragments to a classic ViewPager and records which one the
 * pager last made primary. setData swaps the list and calls notifyDataSetChanged, and because
 * getItemPosition always answers POSITION_NONE, each such call makes the pager drop its current
 * pages and ask getItem again.
 */
package com.alvimex.book.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alvimex.book.ui.fragment.TBBookPageFragment;

import java.util.ArrayList;
import java.util.List;

public class BookPageFragmentAdapter extends FragmentStatePagerAdapter {

    private List<TBBookPageFragment> fragmentList = new ArrayList<>();
    private TBBookPageFragment mCurrentFragment;

    public BookPageFragmentAdapter(@NonNull FragmentManager fm) {
        // With this behaviour only the primary page is moved to the resumed state, while pages
        // kept beside it stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setData(List<TBBookPageFragment> list) {
        if (list == null || list.isEmpty()) {
            fragmentList = new ArrayList<>();
        } else {
            // Items are copied into the adapter's own list, so later changes to the caller's list
            // are not seen; a null or empty input instead swaps in a new list object.
            fragmentList.clear();
            fragmentList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TBBookPageFragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null || fragmentList.isEmpty() ? 0 : fragmentList.size();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager passes what instantiateItem returned, which for this base class is the
        // fragment itself, so the cast holds because getItem only returns TBBookPageFragment.
        mCurrentFragment = (TBBookPageFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public TBBookPageFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public List<TBBookPageFragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}

/*
 * Pages through BookPageFragment instances built on demand from a fixed type code and source code.
 * The page total comes from outside through setCount, which stores it and refreshes the pager.
 * setPrimaryItem records the fragment the pager currently treats as primary, and
 * getPrimaryFragment returns it.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calneria.nordarix.ui.fragment.BookPageFragment;

public class CountedFragmentAdapter extends FragmentStatePagerAdapter {

    private final String typeCode;
    private final String sourceCode;
    /**
     * Starts at zero, so the pager shows no pages until setCount is called.
     */
    private int count;

    private Fragment primaryFragment;


    public CountedFragmentAdapter(FragmentManager fm, String typeCode, String sourceCode) {
        super(fm);
        this.typeCode = typeCode;
        this.sourceCode = sourceCode;
    }

    @Override
    public Fragment getItem(int position) {
        // Converts the zero-based pager position to a one-based page number: position 0 gives page
        // 1, and position 4 gives page 5.
        return BookPageFragment.newInstance(typeCode, sourceCode, position+1);
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position,
                               @NonNull Object object) {
        // Stays null until the pager first sets a primary item.
        primaryFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }
}

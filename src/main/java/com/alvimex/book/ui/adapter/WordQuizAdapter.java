/*
 * Provides the three quiz pages for a single word to a ViewPager2, each a fragment built from the
 * same Word given to the constructor.
 */
package com.alvimex.book.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alvimex.book.bean.Word;
import com.alvimex.book.ui.fragment.TBUnitWordQuizSpellFragment;
import com.alvimex.book.ui.fragment.TBUnitWordQuizSplitFragment;
import com.alvimex.book.ui.fragment.TBUnitWordQuizWriteFragment;

public class WordQuizAdapter extends FragmentStateAdapter {


    Word word;
    public WordQuizAdapter(@NonNull FragmentActivity fragmentActivity,Word word) {
        super(fragmentActivity);
        this.word = word;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0 is the split quiz, 1 the spell quiz, and any other position, in practice 2
        // since getItemCount is 3, the write quiz.
        if (position == 0) {
            return TBUnitWordQuizSplitFragment.newInstance(word);
        } else if (position == 1) {
            return TBUnitWordQuizSpellFragment.newInstance(word);
        }
        return TBUnitWordQuizWriteFragment.newInstance(word);
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}

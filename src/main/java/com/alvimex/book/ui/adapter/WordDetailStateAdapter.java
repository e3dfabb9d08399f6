/*
 * Pages through a word list in a ViewPager2, with one word-play fragment per word. Each fragment
 * gets the word, its position and the total count. The constructor and setWords copy the given
 * list into the adapter's own list.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alvimex.book.bean.Word;
import com.alvimex.book.ui.fragment.WordPlayFragment;

import java.util.ArrayList;
import java.util.List;

public class WordDetailStateAdapter extends FragmentStateAdapter {

    private final List<Word> words = new ArrayList<>();

    /**
     * The adapter holds its own copy, so later changes to the caller's list do not reach it.
     */
    public WordDetailStateAdapter(@NonNull FragmentActivity activity, List<Word> words) {
        super(activity);
        this.words.clear();
        this.words.addAll(words);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Passes the current list size as the total count at the moment the fragment is made.
        return WordPlayFragment.newInstance(words.get(position), position, words.size());
    }

    /**
     * Not bounds-checked, so a position outside the list throws IndexOutOfBoundsException.
     */
    public Word getWord(int pos) {
        return words.get(pos);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setWords(List<Word> words) {
        this.words.clear();
        this.words.addAll(words);
        notifyDataSetChanged();
    }
}

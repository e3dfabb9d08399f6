/*
 * Pages through words in a ViewPager2, with one dictation fragment per word. Each fragment gets
 * the word, its position and the word count. Each item id packs a generation into its high 32 bits
 * and the position into its low 32 bits, so containsItem rejects ids made for an older list.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alvimex.book.bean.Word;
import com.alvimex.book.ui.fragment.DictateFragment;

import java.util.ArrayList;
import java.util.List;

public class WordStateAdapter extends FragmentStateAdapter {

    private final List<Word> words = new ArrayList<>();

    /**
     * Widened to long before the shift, since Java masks an int shift count to 5 bits and << 32 on
     * an int would leave it unchanged.
     */
    private int generation = 0;

    public WordStateAdapter(@NonNull FragmentActivity activity, List<Word> words) {
        super(activity);
        this.words.clear();
        this.words.addAll(words);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return DictateFragment.newInstance(words.get(position), position, words.size());
    }

    /**
     * Not bounds-checked, so a bad position throws IndexOutOfBoundsException.
     */
    public Word getWord(int pos) {
        return words.get(pos);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public long getItemId(int position) {
        // For example, generation 1 and position 2 give 4294967298.
        return ((long) generation << 32) | position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // The int cast keeps the low 32 bits, which hold the position.
        int position = (int) itemId;
        return (itemId >>> 32) == generation && position >= 0 && position < words.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setWords(List<Word> words) {
        // Item ids include a generation that changes here, so fragments already created are
        // rebuilt instead of being kept.
        generation++;
        this.words.clear();
        this.words.addAll(words);
        notifyDataSetChanged();
    }
}

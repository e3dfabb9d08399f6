/*
 * Supplies tags to a flow layout: a subclass builds each tag's view in createView, and getCount
 * and getItem expose the items. A single listener, registered through the package-private setter,
 * is called by notifyDataChanged after data or selection changes. Selection callbacks and
 * isEnabled are hooks for subclasses, and a deprecated set of selected indexes is kept alongside
 * the items.
 */
package com.alvimex.book.view.flowlayout;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private List<T> dataList;

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it show through; call
     * notifyDataChanged after them. A null list gives a count of zero.
     */
    public TagAdapter(List<T> datas) {
        dataList = datas;
    }

    private OnDataChangedListener dataChangedListener;

    @Deprecated
    private HashSet<Integer> selectedSet = new HashSet<>();

    public abstract View createView(FlowLayout parent, int position, T data);

    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Holds one listener only; a new registration replaces the old one.
     */
    void setOnDataChangedListener(OnDataChangedListener listener) {
        dataChangedListener = listener;
    }

    /**
     * The default selection hooks only log; override them to restyle a tag's view when it is
     * selected or unselected.
     */
    public void onSelected(int position, View view) {
        Log.d("TagAdapter", "onSelected " + position);
    }

    public void onUnSelected(int position, View view) {
        Log.d("TagAdapter", "unSelected " + position);
    }

    public boolean isEnabled(int position, T data) {
        return false;
    }

    /**
     * Copies the indexes into the adapter's own set after clearing it, so null empties the
     * selection, then notifies the listener.
     */
    @Deprecated
    public void setSelectedSet(Set<Integer> set) {
        selectedSet.clear();
        if (set != null) {
            selectedSet.addAll(set);
        }
        notifyDataChanged();
    }

    @Deprecated
    public void setSelectedIndexes(int... indexes) {
        // Duplicate indexes collapse into one entry.
        Set<Integer> set = new HashSet<>();
        for (int index : indexes) {
            set.add(index);
        }
        setSelectedSet(set);
    }

    @Deprecated
    public TagAdapter(T[] datas) {
        // Copies the array into a new ArrayList, so later changes to the array are not seen.
        dataList = new ArrayList<T>(Arrays.asList(datas));
    }

    @Deprecated
    HashSet<Integer> getSelectedSet() {
        return selectedSet;
    }

    public T getItem(int position) {
        // Throws for a null list or for an index outside 0..getCount()-1.
        return dataList.get(position);
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    public void notifyDataChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.onChanged();
        }
    }
}

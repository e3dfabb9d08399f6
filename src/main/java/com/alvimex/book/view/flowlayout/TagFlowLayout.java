/*
 * Builds its tags from the adapter. setAdapter registers this layout as the adapter's change
 * listener and calls onChanged at once. Each onChanged drops all children and recreates one view
 * per item in order, marking the items in the adapter's selected set.
 */
package com.alvimex.book.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout filled from a {@link TagAdapter}: one view per item, rebuilt when the adapter
 * reports a change; taps on a tag go to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // A null adapter throws here.
        adapter.setOnDataChangedListener(this);
        onChanged();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged() {
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.createView(this, i, adapter.getItem(i));
            addView(view);
            // Selection is restored on every rebuild: the view's selected state is set and the
            // adapter's onSelected hook is called.
            if (adapter.getSelectedSet().contains(i)) {
                view.setSelected(true);
                adapter.onSelected(i, view);
            }
            // position is captured per view; the return value of onTagClick is not used.
            view.setOnClickListener(v -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
        }
    }
}

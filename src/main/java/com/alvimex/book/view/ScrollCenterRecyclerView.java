/*
 * Adds helpers that smooth-scroll a horizontally oriented LinearLayoutManager list so a given
 * child or adapter position sits centered in the padded content area. centerPosition centers the
 * item directly when its view holder exists; otherwise it jumps to the position first and retries
 * once on a later main-thread message.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView水平居中RecyclerView
 */
public class ScrollCenterRecyclerView extends RecyclerView {


    public ScrollCenterRecyclerView(@NonNull Context context) {
        this(context,null);
    }

    public ScrollCenterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public ScrollCenterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //RecyclerView居中item
    public void centerView(View view)
    {
        RecyclerView.LayoutManager lm=getLayoutManager();
        // With any other layout manager or a vertical orientation the call does nothing.
        if(lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation()==HORIZONTAL)
        {
            int space=getWidth()-getPaddingLeft()-getPaddingRight();
            // space becomes the left edge that centers the child: width 1000, no padding and child
            // width 200 give 400, so a child at left 700 is scrolled by 300.
            space=getPaddingLeft()+(space-view.getWidth())/2;
            smoothScrollBy(view.getLeft()-space,0);
        }
    }

    //RecyclerView居中pos
    public void centerPosition(int position)
    {
        RecyclerView.ViewHolder vh=findViewHolderForAdapterPosition(position);
        if(vh!=null)
        {
            centerView(vh.itemView);
        }
        else
        {
            // The item is not laid out yet, so jumping brings it into range before centering can
            // measure its position.
            scrollToPosition(position);
            // Runs after the jump has had a chance to lay the item out; if the holder is still
            // missing, nothing more happens.
            post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder vh=findViewHolderForAdapterPosition(position);
                    if(vh!=null)
                    {
                        centerView(vh.itemView);
                    }
                }
            });
        }
    }
}

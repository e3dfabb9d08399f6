/*
 * Spaces list items by setting each child's margins, not the decoration offsets. The first item
 * gets a wide left margin, the last a wide right margin, and every other side a narrow one,
 * converted from dp.
 */
package com.calneria.nordarix.widget.itemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration{
    int innerSpacing=20;
    int edgeSpacing=125;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int totalCount = parent.getAdapter().getItemCount();
        // With 3 items, position 0 gets left 125dp and right 20dp, and position 2 gets left 20dp
        // and right 125dp. A single item gets 125dp on both sides.
        int leftSpacing = itemPosition == 0 ? edgeSpacing : innerSpacing;
        int rightSpacing = itemPosition == totalCount - 1 ? edgeSpacing : innerSpacing;
        leftSpacing= DensityUtil.dip2px(SPUtils.getApp(),leftSpacing);
        rightSpacing= DensityUtil.dip2px(SPUtils.getApp(),rightSpacing);
        if(view.getLayoutParams() instanceof RecyclerView.LayoutParams){
            RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) view.getLayoutParams();
            // Top 30 and bottom 60 are passed as pixels, without the dp conversion used for the
            // sides.
            params.setMargins(leftSpacing,30,rightSpacing,60);
            view.setLayoutParams(params);
        }
        super.getItemOffsets(outRect, view, parent, state);
    }
}

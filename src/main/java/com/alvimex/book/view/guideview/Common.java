/*
 * Turns a Component into a View whose MaskView layout params carry that component's offsets,
 * anchor and fit. It also gives a view's window bounds as a Rect moved into another origin's
 * coordinates.
 */
package com.alvimex.book.view.guideview;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 类描述：公共方法适用的类
 */
class Common {

    static View componentToView(LayoutInflater inflater, Component c) {
        View view = c.getView(inflater);
        MaskView.LayoutParams lp = new MaskView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.offsetX = c.getXOffset();
        lp.offsetY = c.getYOffset();
        lp.targetAnchor = c.getAnchor();
        lp.targetParentPosition = c.getFitPosition();
        view.setLayoutParams(lp);
        return view;
    }


    /**
     * 获得Rect,相对于指定View
     */
    static Rect getViewAbsRect(View v, int relativeLeft, int relativeTop) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        Rect rect = new Rect();
        // Uses the measured size, so the view must already have been measured. Example: a view at
        // window (100, 300) measuring 200 by 50, with origin (0, 80), gives Rect(100, 220, 300,
        // 270).
        rect.set(location[0], location[1], location[0] + v.getMeasuredWidth(), location[1] + v.getMeasuredHeight());
        rect.offset(-relativeLeft, -relativeTop);
        return rect;
    }

}

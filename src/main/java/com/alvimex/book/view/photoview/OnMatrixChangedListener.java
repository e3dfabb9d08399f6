package com.alvimex.book.view.photoview;

import android.graphics.RectF;

/**
 * Callback that receives new display bounds.
 */
public interface OnMatrixChangedListener {

    /**
     * @param rect - Rectangle with the new display bounds.
     */
    void onMatrixChanged(RectF rect);
}

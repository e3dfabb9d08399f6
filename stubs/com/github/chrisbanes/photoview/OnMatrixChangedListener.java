/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes, not served by any registry): told the image's
 * new bounds in the view after each zoom, pan or new image.
 */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}

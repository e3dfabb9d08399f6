/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes, not served by any registry): told of a single
 * tap on the view, with the tap's view coordinates.
 */
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}

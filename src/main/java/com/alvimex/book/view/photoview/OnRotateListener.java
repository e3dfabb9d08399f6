/*
 * Callback receiving a rotation change in degrees and the pivot point it turns around.
 */
package com.alvimex.book.view.photoview;

interface OnRotateListener {
    void onRotate(float degrees, float centerX, float centerY);
}

/*
 * Turns two-finger touch movement into incremental rotation callbacks. Each move measures the
 * angle of the line through the first two pointers from its slope and reports the change since the
 * last measurement, pivoting at their midpoint; a pointer going down or up while two pointers are
 * counted re-measures the reference angle.
 */
package com.alvimex.book.view.photoview;

import android.view.MotionEvent;

public class RotationDetector {

    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;
    private float previousSlope;
    private float currentSlope;
    private OnRotateListener listener;

    private static final int MAX_ROTATION_DEGREES = 120;

    public RotationDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    private float computeSlope(MotionEvent event) {
        firstX = event.getX(0);
        firstY = event.getY(0);
        secondX = event.getX(1);
        secondY = event.getY(1);
        return (secondY - firstY) / (secondX - firstX);
    }

    public void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    currentSlope = computeSlope(event);
                    double deltaDegrees = Math.toDegrees(Math.atan(currentSlope))
                            - Math.toDegrees(Math.atan(previousSlope));
                    // atan yields angles between -90 and 90, so a line turning past vertical
                    // jumps: going from 89 to -89 degrees gives -178, which exceeds the cap and is
                    // dropped instead of being reported as a spin.
                    if (Math.abs(deltaDegrees) <= MAX_ROTATION_DEGREES) {
                        listener.onRotate((float) deltaDegrees, (firstX + secondX) / 2, (firstY + secondY) / 2);
                    }
                    // Updated even when a jump was dropped, so the next move compares against the
                    // new angle.
                    previousSlope = currentSlope;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Reset the reference slope when a second finger goes down or up
                    previousSlope = computeSlope(event);
                }
                break;
        }
    }
}

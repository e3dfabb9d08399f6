/*
 * Stand-in for GuideView 1.x (com.binioter.guideview, not served by any registry): a view shown by a
 * Guide next to the highlighted target, where getAnchor / getFitPosition / the offsets (dp) say.
 */
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    /** Anchor: below the target. */
    int ANCHOR_BOTTOM = 4;

    /** Fit: aligned with the target's start edge. */
    int FIT_START = 16;
    /** Fit: aligned with the target's end edge. */
    int FIT_END = 32;
    /** Fit: centred on the target. */
    int FIT_CENTER = 48;

    /** Highlight shapes (GuideBuilder.setHighTargetGraphStyle). */
    int ROUNDRECT = 0;
    int CIRCLE = 1;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}

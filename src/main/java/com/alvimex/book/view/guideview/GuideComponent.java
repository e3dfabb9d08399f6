package com.alvimex.book.view.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The guides' own names for a {@link Component}: gravity is the anchor side (Component.ANCHOR_*),
 * radius is the fit along that side (Component.FIT_*), offsets are in dp.
 */
public interface GuideComponent extends Component {

    int getGravity();

    View createView(LayoutInflater inflater);

    int getRadius();

    int getOffsetX();

    int getOffsetY();

    @Override
    default View getView(LayoutInflater inflater) {
        return createView(inflater);
    }

    @Override
    default int getAnchor() {
        return getGravity();
    }

    @Override
    default int getFitPosition() {
        return getRadius();
    }

    @Override
    default int getXOffset() {
        return getOffsetX();
    }

    @Override
    default int getYOffset() {
        return getOffsetY();
    }
}

package com.calneria.nordarix.widget.magicIndicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * Line indicator of the app's tab rows. The coloured ones (BlueLinePagerIndicator,
 * RedLinePagerIndicator) draw its line rect with their own gradients.
 */
public class LinePagerIndicatorEx extends LinePagerIndicator {

    public LinePagerIndicatorEx(Context context) {
        super(context);
    }
}

package com.calneria.nordarix.util;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;

public class ScreenScaleUtils {

    public static int toScreenPx(float px) {
        return ((int) (getScaleUnit(px) * 1.3461539f));
    }

    // Screen width minus a 19dp margin per item, divided among the given number of items.
    public static int getScaleUnit(float base) {
        // Width 1080px, 19dp = 57px, base 4: (1080 - 228) / 4 = 213.
        return (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(SPUtils.getApp(), 19.0f) * base) / base);
    }
}

/*
 * Sizes book covers shown number per row.
 */
package com.calneria.nordarix.util;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;

public class CommonUtils {

    public static int getCoverWidth(float number) {
        int screenWidth = DensityUtil.getScreenWidth();
        int padding = DensityUtil.dip2px(SPUtils.getApp(), 19f);
        // Each cover gets an equal share of the width after subtracting 19dp per cover, e.g. width
        // 1080, 57px padding and 3 covers give 303 wide and 407 high.
        return (int) ((screenWidth - padding * number) / number);
    }

    /**
     * 封面高度按宽度的固定比例（35:26）计算
     */
    public static int getCoverHeight(float number) {
        int coverWidth = getCoverWidth(number);
        return (int) (1.3461539f * coverWidth);
    }
}

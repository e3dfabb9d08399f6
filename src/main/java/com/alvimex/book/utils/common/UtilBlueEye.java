/*
 * Maps an intensity to an ARGB overlay colour that grows more opaque and darker as intensity
 * rises.
 */
package com.alvimex.book.utils.common;

import android.graphics.Color;

/**
 * <pre>
 *     desc   : 蓝光滤镜相关的工具类
 * </pre>
 */
public class UtilBlueEye {

    /**
     * @param intensity 滤镜强度，限制在 10 -- 80
     * @return 滤镜颜色
     */
    public static int calculateFilterColor(int intensity) {
        int alpha;
        int red;
        int green;
        int blue;

        if (intensity < 10) {
            intensity = 10;
        }
        if (intensity > 80) {
            intensity = 80;
        }
        // change runs from 0.125 to 1; at 80 the colour is argb(180, 10, 10, 0), and at 10 it is
        // argb(22, 176, 158, 52) after truncation.
        float change = intensity / 80f;
        alpha = (int) (change * 180.0f);
        red = (int) (200.0f - 190.0f * change);
        green = (int) (180.0f - 170.0f * change);
        blue = (int) (60.0f - change * 60.0f);

        return Color.argb(alpha, red, green, blue);
    }

}

package com.alvimex.book.utils.common;

public class ColorUtils {

    /** The eye-protection filter colour for an intensity of 10..80. */
    public static int getAlphaColor(int intensity) {
        return UtilBlueEye.calculateFilterColor(intensity);
    }
}

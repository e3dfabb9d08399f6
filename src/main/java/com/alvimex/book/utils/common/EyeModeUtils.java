package com.alvimex.book.utils.common;

public class EyeModeUtils {

    /** The eye-protection filter colour for an intensity of 10..80. */
    public static int getEyeModeColor(int intensity) {
        return UtilBlueEye.calculateFilterColor(intensity);
    }
}

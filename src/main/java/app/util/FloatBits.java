package app.util;

import kotlin.internal.InlineOnly;

public final class FloatBits {
    @InlineOnly
    public static final float fromIntBits(int i) {
        return Float.intBitsToFloat(i);
    }
}

package app.util;

import kotlin.a1_2;

public final class FloatBits {
    @a1_2
    public static final float fromIntBits(int i) {
        return Float.intBitsToFloat(i);
    }
}

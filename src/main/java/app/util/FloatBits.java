/*
 * Reinterprets an int's bits as a float with no numeric conversion, so 0x3F800000 yields 1.0f.
 */
package app.util;

import kotlin.internal.InlineOnly;

public final class FloatBits {
    @InlineOnly
    public static final float fromIntBits(int bits) {
        return Float.intBitsToFloat(bits);
    }
}

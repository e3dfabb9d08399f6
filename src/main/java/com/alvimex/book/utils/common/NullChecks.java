package com.alvimex.book.utils.common;

import androidx.annotation.r0_2;

public class NullChecks {

    private NullChecks() {
    }
    /**
     * Returns the argument unchanged, so it can be used inline in an expression.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static <T> T requireNonNullWithMessage(T obj, @r0_2 Object message) {
        if (obj == null)
            throw new NullPointerException(String.valueOf(message));
        return obj;
    }
}

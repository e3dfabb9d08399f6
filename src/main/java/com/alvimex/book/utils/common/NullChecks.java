/*
 * Static null guards that return their argument unchanged and throw NullPointerException on null;
 * every two-argument form funnels into requireNonNullWithMessage.
 */
package com.alvimex.book.utils.common;

import androidx.annotation.Nullable;

public class NullChecks {

    protected NullChecks() {
    }
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static <T> T requireNonNullWithMessage(T obj, @Nullable Object message) {
        // A null message gives the exception the text "null" through String.valueOf.
        if (obj == null)
            throw new NullPointerException(String.valueOf(message));
        return obj;
    }

    public static <T> T checkNotNull(T obj, @Nullable Object message) {
        return requireNonNullWithMessage(obj, message);
    }

    public static <T> T checkNotNullWithMessage(T obj, @Nullable Object message) {
        return requireNonNullWithMessage(obj, message);
    }
}

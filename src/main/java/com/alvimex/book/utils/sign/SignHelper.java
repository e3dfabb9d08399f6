/*
 * Lazily creates one SignManagerImpl on first call and returns that same instance on later calls.
 */
package com.alvimex.book.utils.sign;

public class SignHelper {

    private static ISignApi sInstance;

    public static ISignApi getSignApi() {
        if (sInstance == null) {
            sInstance = new SignManagerImpl();
        }
        return sInstance;
    }
}

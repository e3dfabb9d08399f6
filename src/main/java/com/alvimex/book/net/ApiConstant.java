/*
 * Holds one shared static HTTPS base address string.
 */
package com.alvimex.book.net;

public class ApiConstant {
    /**
     * Not final, so any code can reassign it at runtime.
     */
    public static String HOST = "https://api.bookservice.example";
}

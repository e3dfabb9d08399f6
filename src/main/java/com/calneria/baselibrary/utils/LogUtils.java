/*
 * Short d, i and e logging calls that forward tag and message unchanged to the matching Logger
 * level.
 */
package com.calneria.baselibrary.utils;

import com.alvimex.book.utils.common.Logger;

public class LogUtils {

    public static void d(String tag, Object msg) {
        Logger.debug(tag, msg);
    }

    public static void i(String tag, Object msg) {
        Logger.info(tag, msg);
    }

    public static void e(String tag, Object msg) {
        Logger.error(tag, msg);
    }
}

/*
 * Exposes the base library's LogUtils under this package, adding nothing.
 */
package com.alvimex.book.utils.common;

public class LogUtils extends com.calneria.baselibrary.utils.LogUtils {
}

/*
 * Adds nothing to StatusBarUtils; it only makes those helpers available from this app's util
 * package.
 */
package com.calneria.nordarix.util;

import com.alvimex.book.utils.common.StatusBarUtils;

public class ScreenUtils extends StatusBarUtils {
}

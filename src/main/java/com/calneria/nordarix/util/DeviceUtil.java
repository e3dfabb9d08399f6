/*
 * Adds nothing to DeviceIdUtil; it only makes that class available from this app's util package.
 */
package com.calneria.nordarix.util;

import com.alvimex.book.utils.DeviceIdUtil;

public class DeviceUtil extends DeviceIdUtil {
}

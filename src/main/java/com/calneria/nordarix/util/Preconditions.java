/*
 * Adds nothing to NullChecks; it only makes those checks available from this app's util package.
 */
package com.calneria.nordarix.util;

import com.alvimex.book.utils.common.NullChecks;

public class Preconditions extends NullChecks {
}

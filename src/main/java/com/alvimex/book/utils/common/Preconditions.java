/*
 * Exposes NullChecks under the Preconditions name, adding no members.
 */
package com.alvimex.book.utils.common;

public class Preconditions extends NullChecks {
}

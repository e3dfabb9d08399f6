/*
 * Declares an empty final class with no fields or methods.
 */
package com.alvimex.book.utils.common;

public final class MiscUtils {

}

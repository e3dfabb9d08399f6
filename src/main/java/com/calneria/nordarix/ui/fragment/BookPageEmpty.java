/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.calneria.nordarix.ui.fragment;

public final class BookPageEmpty {
}

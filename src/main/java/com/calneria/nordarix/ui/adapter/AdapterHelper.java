/*
 * Declares an empty final class with no fields or methods.
 */
package com.calneria.nordarix.ui.adapter;

public final class AdapterHelper {
}

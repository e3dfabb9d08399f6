/*
 * Declares an empty package-private interface with no methods to implement.
 */
package com.calneria.nordarix.widget.wheelpicker;

interface WheelPickerBase {
}

/*
 * Declares a string tag and a boolean flag that an item exposes for suspension display.
 */
package com.calneria.nordarix.widget.itemDecoration;

public interface ISuspensionInterface {
    String getSuspensionTag();

    boolean isShowSuspension();
}

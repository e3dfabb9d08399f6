package com.calneria.nordarix.widget.itemDecoration;

/**
 * Row data for SuspensionDecoration. Consecutive items with equal tags share one group header.
 */
public interface SuspensionItem {
    /**isShowSuspension*/
    boolean isShowSuspension();
    /**
     * get SuspensionTag
     * @return SuspensionTag
     */
    String getSuspensionTag();
}

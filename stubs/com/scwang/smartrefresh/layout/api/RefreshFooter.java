/*
 * Stand-in for SmartRefreshLayout 1.1.x (not served by any registry): a view shown below the content
 * while loading more; it also shows the "no more data" state.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Shows or clears the "no more data" state; returns whether the footer shows it. */
    boolean setNoMoreData(boolean noMoreData);
}

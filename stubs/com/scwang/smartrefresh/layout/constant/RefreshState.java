// Stand-in for SmartRefreshLayout's RefreshState (com.scwang.smartrefresh, not served by any
// registry): the states this stand-in's layout can be in, as SmartRefreshLayout.getState() reports.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, Refreshing, Loading
}

/*
 * Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh, not served by any registry):
 * what SmartRefreshLayout needs from a header or footer it hosts.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public interface RefreshInternal {
    /** The view shown while pulling/refreshing. */
    @NonNull
    View getView();

    /** First colour is the background, second the accent. */
    void setPrimaryColors(@ColorInt int... colors);
}

/*
 * Two calls a view implements to show and hide its loading indicator.
 */
package com.calneria.nordarix.base;

public interface LoadingView {
    void showLoading();

    void hideLoading();
}

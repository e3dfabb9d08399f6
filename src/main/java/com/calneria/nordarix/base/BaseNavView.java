/*
 * Implemented by views whose menu controls can be redrawn through refreshView.
 */
package com.calneria.nordarix.base;

public interface BaseNavView {
    /**
     * 刷新菜单控件
     */
    void refreshView();
}

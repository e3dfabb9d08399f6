package com.calneria.nordarix.base;

/**
 * 自定义回调
 */
public interface ActionCallback {

    /**
     * On action performed.
     */
    void onAction();
}

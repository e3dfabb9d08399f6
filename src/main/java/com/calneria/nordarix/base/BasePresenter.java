/*
 * Declares a paired subscribe and unsubscribe, with no arguments or results, for presenters to
 * implement.
 */
package com.calneria.nordarix.base;

/**
 * 描述：基本协助接口
 *
 */
public interface BasePresenter {
    void subscribe();

    void unsubscribe();
}

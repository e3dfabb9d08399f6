/*
 * Defines the presenter lifecycle: subscribe starts its work, unsubscribe releases it.
 */
package com.alvimex.book.base;

public interface BasePresenter {
    /**
     * Presenter初始化操作
     */
    void subscribe();

    /**
     * 结束销毁Presenter，比如取消请求，清除缓存
     */
    void unsubscribe();
}

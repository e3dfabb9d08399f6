/*
 * The contract a view implements: it receives its presenter, switches its loading, empty and retry
 * states, and shows error text.
 */
package com.alvimex.book.base;

public interface BaseView<T> {

    /**
     * 设置Presenter对象，与View连接
     *
     * @param presenter 一般在View初始化的时候调用。
     */
    void setPresenter(T presenter);

    /**
     * 设置是否正在加载
     */
    void setLoadingView(boolean isLoading);

    /**
     * 设置是否是没有数据状态
     */
    void setNoDataView(boolean isNoData);

    /**
     * 设置是否是重试状态
     */
    void setRetryView(boolean isRetry);

    /**
     * 错误提示
     */
    void showErrorMsg(String errorMsg);
}

package com.calneria.nordarix.base;

/**
 * 通用的view
 *
 */
public interface BaseView<T> {

    /**
     * Each view uses its own part of these; what a view does not take is left empty.
     */
    default void setPresenter(T presenter) {
    }

    default void setLoadingView(boolean active) {
    }

    default void setNoDataView(boolean active) {
    }

    default void setRetryView(boolean active) {
    }

    default void showErrorMsg(String errorMsg) {
    }

    default void hideLoading() {
    }

    /**
     * 添加更新的内容; the presenters hand themselves in through it.
     */
    default void showData(T data) {
        setPresenter(data);
    }

    /**
     * 提示的
     */
    default void showError(String error) {
    }

    /**
     * 进度
     */
    default void showProgress(boolean visible) {
    }

    /**
     * 空布局
     */
    default void showEmpty(boolean errorEmpty) {
    }

    /**
     * 刷新状态
     */
    default void setRefreshing(boolean refreshing) {
    }
}

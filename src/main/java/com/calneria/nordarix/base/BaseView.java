package com.calneria.nordarix.base;

/**
 * 通用的view
 *
 */
public interface BaseView<T> {

    /**
     * 添加更新的内容
     */
    void showData(T data);

    /**
     * 提示的
     */
    void showError(String error);

    /**
     * 进度
     */
    void showProgress(boolean visible);

    /**
     * 空布局
     */
    void showEmpty(boolean errorEmpty);

    /**
     * 刷新状态
     */
    void setRefreshing(boolean refreshing);
}

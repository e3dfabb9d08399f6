/*
 * Defers a fragment's first load until its view exists and it is visible, then reports later
 * visibility changes through onVisibleChanged. onViewCreated and setUserVisibleHint share
 * firstLoad, loaded and rootView; whichever first sees both conditions calls onLazyLoad once.
 */
package com.calneria.nordarix.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Fragment 实现懒加载
 *
 */

public abstract class LazyLoadFragment extends MessageFragment {
    private static final String TAG = MessageFragment.class.getSimpleName();
    /**
     * 是否把保存的根视图传给 onViewCreated
     */
    private boolean keepRootView;
    /**
     * 标识视图是否对用户可见
     */
    private boolean loaded;
    /**
     * 保存是否是第一次加载
     */
    private boolean firstLoad;
    /**
     * 首次创建的根视图
     */
    private View rootView;

    /**
     * Runs in onCreate and onDestroy, so a setKeepRootView call made before onCreate is
     * overwritten with true.
     */
    private void resetState() {
        firstLoad = true;
        loaded = false;
        rootView = null;
        keepRootView = true;
    }

    protected boolean isLoaded() {
        return loaded;
    }

    protected void onVisibleChanged(boolean isVisible) {
    }

    protected void onLazyLoad() {
    }

    /**
     * 设置是否使用保存的根视图
     */
    protected void setKeepRootView(boolean keepRootView) {
        this.keepRootView = keepRootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // rootView is cleared only by resetState, not by onDestroyView, so on a recreated view
        // this block is skipped and the first view is kept.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (firstLoad) {
                    onLazyLoad();
                    firstLoad = false;
                }
                onVisibleChanged(true);
                loaded = true;
            }
        }
        super.onViewCreated(keepRootView ? rootView : view, savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before any view exists are ignored; onViewCreated reads the hint
        // itself.
        if (rootView == null) {
            return;
        }
        if (firstLoad && isVisibleToUser) {
            onLazyLoad();
            firstLoad = false;
        }

        if (isVisibleToUser) {
            onVisibleChanged(true);
            loaded = true;
            return;
        }

        // Only a change from reported-visible to hidden is passed on; hiding a fragment that was
        // never reported visible calls nothing.
        if (loaded) {
            loaded = false;
            onVisibleChanged(false);
        }
    }
}

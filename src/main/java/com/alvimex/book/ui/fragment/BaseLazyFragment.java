/*
 * Holds back a subclass's data loading until its view exists and the fragment is resumed. Three
 * flags are set and cleared by the lifecycle callbacks, and tryLazyLoad is the one place that
 * checks them. onDestroyView resets the loaded flag, so a rebuilt view loads again.
 */
package com.alvimex.book.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * lazyLoad runs once per created view, at whichever of onCreateView or onResume happens later, so it needs both a
 * built view and a resumed fragment.
 */
public abstract class BaseLazyFragment extends Fragment {
    private boolean isViewCreated = false;
    private boolean isDataLoaded = false;
    private boolean isResumed = false;

    /**
     * 子类实现布局文件ID
     */
    protected abstract int getLayoutId();

    /**
     * 子类实现视图初始化
     */
    protected abstract void initView(View rootView, Bundle savedInstanceState);

    /**
     * 子类实现数据懒加载逻辑
     * 只有在Fragment可见且未加载过数据时调用
     */
    protected abstract void lazyLoad();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView, savedInstanceState);
        // Raised only after initView, so lazyLoad never sees an uninitialized view.
        isViewCreated = true;
        tryLazyLoad();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isResumed) {
            isResumed = true;
            tryLazyLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isResumed lets the next onResume try again, but isDataLoaded still blocks a
        // second load for the same view.
        isResumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isDataLoaded = false;
    }

    private void tryLazyLoad() {
        if (isViewCreated && isResumed && !isDataLoaded) {
            lazyLoad();
            isDataLoaded = true;
        }
    }

    /**
     * 强制重新加载数据（用于需要主动刷新的场景）
     */
    protected void forceLazyLoad() {
        // Only clears the flag; the reload runs now if the view exists and the fragment is
        // resumed, otherwise at the next callback that meets both.
        isDataLoaded = false;
        tryLazyLoad();
    }

}

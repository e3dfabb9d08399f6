/*
 * Runs tasks off the calling thread on one lazily created cached thread pool, or on a new thread
 * when the pool could not be made. It also posts tasks to the Android main thread.
 */
package com.alvimex.book.utils.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程执行工具类
 *
 */
public final class AppExecutor {

    public static final String TAG = "c0";
    public static final AppExecutor INSTANCE = new AppExecutor();

    //线程池单例
    private ExecutorService executor;

    private AppExecutor() {
    }

    /**
     * Synchronized so that concurrent first calls create only one pool; a cached pool reuses idle
     * threads and has no upper bound on its thread count.
     */
    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            try {
                //创建一个可缓存的线程池
                //线程会循环使用, 空闲的线程一段时间之后会自动被销毁, 线程的数量是动态变化的, 和任务数一起变化
                executor = Executors.newCachedThreadPool();
            } catch (Exception e) {
                Logger.error(TAG, "create thread service error:" + e.getMessage());
            }
        }
        return executor;

    }

    /**
     * 提交一个任务给线程池异步执行; 线程池不可用时新建线程执行
     *
     * @param runnable 要执行的任务
     */
    public void execute(Runnable runnable) {
        // If creation failed, getExecutor returns null here and tries again on the next call.
        Executor executor = getExecutor();
        if (executor != null) {
            executor.execute(runnable);
        } else {
            new Thread(runnable).start();
        }
    }

    /**
     * 在主线程执行
     */
    public void runOnMainThread(Runnable runnable) {
        // The task is always queued on the main looper, so it runs later even when called from the
        // main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

}

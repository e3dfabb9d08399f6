package com.alvimex.book.utils.common.schedulers;

import io.reactivex.Scheduler;

/**
 * <pre>
 *     desc   : 封装线程调度
 * </pre>
 */
public interface BaseSchedulerProvider {

    /**
     * Callers take threads from here instead of naming concrete RxJava schedulers.
     */
    Scheduler computation(); // 计算操作

    Scheduler io(); // IO操作

    Scheduler ui();

}

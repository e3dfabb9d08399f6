/*
 * Hands out RxJava schedulers through one shared instance that serves both provider interfaces it
 * implements. computation and io come from Schedulers, while ui and mainThread both return the
 * Android main-thread scheduler.
 */
package com.alvimex.book.utils.common.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The one scheduler provider of the app; every scheduler(s) package name hands out this instance.
 */
public class SchedulerProvider implements com.calneria.nordarix.util.schedulers.BaseSchedulerProvider,
        schedulers.SchedulerProvider {

    private static final SchedulerProvider INSTANCE = new SchedulerProvider();

    protected SchedulerProvider() {
    }

    public static SchedulerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}

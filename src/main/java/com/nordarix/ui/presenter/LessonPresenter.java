/*
 * Loads the lessons of one unit from BookRepository2 and shows them, or shows an error with the
 * empty state. The presenter registers itself with the checked view through showData. It runs the
 * request on io, delivers on the main thread and keeps the subscription so hideLoading can cancel
 * it.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.LessonContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class LessonPresenter implements LessonContract.Presenter {

    private static final String TAG = "ij";
    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final LessonContract.View2 view;

    public LessonPresenter(@NonNull LessonContract.View2 tasksView) {
        this.dataSource = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.showData(this);
    }

    private void showLessons(List<LessonModel> data) {
        view.showLessons(data);
    }

    /**
     * Receives the throwable's raw message without ErrorMessageUtils. The error is shown before
     * the empty state is switched on.
     */
    private void showError(String message) {
        view.showError(message);
        view.showEmpty(true);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Disposes any lesson request still running, so neither showLessons nor showError follows
        // it.
        disposables.clear();
    }

    /**
     * The four arguments go to getLessonsByUnit unchanged and in the same order.
     */
    @Override
    public void requestLessons(String groupName, String bookId, String version, String kindId) {
        Disposable disposable = dataSource.getLessonsByUnit(groupName, bookId, version, kindId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showLessons,
                        (throwable) -> showError(throwable.getMessage()));
        disposables.add(disposable);
    }
}

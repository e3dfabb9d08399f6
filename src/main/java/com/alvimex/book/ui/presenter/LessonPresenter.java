/*
 * Subscribes to the repository's lesson-with-audio stream on the IO scheduler and hands results
 * back on the UI scheduler. The view is bound in the constructor via setPresenter before any load
 * can run.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.NullChecks;

import book.contract.LessonContract;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Loads lessons for LessonContract.View2 and forwards either the list or the error message to it.
 * Every subscription is tracked so onLoadFinish can cancel it.
 */
public class LessonPresenter implements LessonContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final LessonContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public LessonPresenter(@NonNull LessonContract.View2 view) {
        repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        disposables = new CompositeDisposable();
        // Scheduler provider and view are checked for null here, so a bad wiring fails at
        // construction instead of inside a subscription.
        schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");
        this.view = NullChecks.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        // dispose() closes the container for good: any subscription added afterwards, including
        // one from a later loadLessons call, is disposed immediately, so this acts as final
        // teardown.
        disposables.dispose();
    }


    private void showLessons(List<Lesson> lessonList) {
        view.showLessons(lessonList);

    }

    @Override
    public void loadLessons(boolean ignoreSoundUrl, String bookNo, String homeworkNo) {

        // ignoreSoundUrl, bookNo and homeworkNo pass through unchanged. An error reaches the view
        // only as its message, which is null when the throwable carries none.
        Disposable disposable = repository.loadLessonWithAudio(ignoreSoundUrl, bookNo, homeworkNo)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showLessons, throwable -> view.showLoadLessonsError(throwable.getMessage()));
        // Tracking the subscription lets onLoadFinish cancel a load still in flight, so the view
        // is not updated after teardown.
        disposables.add(disposable);
    }
}

/*
 * Loads a book's lesson list from the shared BookRepository on the io scheduler and shows it on a
 * LessonListContract view on the main thread, or shows the error text instead. The subscription is
 * kept in a CompositeDisposable that onLoadFinish disposes; after that, new loads are disposed as
 * soon as they are added.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.TextbookSdk;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import book.contract.LessonListContract;

/**中文课文
 *
 */
public class ChineseLessonPresenter implements LessonListContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final LessonListContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public ChineseLessonPresenter(@NonNull LessonListContract.View2 tasksView) {
        this.repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");

        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Runs last so the view gets a fully built presenter.
        this.view.onDataLoaded(this);
    }


    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        if (null != disposables) {
            disposables.dispose();
        }
    }


    /**
     * Loads lessons through loadWordChinese with the flag true and shows them.
     */
    @Override
    public void loadLessons(String bookId) {
        // Only the list callback and showError reach the view; there is no loading state to reset.
        Disposable disposable = repository.loadWordChinese(true, bookId)
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        this::showLessons,
                        throwable -> view.showError(throwable.getMessage()));
        // Each call adds a new subscription without cancelling earlier ones, so repeated calls can
        // each deliver a list.
        disposables.add(disposable);
    }

    private void showLessons(List<Lesson> list) {
        view.showLessons(list);
    }
}

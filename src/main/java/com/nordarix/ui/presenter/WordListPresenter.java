/*
 * Loads the words matching four given ids from the BookRepository2 singleton and hands them to a
 * WordContract view. The constructor registers with the view through showData. loadWords runs the
 * search on io, delivers on ui and keeps its subscription in a CompositeDisposable that
 * hideLoading clears.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.WordModel;
import com.calneria.nordarix.util.Preconditions;

import contract.WordContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class WordListPresenter implements WordContract.Presenter {


    private static final String TAG = "fj";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final WordContract.View2 view;

    public WordListPresenter(@NonNull WordContract.View2 view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    private void showWords(List<WordModel> data) {
        view.showWordList(data);
    }

    @Override
    public void hideLoading() {
        compositeDisposable.clear();
    }

    @Override
    public void loadWords(String publishingId, String bookId, String subjectId, String lessonId) {
        // The four ids pass to searchWords unchanged and in the same order.
        Disposable disposable = repository.searchWords(publishingId, bookId, subjectId, lessonId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showWords, throwable -> {
                    // The raw throwable message is passed on without going through
                    // ErrorMessageUtils, and it can be null.
                    showError(throwable.getMessage());
                });
        compositeDisposable.add(disposable);
    }

    private void showError(String errorMessage) {
        // A failure both reports the message and switches the view to its empty state.
        view.showError(errorMessage);
        view.showEmpty(true);
    }
}

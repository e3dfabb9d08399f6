/*
 * Asks the shared BookRepository for one book's parameters on the IO scheduler and observes the
 * result on the UI scheduler, keeping each subscription in a CompositeDisposable. The constructor
 * binds itself to the view through setPresenter, so the view holds a reference back before any
 * load call. onLoadFinish cancels pending subscriptions but leaves the container usable for later
 * loads.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.NullChecks;

import book.contract.BookParamContract;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BookParamPresenter implements BookParamContract.Presenter {


    @NonNull
    private final BookRepository repository;

    @NonNull
    private final BookParamContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookParamPresenter(@NonNull BookParamContract.View2 view) {
        repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        disposables = new CompositeDisposable();
        // The scheduler provider and the view are both null-checked with a message, so a missing
        // one fails at construction rather than on the first load.
        schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");
        this.view = NullChecks.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // Registering with the view comes last, after every final field is set, so the view can
        // call back into a fully built presenter.
        this.view.setPresenter(this);
    }

    @Override
    public void onLoadStart() {

    }


    @Override
    public void onLoadFinish() {
        // clear() disposes the tracked subscriptions but, unlike dispose(), keeps the container
        // open, so loadBookParam can still be called afterwards.
        disposables.clear();
    }


    @Override
    public void loadBookParam(String book_no, String homeworkNo) {
        Disposable disposable = repository.loadBookParam(book_no, homeworkNo)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(paramModel -> {

                }, throwable -> {

                });
        disposables.add(disposable);
    }
}

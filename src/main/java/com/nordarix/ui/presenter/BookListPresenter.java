/*
 * Deletes a listener book and loads the list of listener books through the shared BookRepository2.
 * Each request runs on the io scheduler and reports back on the ui scheduler. Results and errors
 * go to the BookDetailContract.Presenter held in the view field, which the constructor registers
 * with this object. All pending requests are kept in one CompositeDisposable that hideLoading
 * clears.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.BookDetailContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * Implements BookDetailContract.View2 and keeps a BookDetailContract.Presenter in its view field.
 * It registers itself through setPresenter.
 */
public class BookListPresenter implements BookDetailContract.View2 {
    private static final String TAG = "m8";

    @NonNull
    private final BookRepository2 bookRepository;

    @NonNull
    private final BookDetailContract.Presenter view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookListPresenter(@NonNull BookDetailContract.Presenter tasksView) {
        this.bookRepository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Registering after all fields are set lets the receiver call deleteListenerBook or
        // loadListenerBooks straight away.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing cancels pending delete and load requests together, so neither showBookDeleted
        // nor showListenerBooks is called afterwards.
        disposables.clear();
    }

    @Override
    public void deleteListenerBook(Book book) {
        // The Book emitted by deleteListenerBook, not the argument, is handed to showBookDeleted.
        Disposable disposable = bookRepository.deleteListenerBook(book)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onBookDeleted,
                        throwable -> {
                            // An ApiException's message is shown as it is, while any other error's
                            // message is first passed through ErrorMessageUtils.
                            if (throwable instanceof ApiException) {
                                view.showError(throwable.getMessage());
                            } else {
                                view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                            }

                        });
        disposables.add(disposable);
    }

    @Override
    public void loadListenerBooks() {
        // Every failure here is mapped through ErrorMessageUtils, with no separate ApiException
        // case. Unlike success, a failure leaves the progress state unchanged.
        Disposable disposable = bookRepository.getListenerBooks()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBooks, throwable ->
                        view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(disposable);
    }

    private void onBookDeleted(Book book) {
        view.showBookDeleted(book);
    }

    private void showBooks(List<Book> books) {
        // Progress is turned off before the list is shown, and only on the success path.
        view.showProgress(false);
        view.showListenerBooks(books);
    }
}

/*
 * Loads the downloaded books from BookRepository2 and hands them to a
 * BookCategoryContract.Presenter, which this class holds as view and registers with through
 * setPresenter. loadBookShelf runs the query off the main thread, delivers on the main thread and
 * keeps the Disposable in a CompositeDisposable that hideLoading clears.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import exception.ApiException;

import contract.BookCategoryContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookListPresenter2 implements BookCategoryContract.View2 {
    private static final String TAG = "pa";

    @NonNull
    private final BookCategoryContract.Presenter view;

    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final CompositeDisposable subscriptions;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookListPresenter2(@NonNull BookCategoryContract.Presenter tasksView) {
        dataSource = BookRepository2.getInstance(SPUtils.getApp());
        subscriptions = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // All fields are assigned before this call, so the view can start loadBookShelf from
        // inside setPresenter.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Clearing disposes a pending shelf query, so neither its books nor its error reach the
        // view afterwards.
        subscriptions.clear();
    }

    @Override
    public void loadBookShelf() {
        Disposable disposable = dataSource.getDownloadedBooks()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showBooks,
                        throwable -> {
                            // An ApiException is not shown as text: it only sets the refreshing
                            // state to true. Any other failure passes its raw message, without
                            // ErrorMessageUtils, to showBookShelfError.
                            if (throwable instanceof ApiException) {
                                view.setRefreshing(true);
                            } else {
                                showErrorMessage(throwable.getMessage());
                            }
                        }
                );
        subscriptions.add(disposable);
    }

    private void showBooks(List<Book> booksBean) {
        // Turning refreshing off first resets the state that an earlier ApiException may have set
        // to true.
        view.setRefreshing(false);
        view.showBookShelf(booksBean);
    }

    private void showErrorMessage(String message) {
        view.showBookShelfError(message);
    }

}

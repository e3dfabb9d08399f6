/*
 * Drives a book-management screen: it loads the filter options, the books matching a chosen filter
 * page and the recommended books, and it saves a list of books, all through the shared
 * BookRepository2. Each call builds one request that runs on the io scheduler, delivers on the ui
 * scheduler and is added to a CompositeDisposable that hideLoading clears. Results reach a
 * BookListContract.View2 either directly by method reference or through small private helpers that
 * also end the refreshing state.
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

import contract.BookListContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookManagePresenter implements BookListContract.Presenter {

    private static final String TAG = "m";

    @NonNull
    private final BookRepository2 bookRepository;

    @NonNull
    private final BookListContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookManagePresenter(@NonNull BookListContract.View2 tasksView) {
        this.bookRepository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Registration is the last step, so any call the view makes from setPresenter finds every
        // field assigned.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // clear disposes filter, book, recommendation and save requests alike, and new requests
        // can still be added afterwards.
        disposables.clear();
    }

    @Override
    public void loadSavedFilters() {
        // loadSavedFilters and refreshFilters differ only in this flag: false here and true in
        // refreshFilters. Both send results to showBookFilters.
        Disposable disposable = bookRepository.getFilters(false)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(view::showBookFilters, throwable -> {
                    // Only non-API failures reach the view, as a message mapped by
                    // ErrorMessageUtils. An ApiException calls nothing on the view.
                    if (throwable instanceof ApiException){
                        // API errors are ignored here
                    }else {
                        view.showFiltersError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void loadBooksByFilter(boolean isLoadMore, int page, String publishingId, String gradeId, String subjectId) {
        // isLoadMore is not sent to the repository. It only reaches the view on the ApiException
        // path.
        Disposable disposable = bookRepository.getBooksByFilter(page, publishingId, gradeId, subjectId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBooks, throwable -> {
                    if (throwable instanceof ApiException){
                        // An ApiException goes to showBookState with isLoadMore, true and the raw
                        // message. Other errors are mapped and shown through showBooksError.
                        view.showBookState(isLoadMore, true, throwable.getMessage());
                    }else {
                        // The helper routes to showBooksError, which is separate from the view's
                        // general showError used by saveBooks.
                        showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void loadRecommendedBooks() {
        // Success goes through showBookResults, which ends refreshing before showing the list.
        // Both failure branches leave the refreshing state as it was.
        Disposable disposable = bookRepository.getAllBooks()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBookResults, throwable -> {
                    // An ApiException shows the empty state without a message. Other errors are
                    // mapped and passed to showRecommendedBooksError.
                    if (throwable instanceof ApiException){
                        view.showBookEmpty();
                    }else {
                        view.showRecommendedBooksError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void refreshFilters() {
        Disposable disposable = bookRepository.getFilters(true)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(view::showBookFilters, throwable -> {
                    if (throwable instanceof ApiException){
                        // API errors are ignored here
                    }else {
                        view.showFiltersError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void saveBooks(List<Book> books) {
        // saveBooks emits a Long count that is passed on to the view unchanged. Any failure is
        // mapped and shown through the view's general showError.
        Disposable disposable = bookRepository.saveBooks(books)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBookCount,
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(disposable);
    }

    private void showBooks(List<Book> books) {
        // Refreshing is ended before the list is drawn, and only on success. The error paths in
        // loadBooksByFilter do not touch it.
        view.setRefreshing(false);
        view.showBooks(books);
    }

    private void showError(String message) {
        view.showBooksError(message);
    }

    private void showBookResults(List<Book> books) {
        view.setRefreshing(false);
        view.showRecommendedBooks(books);
    }

    private void showErrorAndRetry(String message) {
        view.showError(message);
        view.showEmpty(true);
    }

    private void showBookCount(Long count) {
        view.showBookCount(count);
    }
}

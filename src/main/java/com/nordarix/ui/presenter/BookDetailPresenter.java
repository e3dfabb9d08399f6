/*
 * Handles study-history and shelf-authorization requests against the shared BookRepository2 and
 * reports to the object given to the constructor, which receives this instance through
 * setPresenter. Every request runs on the provider's io scheduler, is delivered on its ui
 * scheduler and is added to one CompositeDisposable. hideLoading clears that set, cancelling
 * whatever is still in flight. Success and failure handlers turn repository results into calls
 * such as showProgress, showStudyHistory and showError on that object.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.BookShelfContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookDetailPresenter implements BookShelfContract.View2 {
    private static final String TAG = "bg";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final BookShelfContract.Presenter view;

    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    private final SchedulerProvider schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

    public BookDetailPresenter(@NonNull BookShelfContract.Presenter tasksView) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Registers this instance with the receiver before any request can be made.
        this.view.setPresenter(this);
    }


    /**
     * Hides progress and reports the deleted book, the same steps as onStudyHistoryDeleted.
     */
    private void onLocalStudyHistoryDeleted(Book book) {
        view.showProgress(false);
        view.showStudyHistoryDeleted(book);
    }

    private void onStudyHistoryDeleted(Book book) {
        view.showProgress(false);
        view.showStudyHistoryDeleted(book);
    }

    private void showErrorMessage(String errorMessage) {
        view.showStudyHistoryError(errorMessage);
    }

    /**
     * Used when the auth-link request fails: progress goes off, the error is shown and the empty
     * state is switched on.
     */
    private void showErrorAndHide(String errorMessage) {
        view.showProgress(false);
        view.showError(errorMessage);
        view.showEmpty(true);
    }

    /**
     * Progress is hidden whatever showProgress was, and the list is passed on as received.
     */
    private void showBookList(boolean showProgress, List<Book> bookList) {
        view.showProgress(false);
        view.showStudyHistory(bookList);
    }

    /**
     * When the model is flagged as authorized, its URL is replaced by the BookPaths.decrypt result
     * before requestShelfAuth; otherwise the URL goes through unchanged.
     */
    private void showAuthUrl(AuthUrl model) {
        view.showProgress(false);
        if (model.isAuth()) {
            model.setUrl(BookPaths.decrypt(model.getUrl()));
        }
        view.requestShelfAuth(model);
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

        // Unlike dispose, clear cancels the pending requests but leaves the set usable for later
        // ones.
        disposables.clear();
    }

    /**
     * Fetches an authorization link for the book and user; a failure is mapped to a display
     * message and routed to showErrorAndHide.
     */
    @Override
    public void showShelfError(String bookId, String userId) {
        Disposable disposable = repository.getAuthLink(bookId, userId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(model -> {
            showAuthUrl(model);
        }, th -> {
            showErrorAndHide(ErrorMessageUtils.getErrorMessage(th.getMessage()));
        });
        disposables.add(disposable);
    }


    @Override
    public void loadStudyHistory(boolean showProgress, boolean remote) {
        // Progress is shown only when asked for, and remote is passed to the repository as is.
        if (showProgress) view.showProgress(true);
        Disposable disposable = repository.getStudyHistoryBooks(remote).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(bookList -> {
            showBookList(showProgress, bookList);
        }, th -> {
            // An ApiException is reported as an empty history (a null list) rather than an error;
            // other failures go to showStudyHistoryError.
            if (showProgress) view.showProgress(false);
            if (th instanceof ApiException) {
                view.showStudyHistory(null);
                return;
            }
            showErrorMessage(ErrorMessageUtils.getErrorMessage(th.getMessage()));
        });
        disposables.add(disposable);
    }


    @Override
    public void deleteStudyHistory(String userId, String bookId, String publishingId) {
        view.showProgress(true);
        // The delete runs with a progress indicator. On failure, the mapped message goes to
        // showDeleteStudyHistoryError.
        Disposable disposable = repository.deleteStudyHistory(true, userId, bookId, publishingId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(book -> {
            onStudyHistoryDeleted(book);
        }, th -> {
            view.showProgress(false);
            view.showDeleteStudyHistoryError(ErrorMessageUtils.getErrorMessage(th.getMessage()));

        });
        disposables.add(disposable);
    }

    @Override
    public void deleteLocalStudyHistory(String userId, String bookId, String publishingId) {
        // A silent variant with no progress at the start, although success still hides progress
        // through onLocalStudyHistoryDeleted.
        Disposable disposable = repository.deleteStudyHistory(false, userId, bookId, publishingId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(book -> {
            onLocalStudyHistoryDeleted(book);
        }, th -> {
            // Errors are ignored here.
        });
        disposables.add(disposable);
    }


}

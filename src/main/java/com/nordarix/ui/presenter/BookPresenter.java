/*
 * Loads pages of scanned books and deletes single books through BookRepository2, reporting to a
 * BookContract.View2 that receives this presenter through showData during construction. Each
 * request runs on the io scheduler, returns on the ui scheduler and is tracked in a
 * CompositeDisposable that hideLoading clears to cancel pending work.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.UserManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.BookContract;
import contract.BookShelfEditContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookPresenter implements BookContract.Presenter {
    private static final String TAG = BookShelfEditContract.class.getSimpleName();

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final BookContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    private final SchedulerProvider schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

    public BookPresenter(@NonNull BookContract.View2 tasksView) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        this.view.showData(this);
    }


    private void showBooks(List<Book> list) {
        view.showBooks(list);
    }


    /**
     * Fetches one page of scanned books. An ApiException is shown as a null list, while other
     * errors pass their raw message to showBooksError.
     */
    @Override
    public void requestBookPage(int page) {
        Disposable disposable = repository.getScannedBooks(page).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(trackList -> {
            showBooks(trackList);
        }, th -> {
            if (th instanceof ApiException) {
                showBooks(null);
                return;
            }
            view.showBooksError(th.getMessage());
        });
        disposables.add(disposable);
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

        // Cancels pending requests while keeping the set usable for later ones.
        disposables.clear();
    }

    @Override
    public void deleteBook(Book book) {
        // When no user is signed in, nothing happens and no callback is made.
        if (UserManager.getInstance().hasUser()) {
            view.showProgress(true);
            UserBean user = UserManager.getInstance().getCurrentUser();
            // Progress is hidden on both paths. Success always sends the same fixed message,
            // whatever value the repository emits. A failure passes its message to showDeleteBookError.
            Disposable disposable = repository.deleteScannedBook(user.getUserId(), book.getBookId()).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(m -> {
                view.showProgress(false);
                view.showBookDeleted(book, "书本已删除！");
            }, th -> {
                view.showProgress(false);
                view.showDeleteBookError(book, th.getMessage());
            });
            disposables.add(disposable);
        }
    }


}

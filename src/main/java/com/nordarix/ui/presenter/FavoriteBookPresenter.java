/*
 * Manages a list of favorite books: loadBooks fetches a page of collected books, and collectBook
 * adds a book to the favorites or removes it. Each request runs on the io scheduler, its result is
 * handled on the ui scheduler, and its subscription is kept until hideLoading clears it. After a
 * successful change a BookInfoEvent is posted on the default EventBus with url "book", author
 * "publishingId_bookId" and the downloaded flag equal to collect, so other subscribers can update
 * their view of that book. The constructor hands this presenter to the view through showData.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.ErrorEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import contract.BookContract2;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

import org.greenrobot.eventbus.EventBus;

import exception.ApiException;

public class FavoriteBookPresenter implements BookContract2.BookPresenter {
    private static final String TAG = "s5";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final BookContract2.BookView view;

    /**
     * The view passes through Preconditions.requireNonNullWithMessage before showData(this) is
     * called on it, and every field is already assigned by then.
     */
    public FavoriteBookPresenter(@NonNull BookContract2.BookView bookView) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(bookView, "tasksView cannot be null!");
        this.view.showData(this);
    }

    /**
     * The list from getCollectList is passed on unchanged; paging is left to the view.
     */
    private void onBooksLoaded(List<Book> list) {
        this.view.showBooks(list);
    }

    /**
     * Progress is hidden whatever the result. A false result shows no message and posts no event.
     * collect picks the message and the downloaded flag. The author joins both ids, for example
     * "3_15".
     */
    private void onFavoriteUpdated(String publishingId, String bookId, boolean collect, Boolean success) {
        this.view.showProgress(false);
        // collect false means the book was being removed. Each branch only acts on a true result;
        // unboxing a null Boolean here would throw a NullPointerException.
        if (!collect) {
            if (success) {
                this.view.showMessage("已移出收藏夹");
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                bookInfoEvent.setUrl("book");
                bookInfoEvent.setAuthor(publishingId + "_" + bookId);
                bookInfoEvent.setDownloaded(false);
                // A plain post reaches only subscribers registered at that moment; unlike
                // postSticky, nothing is kept for later subscribers.
                EventBus.getDefault().post(bookInfoEvent);
            }
        } else if (success) {
            this.view.showError("已添加收藏夹");
            BookInfoEvent bookInfoEvent2 = new BookInfoEvent();
            bookInfoEvent2.setUrl("book");
            bookInfoEvent2.setAuthor(publishingId + "_" + bookId);
            bookInfoEvent2.setDownloaded(true);
            EventBus.getDefault().post(bookInfoEvent2);
        }
    }

    private void onFavoriteRemoved(boolean z) {
        this.view.showProgress(false);
        this.view.showMessage("已移出收藏夹");
        EventBus.getDefault().postSticky(new ErrorEvent());
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Cancels any pending collect or list request, so its callback will not touch the view;
        // the composite stays reusable.
        this.disposables.clear();
    }

    /**
     * The three parameters are final so that the success callback can rebuild the same
     * publishingId_bookId key and downloaded flag for the event.
     */
    @Override
    public void collectBook(final String publishingId, final String bookId, final boolean collect) {
        // Both onFavoriteUpdated and onFavoriteUpdateFailed turn this progress off.
        this.view.showProgress(true);
        addDisposable(this.repository.setCollectByPublishing(publishingId, bookId,collect).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                FavoriteBookPresenter.this.onFavoriteUpdated(publishingId, bookId, collect, (Boolean) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                FavoriteBookPresenter.this.onFavoriteUpdateFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void loadBooks(int page) {
        // Unlike collectBook, this shows no progress. page goes to getCollectList unchanged.
        addDisposable(this.repository.getCollectList(page).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                FavoriteBookPresenter.this.onBooksLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                FavoriteBookPresenter.this.onLoadFailed((Throwable) obj);
            }
        }));
    }

    private void onFavoriteUpdateFailed(Throwable th) {
        // Balances the showProgress(true) in collectBook, so the indicator is hidden on failure as
        // well as on success.
        this.view.showProgress(false);
        this.view.showSuccess(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * An ApiException gives the view a null list through showBooks instead of an error message.
     * Any other throwable is mapped by ErrorMessageUtils and goes to showBooksError.
     */
    private void onLoadFailed(Throwable th) {
        if (th instanceof ApiException) {
            this.view.showBooks(null);
            return;
        }
        this.view.showBooksError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * Every subscription goes through here, so hideLoading can cancel them all at once.
     */
    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}

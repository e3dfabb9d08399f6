/*
 * Drives a book search screen. It loads filter options from getFilters, saved with false or
 * refreshed with true, as well as books matching a filter and a full recommended list from
 * getAllBooks, and it changes a book's favorite state. Each request runs on the io scheduler, each
 * result is handled on the ui scheduler, and every subscription is kept in one CompositeDisposable
 * that hideLoading clears. Failures that are not ApiException are mapped by ErrorMessageUtils to a
 * readable message. A successful favorite change posts a BookInfoEvent on the default EventBus
 * keyed "publishingId_bookId".
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import contract.BookFilterContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

import org.greenrobot.eventbus.EventBus;

import exception.ApiException;

public class ShelfSearchPresenter implements BookFilterContract.View2 {
    private static final String TAG = "t3";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final BookFilterContract.Presenter view;

    /**
     * The object passed in is checked by Preconditions.requireNonNullWithMessage and only then
     * given this presenter through showData, once every field is set.
     */
    public ShelfSearchPresenter(@NonNull BookFilterContract.Presenter presenter) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(presenter, "tasksView cannot be null!");
        this.view.showData(this);
    }

    /**
     * The refreshing state is cleared before the list is shown. The failure path for filter books
     * never clears it.
     */
    private void onFilterBooksLoaded(List<Book> list) {
        this.view.setRefreshing(false);
        this.view.showFilterBooks(list);
    }

    /**
     * Called only for failures that are not ApiException, with the message already mapped;
     * isLoadMore is not included.
     */
    private void onFilterBooksError(String message) {
        this.view.showFilterBooksError(message);
    }

    /**
     * The list from getAllBooks is passed on unchanged after refreshing is stopped.
     */
    private void onRecommendedBooksLoaded(List<Book> list) {
        this.view.setRefreshing(false);
        this.view.showRecommendedBooks(list);
    }

    /**
     * Every result is forwarded to the view. A BookInfoEvent goes out only when the result is
     * true, with the downloaded flag equal to collect. For "12" and "7" the author is "12_7".
     */
    private void onBookCollectChanged(String publishingId, String bookId, boolean collect, Boolean success) {
        // The view always sees the result, false included, before any event goes out. A null
        // Boolean would throw a NullPointerException on unboxing below.
        this.view.showCollectResult(publishingId, bookId,collect,success);
        // Tell other screens that the book's state changed
        if (collect) {
            if (success) {
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                bookInfoEvent.setUrl("book");
                bookInfoEvent.setAuthor(publishingId + "_" + bookId);
                bookInfoEvent.setDownloaded(true);
                // A plain post reaches only subscribers registered at that moment; nothing is kept
                // for later ones.
                EventBus.getDefault().post(bookInfoEvent);
            }
        } else if (success) {
            BookInfoEvent bookInfoEvent2 = new BookInfoEvent();
            bookInfoEvent2.setUrl("book");
            bookInfoEvent2.setAuthor(publishingId + "_" + bookId);
            bookInfoEvent2.setDownloaded(false);
            EventBus.getDefault().post(bookInfoEvent2);
        }
    }

    private void showErrorAndEmpty(String message) {
        this.view.showError(message);
        this.view.showEmpty(true);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Disposes all pending requests so that no callback reaches the view afterwards; new
        // requests can still be added.
        this.disposables.clear();
    }

    @Override
    public void loadSavedFilters() {
        // This passes false to getFilters, while refreshFilters passes true. Both feed
        // showFilterOptions.
        addDisposable(this.repository.getFilters(false).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onFilterOptionsLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onFilterOptionsFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void collectBook(final String publishingId, final String bookId, final boolean collect) {
        // No progress is shown for this request. publishingId, bookId and collect are final so
        // that the success callback can build the event key.
        addDisposable(this.repository.setCollectByPublishing(publishingId, bookId,collect).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onBookCollectChanged(publishingId, bookId, collect, (Boolean) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onBookCollectFailed((Throwable) obj);
            }
        }));
    }

    /**
     * isLoadMore is not sent to getBooksByFilter. It only reaches showFilterBooksState when the request
     * fails.
     */
    @Override
    public void loadBooksByFilter(final boolean isLoadMore, final int page, final String publishingId, final String gradeId, final String subjectId) {
        // page, publishingId, gradeId and subjectId are passed to getBooksByFilter in that order.
        addDisposable(this.repository.getBooksByFilter(page, publishingId, gradeId,subjectId).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onFilterBooksLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onFilterBooksFailed(isLoadMore, (Throwable) obj);
            }
        }));
    }

    @Override
    public void loadRecommendedBooks() {
        // Has no parameters; every call asks for the same full list.
        addDisposable(this.repository.getAllBooks().subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onRecommendedBooksLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onRecommendedBooksFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void refreshFilters() {
        // Passes true to getFilters. Its callbacks mirror those of loadSavedFilters under separate
        // names.
        addDisposable(this.repository.getFilters(true).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onRefreshedFilterOptionsLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onRefreshedFilterOptionsFailed((Throwable) obj);
            }
        }));
    }

    /**
     * Behaves the same as onFilterOptionsLoaded, so the view cannot tell which request produced
     * the options.
     */
    private void onRefreshedFilterOptionsLoaded(List list) {
        this.view.showFilterOptions(list);
    }

    private void onFilterOptionsLoaded(List list) {
        this.view.showFilterOptions(list);
    }

    /**
     * An ApiException is ignored. Other failures become a readable message for
     * showFiltersError.
     */
    private void onRefreshedFilterOptionsFailed(Throwable th) {
        if (th instanceof ApiException) {
            return;
        }
        this.view.showFiltersError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * On failure no event is posted, so subscribers keep their previous state of that book.
     */
    private void onBookCollectFailed(Throwable th) {
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * An ApiException passes its own message unchanged to showFilterBooksState, along with isLoadMore and
     * true. Other errors go through ErrorMessageUtils.
     */
    private void onFilterBooksFailed(boolean isLoadMore, Throwable th) {
        if (th instanceof ApiException) {
            this.view.showFilterBooksState(isLoadMore, true, ((ApiException) th).getMessage());
            return;
        }
        onFilterBooksError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * An ApiException ends with setRefreshing(true) and no message. Other failures go to
     * showError, and refreshing is left as it was.
     */
    private void onRecommendedBooksFailed(Throwable th) {
        if (th instanceof ApiException) {
            this.view.setRefreshing(true);
            return;
        }
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * An ApiException is dropped silently. Any other failure reaches showFiltersError with a
     * mapped message.
     */
    private void onFilterOptionsFailed(Throwable th) {
        if (th instanceof ApiException) {
            return;
        }
        this.view.showFiltersError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * Funnels every subscription into the composite that hideLoading clears.
     */
    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}

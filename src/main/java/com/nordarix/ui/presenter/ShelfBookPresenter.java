/*
 * Drives a screen for choosing books: it loads filter options, either saved or refreshed depending
 * on the flag given to getFilters, as well as books matching a filter and a recommended list from
 * getAllBooks, and it changes a book's favorite and bookshelf state. Every request runs on the io
 * scheduler, its callbacks run on the ui scheduler, and its subscription goes into one
 * CompositeDisposable that hideLoading clears. Failures are split by type: an ApiException is
 * dropped or turned into a state call, and any other throwable is mapped by ErrorMessageUtils to a
 * readable message. A successful favorite change is also broadcast as a BookInfoEvent on the
 * default EventBus.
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

import contract.BookSelectContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

import org.greenrobot.eventbus.EventBus;

import exception.ApiException;

public class ShelfBookPresenter implements BookSelectContract.View2 {
    private static final String TAG = "s3";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final BookSelectContract.Presenter view;

    /**
     * The object passed in goes through Preconditions.requireNonNullWithMessage, then receives
     * this presenter through showData after all fields are set.
     */
    public ShelfBookPresenter(@NonNull BookSelectContract.Presenter presenter) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(presenter, "tasksView cannot be null!");
        this.view.showData(this);
    }

    /**
     * The refresh indicator is stopped before the list is shown. The failure path for filtered
     * books never calls setRefreshing.
     */
    private void onFilteredBooksLoaded(List<Book> list) {
        this.view.setRefreshing(false);
        this.view.showSelectItems(list);
    }

    /**
     * Reached only for failures that are not ApiException; isLoadMore is not passed on here,
     * unlike in the ApiException branch.
     */
    private void onFilteredBooksError(String message) {
        this.view.showSelectItemsError(message);
    }

    /**
     * Same order as for filtered books: refreshing is stopped first, then the list from
     * getAllBooks is shown.
     */
    private void onRecommendedBooksLoaded(List<Book> list) {
        this.view.setRefreshing(false);
        this.view.showRecommendedBooks(list);
    }

    /**
     * Every result is forwarded to the view. A BookInfoEvent is posted only when the repository
     * returns true, and its downloaded flag copies collect. For publishingId "12" and bookId "7"
     * the event author is "12_7".
     */
    private void onBookCollectChanged(String publishingId, String bookId, boolean collect, Boolean success) {
        // The view gets every result first, false included, before any event is posted. A null
        // Boolean would throw a NullPointerException on unboxing in the checks below.
        this.view.showCollectResult(publishingId, bookId,collect,success);
        // Tell other screens that the book's state changed
        if (collect) {
            if (success) {
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                bookInfoEvent.setUrl("book");
                bookInfoEvent.setAuthor(publishingId + "_" + bookId);
                bookInfoEvent.setDownloaded(true);
                // The event is posted only after the view has been updated; a plain post reaches
                // only subscribers registered at that moment.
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

    /**
     * Its only caller is onAddToBookshelfFailed, so a failure to change the bookshelf also puts
     * the view into its empty state.
     */
    private void showErrorAndEmpty(String message) {
        this.view.showError(message);
        this.view.showEmpty(true);
    }

    /**
     * Progress is hidden first. The book, the requested state and the result are forwarded
     * together, so the view can update the right item whether the result is true or false.
     */
    private void onAddToBookshelfResult(Book book, boolean addToShelf, Boolean success) {
        this.view.showProgress(false);
        this.view.showAddToBookshelfResult(book, addToShelf,success);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Disposes every pending request on this screen, so none of the callbacks reach the view
        // afterwards; the composite stays usable.
        this.disposables.clear();
    }

    /**
     * book is dereferenced for its ids before subscribing, so a null book throws a
     * NullPointerException here. The parameters are effectively final, which lets the anonymous
     * callback capture them.
     */
    @Override
    public void addToBookshelf(Book book, boolean addToShelf) {
        // Both onAddToBookshelfResult and onAddToBookshelfFailed turn this progress off again.
        this.view.showProgress(true);
        addDisposable(this.repository.addToBookshelf(book.getPublishingId(), book.getBookId(), addToShelf).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                // The same Book instance is passed back to the view along with the result, not a
                // copy re-read from the repository.
                ShelfBookPresenter.this.onAddToBookshelfResult(book, addToShelf, (Boolean) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onAddToBookshelfFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void loadSavedFilters() {
        // This passes false to getFilters, while refreshFilters passes true. Both deliver their
        // options to showSelectOptions.
        addDisposable(this.repository.getFilters(false).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onSelectOptionsLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onSelectOptionsFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void collectBook(final String publishingId, final String bookId, final boolean collect) {
        // Unlike addToBookshelf, this shows no progress. The three parameters are captured so that
        // the success callback can build the publishingId_bookId key.
        addDisposable(this.repository.setCollectByPublishing(publishingId, bookId,collect).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onBookCollectChanged(publishingId, bookId, collect, (Boolean) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onBookCollectFailed((Throwable) obj);
            }
        }));
    }

    /**
     * isLoadMore is not sent to the repository. It is carried only to the failure path, where
     * showSelectItemsState receives it.
     */
    @Override
    public void loadBooksByFilter(final boolean isLoadMore, final int page, final String publishingId, final String gradeAndTerm, final String subjectId) {
        // page, publishingId, gradeAndTerm and subjectId go to getBooksByFilter in that order.
        addDisposable(this.repository.getBooksByFilter(page, publishingId, gradeAndTerm,subjectId).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onFilteredBooksLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onFilteredBooksFailed(isLoadMore, (Throwable) obj);
            }
        }));
    }

    @Override
    public void loadRecommendedBooks() {
        // Takes no arguments, so every call asks the repository for the same full list.
        addDisposable(this.repository.getAllBooks().subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onRecommendedBooksLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onRecommendedBooksFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void refreshFilters() {
        // true is passed to getFilters, against false in loadSavedFilters. Its callbacks are
        // separate methods but behave the same as those of loadSavedFilters.
        addDisposable(this.repository.getFilters(true).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onRefreshedSelectOptionsLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfBookPresenter.this.onRefreshedSelectOptionsFailed((Throwable) obj);
            }
        }));
    }

    /**
     * Same as onSelectOptionsLoaded, so the view cannot tell refreshed options from saved ones by
     * the method it receives.
     */
    private void onRefreshedSelectOptionsLoaded(List list) {
        this.view.showSelectOptions(list);
    }

    private void onSelectOptionsLoaded(List list) {
        this.view.showSelectOptions(list);
    }

    /**
     * An ApiException is dropped without any message. Any other failure is mapped to a readable
     * message for showSelectOptionsError.
     */
    private void onRefreshedSelectOptionsFailed(Throwable th) {
        if (th instanceof ApiException) {
            return;
        }
        this.view.showSelectOptionsError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * No event is posted on failure, so other subscribers keep their previous state; only the
     * mapped message reaches the view.
     */
    private void onBookCollectFailed(Throwable th) {
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * An ApiException hands its own message to showSelectItemsState unchanged, along with isLoadMore and
     * true. Other errors pass through ErrorMessageUtils first.
     */
    private void onFilteredBooksFailed(boolean isLoadMore, Throwable th) {
        if (th instanceof ApiException) {
            this.view.showSelectItemsState(isLoadMore, true, ((ApiException) th).getMessage());
            return;
        }
        onFilteredBooksError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * An ApiException ends with setRefreshing(true) and no message. Any other throwable is shown
     * through showError, and the refresh state is left unchanged.
     */
    private void onRecommendedBooksFailed(Throwable th) {
        if (th instanceof ApiException) {
            this.view.setRefreshing(true);
            return;
        }
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * Same rule as for refreshed options: an ApiException is dropped silently, and anything else
     * reaches showSelectOptionsError.
     */
    private void onSelectOptionsFailed(Throwable th) {
        if (th instanceof ApiException) {
            return;
        }
        this.view.showSelectOptionsError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    private void onAddToBookshelfFailed(Throwable th) {
        // Balances the showProgress(true) in addToBookshelf before the error and empty state are
        // shown.
        this.view.showProgress(false);
        showErrorAndEmpty(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * Every subscription goes through here, so the single clear() in hideLoading reaches all of
     * them.
     */
    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}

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

/**
 * Each request runs on io, delivers on ui and is tracked in disposables so that hideLoading can
 * cancel it.
 */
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

    public ShelfSearchPresenter(@NonNull BookFilterContract.Presenter presenter) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(presenter, "tasksView cannot be null!");
        // This runs last so that a call back from showData sees every field already set.
        this.view.showData(this);
    }

    /**
     * Only the success paths end the refresh. The failure handlers leave the refreshing state to
     * the view.
     */
    private void onFilterBooksLoaded(List<Book> list) {
        this.view.setRefreshing(false);
        this.view.showFilterBooks(list);
    }

    private void onFilterBooksError(String str) {
        this.view.requestFilterBooks(str);
    }

    private void onFilteredBooksLoaded(List<Book> list) {
        this.view.setRefreshing(false);
        this.view.showFilteredBooks(list);
    }

    /**
     * Every result is forwarded to the view. A BookInfoEvent goes out only when the result is
     * true, with the downloaded flag equal to z. For "12" and "7" the author is "12_7".
     */
    private void onReadStatusUpdated(String str, String str2, boolean z, Boolean bool) {
        this.view.requestFilterPage(str, str2,z,bool);
        // Tell other screens that the book's state changed
        if (z) {
            if (bool) {
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                bookInfoEvent.setUrl("book");
                bookInfoEvent.setAuthor(str + "_" + str2);
                bookInfoEvent.setDownloaded(true);
                EventBus.getDefault().post(bookInfoEvent);
            }
        } else if (bool) {
            BookInfoEvent bookInfoEvent2 = new BookInfoEvent();
            bookInfoEvent2.setUrl("book");
            bookInfoEvent2.setAuthor(str + "_" + str2);
            bookInfoEvent2.setDownloaded(false);
            EventBus.getDefault().post(bookInfoEvent2);
        }
    }

    private void showErrorAndEmpty(String str) {
        this.view.showError(str);
        this.view.showEmpty(true);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // clear() disposes pending requests but leaves the composite able to take new ones.
        this.disposables.clear();
    }

    @Override
    public void showFilterLoading() {
        // This passes false to getFilters, while showFilterError passes true. Both feed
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
    public void showFilterResult(final String str, final String str2, final boolean z) {
        addDisposable(this.repository.updateReadStatus(str, str2,z).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onReadStatusUpdated(str, str2, z, (Boolean) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onReadStatusFailed((Throwable) obj);
            }
        }));
    }

    /**
     * z is not sent to getBooksByFilter. It only reaches applyFilter when the request fails.
     */
    @Override
    public void showFilterCondition(final boolean z, final int i, final String str, final String str2, final String str3) {
        addDisposable(this.repository.getBooksByFilter(i, str, str2,str3).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onFilterBooksLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onFilterBooksFailed(z, (Throwable) obj);
            }
        }));
    }

    @Override
    public void showFilterEmpty() {
        addDisposable(this.repository.getRecommendedBooks().subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onFilteredBooksLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                ShelfSearchPresenter.this.onFilteredBooksFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void showFilterError() {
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

    private void onRefreshedFilterOptionsLoaded(List list) {
        this.view.showFilterOptions(list);
    }

    private void onFilterOptionsLoaded(List list) {
        this.view.showFilterOptions(list);
    }

    /**
     * An ApiException is ignored. Other failures become a readable message for
     * requestFilterCategory.
     */
    private void onRefreshedFilterOptionsFailed(Throwable th) {
        if (th instanceof ApiException) {
            return;
        }
        this.view.requestFilterCategory(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    private void onReadStatusFailed(Throwable th) {
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * An ApiException passes its own message unchanged to applyFilter, along with z and true.
     * Other errors go through ErrorMessageUtils.
     */
    private void onFilterBooksFailed(boolean z, Throwable th) {
        if (th instanceof ApiException) {
            this.view.applyFilter(z, true, ((ApiException) th).getMessage());
            return;
        }
        onFilterBooksError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * An ApiException selects the no-results state instead of an error text.
     */
    private void onFilteredBooksFailed(Throwable th) {
        if (th instanceof ApiException) {
            this.view.setRefreshing(true);
            return;
        }
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    private void onFilterOptionsFailed(Throwable th) {
        if (th instanceof ApiException) {
            return;
        }
        this.view.requestFilterCategory(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}

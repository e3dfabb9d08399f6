/*
 * Handles favouriting books and a paged keyword search for a BookListContract2 view. collectBook
 * writes the favourite flag through BookRepository2 off the main thread. onFavoriteChanged then
 * reports the raw outcome to the view. When the repository returns true, it also shows a
 * confirmation and posts a BookInfoEvent on the default EventBus so other subscribers learn of the
 * change. Searches go through searchTextbooks, and their results go to view.showBooks.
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

import java.util.List;

import contract.BookListContract2;

import org.greenrobot.eventbus.EventBus;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class FavoritePresenter implements BookListContract2.View2 {

    private static final String TAG = "ze";

    @NonNull
    private final BookListContract2.Presenter view;

    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    /**
     * Null arguments fail here through Preconditions. The presenter is registered with
     * setPresenter(this) only after all its fields are assigned.
     */
    public FavoritePresenter(@NonNull BookListContract2.Presenter tasksView) {
        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Disposes every pending favourite change and search, so their results no longer reach the
        // view. The composite stays reusable.
        disposables.clear();
    }

    @Override
    public void collectBook(String publishingId, String bookId, boolean collect) {
        // The ids and the collect flag are captured, so the view update and the posted event
        // describe the same book and direction the request changed.
        Disposable disposable = dataManager.setCollectByPublishing(publishingId, bookId, collect).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(aBoolean -> {
            onFavoriteChanged(publishingId, bookId, collect, aBoolean);
        }, throwable -> {
            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void onFavoriteChanged(String publishingId, String bookId, boolean collect, Boolean result) {
        // The view always gets the raw result first, including false. The message and the event
        // follow only when the result is true.
        view.showCollectResult(publishingId, bookId, collect, result);
        // Example: collect true with result true shows the add message and posts an event with
        // downloaded true. Collect false with result true shows the removal message and posts
        // downloaded false. A false result with either flag posts nothing.
        if (collect) {
            if (result) {
                //收藏成功
                view.showError("已添加收藏夹");
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                bookInfoEvent.setUrl("book");
                // The event key joins the publishing id and book id with an underscore. For example,
                // publishing id 12 and book id 34 give "12_34". The downloaded flag mirrors collect.
                bookInfoEvent.setAuthor(publishingId + "_" + bookId);
                bookInfoEvent.setDownloaded(true);
                EventBus.getDefault().post(bookInfoEvent);
            }
        } else {
            if (result) {
                //取消收藏
                view.showError("已取消收藏");
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                bookInfoEvent.setUrl("book");
                bookInfoEvent.setAuthor(publishingId + "_" + bookId);
                bookInfoEvent.setDownloaded(false);
                EventBus.getDefault().post(bookInfoEvent);
            }
        }
    }

    @Override
    public void loadBooksBySeries(String keyword, int page) {
        // keyword and page are passed through unchanged. Each call is independent and earlier page
        // loads are not cancelled, so pages reach showBooks in completion order.
        Disposable disposable = dataManager.searchTextbooks(keyword, page).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(books -> {
            showFavorites(books);
        }, throwable -> {
            // Page load errors go to view.showBooksError as message text, not to showError.
            view.showBooksError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showFavorites(List<Book> books) {
        view.showBooks(books);
    }
}

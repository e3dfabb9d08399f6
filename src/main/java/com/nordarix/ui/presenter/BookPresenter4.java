/*
 * Handles book search, opening books, auth links and collect toggles for a
 * BookSearchContract.Presenter. It uses BookRepository2 for book calls and VideoRepository for
 * video favorites. Each request runs on the provider's io scheduler, is observed on its ui
 * scheduler and joins one CompositeDisposable that hideLoading clears. A book collect result is
 * always shown in the view. On success it is also posted as a BookInfoEvent on the default
 * EventBus for its subscribers. Auth links flagged as needing it are decrypted with BookPaths
 * before the view receives them.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SearchResultModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.Preconditions;

import contract.BookSearchContract;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookPresenter4 implements BookSearchContract.View2 {

    private static final String TAG = "ue";

    @NonNull
    private final BookSearchContract.Presenter view;

    @NonNull
    private final BookRepository2 apiRepository;

    @NonNull
    private final VideoRepository localRepository;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable disposables;


    /**
     * The view gets the presenter through setPresenter only after both repositories, the scheduler
     * provider and the disposable set exist.
     */
    public BookPresenter4(@NonNull BookSearchContract.Presenter tasksView) {
        apiRepository = BookRepository2.getInstance(SPUtils.getApp());
        localRepository = VideoRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.setPresenter(BookPresenter4.this);
    }

    @Override
    public void collectBook(String publishingId, String bookId, boolean collect) {
        // Both ids go to setCollectByPublishing and are also kept for onBookCollectChanged, which
        // needs them to build the event key.
        disposables.add(apiRepository
                .setCollectByPublishing(publishingId, bookId, collect)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> onBookCollectChanged(publishingId, bookId, collect, result),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void showSearchError(String bookId, String linkId) {
        // Requests the auth link for bookId and linkId and routes it through showAuthUrl, which
        // may decrypt it before the view sees it.
        disposables.add(apiRepository
                .getAuthLink(bookId,linkId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        item -> showAuthUrl(item),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void collectVideo(String bookId, boolean isFavorite) {
        // Video favorites go to VideoRepository, not BookRepository2. The view gets the requested
        // flag together with the Boolean result.
        disposables.add(localRepository
                .addVideoCollect(bookId, isFavorite)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> onFavoriteChanged(bookId, isFavorite, result),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void searchBooks(String key, int page) {
        // Failures here go to showSearchResultsError rather than showError, so search errors take their
        // own path in the view.
        disposables.add(apiRepository
                .searchBooks(key, page)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        books -> showSearchResults(books),
                        throwable -> view.showSearchResultsError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }


    @Override
    public void loadBook(String link) {
        // The loaded Book goes to openBook through showBook. Failures share the general showError
        // path.
        disposables.add(apiRepository
                .loadBook(link)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(item -> showBook(item),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    private void onBookCollectChanged(String publishingId, String bookId, boolean collect, Boolean success) {
        // The view always gets the outcome first. The message and the event below follow only when
        // success is true, whether the book was added or removed.
        view.showCollectResult(publishingId, bookId, collect, success);
        // When collect is true and success is false, nothing else happens after showCollectResult.
        if (collect) {
            if (success) {
                view.showError("已添加收藏夹");
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                bookInfoEvent.setUrl("book");
                // The key joins both ids, so publishingId "12" and bookId "3" give "12_3".
                bookInfoEvent.setAuthor(publishingId + "_" + bookId);
                // The flag mirrors collect, so subscribers can tell whether the book was added or
                // removed.
                bookInfoEvent.setDownloaded(true);
                EventBus.getDefault().post(bookInfoEvent);
            }
        } else if (success) {
            // Removal mirrors the add branch: same url and the same publishingId_bookId key, with
            // the downloaded flag false so subscribers see a removal.
            view.showError("已取消收藏");
            BookInfoEvent bookInfoEvent = new BookInfoEvent();
            bookInfoEvent.setUrl("book");
            bookInfoEvent.setAuthor(publishingId + "_" + bookId);
            bookInfoEvent.setDownloaded(false);
            EventBus.getDefault().post(bookInfoEvent);
        }
    }

    private void onFavoriteChanged(String bookId, boolean isSaved, Boolean success) {
        view.showCollectVideoResult(bookId, isSaved, success);
    }

    private void showAuthUrl(AuthUrl authUrl) {
        // When isAuth is set, the decrypted url overwrites the one in the same AuthUrl object, so
        // the view receives a single object whose url is usable either way.
        if (authUrl.isAuth()) {
            String url = BookPaths.decrypt(authUrl.getUrl());
            authUrl.setUrl(url);
        }
        view.requestAuthUrl(authUrl);
    }


    private void showBook(Book book) {
        view.openBook(book);
    }

    private void showSearchResults(List<SearchResultModel> searchResults) {
        view.showSearchResults(searchResults);
    }

    @Override
    public void hideLoading() {
        // clear disposes all pending requests but keeps the container usable, so new searches can
        // still be added afterwards.
        disposables.clear();
    }
}

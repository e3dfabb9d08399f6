/*
 * Serves a search-style screen. It fetches the latest study history, the home configuration, a
 * single book and the video API configuration, and it toggles a book's collect state, all through
 * the shared BookRepository2. Every request subscribes on the io scheduler, delivers on the ui
 * scheduler and is held in a CompositeDisposable that hideLoading clears. A confirmed collect
 * change also posts a BookInfoEvent on the default EventBus, keyed by publishing and book id, so
 * other subscribers learn of it.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.model.SearchResultModel;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import contract.SearchContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookPresenter2 implements SearchContract.Presenter {

    private static final String TAG = "l7";

    @NonNull
    private final BookRepository2 bookRepository;

    @NonNull
    private final SearchContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookPresenter2(@NonNull SearchContract.View2 tasksView) {
        this.bookRepository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // This is called after all fields are set, so the view may start any request from
        // setPresenter.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing cancels every pending request, so no result, confirmation or EventBus post
        // follows it.
        disposables.clear();
    }

    @Override
    public void requestLatestStudyHistory() {
        Disposable disposable = bookRepository.getLatestStudyHistory()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showSearchResults, throwable -> {
                    // An ApiException is reported as a null result list through the same view
                    // method that success uses, so the view must accept null there. Other errors
                    // go through showSearchMessage.
                    if (throwable instanceof ApiException){
                        view.showSearchResults(null);
                    }else {
                        String errorMessage = ErrorMessageUtils.getErrorMessage(throwable.getMessage());
                        showError(errorMessage);
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void requestHomeConfig(boolean refresh, String gradeId) {
        // This loads the home configuration. refresh is handed back to the view unchanged.
        Disposable disposable = bookRepository.getHomeConfig(refresh, gradeId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(configModel -> showHomeConfig(configModel, refresh), throwable -> {
                    // A failure whose message is null or empty is dropped without any view call.
                    // Otherwise the message is mapped before it reaches showHomeConfigError.
                    String message = throwable.getMessage();
                    if (!TextUtils.isEmpty(message)){
                        view.showHomeConfigError(ErrorMessageUtils.getErrorMessage(message));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void setBookCollect(String publishingId, String bookId, boolean collect) {
        // collect is passed to the repository and later chooses which confirmation updateFavorite
        // shows.
        Disposable disposable = bookRepository.setCollectByPublishing(publishingId, bookId, collect).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> updateFavorite(publishingId, bookId, collect, result),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(disposable);
    }

    /**
     * Nothing is shown or posted when result is false. Otherwise the text and the event's
     * downloaded flag both follow collect.
     */
    private void updateFavorite(String publishingId, String bookId, boolean collect, Boolean result) {
        if (collect) {
            if (result) {
                // Confirmations go through the view's showError method even though they report
                // success.
                view.showError("已添加收藏夹");
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                // The event carries a fixed url value, the combined id key and the downloaded
                // flag. No other fields are set here.
                bookInfoEvent.setUrl("book");
                // The author key joins the two arguments with an underscore, e.g. publishingId "12" and
                // bookId "3" give "12_3". The removal branch builds the same key.
                bookInfoEvent.setAuthor(publishingId + "_" + bookId);
                bookInfoEvent.setDownloaded(true);
                // The post runs inside the success callback on the ui scheduler, so EventBus
                // subscribers using the default posting thread mode receive it on that thread.
                EventBus.getDefault().post(bookInfoEvent);
            }
        } else {
            if (result) {
                view.showError("已取消收藏");
                BookInfoEvent bookInfoEvent = new BookInfoEvent();
                bookInfoEvent.setUrl("book");
                bookInfoEvent.setAuthor(publishingId + "_" + bookId);
                // Removal posts the same event shape with downloaded set to false, so a receiver
                // can tell an addition from a removal by that flag alone.
                bookInfoEvent.setDownloaded(false);
                EventBus.getDefault().post(bookInfoEvent);
            }
        }
    }

    @Override
    public void loadBook(String bookKey) {
        // bookKey is passed on unchanged. The emitted Book goes to showBookDetail, and any failure
        // is mapped and shown with showError.
        Disposable disposable = bookRepository.loadBook(bookKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBook,
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(disposable);
    }

    @Override
    public void requestVideoApiConfig() {
        Disposable disposable = bookRepository.getVideoApiConfig().subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::handleVideoApiConfig,
                        throwable -> {
                        });
        disposables.add(disposable);
    }

    private void handleVideoApiConfig(VideoApiConfigModel configs) {
    }

    private void showBook(Book book) {
        view.showBookDetail(book);
    }

    private void showHomeConfig(HomeConfigModel configModel, boolean refresh) {
        view.showHomeConfig(configModel, refresh);
    }

    private void showSearchResults(List<SearchResultModel> results) {
        view.showSearchResults(results);
    }

    /**
     * Search-screen errors go to showSearchMessage, not to the view's showError used for collect
     * changes and book loading.
     */
    private void showError(String message) {
        view.showSearchMessage(message);
    }
}

/*
 * Presents book details, book parameters, book permission data and refreshed book data to a
 * BookDetailContract view. Each load method asks the shared BookRepository for a stream, runs it
 * on the io scheduler, and hands the result or the error text to the view on the main thread.
 * Every subscription is kept in one CompositeDisposable. onLoadFinish clears that container, so
 * the view can stop pending deliveries and still start new loads afterwards.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.TextbookSdk;

import book.contract.BookDetailContract;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**书本详情
 *
 */
public class BookDetailPresenter implements BookDetailContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final BookDetailContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookDetailPresenter(@NonNull BookDetailContract.View2 tasksView) {
        this.repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");

        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // The view is handed this presenter only after every field is set, so it can call load
        // methods at once; keep this call last in the constructor.
        this.view.onDataLoaded(this);
    }


    @Override
    public void onLoadStart() {

    }

    /**
     * Running loads in disposables are cancelled here and no longer deliver to the view.
     */
    @Override
    public void onLoadFinish() {
        // clear, unlike dispose, leaves the container open, so loads started after this call are
        // still tracked and delivered normally.
        disposables.clear();
    }

    @Override
    public void loadBookDetail(boolean isFlush, String bookId, String bookType) {
        // subscribeOn affects the repository source wherever it sits in the chain, so the work
        // runs on io while both callbacks run on the main thread.
        Disposable disposable = repository.loadBookDetail(isFlush, bookId, bookType)
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        this::showBookDetail,
                        throwable -> {
                            // The network check itself may throw; its message is then toasted
                            // instead, so the error callback does not rethrow.
                            try {
                                if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                                    view.showToast(throwable.getMessage());
                                } else {
                                    // Without a network, the raw error text is replaced by a fixed
                                    // message.
                                    view.showToast("网络不可用");
                                }
                            } catch (Exception exception) {
                                view.showToast(exception.getMessage());
                            }
                        });
        disposables.add(disposable);
    }


    @Override
    public void loadBookParam(String bookId, String sign) {
        // Failures here go to showMessage, unlike the other loads in this class, which use a
        // toast, showError or showUpdateBookDataError.
        Disposable disposable = repository.loadBookParam(bookId, sign)
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        view::showBookParam,
                        throwable -> view.showMessage(throwable.getMessage()));
        disposables.add(disposable);
    }

    @Override
    public void loadBookPermission(boolean isFlush, String sourceId, String param1) {
        Disposable disposable = repository.loadBookPermission(isFlush, sourceId, param1)
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        this::showBookDevice,
                        throwable -> view.showError(throwable.getMessage()));
        disposables.add(disposable);
    }

    @Override
    public void updateBookData(String bookId) {
        // Offline calls return without subscribing, so the view gets neither an update nor an
        // error callback.
        if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
            // Errors are reported through showUpdateBookDataError, not a toast or error view.
            Disposable disposable = repository.updateBookData(bookId)
                    .observeOn(schedulerProvider.mainThread())
                    .subscribeOn(schedulerProvider.io())
                    .subscribe(
                            this::showUpdatedBook,
                            throwable -> view.showUpdateBookDataError(throwable.getMessage()));
            disposables.add(disposable);
        }
    }

    private void showBookDetail(BookDetail book) {
        view.showBookDetail(book);
    }

    private void showBookDevice(BookDevice book) {
        view.showBookDevice(book);
    }

    private void showUpdatedBook(BookDetail book) {
        view.showBookDetailUpdate(book);
    }
}

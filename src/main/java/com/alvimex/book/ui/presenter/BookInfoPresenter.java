/*
 * Presents book details and book permission data to a BookDeviceContract view. Both are read from
 * the shared BookRepository on the io scheduler and delivered on the main thread, and every
 * subscription is collected in one CompositeDisposable that onLoadFinish ends.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.TextbookSdk;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import book.contract.BookDeviceContract;

/**书本详情与权限
 *
 */
public class BookInfoPresenter implements BookDeviceContract.Presenter {


    @NonNull
    private final BookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final BookDeviceContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookInfoPresenter(@NonNull BookDeviceContract.View2 tasksView) {
        this.repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");

        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Called last so the view receives a presenter whose fields are all set.
        this.view.onDataLoaded(this);
    }


    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        if (null != disposables) {
            // After dispose the container cannot be reused: adding to it disposes the new
            // subscription immediately, so loads started later never deliver.
            disposables.dispose();
        }
    }

    @Override
    public void loadBookPermission(boolean isFlush, String sourceId, String param1) {
        // Permission errors go to showError with the throwable's message, which can be null.
        Disposable disposable = repository.loadBookPermission(isFlush, sourceId, param1)
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        this::showBookDevice,
                        throwable -> view.showError(throwable.getMessage()));
        disposables.add(disposable);
    }

    @Override
    public void loadDevice(String bookId) {
        // Details are requested with the flag false and an empty type string, then shown through
        // showBookDetail.
        Disposable disposable = repository.loadBookDetail(false, bookId, "")
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        this::showBookDetail,
                        throwable -> {
                            // The network check runs inside try so that an exception from it is
                            // also toasted rather than escaping the error callback.
                            try {
                                if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                                    view.showToast(throwable.getMessage());
                                } else {
                                    // Offline, a fixed message takes the place of the error text.
                                    view.showToast("网络不可用");
                                }
                            } catch (Exception exception) {
                                view.showToast(exception.getMessage());
                            }
                        });
        disposables.add(disposable);
    }

    private void showBookDetail(BookDetail book) {
        view.showBookDetail(book);
    }

    private void showBookDevice(BookDevice book) {
        view.showBookDevice(book);
    }
}

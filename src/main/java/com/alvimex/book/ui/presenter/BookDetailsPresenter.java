/*
 * Drives the book details screen: each load method asks the shared BookRepository for data on the
 * io scheduler, switches back to the ui scheduler, and hands the result or an error message to the
 * BookDetailsContract.View. Every subscription is collected in one CompositeDisposable, so
 * unsubscribe cancels all loads in flight. The view receives this presenter during construction,
 * and subscribe does no work, so loading starts only when the view calls a load method.
 */
package com.alvimex.book.ui.presenter;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.ui.contract.BookDetailsContract;
import com.alvimex.book.utils.Textbook;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.Preconditions;
import com.alvimex.book.utils.common.schedulers.BaseSchedulerProvider;
import com.alvimex.book.utils.common.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Listens to user actions from the UI, retrieves the data and updates
 * the UI as required.
 */
public class BookDetailsPresenter implements BookDetailsContract.Presenter {

    private final BookRepository mBookDetailRepository;

    private final BookDetailsContract.View mBookDetailView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public BookDetailsPresenter(BookDetailsContract.View bookDetailView) {
        mBookDetailRepository = BookRepository.getInstance(Textbook.getApplicationContext());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(
                SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mBookDetailView = Preconditions.checkNotNull(bookDetailView, "tasksView cannot be null!");
        // Registers itself with the view as the last step, so the view gets a presenter whose
        // fields are all already assigned.
        mBookDetailView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // clear() cancels the running loads but leaves the composite usable, so load methods
        // called after unsubscribe still run and are tracked.
        mCompositeDisposable.clear();
    }

    private void showBookPermission(BookDevice bookDevice) {
        mBookDetailView.showBookPermission(bookDevice);
    }

    @Override
    public void loadBookParam(String bookId, String sign) {
        // Success values are ignored here; only a failure reaches the view, as an error message.
        Disposable disposable = mBookDetailRepository.loadBookParam(bookId, sign)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        model -> {
                        },
                        throwable -> mBookDetailView.showErrorMsg(throwable.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadBookPermission(boolean remote, String bookId, String sign) {
        // The remote flag and sign are passed straight to the repository; a BookDevice result goes
        // to showBookPermission, a failure to showBookPermissionFailed.
        Disposable disposable = mBookDetailRepository.loadBookPermission(remote, bookId, sign)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showBookPermission,
                        throwable -> mBookDetailView.showBookPermissionFailed(throwable.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadBookDetail(String bookId) {
        // Always requests with a false flag and an empty string as the last argument, so callers
        // choose only the book id.
        Disposable disposable = mBookDetailRepository.loadBookDetail(false, bookId, "")
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showBookDetail,
                        throwable -> {
                            // Network state is checked only after the load has failed: with a
                            // network the error's own message is shown, without one a fixed
                            // message; if the check itself throws, that exception's message is
                            // shown instead.
                            try {
                                if (NetworkUtils.isNetworkAvailable(Textbook.getApplicationContext())) {
                                    mBookDetailView.showBookDetailFailed(throwable.getMessage());
                                }else{
                                    mBookDetailView.showBookDetailFailed("网络不可用");
                                }
                            } catch (Exception e) {
                                mBookDetailView.showBookDetailFailed(e.getMessage());
                            }
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateBookData(String bookId) {
        // Without a network nothing is requested and the view gets no callback at all, neither
        // success nor failure.
        if (NetworkUtils.isNetworkAvailable(Textbook.getApplicationContext())) {
            Disposable disposable = mBookDetailRepository.updateBookData(bookId)
                    .subscribeOn(mSchedulerProvider.io())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribe(
                            this::showUpdateBookData,
                            throwable -> mBookDetailView.showUpdateBookDataFailed(throwable.getMessage())
                    );
            mCompositeDisposable.add(disposable);
        }
    }

    private void showUpdateBookData(BookDetail bookDetail) {
        mBookDetailView.showUpdateBookData(bookDetail);
    }

    private void showBookDetail(BookDetail bookDetail) {
        mBookDetailView.showBookDetail(bookDetail);
    }

}

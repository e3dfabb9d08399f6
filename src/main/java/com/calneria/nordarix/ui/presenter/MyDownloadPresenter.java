/*
 * Presenter that loads the downloaded books from BookDetailRepository and shows either the list or
 * an empty-state view. The load runs on the io scheduler, reports on the ui scheduler and is
 * tracked in a CompositeDisposable that unsubscribe clears. A NoDataException is treated as an
 * empty result, while any other failure shows the raw throwable message.
 */
package com.calneria.nordarix.ui.presenter;

import android.annotation.SuppressLint;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.contract.MyDownloadContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MyDownloadPresenter implements MyDownloadContract.Presenter {

    private final MyDownloadContract.View mMyDownloadView;
    private static final String TAG = "MyDownloadPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public MyDownloadPresenter(MyDownloadContract.View myDownloadView) {
        mCompositeDisposable = new CompositeDisposable();

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mMyDownloadView = Preconditions.checkNotNull(myDownloadView, "tasksView cannot be null!");
        // Set on the view only after every field is ready, so callbacks reach a complete
        // presenter.
        mMyDownloadView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * 显示错误消息
     */
    private void showLoadError(String errorMsg) {
        mMyDownloadView.showMessage(errorMsg);
    }


    @SuppressLint("CheckResult")
    @Override
    public void loadDownloadBooks() {

        Disposable disposable = mBookDetailRepository
                .loadDownloadBooks()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showDownload, throwable -> {
                    // NoDataException turns on the no-data view instead of showing an error.
                    if (throwable instanceof NoDataException) {
                        mMyDownloadView.setNoDataView(true);
                    }else {
                        // The text is throwable.getMessage() as it is, not passed through
                        // ExceptionMessageUtils as in the other presenters here.
                        showLoadError(throwable.getMessage());
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void showDownload(List<Book> bookList) {
        // The no-data view is turned off first so an empty state left from an earlier load does
        // not stay over the new list.
        mMyDownloadView.setNoDataView(false);
        mMyDownloadView.showDownloadBooks(bookList);
    }
}

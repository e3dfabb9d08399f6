/*
 * Presenter that loads one page of a user's book list from BookDetailRepository and shows it
 * through UnlockBookContract.View. The request runs on the io scheduler, results arrive on the ui
 * scheduler, and the disposable is kept in a CompositeDisposable that unsubscribe clears. The
 * caller decides whether the loading indicator is used, so a page can be fetched without it.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.UnlockBookContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class UnlockBookPresenter implements UnlockBookContract.Presenter {
    private static final String TAG = UnlockBookPresenter.class.getSimpleName();

    private final UnlockBookContract.View mMineView;

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * Fields are set before setPresenter(this) so the view can use the presenter as soon as it
     * receives it.
     */
    public UnlockBookPresenter(UnlockBookContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mMineView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mMineView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear cancels pending page loads without disposing the container, so loadUnlockBooks
        // still works after a later resubscribe.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadUnlockBooks(boolean isShowLoadingUI, String userId, int pageNo) {
        // isShowLoadingUI guards both raising and lowering the indicator, so a call with false
        // leaves the view's loading state untouched on every path.
        if (isShowLoadingUI) {
            mMineView.setLoadingView(true);
        }

        Disposable disposable = mBookDetailRepository.loadBookList(userId, pageNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(list -> showMyBookList(isShowLoadingUI, list),
                        r -> {
                            if (isShowLoadingUI) {
                                mMineView.setLoadingView(false);
                            }
                            // NoDataException is treated as an empty result and switches on the
                            // no-data view; every other error goes to showUnlockBooksFailed and
                            // leaves the no-data view as it was.
                            if (r instanceof NoDataException) {
                                mMineView.setNoDataView(true);
                            } else {
                                showBookListFailed(ExceptionMessageUtils.errorMsg(r.getMessage()));
                            }
                        });

        mCompositeDisposable.add(disposable);
    }

    private void showMyBookList(boolean isShowLoadingUI, List<Book> booksList) {
        if (isShowLoadingUI) {
            mMineView.setLoadingView(false);
        }
        // Any successful page, even one with an empty list, hides the no-data view before the list
        // is shown.
        mMineView.setNoDataView(false);
        mMineView.showUnlockBooks(booksList);
    }

    private void showBookListFailed(String message) {
        mMineView.showUnlockBooksFailed(message);
    }
}

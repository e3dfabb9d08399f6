/*
 * Loads filter options and book lists for the add-book screen from BookDetailRepository, and saves
 * the books the user picks. Each method subscribes on the io scheduler, observes on the ui
 * scheduler, and routes the result or error to a matching AddBookContract.View callback. A
 * NoDataException is handled apart from other errors: it is ignored for filters, becomes the local
 * no-data view for local books, and becomes an empty-data notice for paged loads. Each
 * subscription is added to one CompositeDisposable, which unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.AddBookContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class AddBookPresenter implements AddBookContract.Presenter {
    private static final String TAG = AddBookPresenter.class.getSimpleName();
    private final BookDetailRepository mBookDetailRepository;
    private final AddBookContract.View mAddBookView;
    /**
     * Collects every pending load and save; clearing it in unsubscribe stops callbacks from
     * reaching the view afterwards.
     */
    private final CompositeDisposable mCompositeDisposable;
    private final BaseSchedulerProvider mSchedulerProvider;

    public AddBookPresenter(AddBookContract.View addBookView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mAddBookView = Preconditions.checkNotNull(addBookView, "tasksView cannot be null!");
        // The view gets this presenter during construction, so it can call the load methods right
        // away.
        mAddBookView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadFilterList() {
        // The true flag picks one variant of loadFilterList and loadFilterListFromLocal passes
        // false; both deliver to the same showFilterList callback.
        Disposable filterDisposable = mBookDetailRepository.loadFilterList(true)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            mAddBookView.showFilterList(result);
                        },
                        throwable -> {
                            // A NoDataException produces no callback at all, so the view keeps
                            // whatever filter list it already shows.
                            if (!(throwable instanceof NoDataException)) {
                                mAddBookView.showFilterListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                            }
                        });
        mCompositeDisposable.add(filterDisposable);
    }

    @Override
    public void loadFilterListFromLocal() {
        Disposable filterDisposable = mBookDetailRepository.loadFilterList(false)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            mAddBookView.showFilterList(result);
                        },
                        throwable -> {
                            if (!(throwable instanceof NoDataException)) {
                                mAddBookView.showFilterListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                            }
                        });
        mCompositeDisposable.add(filterDisposable);
    }

    @Override
    public void loadBookListFromLocal() {
        Disposable bookListDisposable = mBookDetailRepository.loadBookListFromLocal()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            showBookListFromLocal(result);
                        },
                        throwable -> {
                            // An empty local store gets its own callback, showNoDataFromLocal; any
                            // other failure gets a readable message from ExceptionMessageUtils.
                            if (throwable instanceof NoDataException) {
                                mAddBookView.showNoDataFromLocal();
                            } else {
                                mAddBookView.showBookListFromLocalFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                            }
                        });
        mCompositeDisposable.add(bookListDisposable);
    }

    /**
     * Hides the no-data view before showing the books, so a placeholder left by an earlier empty
     * result doesn't remain over the list.
     */
    private void showBookListFromLocal(List<Book> result) {
        mAddBookView.setNoDataView(false);
        mAddBookView.showBookListFromLocal(result);
    }

    @Override
    public void loadBookList(boolean isLoadMore, int pageNo, String publishingId, String gradeId, String subjectId) {
        Disposable bookListDisposable = mBookDetailRepository.loadBookList(pageNo, publishingId, gradeId, subjectId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            showBookList(result);
                        },
                        throwable -> {
                            if (throwable instanceof NoDataException) {
                                // The raw exception message is passed here, not one mapped through
                                // ExceptionMessageUtils as in the other branch.
                                mAddBookView.showEmptyData(isLoadMore, true, throwable.getMessage());
                            } else {
                                showBookListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                            }
                        });
        mCompositeDisposable.add(bookListDisposable);
    }

    @Override
    public void saveListenerBookList(List<Book> bookList) {
        Disposable bookListDisposable = mBookDetailRepository.saveListenerBookList(bookList)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            showSaveListenerBookListResult(result);
                        },
                        throwable -> mAddBookView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(bookListDisposable);
    }

    private void showSaveListenerBookListResult(Long result) {
        mAddBookView.showSaveListenerBookListResult(result);
    }

    private void showBookList(List<Book> bookList) {
        // Hides the no-data view first, as showBookListFromLocal does for the local list.
        mAddBookView.setNoDataView(false);
        mAddBookView.showBookList(bookList);
    }

    private void showBookListFailed(String msg) {
        mAddBookView.showBookListFailed(msg);
    }

    private void showLoadError(String msg) {
        // Besides the message, this path also turns on the retry view.
        mAddBookView.showErrorMsg(msg);
        mAddBookView.setRetryView(true);
    }
}

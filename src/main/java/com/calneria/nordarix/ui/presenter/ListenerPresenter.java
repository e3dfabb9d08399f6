/*
 * Presenter that loads and deletes the books in a listening list through BookDetailRepository and
 * reports the results to the bound view. Both requests run on the io scheduler and deliver on the
 * ui scheduler. They are tracked in one CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.ListenerContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ListenerPresenter implements ListenerContract.Presenter {

    private final ListenerContract.View mListenerView;

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;
    private static final String TAG = "ListenerPresenter";

    /**
     * The view gets setPresenter(this) only once every field is assigned.
     */
    public ListenerPresenter(ListenerContract.View listenerView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mListenerView = Preconditions.checkNotNull(listenerView, "tasksView cannot be null!");
        mListenerView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear cancels pending loads and deletes while keeping the composite reusable for later
        // requests.
        mCompositeDisposable.clear();
    }


    @Override
    public void loadListenerBookList() {
        // The loaded list goes to showListenerBookList. A failure reaches showErrorMsg as a
        // message mapped by ExceptionMessageUtils.errorMsg.
        Disposable disposable = mBookDetailRepository.loadListenerBookList()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showListenerBookList,
                        throwable -> mListenerView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void deleteListenerBook(Book book) {
        // On success the repository emits a Book, which is forwarded to showDeleteListenerBook so
        // the view learns which entry was removed.
        Disposable disposable = mBookDetailRepository.deleteListenerBook(book)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showDeleteListenerBook, throwable -> {
                    // A NoDataException's own message is shown as it is. Every other error is
                    // first mapped through ExceptionMessageUtils.errorMsg.
                    if (throwable instanceof NoDataException) {
                        mListenerView.showErrorMsg(throwable.getMessage());
                    } else {
                        mListenerView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void showDeleteListenerBook(Book book) {
        mListenerView.showDeleteListenerBook(book);
    }

    /**
     * The success path of loadListenerBookList is where the loading view is turned off.
     */
    private void showListenerBookList(List<Book> bookList) {
        mListenerView.setLoadingView(false);
        mListenerView.showListenerBookList(bookList);
    }
}

/*
 * Drives a book list screen. It asks the shared BookDetailRepository for filter lists and book
 * pages, runs each request on the I/O scheduler, and hands results or errors to the view on the UI
 * scheduler. Every request's Disposable goes into one CompositeDisposable, so unsubscribe()
 * cancels all pending work at once. A successful collect change is also broadcast over EventBus.
 * subscribe() starts nothing, so the view must call the load methods itself.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.BookListContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookListPresenter implements BookListContract.Presenter {

    private static final String TAG = BookListPresenter.class.getSimpleName();

    private final BookDetailRepository mBookDetailRepository;
    private final BookListContract.View mBookListView;

    /**
     * Holds every in-flight subscription. clear() in unsubscribe disposes them but leaves the
     * container usable for later loads.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * The view is checked and stored before setPresenter(this) runs, so the view receives a
     * presenter whose fields are all set.
     */
    public BookListPresenter(BookListContract.View bookListView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mBookListView = Preconditions.checkNotNull(bookListView, "tasksView cannot be null!");
        mBookListView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    private void showLoadError(String errorMsg) {
        mBookListView.showErrorMsg(errorMsg);
        mBookListView.setRetryView(true);
    }

    private void showBookList(List<Book> bookList) {
        mBookListView.setNoDataView(false);
        mBookListView.showBookList(bookList);
    }

    @Override
    public void loadFilterList() {
        // Passes true to the repository where loadFilterListFromLocal passes false. A
        // NoDataException is dropped without telling the view. Any other error is turned into
        // display text by ExceptionMessageUtils and sent to showFilterListFailed.
        Disposable disposable = mBookDetailRepository.loadFilterList(true)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(mBookListView::showFilterList, e -> {
                    if (!(e instanceof NoDataException)) {
                        mBookListView.showFilterListFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadFilterListFromLocal() {
        // Same chain as loadFilterList, but with the flag false. Results and errors reach the view
        // the same way.
        Disposable disposable = mBookDetailRepository.loadFilterList(false)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(mBookListView::showFilterList, e -> {
                    if (!(e instanceof NoDataException)) {
                        mBookListView.showFilterListFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadBookListFromLocal() {
        Disposable disposable = mBookDetailRepository.loadBookListFromLocal()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showBookListFromLocal, e -> {
                    // An empty local store is reported as its own state through
                    // showNoDataFromLocal, not as a failure.
                    if (e instanceof NoDataException) {
                        mBookListView.showNoDataFromLocal();
                    } else {
                        mBookListView.showBookListFromLocalFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void showBookListFromLocal(List<Book> bookList) {
        mBookListView.setNoDataView(false);
        mBookListView.showBookListFromLocal(bookList);
    }

    @Override
    public void loadBookList(boolean isLoadMore, int pageNo, String publishingId, String gradeId, String subjectId) {
        // pageNo and the three ids go to the repository unchanged. isLoadMore is read only on the
        // error path. A successful list first clears the no-data view in showBookList.
        Disposable disposable = mBookDetailRepository.loadBookList(pageNo, publishingId, gradeId, subjectId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showBookList, e -> {
                    // A NoDataException becomes showEmptyData(isLoadMore, true, message) with the
                    // raw message. Other errors go through showBookListFailed with mapped text.
                    if (e instanceof NoDataException) {
                        mBookListView.showEmptyData(isLoadMore, true, e.getMessage());
                    } else {
                        showBookListFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateCollectBook(String publishingId, String bookId, boolean collect) {
        // The repository's Boolean reply reaches showCollectResult together with the original ids
        // and the requested state. On error only a message is shown and no event is posted.
        Disposable disposable = mBookDetailRepository.updateCollectBook(publishingId, bookId, collect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(b -> showCollectResult(publishingId, bookId, collect, b), e ->
                        mBookListView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    /**
     * Tells the view the outcome first. It then posts an UpdateCollectEvent only when the
     * repository reported success, and the event's collect flag copies the requested state. When
     * the reply is false, nothing is posted in either branch.
     */
    private void showCollectResult(String publishingId, String bookId, boolean collect, Boolean aBoolean) {
        mBookListView.showBookCollectStatus(publishingId, bookId, collect, aBoolean);
        if (collect) {
            if (aBoolean) {
                UpdateCollectEvent event = new UpdateCollectEvent();
                event.setType("book");
                // The event id joins both ids with an underscore. For example, publishingId p1 and
                // bookId b9 give p1_b9.
                event.setId(publishingId + "_" + bookId);
                event.setCollect(true);
                EventBus.getDefault().post(event);
            }
        } else {
            if (aBoolean) {
                UpdateCollectEvent event = new UpdateCollectEvent();
                event.setType("book");
                event.setId(publishingId + "_" + bookId);
                event.setCollect(false);
                EventBus.getDefault().post(event);
            }
        }
    }

    private void showBookListFailed(String message) {
        mBookListView.showBookListFailed(message);
    }

}

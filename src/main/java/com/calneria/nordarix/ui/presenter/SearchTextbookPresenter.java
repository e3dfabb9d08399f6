/*
 * Pages textbook searches from the book-detail repository and lets the user add a found book to
 * the collection or remove it. Both actions run on the provider's io scheduler, report on its ui
 * scheduler, and sit in one CompositeDisposable that unsubscribe clears. After a collect change
 * the view always gets the outcome. Only when the repository returns true does the presenter also
 * show a fixed confirmation string and post an UpdateCollectEvent of type book on the default
 * EventBus.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.SearchTextbookContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchTextbookPresenter implements SearchTextbookContract.Presenter {

    private static final String TAG = "SearchTextbookPresenter";

    private final BookDetailRepository mBookDetailRepository;
    private final CompositeDisposable mCompositeDisposable;
    private final SearchTextbookContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;

    public SearchTextbookPresenter(SearchTextbookContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear cancels in-flight searches and collect changes, but the composite stays usable for
        // later calls.
        mCompositeDisposable.clear();
    }

    @Override
    public void search(String keyword, int pn) {
        // Unlike the general search in SearchResultPresenter, this calls searchTextbook and yields
        // Book items rather than search-result models.
        Disposable disposable = mBookDetailRepository.searchTextbook(keyword, pn)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSearchResult, e -> mView.showSearchResultFailed(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showSearchResult(List<Book> bookList) {
        mView.showSearchResult(bookList);
    }

    @Override
    public void updateCollectBook(String publishingId, String bookId, boolean isCollect) {
        // publishingId, bookId and isCollect are captured by the success lambda because the
        // repository returns only a Boolean.
        Disposable disposable = mBookDetailRepository.updateCollectBook(publishingId, bookId, isCollect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(b -> showBookCollectResult(publishingId, bookId, isCollect, b),
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showBookCollectResult(String publishingId, String bookId, boolean isCollect, Boolean isSuccess) {
        // Called before the checks so that a false result still reaches the view, together with
        // the keys it belongs to.
        mView.showBookCollectStatus(publishingId, bookId, isCollect, isSuccess);
        if (isCollect) {
            if (isSuccess) {
                mView.showErrorMsg("已添加收藏夹");
                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("book");
                // The id has the form publishingId_bookId, so 7 and 88 give 7_88, the same form
                // SearchResultPresenter posts for a book.
                updateCollectEvent.setId(publishingId + "_" + bookId);
                updateCollectEvent.setCollect(true);
                EventBus.getDefault().post(updateCollectEvent);
            }
        } else {
            // A false result in either branch posts nothing and shows no message.
            if (isSuccess) {
                mView.showErrorMsg("已取消收藏");
                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("book");
                updateCollectEvent.setId(publishingId + "_" + bookId);
                updateCollectEvent.setCollect(false);
                EventBus.getDefault().post(updateCollectEvent);
            }
        }
    }
}

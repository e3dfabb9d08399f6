/*
 * Lists the user's collected books page by page, and adds or removes a single book from the
 * collection. Results arrive on the UI scheduler, and all subscriptions share a
 * CompositeDisposable that unsubscribe clears. After a successful add or remove, an
 * UpdateCollectEvent is posted on the default EventBus so other screens can update that book's
 * collected state.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.event.UpdateUserDataEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.contract.CollectContract;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class CollectPresenter implements CollectContract.Presenter {

    private static final String TAG = "CollectPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private final CollectContract.View mView;


    public CollectPresenter(CollectContract.View view) {

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {

        mCompositeDisposable.clear();
    }

    @Override
    public void loadCollectBook(int page) {

        // No loading view is shown for paging.
        Disposable disposable = mBookDetailRepository.loadCollectBook(page)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showCollectBookList, throwable -> {

                    // A NoDataException means the page has no books, and it is shown as a null
                    // list rather than as an error.
                    if (throwable instanceof NoDataException) {
                        mView.showCollectBookList(null);
                    } else {
                        mView.showCollectBookListFailed(errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateCollectBook(String publishingId, String bookId, boolean isCollect) {

        // The loading view stays on until showCollectResult or the error handler turns it off.
        mView.setLoadingView(true);
        Disposable disposable = mBookDetailRepository.updateCollectBook(publishingId, bookId, isCollect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(isSuccess -> {

                    showCollectResult(publishingId, bookId, isCollect, isSuccess);
                }, throwable -> {
                    mView.setLoadingView(false);
                    // Errors from both adding and removing are reported through
                    // showDeleteCollectFailed.
                    mView.showDeleteCollectFailed(errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * This method posts a sticky UpdateUserDataEvent, which the default EventBus keeps and
     * delivers to subscribers that register later.
     */
    private void showDeleteCollectBook(boolean isDeleteSuccess) {

        mView.setLoadingView(false);
        mView.showDeleteCollect("已移出收藏夹");
        EventBus.getDefault().postSticky(new UpdateUserDataEvent());
    }

    private void showCollectResult(String publishingId, String bookId, boolean isCollect, Boolean isSuccess) {

        mView.setLoadingView(false);
        // Only a true isSuccess produces a message and an event. A false result just hides the
        // loading view without telling the user anything.
        if (isCollect) {
            //收藏结果处理
            if (isSuccess) {
                mView.showErrorMsg("已添加收藏夹");
                UpdateCollectEvent event = new UpdateCollectEvent();
                event.setType("book");
                // The event id joins both ids with an underscore, so publishing id "p1" and book
                // id "42" give "p1_42". Receivers must build the same key to match it.
                event.setId(publishingId + "_" + bookId);
                event.setCollect(true);
                EventBus.getDefault().post(event);
            }
        } else {
            //取消收藏结果处理
            if (isSuccess) {
                mView.showDeleteCollect("已移出收藏夹");
                UpdateCollectEvent event = new UpdateCollectEvent();
                event.setType("book");
                event.setId(publishingId + "_" + bookId);
                event.setCollect(false);
                EventBus.getDefault().post(event);
            }
        }

    }

    private void showCollectBookList(List<Book> outClassArticleModels) {

        mView.showCollectBookList(outClassArticleModels);
    }
}

/*
 * Drives a home screen for books. It loads the home configuration, the top study-history entries
 * and single books. It also changes a book's collected state and requests the video API
 * configuration. Every request takes the same path: the repository call runs on the io scheduler,
 * the result is handled on the ui scheduler, and the subscription joins a CompositeDisposable that
 * unsubscribe clears. Results reach the view through small private show methods. A successful
 * collect or uncollect also posts an UpdateCollectEvent on the default EventBus for any registered
 * subscriber.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.model.SearchResultModel;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.HomeContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomePresenter implements HomeContract.Presenter {

    private final static String TAG = "HomePresenter";

    private final HomeContract.View mView;

    private final BookDetailRepository mBookDetailRepository;

    /**
     * Gathers the subscriptions from every load and update method, so one unsubscribe call cancels
     * all pending work.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public HomePresenter(HomeContract.View homeView) {
        this.mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        this.mCompositeDisposable = new CompositeDisposable();
        this.mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        this.mView = Preconditions.checkNotNull(homeView, "tasksView cannot be null!");
        // Registration happens last, so the view only ever sees a presenter whose fields are all
        // assigned.
        mView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadHomeConfig(boolean forceUpdate, String gradeId) {
        Disposable disposable = mBookDetailRepository.loadHomeConfig(forceUpdate, gradeId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(homeConfigModel -> showHomeConfig(homeConfigModel, forceUpdate), throwable -> {
                    final String errorMsg = throwable.getMessage();
                    // TextUtils.isEmpty is true for null as well as "". A throwable without a
                    // message therefore ends the load silently, and the view receives neither a
                    // model nor a failure.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        mView.showHomeConfigFailed(ExceptionMessageUtils.errorMsg(errorMsg));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void showHomeConfig(HomeConfigModel homeConfigModel, boolean forceUpdate) {
        mView.showHomeConfig(homeConfigModel, forceUpdate);
    }

    @Override
    public void loadStudyHistoryTop3() {
        Disposable disposable = mBookDetailRepository.loadStudyHistoryTop3()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(list -> showStudyHistory(list), throwable -> {
                    // A NoDataException gives the view null instead of a list. Every other error
                    // goes to showStudyHistoryFailed through showBookListFailed.
                    if (throwable instanceof NoDataException) {
                        mView.showStudyHistory(null);
                    } else {
                        showBookListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadBook(String id) {
        Disposable disposable = mBookDetailRepository.loadBook(id)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(book -> showBook(book), throwable -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateCollectBook(String id, String bookId, boolean collect) {
        Disposable disposable = mBookDetailRepository.updateCollectBook(id, bookId, collect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(aBoolean -> showCollectResult(id, bookId, collect, aBoolean), throwable -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showCollectResult(String id, String bookId, boolean collect, Boolean success) {
        // A false result shows nothing and posts no event in either direction; only a success
        // confirms the change.
        if (collect) {
            if (success) {
                mView.showErrorMsg("已添加收藏夹");
                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("book");
                // The event id joins both ids with an underscore: for example, id "12" and bookId
                // "7" give "12_7".
                updateCollectEvent.setId(id + "_" + bookId);
                updateCollectEvent.setCollect(true);
                // The post runs on the ui scheduler's thread, right after the view has shown its
                // confirmation message.
                EventBus.getDefault().post(updateCollectEvent);
            }
        } else {
            if (success) {
                mView.showErrorMsg("已取消收藏");
                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("book");
                updateCollectEvent.setId(id + "_" + bookId);
                updateCollectEvent.setCollect(false);
                EventBus.getDefault().post(updateCollectEvent);
            }
        }
    }

    private void showBook(Book book) {
        mView.showBook(book);
    }

    private void showBookListFailed(String errorMsg) {
        mView.showStudyHistoryFailed(errorMsg);
    }

    private void showStudyHistory(List<SearchResultModel> searchResultModelList) {
        mView.showStudyHistory(searchResultModelList);
    }

    @Override
    public void loadVideoApiConfig() {
        Disposable disposable = mBookDetailRepository.loadVideoApiConfig()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(videoApiConfigModel -> showVideoApiConfig(videoApiConfigModel), throwable -> {
                    //Do nothing
                });
        mCompositeDisposable.add(disposable);
    }

    private void showVideoApiConfig(VideoApiConfigModel videoApiConfigModel) {

    }

    @Override
    public void subscribe() {

    }
}

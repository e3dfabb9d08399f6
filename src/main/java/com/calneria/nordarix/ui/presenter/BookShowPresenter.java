/*
 * Backs a single book's detail screen. It fetches a download URL, the reading permission, the
 * collect status and a screen configuration, sends collect changes and study-history uploads, and
 * routes each outcome to the view. Each request runs on the I/O scheduler, is observed on the UI
 * scheduler, and is held in one CompositeDisposable that unsubscribe() clears. Successful collect
 * changes are broadcast as UpdateCollectEvent, and a successful history upload as a sticky
 * StudyHistoryUpdateEvent, so other parts of the app learn about them over EventBus.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.event.StudyHistoryUpdateEvent;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.BookShowContract;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookShowPresenter implements BookShowContract.Presenter {

    private static final String TAG = BookShowPresenter.class.getSimpleName();

    private final BookDetailRepository mBookDetailRepository;
    private final BookShowContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public BookShowPresenter(BookShowContract.View view) {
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
        mCompositeDisposable.clear();
    }

    @Override
    public void loadUrl(String publishingId, String bookId) {
        // Success goes through startDownload and failure through showLoadError. Both turn the
        // loading view off before anything else.
        Disposable disposable = mBookDetailRepository.loadFreeUrl(publishingId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::startDownload, e -> showLoadError(e.getMessage()));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadPermission(String productionId, boolean startRead) {
        // startRead is passed back unchanged on success and on failure, and the failure callback
        // gets the raw message.
        Disposable disposable = mBookDetailRepository.loadPermission(productionId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(book -> showPermission(book, startRead),
                        e -> mView.showPermissionFailed(e.getMessage(), startRead));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadCollectStatus(String publishingId, String bookId) {
        // A failed lookup is shown as not collected, the same as a false result, so the view gets
        // no error message on this path.
        Disposable disposable = mBookDetailRepository.loadCollectStatus(publishingId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showCollectStatus,
                        e -> mView.showCollectStatusResult(false));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateCollectBook(String publishingId, String bookId, boolean collect) {
        // The Boolean reply goes to showCollectResult with the original ids and requested state.
        // On error only a mapped message is shown and no event is posted.
        Disposable disposable = mBookDetailRepository.updateCollectBook(publishingId, bookId, collect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(b -> showCollectResult(publishingId, bookId, collect, b),
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    /**
     * The view always hears the outcome. An UpdateCollectEvent with id publishingId_bookId and
     * type book is posted only when the reply is true, and its collect flag copies the requested
     * state.
     */
    private void showCollectResult(String publishingId, String bookId, boolean collect, Boolean aBoolean) {
        mView.showBookCollectStatus(publishingId, bookId, collect, aBoolean);
        if (collect) {
            if (aBoolean) {
                UpdateCollectEvent event = new UpdateCollectEvent();
                event.setType("book");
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

    @Override
    public void loadBookShowConfig(boolean forceUpdate, String gradeId) {
        // Requests the global configuration under the fixed key bookShow for the given grade.
        // forceUpdate goes to the repository and is also handed back to the view with the list.
        Disposable disposable = mBookDetailRepository.globalConfig(forceUpdate, "bookShow", gradeId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(list -> showHomeConfig(list, forceUpdate),
                        e -> {
                            String message = e.getMessage();
                            // An error whose message is null or empty is dropped without telling
                            // the view.
                            if (!TextUtils.isEmpty(message)) {
                                mView.showBookShowConfigFailed(ExceptionMessageUtils.errorMsg(message));
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void uploadStudyHistory(String userId, String bookId, String publishingId, int lastClosePage) {
        // Only success is visible to anyone: it posts a sticky event, while showUploadFailed does
        // nothing.
        Disposable disposable = mBookDetailRepository.uploadStudyHistory(userId, bookId, publishingId, lastClosePage)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showUploadSuccess, e -> showUploadFailed(e.getMessage()));
        mCompositeDisposable.add(disposable);
    }

    private void showCollectStatus(boolean collectStatus) {
        mView.showCollectStatusResult(collectStatus);
    }

    private void showUploadFailed(String message) {
    }

    private void showUploadSuccess(String historyId) {
        // Because the event is sticky, EventBus keeps it and also delivers it to subscribers that
        // register after this post.
        EventBus.getDefault().postSticky(new StudyHistoryUpdateEvent(true));
    }

    private void showPermission(UserBook userBook, boolean startRead) {
        mView.showPermission(userBook, startRead);
    }

    private void showHomeConfig(List<GlobalConfigModel> configModelList, boolean forceUpdate) {
        mView.showBookShowConfig(configModelList, forceUpdate);
    }

    /**
     * Hides loading first. When isAuth() is true, the URL is replaced in place by BookUtil.decrypt
     * of itself before the view gets the object. Other URLs pass through untouched.
     */
    private void startDownload(AuthUrl authUrl) {
        mView.setLoadingView(false);
        if (authUrl.isAuth()) {
            authUrl.setUrl(BookUtil.decrypt(authUrl.getUrl()));
        }
        mView.startDownload(authUrl);
    }

    /**
     * Turns loading off, shows the message and offers retry, in that order.
     */
    private void showLoadError(String errorMsg) {
        mView.setLoadingView(false);
        mView.showErrorMsg(errorMsg);
        mView.setRetryView(true);
    }

}

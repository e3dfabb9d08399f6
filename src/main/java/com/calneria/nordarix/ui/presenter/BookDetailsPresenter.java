/*
 * Serves a BookDetailsContract view from the book detail repository. Every request runs on the
 * provider's io scheduler, is observed on the ui scheduler, and is added to one
 * CompositeDisposable that unsubscribe clears. Results reach the view mostly through small private
 * helpers, and some paths do extra work. Download URLs marked as authorized are decrypted before
 * display, and a successful collect or un-collect posts an UpdateCollectEvent on EventBus. A
 * successful study-history upload posts a sticky StudyHistoryUpdateEvent.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.event.StudyHistoryUpdateEvent;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.BookDetailsContract;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookDetailsPresenter implements BookDetailsContract.Presenter{
    private static final String TAG = "BookDetailsPresenter";

    private final BookDetailRepository mBookDetailRepository;
    private final BookDetailsContract.View mBookDetailView;
    private final CompositeDisposable mCompositeDisposable;
    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * The view is null-checked and all fields are set before setPresenter is called, so the view
     * gets a fully initialized presenter.
     */
    public BookDetailsPresenter(BookDetailsContract.View bookDetailView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(
                SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mBookDetailView = Preconditions.checkNotNull(bookDetailView, "tasksView cannot be null!");
        mBookDetailView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * Shared by loadSentenceList, loadLessonList and loadBookInfo. It shows the message and also
     * puts the view into its retry state. Only loadBookInfo passes the message through
     * ExceptionMessageUtils first; the other two show the raw throwable message.
     */
    private void showLoadError(String errMsg) {
        mBookDetailView.showErrorMsg(errMsg);
        mBookDetailView.setRetryView(true);
    }

    @Override
    public void loadPermission(String lessonId, boolean isShowTips, boolean updateBookInfo, boolean showLastPage) {
        Disposable disposable = mBookDetailRepository.loadPermission(lessonId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        userBook -> showPermission(userBook, showLastPage), throwable -> {
                            // A NoDataException is reported as a normal result with a null
                            // UserBook, so the view's showPermission must accept null. Any other
                            // error goes to showPermissionFailed.
                            if (throwable instanceof NoDataException){
                                showPermission(null, showLastPage);
                            }else {
                                showPermissionFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()), isShowTips, updateBookInfo);
                            }
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    private void showPermissionFailed(String errMsg, final boolean isShowTips, final boolean updateBookInfo) {
        mBookDetailView.showPermissionFailed(errMsg, isShowTips, updateBookInfo);
    }

    private void showPermission(UserBook userBook, boolean showLastPage) {
        mBookDetailView.showPermission(userBook, showLastPage);
    }

    @Override
    public void loadSentenceList(String bookId, String chapterId) {
        Disposable disposable = mBookDetailRepository.loadSentenceList(bookId, chapterId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showSentences,
                        throwable -> showLoadError(throwable.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadLessonList(String bookId, String orderBy) {
        Disposable disposable = mBookDetailRepository.loadLessonList(bookId, orderBy)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showLessonList,
                        throwable -> showLoadError(throwable.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void uploadStudyHistory(String chapter_id, String production_id, String user_num, int last_page) {
        Disposable disposable = mBookDetailRepository.uploadStudyHistory(chapter_id, production_id, user_num, last_page)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showUploadSuccess,
                        throwable -> showUploadFailed(throwable.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadFreeUrl(String bookId, String chapterId) {
        Disposable disposable = mBookDetailRepository.loadFreeUrl(bookId, chapterId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        url -> showDownloadUrl(url, false),
                        throwable -> mBookDetailView.showDownloadUrlFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showUploadSuccess(String result){
        // Because the event is posted sticky, EventBus keeps the latest one, and subscribers that
        // register later still receive it.
        EventBus.getDefault().postSticky(new StudyHistoryUpdateEvent(true));
    }

    private void showUploadFailed(String result){

    }

    @Override
    public void loadUrl(String bookId, String chapterId) {
        Disposable disposable = mBookDetailRepository.loadPayUrl(bookId, chapterId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        url -> showDownloadUrl(url, true),
                        throwable -> mBookDetailView.showDownloadUrlFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showCollectStatus(Boolean status){
        mBookDetailView.showCollectStatus(status);
    }

    @Override
    public void updateCollectBook(String production_id, String book_id, boolean action) {
        Disposable disposable = mBookDetailRepository.updateCollectBook(production_id, book_id, action)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        b -> showCollectResult(production_id, book_id,action,b),
                        throwable -> {
                            mBookDetailView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    private void showCollectResult(String productionId, String bookId, boolean collect, Boolean result){
        // The view and other subscribers change only when the repository reports true; a false
        // result does nothing in either branch. The event id joins productionId and bookId with an
        // underscore, e.g. "7" and "42" give "7_42", tagged with type "book".
        if (collect){
            if (result){
                showCollectStatus(true);
                // The confirmation text is shown through showErrorMsg, the view's general message
                // channel.
                mBookDetailView.showErrorMsg("已添加收藏夹");
                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("book");
                updateCollectEvent.setId(productionId+"_"+bookId);
                updateCollectEvent.setCollect(true);
                // post is not sticky, so only subscribers registered at this moment receive the
                // event.
                EventBus.getDefault().post(updateCollectEvent);
            }
        }else {
            if (result){
                showCollectStatus(false);
                mBookDetailView.showErrorMsg("已取消收藏");
                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("book");
                updateCollectEvent.setId(productionId+"_"+bookId);
                updateCollectEvent.setCollect(false);
                EventBus.getDefault().post(updateCollectEvent);
            }
        }
    }

    @Override
    public void loadBookInfo(String bookId, String orderBy) {
        // The view's showBookInfo is the success callback directly. Errors go through
        // showLoadError, which also enables the retry view.
        Disposable disposable = mBookDetailRepository.loadBookInfo(bookId, orderBy)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        mBookDetailView::showBookInfo,
                        throwable -> showLoadError(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showDownloadUrl(AuthUrl url, boolean is_allow_pay){
        // The AuthUrl is changed in place: when isAuth is set, its url is replaced by the output
        // of BookUtil.decrypt, and that same object is then passed to the view.
        if (url.isAuth()){
            String decryptUrl = BookUtil.decrypt(url.getUrl());
            url.setUrl(decryptUrl);
        }
        mBookDetailView.showDownloadUrl(url, is_allow_pay);
    }

    private void showLessonList(List<LessonModel> lessonModels){
        mBookDetailView.showLessonList(lessonModels);
    }

    private void showSentences(List<SentenceModel> sentenceModels){
        mBookDetailView.showSentenceList(sentenceModels);
    }

}

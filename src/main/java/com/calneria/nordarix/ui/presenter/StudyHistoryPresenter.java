/*
 * Presents the study-history list of books. It loads the list from the repository, deletes entries
 * with either a true or a false first argument to the repository's delete, and fetches a download
 * address for a book. Each method runs its repository call on the io scheduler and observes on the
 * ui scheduler. The result is routed to a private helper that resets the loading indicator and
 * updates the view. All subscriptions share one CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.StudyHistoryContract;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class StudyHistoryPresenter implements StudyHistoryContract.Presenter {

    private static final String TAG = StudyHistoryPresenter.class.getSimpleName();

    private final BookDetailRepository mBookDetailRepository;

    private final StudyHistoryContract.View mStudyHistoryView;

    /**
     * Tracks all repository subscriptions; clear() cancels them while keeping the container usable
     * for later calls.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public StudyHistoryPresenter(StudyHistoryContract.View studyHistoryView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider
                .getInstance(), "schedulerProvider cannot be null");
        mStudyHistoryView = Preconditions.checkNotNull(studyHistoryView, "tasksView cannot be null!");
        // The view learns its presenter only after every field is assigned.
        mStudyHistoryView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();

    }

    private void showBookListFailed(String message) {
        mStudyHistoryView.showStudyHistoryFailed(message);
    }

    /**
     * Hides loading on every success, whichever flag the load started with.
     */
    private void showStudyHistory(boolean isShowLoadingUI, List<Book> booksList) {
        mStudyHistoryView.setLoadingView(false);
        mStudyHistoryView.showStudyHistory(booksList);
    }

    /**
     * 获取授权url
     */
    @Override
    public void loadUrl(String publishingId, String bookId) {
        Disposable disposable = mBookDetailRepository
                .loadFreeUrl(publishingId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(url -> startDownload(url), throwable -> {
                    showLoadError(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Besides showing the message, a failed address lookup turns off loading and enables the retry
     * view.
     */
    private void showLoadError(String errorMsg) {
        mStudyHistoryView.setLoadingView(false);
        mStudyHistoryView.showErrorMsg(errorMsg);
        mStudyHistoryView.setRetryView(true);
    }

    /**
     * When isAuth() is true, the url is replaced in place with the output of BookUtil.decrypt
     * before the AuthUrl reaches the view. Otherwise it is passed on as received.
     */
    private void startDownload(AuthUrl authUrl) {
        mStudyHistoryView.setLoadingView(false);
        if (authUrl.isAuth()) {
            authUrl.setUrl(BookUtil.decrypt(authUrl.getUrl()));
        }
        mStudyHistoryView.startDownload(authUrl);
    }

    /**
     * 学习历史
     *
     * @param isShowLoadingUI 是否需要显示loading
     */
    @Override
    public void loadStudyHistory(boolean isShowLoadingUI, boolean isRemote) {
        // Loading is shown only when requested. isRemote is passed through to the repository
        // unchanged.
        if (isShowLoadingUI) {
            mStudyHistoryView.setLoadingView(true);
        }
        Disposable disposable = mBookDetailRepository
                .loadStudyHistory(isRemote)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(studyHistoryModels -> showStudyHistory(isShowLoadingUI, studyHistoryModels), throwable -> {
                    if (isShowLoadingUI) {
                        mStudyHistoryView.setLoadingView(false);
                    }
                    // NoDataException means an empty history, not a failure, so the view gets
                    // showStudyHistory(null). Other errors go to showStudyHistoryFailed. On both
                    // error paths, loading is hidden only if it was shown.
                    if (throwable instanceof NoDataException) {
                        mStudyHistoryView.showStudyHistory(null);
                    } else {
                        showBookListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }

                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 清除本地学习历史
     *
     * @param userId
     * @param bookId
     * @param publishingId
     */
    @Override
    public void deleteStudyHistoryFromLocal(String userId, String bookId, String publishingId) {
        // Uses the same repository delete as deleteStudyHistory, but with false as the first
        // argument and without turning loading on first.
        Disposable disposable = mBookDetailRepository
                .deleteStudyHistory(false, userId, bookId, publishingId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(book -> deleteStudyHistoryFromLocalSuccess(book), throwable -> {

                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Both delete variants end in the same view callback, deleteStudyHistorySuccess, with the Book
     * the repository returned.
     */
    private void deleteStudyHistoryFromLocalSuccess(Book deleteBook) {
        mStudyHistoryView.setLoadingView(false);
        mStudyHistoryView.deleteStudyHistorySuccess(deleteBook);
    }

    /**
     * 删除学习历史
     *
     * @param userId
     * @param bookId
     * @param publishingId
     */
    @Override
    public void deleteStudyHistory(String userId, String bookId, String publishingId) {
        // This variant passes true as the first argument and shows loading up front. Both the
        // success and the failure handlers hide it again.
        mStudyHistoryView.setLoadingView(true);
        Disposable disposable = mBookDetailRepository
                .deleteStudyHistory(true, userId, bookId, publishingId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(book -> deleteStudyHistorySuccess(book), throwable -> {
                    mStudyHistoryView.setLoadingView(false);
                    mStudyHistoryView.deleteStudyHistoryFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    private void deleteStudyHistorySuccess(Book deleteBook) {
        mStudyHistoryView.setLoadingView(false);
        mStudyHistoryView.deleteStudyHistorySuccess(deleteBook);
    }
}

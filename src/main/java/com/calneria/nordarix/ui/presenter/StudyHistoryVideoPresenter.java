/*
 * Presents the video study history. It loads the list of video books from VideoRepository and
 * deletes single entries, with repository work on the io scheduler and view updates on the ui
 * scheduler. Both operations manage the loading indicator. For deletion, the returned count
 * decides whether the view hears success or failure. All subscriptions sit in one
 * CompositeDisposable cleared by unsubscribe.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.StudyHistoryVideoContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class StudyHistoryVideoPresenter implements StudyHistoryVideoContract.Presenter {

    private static final String TAG = StudyHistoryVideoPresenter.class.getSimpleName();

    private final VideoRepository mVideoRepository;

    private final StudyHistoryVideoContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public StudyHistoryVideoPresenter(StudyHistoryVideoContract.View view) {
        mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider
                .getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // setPresenter comes after all fields are assigned, so the view may use the presenter at
        // once.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();

    }

    private void showBookListFailed(String message) {
        mView.showStudyHistoryFailed(message);
    }

    /**
     * Loading is hidden on every success, regardless of the flag passed to loadStudyHistory.
     */
    private void showStudyHistory(boolean isShowLoadingUI, List<VideoBookModel> booksList) {
        mView.setLoadingView(false);
        mView.showStudyHistory(booksList);
    }

    private void showLoadError(String errorMsg) {
        mView.setLoadingView(false);
        mView.showErrorMsg(errorMsg);
        mView.setRetryView(true);
    }

    /**
     * 学习历史
     *
     * @param isShowLoadingUI 是否需要显示loading
     */
    @Override
    public void loadStudyHistory(boolean isShowLoadingUI, boolean isRemote) {
        // Loading appears only if asked for. isRemote is passed to the repository as given.
        if (isShowLoadingUI) {
            mView.setLoadingView(true);
        }
        Disposable disposable = mVideoRepository
                .loadStudyHistory(isRemote)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(studyHistoryModels -> showStudyHistory(isShowLoadingUI, studyHistoryModels), throwable -> {
                    if (isShowLoadingUI) {
                        mView.setLoadingView(false);
                    }
                    // A NoDataException becomes showStudyHistory(null), so an empty history is
                    // shown rather than an error. On this path, loading is hidden only when it was
                    // shown.
                    if (throwable instanceof NoDataException) {
                        mView.showStudyHistory(null);
                    } else {
                        showBookListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }

                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 删除学习历史
     *
     * @param userId
     * @param bookId
     */
    @Override
    public void deleteStudyHistory(String userId, String bookId) {
        mView.setLoadingView(true);
        Disposable disposable = mVideoRepository
                .deleteStudyHistory(userId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> deleteStudyHistorySuccess(result, bookId), throwable -> {
                    mView.setLoadingView(false);
                    mView.deleteStudyHistoryFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    private void deleteStudyHistorySuccess(Integer result, String bookId) {
        mView.setLoadingView(false);
        // A positive count means at least one record was removed. A result of 1 reports success
        // for bookId, while 0 reports failure with the fixed message 删除失败, "deletion failed".
        if (result > 0) {
            mView.deleteStudyHistorySuccess(bookId);
        } else {
            mView.deleteStudyHistoryFailed("删除失败");
        }
    }
}

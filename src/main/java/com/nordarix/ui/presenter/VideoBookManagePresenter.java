/*
 * Lists a user's video study history and deletes entries from it through the VideoRepository
 * singleton. The constructor registers this object with the view through setPresenter. Both
 * requests run on io, call back on ui and sit in one CompositeDisposable that hideLoading clears.
 * A deletion counts as done only when the repository returns a value above zero.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import contract.VideoListContract2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoBookManagePresenter implements VideoListContract2.View2 {

    private static final String TAG = "gg";
    @NonNull
    private final VideoRepository repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final VideoListContract2.Presenter view;

    public VideoBookManagePresenter(@NonNull VideoListContract2.Presenter view) {
        repository = VideoRepository.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }


    @Override
    public void showLoading() {

    }

    private void showVideoBooks(boolean hasLoadingObserver, List<VideoBookModel> data) {
        // Progress is hidden on every success, even when requestVideoStudyHistory was called with
        // hasLoadingObserver false and never showed it.
        view.showProgress(false);
        view.showVideoList(data);
    }

    @Override
    public void hideLoading() {
        compositeDisposable.clear();
    }

    @Override
    public void requestVideoStudyHistory(boolean hasLoadingObserver, boolean loading) {
        // hasLoadingObserver decides whether progress is shown and whether the error path hides
        // it. The loading flag is only forwarded to getVideoStudyHistory.
        if (hasLoadingObserver) view.showProgress(true);
        Disposable disposable = repository.getVideoStudyHistory(loading)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(videoBookModels -> showVideoBooks(hasLoadingObserver, videoBookModels),
                        throwable -> {
                    if (hasLoadingObserver) view.showProgress(false);
                            // An ApiException is passed on as a null list. Other failures become a
                            // message through showVideoStudyHistoryError.
                            if (throwable instanceof ApiException){
                                view.showVideoList(null);
                            }else {
                                showLoadError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                            }
                        });
        compositeDisposable.add(disposable);
    }

    private void showLoadError(String errorMessage) {
        view.showVideoStudyHistoryError(errorMessage);
    }

    @Override
    public void deleteVideoStudyHistory(String userId, String bookId) {
        // Deletion always shows progress, and both handleDeleteResult and the error path hide it.
        view.showProgress(true);
        // bookId is captured so that a success can tell the view which entry was removed.
        Disposable disposable = repository.deleteVideoStudyHistory(userId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> handleDeleteResult(result, bookId), throwable -> {
                    view.showProgress(false);
                    view.showDeleteHistoryError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        compositeDisposable.add(disposable);
    }

    private void handleDeleteResult(Integer result, String bookId) {
        view.showProgress(false);
        // For example, a result of 1 reports bookId as deleted, while 0 sends a fixed error text
        // to showDeleteHistoryError, the same callback used for thrown errors.
        if (result > 0){
            view.showHistoryDeleted(bookId);
        }else {
            view.showDeleteHistoryError("删除失败");
        }
    }

    private void showDeleteError(String errorMessage) {
        view.showProgress(false);
        view.showError(errorMessage);
        view.showEmpty(true);
    }
}

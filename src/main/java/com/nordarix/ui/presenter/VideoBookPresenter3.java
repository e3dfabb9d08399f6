/*
 * Loads the video batch for one book key from the shared VideoRepository and hands the resulting
 * VideoBookModel list to a VideoBookDetailContract.VideoBookDetailView. The request subscribes on
 * the io scheduler, reports on the ui scheduler and is tracked in a CompositeDisposable.
 * hideLoading clears that container, so a cleared request never calls the view.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.VideoBookDetailContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoBookPresenter3 implements VideoBookDetailContract.VideoBookDetailPresenter {

    private static final String TAG = "mh";

    @NonNull
    private final VideoRepository videoRepository;

    @NonNull
    private final VideoBookDetailContract.VideoBookDetailView view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public VideoBookPresenter3(@NonNull VideoBookDetailContract.VideoBookDetailView tasksView) {
        this.videoRepository = VideoRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Registration is last, so a view that calls loadVideoBooks from setPresenter finds every
        // field set.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Calling clear rather than dispose keeps the container usable for loads made later.
        disposables.clear();
    }

    @Override
    public void loadVideoBooks(String bookKey) {
        // bookKey is passed to getVideoBatch unchanged.
        Disposable disposable = videoRepository.getVideoBatch(bookKey).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showVideoBooks, throwable -> {
                    // An ApiException is reported as a null list through showVideoBooks, the same
                    // method that success uses, so the view must handle null there.
                    if (throwable instanceof ApiException){
                        view.showVideoBooks(null);
                    }else {
                        // Every other error is mapped through ErrorMessageUtils and shown with
                        // showVideoBooksError.
                        view.showVideoBooksError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(disposable);
    }

    private void showVideoBooks(List<VideoBookModel> result) {
        view.showVideoBooks(result);
    }
}

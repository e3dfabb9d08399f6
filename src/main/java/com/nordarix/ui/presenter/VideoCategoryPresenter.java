/*
 * Loads the second-level video categories under one parent category from VideoRepository and shows
 * them. The presenter registers with the checked view through setPresenter. It fetches on the io
 * scheduler, delivers on the main thread and keeps each subscription in a CompositeDisposable for
 * hideLoading to clear.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.VideoCategoryListContract;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoCategoryPresenter implements VideoCategoryListContract.View2 {

    private static final String TAG = "ih";
    @NonNull
    private final VideoRepository dataSource;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final VideoCategoryListContract.Presenter view;

    public VideoCategoryPresenter(@NonNull VideoCategoryListContract.Presenter tasksView) {
        this.dataSource = VideoRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.setPresenter(this);
    }

    /**
     * parent is the category string the request was made with, so the view receives the list
     * together with the category it belongs to.
     */
    private void showCategories(List<Video2ndCategoryModel> data, String parent) {
        view.showVideoListCategories(data, parent);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Cancels pending loads, whose results then reach neither view method.
        disposables.clear();
    }

    /**
     * On success the requested category is passed back beside the list. An ApiException gives a
     * null list with an empty parent string, so showVideoListCategories must handle both. Other
     * failures go through ErrorMessageUtils to showVideoListCategoryError.
     */
    @Override
    public void requestVideoListCategories(String category) {
        Disposable disposable = dataSource.getSecondCategories(category)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe((data) -> showCategories(data, category),
                                                  (throwable) -> {
                                                      if (throwable instanceof ApiException) {
                                                        view.showVideoListCategories(null, "");
                                                      } else {
                                                        view.showVideoListCategoryError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) );
                                                      }
                                                  });
        disposables.add(disposable);
    }
}

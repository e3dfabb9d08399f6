/*
 * Loads second-level video categories, and the video books on one page of a category, from
 * VideoRepository for a VideoCategoryView. It registers itself with that view through
 * setPresenter. Each load runs off the main thread, delivers on the main thread and adds its
 * Disposable to a CompositeDisposable that hideLoading clears. The two loads report failures
 * differently: category errors always become text for showCategoriesError. Book errors become a
 * null list on ApiException and a message otherwise.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import exception.ApiException;

import contract.VideoCategoryContract2;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoPresenter implements VideoCategoryContract2.VideoCategoryPresenter {

    private static final String TAG = "rh";

    @NonNull
    private final VideoCategoryContract2.VideoCategoryView view;

    @NonNull
    private final VideoRepository dataSource;

    @NonNull
    private final CompositeDisposable subscriptions;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public VideoPresenter(@NonNull VideoCategoryContract2.VideoCategoryView tasksView) {
        dataSource = VideoRepository.getInstance(SPUtils.getApp());
        subscriptions = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Fields are assigned first, so the view can start a load from inside setPresenter.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Clearing disposes any pending category or book load, so its callbacks no longer reach
        // the view.
        subscriptions.clear();
    }

    @Override
    public void loadCategories() {
        // Category failures always go to showCategoriesError. Unlike the book query, there is no
        // ApiException case.
        Disposable disposable = dataSource.getSecondCategories("")
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showCategories,
                        throwable -> view.showCategoriesError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    private void showCategories(List<Video2ndCategoryModel> videoCategories) {
        view.showCategories(videoCategories);
    }

    @Override
    public void loadVideosByCategory(String category, int page) {
        // Category and page go to the repository unchanged, and each page's list reaches the view
        // through showVideoBooks.
        Disposable disposable = dataSource.getVideoBooksByCategory(category, page)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showVideoBooks,
                        throwable -> {
                            // With an ApiException, showVideoBooks gets null through the same
                            // method used for success, so the view must accept a null list. Other
                            // errors go as text to showMessage.
                            if (throwable instanceof ApiException) {
                                view.showVideoBooks(null);
                            } else {
                                view.showMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                            }
                        }
                );
        subscriptions.add(disposable);
    }

    private void showVideoBooks(List<VideoBookModel> videoBooks) {
        view.showVideoBooks(videoBooks);
    }

}

/*
 * Loads a category's video books one page at a time from VideoRepository and gives the list to the
 * view. The presenter registers itself with the checked view through setPresenter. Each request
 * joins a CompositeDisposable so hideLoading can cancel the ones still pending. Failures are split
 * by type: an ApiException is shown as a null list and any other error as a message.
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

import contract.VideoListContract;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoBookPresenter2 implements VideoListContract.Presenter {

    private static final String TAG = "ii";
    @NonNull
    private final VideoRepository dataSource;

    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final VideoListContract.View2 view;

    /**
     * setPresenter is called only after all fields are assigned.
     */
    public VideoBookPresenter2(@NonNull VideoListContract.View2 tasksView) {
        this.dataSource = VideoRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.setPresenter(this);
    }

    /**
     * Success path of requestVideoList, and the list is forwarded as received.
     */
    private void showBooks(List<VideoBookModel> data) {
        view.showVideoList(data);
    }

    @Override
    public void requestVideoList(String categoryId, int page) {
        // categoryId and page are passed on unchanged. The request runs on io and its result is
        // delivered on the main thread.
        Disposable disposable = dataSource.getVideoBooksByCategory(categoryId, page)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe(this::showBooks,
                                                  (throwable) -> {
                                                      // An ApiException reaches showVideoList as null, so
                                                      // that method must accept null as well as a list.
                                                      // Every other failure goes through ErrorMessageUtils
                                                      // to showVideoListError.
                                                      if (throwable instanceof ApiException) {
                                                        view.showVideoList(null);
                                                      } else {
                                                        view.showVideoListError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) );
                                                      }
                                                  });
        disposables.add(disposable);
    }

    /**
     * Does nothing, so no progress indicator is driven from this presenter.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // clear() cancels in-flight loads and leaves the container usable for the next
        // requestVideoList.
        disposables.clear();
    }
}

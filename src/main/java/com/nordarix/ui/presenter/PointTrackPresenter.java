/*
 * Loads a page of PointTrackModel items from BookRepository2 and passes the list to a
 * PointTrackContract.View2. The request runs off the main thread, delivers on the main thread and
 * is tracked in a CompositeDisposable that hideLoading clears. An ApiException is reported as a
 * null list rather than as an error message.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.PointTrackModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import exception.ApiException;

import contract.PointTrackContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class PointTrackPresenter implements PointTrackContract.Presenter {
    private static final String TAG = "rd";

    @NonNull
    private final PointTrackContract.View2 view;

    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final CompositeDisposable subscriptions;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public PointTrackPresenter(@NonNull PointTrackContract.View2 tasksView) {
        dataSource = BookRepository2.getInstance(SPUtils.getApp());
        subscriptions = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // All fields are set before this call, so the view can request a page from inside
        // showData.
        view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Clearing disposes a pending page request, so its list or error is not delivered.
        subscriptions.clear();
    }

    @Override
    public void requestPointTracks(int page) {
        // The page is passed to the repository unchanged.
        Disposable disposable = dataSource.getPointTracks(page)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showPointTracks,
                        throwable -> {
                            // An ApiException sends null to showPointTracks, so the view must
                            // handle a null list as well as a loaded one. Any other failure
                            // becomes text through ErrorMessageUtils for showError.
                            if (throwable instanceof ApiException) {
                                view.showPointTracks(null);
                            } else {
                                view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                            }
                        }
                );
        subscriptions.add(disposable);
    }

    private void showPointTracks(List<PointTrackModel> pointTrackModels) {
        view.showPointTracks(pointTrackModels);
    }

}

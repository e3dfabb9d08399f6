/*
 * Loads an album's tracks in three ways and routes each result to its own view callback: as a full
 * list, as one numbered page, or as the page around a last-played track. All three follow the same
 * pattern. The repository call runs on the io scheduler, both callbacks run on the ui scheduler,
 * and the subscription joins one CompositeDisposable that hideLoading clears. Loads are
 * independent, so several may be in flight at once.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.TrackContract;

import exception.ApiException;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

public class AlbumTrackPresenter implements TrackContract.Presenter {

    private static final String TAG = "c0";

    @NonNull
    private final DataRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final TrackContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public AlbumTrackPresenter(@NonNull TrackContract.View2 view) {
        repository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // Called last, once every field is set, so the view can use the presenter straight away.
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Disposes all three kinds of load at once, so none of their callbacks reach the view
        // afterwards. Later requests still work, because clear leaves the container open.
        disposables.clear();
    }

    @Override
    public void requestLocalTracks(long albumId, String sort) {
        // The track list for one album reaches the view's showLocalTracks.
        Disposable subscribe = repository.getTracks(albumId, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showLocalTracks, throwable -> {
                    // An ApiException never reaches showLocalTracksError. Instead the view is told
                    // to show its refreshing state, and only other errors carry a message.
                    if (throwable instanceof ApiException) {
                        view.setRefreshing(true);
                    } else {
                        // Unlike the other two loads, this passes the raw throwable message on
                        // without ErrorMessageUtils, and that message may be null.
                        view.showLocalTracksError(throwable.getMessage());
                    }
                });
        disposables.add(subscribe);
    }

    @Override
    public void requestTrackPage(long albumId, int pageNum, int pageSize, String sort) {
        // pageNum and pageSize are passed on unchecked.
        Disposable subscribe = repository.getTrackPage(albumId, pageNum, pageSize, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showTrackPage, throwable -> {
                    // Page errors are mapped through ErrorMessageUtils before they reach the view.
                    view.showTrackPageError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void requestLastPlayTracks(long albumId, long trackId, int pageSize, String sort) {
        // Errors here go to showLastPlayTracksError.
        Disposable subscribe = repository.getLastPlayTracks(albumId, trackId, pageSize, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showLastPlayTracks, throwable -> {
                    view.showLastPlayTracksError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    /**
     * A page from requestTrackPage goes to showTrackPage.
     */
    private void showTrackPage(XMLYTrackList trackPage) {
        view.showTrackPage(trackPage);
    }

    private void showLocalTracks(List<XMLYTrack> tracks) {
        view.showLocalTracks(tracks);
    }

    /**
     * A page from requestLastPlayTracks goes to showLastPlayTracks.
     */
    private void showLastPlayTracks(XMLYTrackList trackPage) {
        view.showLastPlayTracks(trackPage);
    }
}

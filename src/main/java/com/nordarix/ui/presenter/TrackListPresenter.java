/*
 * Loads an album's track lists from DataRepository for a track download screen. One request
 * fetches tracks for an album and a last-played track id, and another fetches a numbered page.
 * Both run on the io scheduler and deliver on the ui scheduler, each with its own success and
 * error method on the view. All subscriptions share a CompositeDisposable that hideLoading clears,
 * and the constructor registers the presenter with the view through showData.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import contract.TrackDownloadContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class TrackListPresenter implements TrackDownloadContract.Presenter {
    private static final String TAG = "nd";

    @NonNull
    private final DataRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final TrackDownloadContract.View2 view;

    public TrackListPresenter(@NonNull TrackDownloadContract.View2 view) {
        // The repository comes from getInstance with the app context from SPUtils rather than
        // being passed in.
        repository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    @Override
    public void requestLastPlayTracks(long albumId, long trackId, int pageSize, String sort) {
        // Failures here go to showLastPlayTracksError, while page failures in requestTrackPage go to
        // showTrackPageError.
        disposables.add(repository.getLastPlayTracks(albumId, trackId, pageSize, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showLastPlayTracks, throwable -> view.showLastPlayTracksError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void requestTrackPage(boolean firstTime, long albumId, int page, int pageSize, String sort) {
        // The firstTime flag is captured by the lambda and reaches showTrackPage unchanged as
        // expand.
        disposables.add(repository.getTrackPage(albumId, page, pageSize, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(xmlyTrackListRsp -> showTrackPage(firstTime, xmlyTrackListRsp), throwable -> view.showTrackPageError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing cancels both kinds of request that are still pending; the container stays
        // usable for later calls.
        disposables.clear();
    }

    private void showLastPlayTracks(XMLYTrackList trackList) {
        view.showLastPlayTracks(trackList);
    }

    /**
     * expand is the firstTime flag passed to requestTrackPage, forwarded unchanged.
     */
    private void showTrackPage(boolean expand, XMLYTrackList trackList) {
        view.showTrackPage(expand, trackList);
    }
}

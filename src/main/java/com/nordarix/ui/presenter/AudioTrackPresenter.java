/*
 * Loads album details, track lists and playable audio urls from DataRepository and passes each
 * result or error back to a TrackAlbumContract.View2. Each request method builds one Rx chain that
 * runs the repository call off the main thread, delivers on the main thread and adds its
 * Disposable to the shared CompositeDisposable. hideLoading clears that composite, which disposes
 * every pending chain so no later callback reaches the view. The composite stays usable for
 * requests made afterwards. The constructor registers the presenter with the view only after all
 * fields are set.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.common.HashUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import contract.TrackAlbumContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AudioTrackPresenter implements TrackAlbumContract.Presenter {
    private static final String TAG = "od";

    @NonNull
    private final TrackAlbumContract.View2 view;

    @NonNull
    private final DataRepository dataSource;

    @NonNull
    private final CompositeDisposable subscriptions;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public AudioTrackPresenter(@NonNull TrackAlbumContract.View2 tasksView) {
        dataSource = DataRepository.getInstance(SPUtils.getApp());
        subscriptions = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Called last so that, if the view calls straight back into a request method, the
        // repository, composite and scheduler provider are already assigned.
        view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // CompositeDisposable.clear disposes all tracked chains but, unlike dispose, leaves the
        // composite open, so requests made after this are still tracked and delivered.
        subscriptions.clear();
    }

    @Override
    public void requestLastPlayTracks(long albumId, long trackId, int pageSize, String sort) {
        // Success goes to showLastPlayTracks. Failures reach the view only through
        // showTracksError.
        Disposable disposable = dataSource.getLastPlayTracks(albumId, trackId, pageSize, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showLastPlayTracks,
                        throwable -> view.showTracksError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    @Override
    public void requestLocalTracks(long albumId, long trackId, String sort) {
        // Loads a track-list page around trackId in the given sort order. Success goes to
        // showLocalTracks, and failures share showTracksError with requestLastPlayTracks.
        Disposable disposable = dataSource.getTrackListPage(albumId, trackId, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showLocalTracks,
                        throwable -> view.showTracksError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    @Override
    public void requestTrackPage(boolean flag, long albumId, int page, int count, String sort) {
        // The flag is not sent to the repository. It is passed on to showTrackPage with the
        // loaded page. Failures here use showTrackPageError, not showTracksError.
        Disposable disposable = dataSource.getTrackPage(albumId, page, count, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        trackList -> showTrackPage(flag, trackList),
                        throwable -> view.showTrackPageError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    @Override
    public void requestAlbum(boolean refresh, long albumId) {
        // The refresh flag is passed straight to getAlbumById. Errors are turned into text by
        // ErrorMessageUtils and shown through showAlbumMessage, not through a track error method.
        Disposable disposable = dataSource.getAlbumById(refresh, albumId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showAlbum,
                        throwable -> view.showAlbumMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    @Override
    public void requestAudioUrl(long albumId, long trackId) {
        // This chain uses Schedulers.io and AndroidSchedulers.mainThread directly rather than
        // schedulerProvider, so changing the provider does not change its threads. Its error path
        // passes the raw throwable message to showError, without ErrorMessageUtils.
        Disposable disposable = dataSource.getAuthUrl(albumId, trackId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        authUrl -> {
                            if (authUrl.isAuth()) {
                                // Protected urls are encrypted with a key derived from "albumId-trackId"
                                String authText = HashUtil.hash(albumId + "-" + trackId);
                                String downloadUrl = EncryptUtil.decrypt(authText, authUrl.getUrl());
                                // If decryption gives null or an empty string, nothing is sent to
                                // the view, so the caller receives neither a url nor an error for
                                // this request.
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    view.showAudioUrl(albumId, trackId, downloadUrl);
                                }
                            } else {
                                // Urls not marked as auth reach the view exactly as the repository
                                // returned them.
                                view.showAudioUrl(albumId, trackId, authUrl.getUrl());
                            }
                        },
                        throwable -> view.showError(throwable.getMessage())
                );
        subscriptions.add(disposable);
    }

    /**
     * The private show helpers only forward each result to the matching view method, so each can
     * serve as a method reference in subscribe.
     */
    private void showTrackPage(boolean flag, XMLYTrackList trackList) {
        view.showTrackPage(flag, trackList);
    }

    private void showAlbum(XMLYAlbum album) {
        view.showAlbumDetail(album);
    }

    private void showLocalTracks(XMLYTrackList trackList) {
        view.showLocalTracks(trackList);
    }

    private void showLastPlayTracks(XMLYTrackList trackList) {
        view.showLastPlayTracks(trackList);
    }
}

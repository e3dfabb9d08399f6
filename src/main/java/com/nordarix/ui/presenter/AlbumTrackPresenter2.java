/*
 * Fetches one album's details and its track list from the shared DataRepository as two separate
 * requests. Each request subscribes on the io scheduler and delivers on the ui scheduler to an
 * AlbumTrackContract.View2. Album info, tracks and error tips reach the view through separate view
 * methods, so each part can be updated on its own. Every subscription is added to one
 * CompositeDisposable, which hideLoading clears to stop all pending deliveries.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.AlbumTrackContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AlbumTrackPresenter2 implements AlbumTrackContract.Presenter {
    private static final String TAG = "m0";

    @NonNull
    private final DataRepository albumRepository;

    @NonNull
    private final AlbumTrackContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public AlbumTrackPresenter2(@NonNull AlbumTrackContract.View2 tasksView) {
        this.albumRepository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // This is called last so the view may start loads from setPresenter once every field is
        // assigned.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing cancels any album-detail and track requests still in flight, and the container
        // stays usable for later calls.
        disposables.clear();
    }

    @Override
    public void loadAlbumDetail(long albumId) {
        // This request and loadTracks are independent subscriptions. If both run, either result
        // can arrive first.
        Disposable disposable = albumRepository.getAlbumDetail(albumId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAlbum, throwable -> {
                    // For an ApiException the view is only put into the refreshing state, with no
                    // tip. Other failures show their message, which may be null, through
                    // showAlbumTip.
                    if (throwable instanceof ApiException){
                        view.setRefreshing(true);
                    }else {
                        showError(throwable.getMessage());
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void loadTracks(long albumId, String sort) {
        // sort is passed to getTracks unchanged. Error handling matches loadAlbumDetail.
        Disposable disposable = albumRepository.getTracks(albumId, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showTracks, throwable -> {
                    if (throwable instanceof ApiException){
                        view.setRefreshing(true);
                    }else {
                        showError(throwable.getMessage());
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Success leaves the refreshing state untouched, both here and in showTracks. Only the
     * ApiException path changes it.
     */
    private void showAlbum(XMLYAlbum album) {
        view.showAlbumInfo(album);
    }

    private void showError(String message) {
        view.showAlbumTip(message);
    }

    private void showTracks(List<XMLYTrack> tracks) {
        view.showAlbumTracks(tracks);
    }
}

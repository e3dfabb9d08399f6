/*
 * Loads the audio config, optionally refreshed, and a user's audio study history albums, and
 * passes each to the view. Both loads run on the io scheduler, report on the ui scheduler, and sit
 * in one CompositeDisposable that hideLoading clears. History loads are also tracked in
 * historyDisposable, so a newer one can replace an older one. Config loads are never cancelled one
 * by one.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.AudioConfigContract;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

/**
 * Presenter for the audio config and for the audio history albums. Both report errors as text from
 * ErrorMessageUtils.
 */
public class AudioConfigPresenter implements AudioConfigContract.Presenter {

    private static final String TAG = "c1";

    @NonNull
    private final DataRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final AudioConfigContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    /**
     * Holds the latest history subscription and is null until the first loadHistoryAlbums. It
     * keeps that reference even after hideLoading has disposed it.
     */
    private Disposable historyDisposable;

    public AudioConfigPresenter(@NonNull AudioConfigContract.View2 view) {
        repository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void loadAudioConfig(boolean refresh) {
        // The refresh flag goes to getAudioConfig unchanged; its effect is decided there.
        Disposable subscribe = repository.getAudioConfig(refresh)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAudioConfig, throwable -> {
                    view.showAudioConfigError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void hideLoading() {
        // Disposes pending config and history loads alike.
        disposables.clear();
    }

    @Override
    public void loadHistoryAlbums(String userId) {
        // Every userId starts a new load, and the earlier one is disposed. Any reply that
        // arrives before stop reaches showHistoryAlbums.
        if (historyDisposable != null) {
            // CompositeDisposable.remove disposes the old subscription if the container still
            // holds it. Once hideLoading has cleared the container, this does nothing, because
            // clear has already disposed it.
            disposables.remove(historyDisposable);
        }
        Disposable subscribe = repository.loadAudioStudyHistory(userId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAlbums, throwable -> {
                    view.showHistoryAlbumsError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        // Stored so the next call can find and remove this subscription.
        historyDisposable = subscribe;
        disposables.add(subscribe);
    }

    private void showAudioConfig(AudioConfigModel config) {
        view.showAudioConfig(config);
    }

    private void showAlbums(List<XMLYAlbum> albums) {
        view.showHistoryAlbums(albums);
    }
}

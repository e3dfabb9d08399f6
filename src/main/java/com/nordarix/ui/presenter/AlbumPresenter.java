/*
 * Loads the current user's collected albums page by page from DataRepository and hands the list or
 * an error message to an XmlyAlbumContract2.XmlyAlbumView. Each request subscribes on the io
 * scheduler and delivers on the ui scheduler. Its Disposable is held in one CompositeDisposable,
 * so hideLoading can cancel every pending load at once. The constructor registers the presenter
 * with the view through showData, so the view can call into it straight away.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import contract.XmlyAlbumContract2;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AlbumPresenter implements XmlyAlbumContract2.XmlyAlbumPresenter {
    private static final String TAG = "n5";

    @NonNull
    private final DataRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final XmlyAlbumContract2.XmlyAlbumView view;

    public AlbumPresenter(@NonNull XmlyAlbumContract2.XmlyAlbumView view) {
        repository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // showData is called last, after every field is set, so the view can call back into this
        // presenter straight away.
        this.view.showData(this);
    }

    @Override
    public void loadAlbumDetail(String albumId) {
    }

    @Override
    public void loadAlbumCollects(int pageNo, int pageSize) {
        // pageNo and pageSize go to getCollectedAudio unchanged; the list reaches showAlbums on
        // the ui thread and is forwarded as is.
        disposables.add(repository.getCollectedAudio(pageNo, pageSize)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAlbums, throwable -> {
                    // An ApiException is shown as a null album list, leaving the empty state to
                    // the view. Any other failure goes through ErrorMessageUtils and is shown
                    // through showAlbumsError.
                    if (throwable instanceof ApiException) {
                        view.showAlbums(null);
                    } else {
                        String error = ErrorMessageUtils.getErrorMessage(throwable.getMessage());
                        view.showAlbumsError(error);
                    }
                }));
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // clear disposes every pending load but keeps the container usable, so loadAlbumCollects
        // still works after hideLoading.
        disposables.clear();
    }

    private void showAlbums(List<XMLYAlbum> albums) {
        view.showAlbums(albums);
    }
}

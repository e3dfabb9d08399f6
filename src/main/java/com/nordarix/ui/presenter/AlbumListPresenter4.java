/*
 * Loads the full album list from the shared DataRepository and hands the result or a failure to an
 * AlbumContract.View2. The request subscribes on the provider's io scheduler and reports on its ui
 * scheduler. Each loadAlbums call starts one subscription and adds it to a CompositeDisposable, so
 * hideLoading can cancel all of them at once.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.AlbumContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AlbumListPresenter4 implements AlbumContract.Presenter {

    private static final String TAG = "k6";

    @NonNull
    private final DataRepository albumRepository;

    @NonNull
    private final AlbumContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public AlbumListPresenter4(@NonNull AlbumContract.View2 tasksView) {
        this.albumRepository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Registration comes last, after every field is set, so a view that calls loadAlbums from
        // setPresenter finds the repository, schedulers and disposables ready.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // clear disposes every pending request but keeps the container usable, so no more
        // callbacks reach the view and later loads can still be added.
        disposables.clear();
    }

    @Override
    public void loadAlbums() {
        Disposable disposable = albumRepository.getAllAlbums()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAlbums, throwable -> {
                    // An ApiException only sets the view's refreshing state to true and shows no
                    // message. Any other error shows its raw message through showAlbumError, and
                    // that message may be null.
                    if (throwable instanceof ApiException){
                        view.setRefreshing(true);
                    }else {
                        showError(throwable.getMessage());
                    }
                });
        disposables.add(disposable);
    }

    private void showAlbums(List<XMLYAlbum> albums) {
        view.setRefreshing(false);
        view.showAlbums(albums);
    }

    private void showError(String message) {
        view.showAlbumError(message);
    }
}

/*
 * Bridges the contract object held in view and the DataRepository singleton for a user's audio
 * study history. The constructor obtains the repository and scheduler provider, then registers
 * itself with the view through showData, so the view can call requestHistoryAlbums. Each request's
 * subscription goes into one CompositeDisposable that hideLoading empties, and both results and
 * errors reach the view on the ui scheduler.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import contract.XmlyCategoryContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * Loads history albums on the io scheduler and hands the results to the contract object on the ui
 * scheduler.
 */
public class AlbumListPresenter2 implements XmlyCategoryContract.View2 {

    private static final String TAG = "f1";
    @NonNull
    private final DataRepository repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final XmlyCategoryContract.Presenter view;

    public AlbumListPresenter2(@NonNull XmlyCategoryContract.Presenter view) {
        repository = DataRepository.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        // All fields are assigned before showData(this) runs, so a view that calls straight back
        // into this presenter finds them ready.
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    private void showAlbums(List<XMLYAlbum> list) {
        view.showAlbumList(list);
    }

    @Override
    public void hideLoading() {
        // clear() cancels in-flight loads but keeps the container usable, so later loads can
        // still be added.
        compositeDisposable.clear();
    }

    @Override
    public void requestHistoryAlbums(String userId) {
        Disposable disposable = repository.loadAudioStudyHistory(userId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAlbums, throwable -> {
                    // An ApiException is turned into a null list rather than an error, so the view
                    // treats it as having no history. Any other throwable is mapped to readable
                    // text by ErrorMessageUtils and sent to showHistoryAlbumsError.
                    if (throwable instanceof ApiException){
                        view.showAlbumList(null);
                    }else {
                        view.showHistoryAlbumsError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        // Keeping the subscription lets hideLoading cancel it if the screen goes away before the
        // load finishes.
        compositeDisposable.add(disposable);
    }
}

/*
 * Loads one audio album and toggles its collected state for an AlbumPlayContract view. The
 * constructor wires up the DataRepository singleton and schedulers, then hands itself to the view
 * through showData. loadAlbum and collectAlbum each start a request on the io scheduler and
 * deliver its outcome on the ui scheduler. Each subscription is parked in a shared
 * CompositeDisposable, which hideLoading clears to drop any that are still pending.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import contract.AlbumPlayContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AudioAlbumPresenter implements AlbumPlayContract.Presenter {

    private static final String TAG = "h0";
    @NonNull
    private final DataRepository repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final AlbumPlayContract.View2 view;

    public AudioAlbumPresenter(@NonNull AlbumPlayContract.View2 view) {
        repository = DataRepository.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    private void showAudioAlbum(XMLYAlbum data) {
        view.showAlbum(data);
    }

    @Override
    public void hideLoading() {
        compositeDisposable.clear();
    }

    @Override
    public void loadAlbum(long albumId) {
        // The first argument is always true here, and the album id comes from the caller
        // unchanged. Any failure is reported through showAlbumError, with its text from
        // ErrorMessageUtils.
        Disposable disposable = repository.getAlbumById(true, albumId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAudioAlbum, throwable ->
                        view.showAlbumError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        compositeDisposable.add(disposable);
    }

    @Override
    public void collectAlbum(long albumId, boolean collect) {
        // The id is sent as text under the fixed type "audio"; for example, albumId 42 becomes
        // "42". The requested collect flag is echoed back with the result, and failures go to the
        // general showError.
        Disposable disposable = repository.updateCollect("audio", String.valueOf(albumId), collect)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(success -> view.showCollectResult(collect, success), throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        compositeDisposable.add(disposable);
    }
}

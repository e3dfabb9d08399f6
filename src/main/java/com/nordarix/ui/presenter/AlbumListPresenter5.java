/*
 * Fetches albums for a label from DataRepository.getAlbumsBatch on the io scheduler and delivers
 * them on the main thread. The constructor hands itself to the view through showData, so the view
 * can then call requestAlbums. Each subscription is kept in one CompositeDisposable, which
 * hideLoading clears.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.XmlyRecommendContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * Loads albums for a tag label. Failures do not go to a showError call. They go to
 * view.showAlbumsError as mapped message text.
 */
public class AlbumListPresenter5 implements XmlyRecommendContract.View2 {

    private static final String TAG = "z1";

    @NonNull
    private final XmlyRecommendContract.Presenter view;

    @NonNull
    private final DataRepository dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    /**
     * Preconditions fails fast if the scheduler provider or the view is null. showData(this) runs
     * only after every final field is set, so the view never gets a partly built presenter.
     */
    public AlbumListPresenter5(@NonNull XmlyRecommendContract.Presenter tasksView) {
        dataManager = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing disposes every pending album request, so a late list or error is not delivered
        // to the view. The composite stays usable for later calls to requestAlbums.
        disposables.clear();
    }

    @Override
    public void requestAlbums(String label) {
        // Each call starts its own request and earlier ones are not cancelled. Two quick calls
        // with different labels can both reach showRecommendAlbumList, in the order they complete.
        Disposable disposable = dataManager.getAlbumsBatch(label).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(xmlyAlbums -> {
            showAlbums(xmlyAlbums);
        }, throwable -> {
            view.showAlbumsError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showAlbums(List<XMLYAlbum> xmlyAlbums) {
        view.showRecommendAlbumList(xmlyAlbums);
    }
}

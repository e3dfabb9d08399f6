/*
 * Searches albums online by keyword and page, and hands each result list or error text to the
 * view. The constructor wires the presenter into the view. Each requestAlbumPage starts its own
 * load on the io scheduler and delivers the result on the ui scheduler. All running loads are held
 * in one CompositeDisposable, which hideLoading empties.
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

import contract.AlbumListContract;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

public class AlbumListPresenter implements AlbumListContract.Presenter {

    private static final String TAG = "ee";

    @NonNull
    private final DataRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final AlbumListContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public AlbumListPresenter(@NonNull AlbumListContract.View2 view) {
        repository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // Called only after every field is assigned, so a view that calls back at once sees a
        // ready presenter.
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Disposes page loads still in flight. The presenter stays usable after hideLoading.
        disposables.clear();
    }

    @Override
    public void requestAlbumPage(String keyword, int currentPage) {
        // Calls can overlap and nothing cancels an earlier page, so replies reach showAlbumPage in
        // the order they finish.
        Disposable subscribe = repository.searchAlbumsOnline(keyword, currentPage)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAlbumList, throwable -> {
                    view.showAlbumPageError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    private void showAlbumList(List<XMLYAlbum> albums) {
        view.showAlbumPage(albums);
    }
}

/*
 * Runs album keyword searches against DataRepository and passes the resulting list to the view.
 * Construction fetches the repository and scheduler provider, rejects a null view and then
 * registers itself through showData. searchAlbums does its work on the io scheduler and comes back
 * on the main thread. It stores each subscription so hideLoading can drop the ones still running.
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

import contract.XmlyAlbumContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AlbumSearchPresenter implements XmlyAlbumContract.View2 {

    private static final String TAG = "h8";
    @NonNull
    private final DataRepository dataSource;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final XmlyAlbumContract.Presenter view;

    /**
     * showData is called after every field is assigned, so a view that calls back at once finds a
     * ready presenter.
     */
    public AlbumSearchPresenter(@NonNull XmlyAlbumContract.Presenter tasksView) {
        this.dataSource = DataRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.showData(this);
    }

    /**
     * The list is forwarded exactly as the repository emitted it.
     */
    private void showAlbums(List<XMLYAlbum> data) {
        view.showAlbums(data);
    }

    @Override
    public void searchAlbums(String text, int page, int rows) {
        // page and rows are passed on unchanged. A failure always arrives as a message through
        // showSearchError, never as an empty or null list.
        Disposable disposable = dataSource.searchAlbums(text, page, rows)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe(this::showAlbums,
                                          (throwable) -> view.showSearchError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) ));
        // The subscription is stored until hideLoading clears the container.
        disposables.add(disposable);
    }

    /**
     * Does nothing, so this presenter drives no progress indicator for searches.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Cancels any search still in flight. The container stays usable for the next
        // searchAlbums.
        disposables.clear();
    }
}

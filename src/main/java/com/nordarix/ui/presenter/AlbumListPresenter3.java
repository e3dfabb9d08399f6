/*
 * Loads one page of album metadata for a category and hands the whole page to the view. The
 * constructor takes the shared DataRepository and scheduler provider, checks that the view is not
 * null and then registers this object with the view through showData. Each request does its work
 * on the io scheduler and delivers its result or error on the main thread. Its subscription joins
 * a CompositeDisposable, so hideLoading can cancel every load still pending.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import contract.XmlyAlbumPageContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AlbumListPresenter3 implements XmlyAlbumPageContract.View2 {

    private static final String TAG = "ja";
    @NonNull
    private final DataRepository dataSource;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final XmlyAlbumPageContract.Presenter view;

    /**
     * The view is checked before showData is called, and that call comes last, so every field is
     * already set if the view calls straight back into this object.
     */
    public AlbumListPresenter3(@NonNull XmlyAlbumPageContract.Presenter tasksView) {
        this.dataSource = DataRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.showData(this);
    }

    /**
     * Success path of requestMetadataAlbums, run on the main thread.
     */
    private void showAlbumList(XMLYAlbumList data) {
        view.showAlbumPageList(data);
    }

    @Override
    public void requestMetadataAlbums(int categoryId, String metadataAttributes, int calcDimension, int page, int count) {
        // categoryId, metadataAttributes, calcDimension, page and count are passed through
        // unchanged. The whole list object goes to the view, not just its items.
        Disposable disposable = dataSource.getMetadataAlbums(categoryId, metadataAttributes, calcDimension, page, count)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe(this::showAlbumList,
                                                  (throwable) -> view.showAlbumPageError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) ));
        // Entries stay in the container, even after their request finishes, until hideLoading
        // clears it.
        disposables.add(disposable);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // clear disposes each pending request, so neither showAlbumPageList nor showAlbumPageError
        // runs for it, and the container can still take new requests.
        disposables.clear();
    }
}

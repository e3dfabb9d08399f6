/*
 * Fetches album data for a category from DataRepository: metadata, tags, an album list filtered by
 * metadata attributes, and an album page selected by tag name. Every request runs on the io
 * scheduler and its result is handled on the ui scheduler. Successes are forwarded to the view
 * unchanged, and each failure is mapped by ErrorMessageUtils to one of the view's three error
 * methods. Both album requests deliver to the same showAlbumListResult, and hideLoading cancels
 * every pending request.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import contract.AlbumMetaContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class XmlyAlbumPresenter implements AlbumMetaContract.Presenter {
    private static final String TAG = "u0";
    @NonNull
    private final DataRepository repository;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final AlbumMetaContract.View2 view;

    /**
     * Uses DataRepository rather than BookRepository2. The view is checked by
     * Preconditions.requireNonNullWithMessage and then given this presenter once every field is
     * set.
     */
    public XmlyAlbumPresenter(@NonNull AlbumMetaContract.View2 view2) {
        this.repository = DataRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view2, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    /**
     * Shared by both album requests; the list reaches the view exactly as the repository emitted
     * it.
     */
    private void onAlbumListLoaded(XMLYAlbumList albumList) {
        this.view.showAlbumListResult(albumList);
    }

    /**
     * The metadata list from getMetaData is forwarded unchanged.
     */
    private void onMetaDataLoaded(List<XMLYMetaData> list) {
        this.view.showAlbumMetaList(list);
    }

    /**
     * The tag list from getTags is forwarded unchanged.
     */
    private void onTagsLoaded(List<XMLYTag> list) {
        this.view.showAlbumTags(list);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Disposes any pending metadata, tag or album subscription so that its callback never
        // runs; the composite remains usable.
        this.disposables.clear();
    }

    /**
     * This loads an album list by category. Its results share onAlbumListLoaded with
     * requestAlbumPage, so the view cannot tell which request a list came from.
     */
    @Override
    public void requestAlbumListByCategory(int categoryId, String metadataAttributes, int calcDimension, int page, int count) {
        // categoryId, metadataAttributes, calcDimension, page and count are passed in that order
        // to getMetadataAlbums.
        addDisposable(this.repository.getMetadataAlbums(categoryId, metadataAttributes, calcDimension,page,count).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                XmlyAlbumPresenter.this.onAlbumListLoaded((XMLYAlbumList) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                XmlyAlbumPresenter.this.onAlbumListFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void requestAlbumTags(int categoryId, int type) {
        // This fetches tags for categoryId and type. Success and failure go to the tag methods of
        // the view.
        addDisposable(this.repository.getTags(categoryId,type).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                // The Consumer is raw, so this unchecked cast is where a mistyped emission would
                // surface.
                XmlyAlbumPresenter.this.onTagsLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                XmlyAlbumPresenter.this.onTagsFailed((Throwable) obj);
            }
        }));
    }

    /**
     * A failed category list goes to showAlbumListError (the view rolls the page back and shows its
     * retry screen); a failed page request ends in showTagsOrPageError.
     */
    private void onAlbumListFailed(Throwable th) {
        this.view.showAlbumListError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * This shares showTagsOrPageError with onTagsFailed, so the method alone does not tell the
     * view which request failed.
     */
    private void onAlbumPageFailed(Throwable th) {
        this.view.showTagsOrPageError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * Metadata failures go to showMetaDataError, not to showTagsOrPageError.
     */
    private void onMetaDataFailed(Throwable th) {
        this.view.showMetaDataError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * The tag failure path, which shares its view method with album-page failures.
     */
    private void onTagsFailed(Throwable th) {
        this.view.showTagsOrPageError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * Every request is tracked here, so that hideLoading reaches all of them.
     */
    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }

    /**
     * Fetches metadata for categoryId. Success goes to showAlbumMetaList, and failure goes to
     * showMetaDataError by way of onMetaDataFailed.
     */
    @Override
    public void requestAlbumMeta(int categoryId) {
        addDisposable(this.repository.getMetaData(categoryId).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                XmlyAlbumPresenter.this.onMetaDataLoaded((List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                XmlyAlbumPresenter.this.onMetaDataFailed((Throwable) obj);
            }
        }));
    }

    @Override
    public void requestAlbumPage(int categoryId, String tagName, int calcDimension, int page, int count) {
        // This loads one page via getAlbumPage. Success shares onAlbumListLoaded with
        // requestAlbumListByCategory, and failure goes to onAlbumPageFailed.
        addDisposable(this.repository.getAlbumPage(categoryId, tagName, calcDimension,page,count).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                // The same handler as for requestAlbumListByCategory, so the result is cast to
                // XMLYAlbumList and shown in the same place.
                XmlyAlbumPresenter.this.onAlbumListLoaded((XMLYAlbumList) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                XmlyAlbumPresenter.this.onAlbumPageFailed((Throwable) obj);
            }
        }));
    }
}

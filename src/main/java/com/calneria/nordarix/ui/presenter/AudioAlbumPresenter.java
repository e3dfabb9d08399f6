/*
 * Feeds a category browsing screen for an AudioAlbumContract view with album lists, tag lists and
 * metadata attributes. Each load runs on the io scheduler, delivers on the ui scheduler and is
 * added to a CompositeDisposable that unsubscribe clears. The two album-list loads share one
 * success callback and one failure callback. Because of that, the view cannot tell which query
 * produced a result, and if both run at once their results arrive in whatever order they finish.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.ui.contract.AudioAlbumContract;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class AudioAlbumPresenter implements AudioAlbumContract.Presenter {

    private static final String TAG = "AudioAlbumPresenter";
    private final AudioAlbumContract.View mView;

    private final AudioRepository mAudioRepository;

    private final CompositeDisposable mCompositeDisposable;


    private final BaseSchedulerProvider mSchedulerProvider;

    public AudioAlbumPresenter(AudioAlbumContract.View view) {
        mAudioRepository = AudioRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider =
                checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");


        mView = checkNotNull(view, "tasksView cannot be null!");
        // Registration comes last, after every field has been assigned.
        mView.setPresenter(this);
    }


    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * 获取分类属性对应的专辑列表
     */
    @Override
    public void loadMetaDataAlbumList(int category_id, String metadata_attributes, int calc_dimension,
                                      int page, int count) {
        // metadata_attributes is passed through as an opaque string, and calc_dimension, page and
        // count go to the repository unchanged, with no range checks here.
        Disposable disposable =
                mAudioRepository.loadMetaDataAlbum(category_id, metadata_attributes, calc_dimension, page, count)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showAlbumList,
                                error -> {
                                    // Uses the same failure callback as loadAlbumList, so errors
                                    // from the two queries look the same to the view.
                                    mView.showAlbumListFaild(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * 获取某个分类下的标签对应的专辑列表
     */
    @Override
    public void loadAlbumList(int category_id, String tag_name, int calc_dimension, int page, int count) {
        // Filters the albums by tag name instead of by metadata attributes, and the results end up
        // in the same showAlbumList callback.
        Disposable disposable =
                mAudioRepository.loadAlbumList(category_id, tag_name, calc_dimension, page, count)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showAlbumList,
                                error -> {
                                    mView.showAlbumListFaild(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * 根据分类和type获取标签
     */
    @Override
    public void loadTagList(int category_id, int type) {
        // category_id and type are passed as is; which tag set a given type selects is decided by
        // the repository.
        Disposable disposable =
                mAudioRepository.loadTagList(category_id, type)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showTagList,
                                error -> {
                                    // Tag failures have their own callback, so a tag error does
                                    // not clear or replace an album list already shown.
                                    mView.showTagListFaild(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * 获取某个分类下的属性和值
     */
    @Override
    public void loadMetaDataList(int category_id) {
        // Fetches the attribute names and values of a category; the view would typically use these
        // to build the metadata_attributes string for loadMetaDataAlbumList.
        Disposable disposable =
                mAudioRepository.loadMetaDataList(category_id)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showMetaDataList,
                                error -> {
                                    mView.showMetaDataListFaild(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * These thin wrappers let the subscribe calls use method references; each one forwards the
     * repository result to the view unchanged.
     */
    private void showMetaDataList(List<XMLYMetaData> metaData) {
        mView.showMetaDataList(metaData);
    }
    private void showTagList(List<XMLYTag> tagList) {
        mView.showTagList(tagList);
    }

    private void showAlbumList(XMLYAlbumList albumList) {
        mView.showAlbumList(albumList);
    }

    @Override
    public void subscribe() {

    }
}

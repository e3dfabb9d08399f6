/*
 * Presenter that loads a page of albums from AudioRepository using a category, metadata
 * attributes, a calc dimension and a page position, then passes the XMLYAlbumList to the view. The
 * request runs on the io scheduler, delivers on the ui scheduler and is held in a
 * CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import android.annotation.SuppressLint;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.MetaDataAlbumContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class MetaDataAlbumPresenter implements MetaDataAlbumContract.Presenter {

    private final MetaDataAlbumContract.View mView;
    private static final String TAG = "MetaDataAlbumPresenter";

    private final AudioRepository mAudioRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public MetaDataAlbumPresenter(MetaDataAlbumContract.View view) {
        mCompositeDisposable = new CompositeDisposable();

        mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // Assigned to the view only after the repository, scheduler and composite are ready.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadMetaDataAlbumList(int category_id, String metadata_attributes,int calc_dimension,int page,int count) {
        Disposable disposable = mAudioRepository
                .loadMetaDataAlbum(category_id, metadata_attributes, calc_dimension,page,count)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showAlbumList, throwable -> mView.showAlbumListFaild(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private  void showAlbumList(XMLYAlbumList xmlyAlbumList){
        mView.showAlbumList(xmlyAlbumList);
    }
}

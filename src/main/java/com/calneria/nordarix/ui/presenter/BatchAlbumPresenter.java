/*
 * Loads a batch of albums for a BatchAlbumContract view. loadAlbumList passes the ids string
 * unchanged to the shared audio repository and runs the request on the provider's io scheduler. On
 * the ui scheduler the view receives either the album list or a message built by
 * ExceptionMessageUtils.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.BatchAlbumContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BatchAlbumPresenter implements BatchAlbumContract.Presenter {
    private static final String TAG = "BatchAlbumPresenter";

    private final AudioRepository mAudioRepository;
    private final BatchAlbumContract.View mView;
    private final CompositeDisposable mCompositeDisposable;
    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * Checks the view for null and assigns every field before calling setPresenter, so the view
     * never sees a half-built presenter.
     */
    public BatchAlbumPresenter(BatchAlbumContract.View view) {
        mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(
                SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");

        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Disposes any album request still running, so its callback never reaches the view. The
        // container stays usable for later loads.
        mCompositeDisposable.clear();
    }

    private void showAlbumList(List<XMLYAlbum> albumList){
        mView.showAlbumList(albumList);
    }

    @Override
    public void loadAlbumList(String ids) {
        Disposable disposable = mAudioRepository.loadBatchAlbum(ids)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showAlbumList, throwable -> mView.showAlbumListFaild(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }
}

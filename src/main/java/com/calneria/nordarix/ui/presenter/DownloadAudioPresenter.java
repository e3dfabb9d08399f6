/*
 * Loads the list of downloaded audio albums for a view and sends the outcome back to it. A result
 * fills the list. A NoDataException switches the view to its empty state, and any other error
 * shows a failure message. The constructor links the presenter and the view. loadDownloadAudio
 * runs the repository query on the io scheduler and delivers results on the ui scheduler, and
 * unsubscribe cancels any load still pending.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.contract.DownloadAudioContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class DownloadAudioPresenter implements DownloadAudioContract.Presenter {

    private final static String TAG = "DownloadAudioPresenter";

    private final DownloadAudioContract.View mDownloadAudioView;

    private final AudioRepository mAudioRepository;

    /**
     * Collects the subscription from each loadDownloadAudio call so that unsubscribe can dispose
     * them all at once; clear leaves the container usable for later loads.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public DownloadAudioPresenter(DownloadAudioContract.View downloadAudioView) {
        this.mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());
        this.mCompositeDisposable = new CompositeDisposable();
        this.mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        this.mDownloadAudioView = Preconditions.checkNotNull(downloadAudioView, "tasksView cannot be null!");
        // Registers with the view only after every field is set, so a view that calls back at once
        // finds a complete presenter.
        mDownloadAudioView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    private void showLoadError(String errorMsg) {
        mDownloadAudioView.showDownloadAudioFailed(errorMsg);
    }

    private void showDownload(List<XMLYAlbum> xmlyAlbumList) {
        // Hides the empty-state view first, so an empty state left by an earlier NoDataException
        // does not stay visible over the new list.
        mDownloadAudioView.setNoDataView(false);
        mDownloadAudioView.showDownloadAudio(xmlyAlbumList);
    }

    @Override
    public void loadDownloadAudio() {
        Disposable disposable = mAudioRepository.loadDownloadAudio()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(tasks -> showDownload(tasks), throwable -> {
                    if (throwable instanceof NoDataException) {
                        mDownloadAudioView.setNoDataView(true);
                    } else {
                        // The raw throwable message goes to the view unchanged and may be null.
                        showLoadError(throwable.getMessage());
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void subscribe() {

    }
}

/*
 * Shows a downloaded album and its track list for an AlbumDownloadDetailContract view. Both loads
 * run on the io scheduler, report on the ui scheduler and are tracked in a CompositeDisposable
 * that unsubscribe clears. A NoDataException from either load switches the view to its empty
 * state; any other error goes to one shared failure callback.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.ui.contract.AlbumDownloadDetailContract;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class AlbumDownloadDetailPresenter implements AlbumDownloadDetailContract.Presenter {

    private static final String TAG = "AlbumDownloadDetailPresenter";
    private final AlbumDownloadDetailContract.View mAlbumDownloadDetailView;
    private final BaseSchedulerProvider mSchedulerProvider;
    private final com.calneria.nordarix.data.AudioRepository mAudioRepository;
    private final CompositeDisposable mCompositeDisposable;

    public AlbumDownloadDetailPresenter(AlbumDownloadDetailContract.View albumDownloadDetailView) {
        mAudioRepository = AudioRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider =
                checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mAlbumDownloadDetailView = checkNotNull(albumDownloadDetailView, "tasksView cannot be null!");
        // Set last, so the view only ever holds a fully built presenter.
        mAlbumDownloadDetailView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * Passes the raw throwable message, which may be null, without the errorMsg mapping used in
     * the other presenters here.
     */
    private void showLoadError(String msg) {
        mAlbumDownloadDetailView.showDownloadAlbumFailed(msg);
    }

    /**
     * 根据专辑ID加载专辑信息用于展示
     */
    @Override
    public void loadDownloadAlbum(long albumId) {
        // Album info and the track list come from separate calls. Each one can set the empty state
        // on its own, and nothing in this class sets it back to false.
        Disposable disposable = mAudioRepository
                .loadDownloadAlbum(albumId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showDownloadAlbum,
                        throwable -> {
                            // Missing data is shown as an empty screen rather than as an error
                            // message.
                            if (throwable instanceof NoDataException) {
                                mAlbumDownloadDetailView.setNoDataView(true);
                            }else {
                                showLoadError(throwable.getMessage());
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 根据专辑ID加载专辑音轨列表数据
     *
     * @param albumId 专辑ID
     * @param order   排序：正序、倒序
     */
    @Override
    public void loadDownloadTrack(long albumId, String order) {
        // order is passed to the repository unchanged; the accepted ascending and descending
        // values are set there.
        Disposable disposable = mAudioRepository
                .loadDownloadTrack(albumId, order)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showDownloadTrack,
                        throwable -> {
                            // Same split as in loadDownloadAlbum: no data means the empty state,
                            // and every other failure means the raw-message error callback.
                            if (throwable instanceof NoDataException) {
                                mAlbumDownloadDetailView.setNoDataView(true);
                            }else {
                                showLoadError(throwable.getMessage());
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showDownloadTrack(List<XMLYTrack> trackList) {
        mAlbumDownloadDetailView.showDownloadTrack(trackList);
    }

    private void showDownloadAlbum(XMLYAlbum album) {
        mAlbumDownloadDetailView.showDownloadAlbum(album);
    }

    @Override
    public void subscribe() {

    }
}

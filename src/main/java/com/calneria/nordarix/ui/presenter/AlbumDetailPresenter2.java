/*
 * Loads one album's details and switches its collected state for an AlbumDetailContract2 view.
 * Each repository call runs on the io scheduler and reports to the view on the ui scheduler. Every
 * subscription is added to a CompositeDisposable that unsubscribe clears, which drops any pending
 * results.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.contract.AlbumDetailContract2;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class AlbumDetailPresenter2 implements AlbumDetailContract2.Presenter {

    private static final String TAG = "AlbumDetailPresenter2";
    private final AlbumDetailContract2.View mView;

    private final AudioRepository mAudioRepository;

    private final CompositeDisposable mCompositeDisposable;


    private final BaseSchedulerProvider mSchedulerProvider;

    public AlbumDetailPresenter2(AlbumDetailContract2.View view) {
        mAudioRepository = AudioRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider =
                checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");


        mView = checkNotNull(view, "tasksView cannot be null!");
        // Registration comes last, so the view never sees a presenter with unset fields.
        mView.setPresenter(this);
    }


    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }


    /**
     * 获取专辑详情
     */
    @Override
    public void loadAlbumDetail(long album_id) {
        // The first argument to loadAlbumDetail is always true here; whatever that flag selects is
        // decided inside the repository.
        Disposable disposable =
                mAudioRepository.loadAlbumDetail(true, album_id)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showAlbumDetail,
                                error -> {
                                    // Failures get a detail-specific callback, with the message
                                    // passed through errorMsg first.
                                    mView.showAlbumDetailFailed(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void addCollect(long album_id, boolean isCollect) {
        // The content kind is always "audio" and the album id is sent as a decimal string; for
        // example, 1024 becomes "1024".
        Disposable disposable =
                mAudioRepository.addCollect("audio", String.valueOf(album_id), isCollect)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                aBoolean -> {
                                    // isCollect is captured from the call and passed back with the
                                    // repository's boolean, so the view can tell which action the
                                    // result belongs to. For example, isCollect=true with
                                    // aBoolean=false is an add request that returned false.
                                    mView.showAddCollectResult(isCollect, aBoolean);

                                },
                                error -> {
                                    // Collect failures go to the generic showErrorMsg, not to a
                                    // collect-specific callback.
                                    mView.showErrorMsg(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    private void showAlbumDetail(XMLYAlbum metaData) {
        mView.showAlbumDetail(metaData);
    }

    @Override
    public void subscribe() {

    }
}

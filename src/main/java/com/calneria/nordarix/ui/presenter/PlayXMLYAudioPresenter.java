/*
 * Backs an album-based audio player: it loads album details, paged album track lists, recent-play
 * track lists, downloaded tracks and playable audio URLs from AudioRepository, passing each result
 * to a dedicated view callback. Most requests run on mSchedulerProvider.io() and deliver on
 * mSchedulerProvider.ui(). loadAudioUrl instead uses Schedulers.io() and
 * AndroidSchedulers.mainThread() directly and decrypts protected URLs before the view sees them.
 * Every subscription joins one CompositeDisposable, which unsubscribe clears without making it
 * unusable.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.alvimex.book.utils.AESCryptUtil;
import com.alvimex.book.utils.common.MD5Utils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.contract.PlayXMLYAudioContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PlayXMLYAudioPresenter implements PlayXMLYAudioContract.Presenter {
    private static final String TAG = "PlayXMLYAudioPresenter";

    private final AudioRepository mAudioRepository;
    private final PlayXMLYAudioContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;
    /**
     * Shared by every load method so unsubscribe can cancel all pending requests at once.
     */
    private final CompositeDisposable mCompositeDisposable;

    public PlayXMLYAudioPresenter(PlayXMLYAudioContract.View view) {
        mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(),
                "schedulerProvider cannot be null");

        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // Runs after the fields are set, so the view receives a complete presenter.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadDownloadTrack(long album_id, long track_id, String orderBy) {
        // Failures here are reported through showLastPlayTracksFailed, the same callback that
        // loadLastPlayTracks uses.
        Disposable disposable = mAudioRepository.loadDownloadTrack(album_id, track_id, orderBy)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showDownloadTrack,
                        throwable -> mView.showLastPlayTracksFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showDownloadTrack(XMLYTrackList xmlyTrackList) {
        mView.showDownloadTrack(xmlyTrackList);
    }

    /**
     * isAutoPlay is not part of the request; it is captured by loadAlbumBrowse and returned with
     * the track list.
     */
    private void showAlbumBrowse(boolean isAutoPlay, XMLYTrackList xmlyTrackList) {
        mView.showAlbumBrowse(isAutoPlay, xmlyTrackList);
    }

    @Override
    public void loadAlbumDetail(boolean remote, long album_id) {
        // The remote flag is passed straight to the repository together with the album id; the
        // result or a formatted error goes to the album detail callbacks.
        Disposable disposable = mAudioRepository.loadAlbumDetail(remote, album_id)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showAlbumDetail,
                        throwable -> mView.showAlbumDetailFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showAlbumDetail(XMLYAlbum album) {
        mView.showAlbumDetail(album);
    }

    @Override
    public void loadAudioUrl(long album_id, long track_id) {
        // Uses RxJava's io scheduler and the Android main thread directly rather than
        // mSchedulerProvider, and its error path passes the raw throwable message without
        // ExceptionMessageUtils.
        Disposable disposable = mAudioRepository.loadAudioUrl(album_id, track_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                            if (url.isAuth()) {
                                // protected urls are AES-encrypted with the MD5 of "albumId-trackId" as key
                                String audioKey = album_id + "-" + track_id;
                                audioKey = MD5Utils.getMd5(audioKey);
                                String decrypt = AESCryptUtil.decrypt(audioKey, url.getUrl());
                                // When decryption yields an empty or null string, the view gets no
                                // callback at all for this request.
                                if (!TextUtils.isEmpty(decrypt)) {
                                    mView.showAudioUrl(album_id, track_id, decrypt);
                                }
                            } else {
                                // URLs that are not protected are passed on as received.
                                mView.showAudioUrl(album_id, track_id, url.getUrl());
                            }
                        }
                        , throwable -> mView.showErrorMsg(throwable.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadAlbumBrowse(boolean isAutoPlay, long album_id, int page, int count, String sortType) {
        // page, count and sortType go to the repository unchanged; only isAutoPlay stays behind to
        // be returned with the result.
        Disposable disposable = mAudioRepository.loadAlbumBrowse(album_id, page, count, sortType)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        track -> showAlbumBrowse(isAutoPlay, track),
                        throwable -> mView.showAlbumBrowseFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadLastPlayTracks(long album_id, long track_id, int track_count, String sort_type) {
        // Asks for track_count tracks around the given track in sort_type order, as the repository
        // defines it, and reports failures through showLastPlayTracksFailed.
        Disposable disposable = mAudioRepository.loadLastPlayTracks(album_id, track_id, track_count, sort_type)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showLastPlayTracks,
                        throwable -> mView.showLastPlayTracksFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showLastPlayTracks(XMLYTrackList xmlyTrackList) {
        mView.showLastPlayTracks(xmlyTrackList);
    }

}

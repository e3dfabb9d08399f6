/*
 * Loads audio album data through DataRepository for an AudioPlayerContract.Presenter: track list
 * pages, the tracks around a last-played one, album details, guess-like and related albums, study
 * history, collect toggles and download links. Each request subscribes on an io scheduler, is
 * observed on the main thread and joins a shared CompositeDisposable that hideLoading clears.
 * Results pass through small private forwarders or go straight to the view. Most failures become
 * view error calls after ErrorMessageUtils. Download links marked as needing auth are decrypted
 * with a key derived from the album and track ids before they reach the view.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.common.HashUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import contract.AudioPlayerContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AudioPresenter implements AudioPlayerContract.View2 {

    private static final String TAG = "w1";

    @NonNull
    private final AudioPlayerContract.Presenter view;

    @NonNull
    private final DataRepository xmlyRepository;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable disposables;


    /**
     * Fields are set before the view receives the presenter through showData, so the view can
     * start requests from inside that call.
     */
    public AudioPresenter(@NonNull AudioPlayerContract.Presenter tasksView) {
        xmlyRepository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(AudioPresenter.this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // CompositeDisposable.clear disposes all pending loads and stays usable for new ones, so
        // no callback from a cleared load reaches the view.
        disposables.clear();
    }

    @Override
    public void loadTrackListPage(long albumId, long trackId, String sort) {
        // This page load and loadLastPlayTracks both report failure through showTrackListError. On
        // success this one calls showTrackList, while the other calls showTrackListByAlbum.
        disposables.add(xmlyRepository
                .getTrackListPage(albumId,trackId,sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> showTrackList(data),
                        throwable -> view.showTrackListError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void loadLastPlayTracks(long albumId, long trackId, int pageSize, String sort) {
        disposables.add(xmlyRepository
                .getLastPlayTracks(albumId,trackId,pageSize,sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> showMoreTracks(data),
                        throwable -> view.showTrackListError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void loadAlbum(boolean refresh, long albumId) {
        // refresh is passed unchanged to getAlbumById.
        disposables.add(xmlyRepository
                .getAlbumById(refresh,albumId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> showAlbum(data),
                        throwable -> view.showAlbumError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void loadGuessLikeAlbums(int status) {
        disposables.add(xmlyRepository
                .getGuessLikeAlbums()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> view.showRecommendAlbums(data),
                        throwable -> view.showRecommendAlbumsError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void loadRelatedAlbums(long albumId) {
        // Related albums come from getCategoryAlbums, keyed by the album id. Failure is reported
        // through showRelatedAlbumsError.
        disposables.add(xmlyRepository
                .getCategoryAlbums(albumId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> view.showRelatedAlbums(data),
                        throwable -> view.showRelatedAlbumsError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void loadStudyHistory(long albumId, long trackId) {
        // The error handler is empty, so on failure the view gets no call at all.
        disposables.add(xmlyRepository
                .getAudioStudyHistory(albumId,trackId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> showAudioHistory(data),
                        throwable -> {}));

    }

    @Override
    public void collectAlbum(long albumId, boolean collect) {
        // The album id goes to updateCollect as a string with type "audio". The view gets the
        // requested flag together with the result.
        disposables.add(xmlyRepository
                .updateCollect("audio",String.valueOf(albumId),collect)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> view.showCollectResult(collect, data),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void loadDownloadUrl(long albumId,long trackId) {
        // This chain uses RxJava's io scheduler and the Android main thread directly instead of
        // schedulerProvider. Its error path passes the raw exception message to showError without
        // ErrorMessageUtils.
        disposables.add(xmlyRepository
                .getAuthUrl(albumId,trackId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        authUrl -> {
                            if (authUrl.isAuth()) {
                                // 鉴权地址需用由两个id生成的密钥解密
                                String key = HashUtil.hash(albumId + "-" + trackId);
                                // The key text is "albumId-trackId", so track 2 of album 105
                                // hashes "105-2". Both values must match the ones the link was
                                // requested with.
                                String  link = EncryptUtil.decrypt(key,authUrl.getUrl());
                                // TextUtils.isEmpty is true for null as well as for empty text, so
                                // a decrypt that yields nothing leaves the view without any
                                // callback for this track.
                                if (!TextUtils.isEmpty(link)) {
                                    view.showDownloadUrl(albumId, trackId, link);
                                }
                            } else {
                                // Links not marked as auth are passed on exactly as the server
                                // returned them.
                                view.showDownloadUrl(albumId, trackId, authUrl.getUrl());
                            }
                        },
                        throwable -> view.showError(throwable.getMessage())));
    }


    /**
     * The private show methods below only forward each result to the matching view method, which
     * keeps the subscribe lambdas short.
     */
    private void showAlbum(XMLYAlbum xmlyAlbum) {
        view.showAlbumInfo(xmlyAlbum);
    }

    private void showTrackList(XMLYTrackList xmlyTrackList) {
        view.showTrackList(xmlyTrackList);
    }

    private void showMoreTracks(XMLYTrackList xmlyTrackList) {
        view.showTrackListByAlbum(xmlyTrackList);
    }

    private void showAudioHistory(AudioStudyHistoryModel audioStudyHistoryModel) {
        view.showStudyHistory(audioStudyHistoryModel);
    }

}

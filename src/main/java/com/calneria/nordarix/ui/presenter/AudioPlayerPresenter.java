/*
 * Connects an AudioPlayerContract view to the shared audio repository. Each load or upload starts
 * one repository request, runs it off the main thread, and hands the result or an error message to
 * the view on the UI thread. loadAudioUrl uses Schedulers.io and the Android main thread directly;
 * every other chain uses mSchedulerProvider. Every subscription goes into one CompositeDisposable,
 * so unsubscribe cancels all requests still in flight. The constructor binds the presenter to the
 * view, so the view must exist before the presenter is built.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvimex.book.utils.AESCryptUtil;
import com.alvimex.book.utils.common.MD5Utils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ApiConstant;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.contract.AudioPlayerContract;
import com.calneria.nordarix.util.Constants;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.GeneralSecurityException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AudioPlayerPresenter implements AudioPlayerContract.Presenter {
    private static final String TAG = "AudioPlayerPresenter";

    private final AudioRepository mAudioRepository;
    private final AudioPlayerContract.View mView;
    /**
     * Holds every subscription this presenter starts, so a single clear in unsubscribe reaches all
     * of them.
     */
    private final CompositeDisposable mCompositeDisposable;
    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * Gets the repository and scheduler singletons and rejects a null view through Preconditions
     * before anything else happens. setPresenter is called last, so the view only ever receives a
     * presenter whose fields are all assigned.
     */
    public AudioPlayerPresenter(AudioPlayerContract.View view) {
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
        // clear disposes every pending request but leaves the container open, unlike dispose, so
        // requests started after this call are still tracked.
        mCompositeDisposable.clear();
    }

    private void uploadAudio(String albumStr) {
        if (!TextUtils.isEmpty(albumStr)) {
            BooksDBOpenHelper dbOpenHelper = BooksDBOpenHelper.getInstance(SPUtils.getApp());
            String config_str = dbOpenHelper.queryVideoApiConfig();
            if (!TextUtils.isEmpty(config_str)){
                Gson gson = new Gson();
                VideoApiConfigModel configModel = gson.fromJson(config_str, VideoApiConfigModel.class);
                if (configModel!=null && configModel.getUploadAlbum()==1){
                    // write the encrypted album data to a file and upload it when the config enables it
                    try {
                        FileUtils.writeTxtToFile(AESCryptUtil.encrypt("YOUR_AES_KEY", albumStr), Constants.logFile, ApiConstant.AUDIO_ALBUM + ".txt");
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                    File errLogFile = new File(Constants.logFile, ApiConstant.AUDIO_ALBUM + ".txt");
                    if (errLogFile.exists()&&errLogFile.length()>0){
                        uploadAudioData(errLogFile);
                    }
                }
            }

        }
    }


    /**
     * Sends the file as a multipart form part named "file" under its own file name. The file is
     * deleted only after uploadLog emits a result; on error it stays on disk.
     */
    public void uploadAudioData(File file){
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =  MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        Disposable disposable = mAudioRepository.uploadLog(body)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> {
                    if (file.exists()) {
                        FileUtils.delAllFileWithSelf(file);
                    }
                }, throwable -> {
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadAlbumDetail(boolean isUpdate, long album_id) {
        Disposable disposable = mAudioRepository.loadAlbumDetail(isUpdate, album_id)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showAlbumDetail,
                        throwable -> mView.showAlbumDetailFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadDownloadTrack(long album_id, long track_id, String ai) {
        Disposable disposable = mAudioRepository.loadDownloadTrack(album_id,track_id, ai)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showDownloadTrack,
                        throwable -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showDownloadTrack(XMLYTrackList xmlyTrackList){
        mView.showDownloadTrack(xmlyTrackList);
    }

    private void showAlbumDetail(XMLYAlbum xmlyAlbum){
        mView.showAlbumDetail(xmlyAlbum);
    }

    @Override
    public void loadLastPlayTracks(long album_id, long track_id, int page_size, String ai) {
        Disposable disposable = mAudioRepository.loadLastPlayTracks(album_id, track_id, page_size, ai)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showLastPlayTracks,
                        throwable -> mView.showLastPlayTracksFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadPlayingTrack(long album_id, long track_id) {
        Disposable disposable = mAudioRepository.loadPlayingTrack(album_id, track_id)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showPlayingTrack,
                        throwable -> {
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadRelativeAlbums(long albumId) {
        Disposable disposable = mAudioRepository.loadRelativeAlbums(albumId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        xmlyAlbums -> mView.showRelativeAlbums(xmlyAlbums),
                        throwable -> mView.showRelativeAlbumsFailed(
                                ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadGuessLikeAlbum(int page_size) {
        Disposable disposable = mAudioRepository.loadGuessLikeAlbums()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        xmlyAlbums -> mView.showGuessLikeAlbum(xmlyAlbums),
                        throwable -> mView.showGuessLikeAlbumFailed(
                                ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showPlayingTrack(AudioStudyHistoryModel track) {
        mView.showPlayingTrack(track);
    }

    private void showLastPlayTracks(XMLYTrackList trackList) {
        mView.showLastPlayTracks(trackList);
    }

    @Override
    public void addCollect(long albumId, boolean collect) {
        Disposable disposable = mAudioRepository.addCollect("audio", String.valueOf(albumId), collect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> mView.showAddCollectResult(collect, result),
                        throwable -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadAudioUrl(long albumId, long trackId) {
        Disposable disposable =  mAudioRepository.loadAudioUrl(albumId, trackId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    // When isAuth is set, the url is decrypted before display, e.g. albumId 12 and
                    // trackId 345 give a key of the md5 of "12-345". Otherwise the url is shown
                    // exactly as received.
                    if (url.isAuth()){
                        // authorized urls are encrypted with the md5 of "albumId-trackId"
                        String decryptUrl = AESCryptUtil.decrypt(MD5Utils.getMd5(albumId+"-"+trackId), url.getUrl());
                        // If decryption yields an empty string, showAudioUrl is not called and the
                        // view receives nothing for this track.
                        if (!TextUtils.isEmpty(decryptUrl)){
                            mView.showAudioUrl(albumId, trackId, decryptUrl);
                        }
                    }else {
                        mView.showAudioUrl(albumId, trackId, url.getUrl());
                    }
                }, throwable -> mView.showErrorMsg(throwable.getMessage()));
        mCompositeDisposable.add(disposable);
    }
}

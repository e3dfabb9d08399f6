/*
 * Loads album tracks for the catalogue view through AudioRepository: a page of tracks, the tracks
 * around a last-played track, the downloaded tracks, and a playable url for one track. A
 * showPlayingItem flag from the caller is carried through the page and last-played loads and given
 * back to the view with the result. loadAudioUrl decrypts the url when the server marks it as
 * authenticated, using a key derived from the album and track ids. uploadAudio encrypts a log
 * string into a text file when a stored config's upload flag is 1, then uploadAudioData sends the
 * file as multipart and deletes it on success. Each subscription is added to one
 * CompositeDisposable, which unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvimex.book.utils.AESCryptUtil;
import com.alvimex.book.utils.common.MD5Utils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.net.ApiConstant;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.contract.AlbumDetailCatalogueContract2;
import com.calneria.nordarix.util.Constants;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AlbumDetailCataloguePresenter2 implements AlbumDetailCatalogueContract2.Presenter {
    private static final String TAG = AlbumDetailCataloguePresenter2.class.getSimpleName();
    private final AudioRepository mAudioRepository;
    private final AlbumDetailCatalogueContract2.View mView;
    private final CompositeDisposable mCompositeDisposable;
    /**
     * Supplies the io and ui schedulers for every load except loadAudioUrl.
     */
    private final BaseSchedulerProvider mSchedulerProvider;

    public AlbumDetailCataloguePresenter2(AlbumDetailCatalogueContract2.View view) {
        mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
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
    public void loadAlbumBrowse(boolean showPlayingItem, long album_id, int page, int count, String sort) {
        Disposable albumDisposable = mAudioRepository.loadAlbumBrowse(album_id, page, count, sort)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> showAlbumBrowse(showPlayingItem, result),
                        throwable -> mView.showAlbumBrowseFaild(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(albumDisposable);
    }

    @Override
    public void loadLastPlayTracks(boolean showPlayingItem, long album_id, long track_id, int count, String sort) {
        Disposable lastPlayDisposable = mAudioRepository.loadLastPlayTracks(album_id, track_id, count, sort)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            showLastPlayTracks(showPlayingItem, result);
                        },
                        throwable -> mView.showLastPlayTracksFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(lastPlayDisposable);
    }

    @Override
    public void loadDownloadTrack(long albumId, String orderBy) {
        Disposable downloadTrackDisposable = mAudioRepository.loadDownloadTrack(albumId, orderBy)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            showDownloadTrack(result);
                        },
                        throwable -> {
                            // An empty download query sets the no-data view; other failures pass
                            // their raw message with no mapping.
                            if (throwable instanceof NoDataException) {
                                mView.setNoDataView(true);
                            } else {
                                mView.showDownloadTrackFailed(throwable.getMessage());
                            }
                        });
        mCompositeDisposable.add(downloadTrackDisposable);
    }

    @Override
    public void loadAudioUrl(long albumId, XMLYTrack track) {
        Disposable authUrlDisposable = mAudioRepository.loadAudioUrl(albumId, track.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authUrl -> {
                    // For an authenticated url the key is the MD5 of the two ids joined by a
                    // hyphen; for example album 12 and track 345 give the MD5 of "12-345". A url
                    // that isn't authenticated goes to the view unchanged.
                    if (authUrl.isAuth()) {
                        // 鉴权地址以 "专辑id-音轨id" 的 MD5 为密钥解密
                        String playUrl = AESCryptUtil.decrypt(MD5Utils.getMd5(albumId + "-" + track.getId()), authUrl.getUrl());
                        // If decryption yields an empty string, showAudioUrl is not called and the
                        // view gets no callback for this track.
                        if (!TextUtils.isEmpty(playUrl)) {
                            mView.showAudioUrl(track, playUrl);
                        }
                    } else {
                        mView.showAudioUrl(track, authUrl.getUrl());
                    }
                }, throwable -> mView.showErrorMsg(throwable.getMessage()));
        mCompositeDisposable.add(authUrlDisposable);
    }

    private void showAlbumBrowse(boolean showPlayingItem, XMLYTrackList result) {
        mView.showAlbumBrowse(showPlayingItem, result);
    }

    private void showDownloadTrack(List<XMLYTrack> result) {
        mView.showDownloadTrack(result);
    }

    private void showLastPlayTracks(boolean showPlayingItem, XMLYTrackList result) {
        mView.showLastPlayTracks(showPlayingItem, result);
    }

    /**
     * 按配置将专辑数据加密写入文件并上传
     */
    private void uploadAudio(String log) {
        // A null or empty log does nothing, and so does a missing config, a config that Gson maps
        // to null, or an upload flag other than 1.
        if (!TextUtils.isEmpty(log)) {
            String json = BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryVideoApiConfig();
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                VideoApiConfigModel model = gson.fromJson(json, VideoApiConfigModel.class);
                if (model != null) {
                    if (model.getUploadAlbum() == 1) {
                        // A failed encryption only prints its stack trace, and the file check
                        // below still runs, so a file from an earlier write can still be uploaded.
                        try {
                            //通过AESCrypt进行加密
                            String aesLog = AESCryptUtil.encrypt("AES_KEY_PLACEHOLDER", log);
                            // 写入文件，先记录下来
                            FileUtils.writeTxtToFile(aesLog, Constants.logFile, ApiConstant.AUDIO_ALBUM + ".txt");
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }
                        // The same directory and name writeTxtToFile was given: Constants.logFile
                        // and ApiConstant.AUDIO_ALBUM plus ".txt".
                        File logFile = new File(Constants.logFile, ApiConstant.AUDIO_ALBUM + ".txt");
                        // A missing or zero-length file is not sent.
                        if (logFile.exists() && logFile.length() > 0) {// 确认文件存在并且不为空
                            uploadAudioData(logFile);
                        }
                    }
                }
            }

        }
    }

    /**
     * 上传文件，成功后删除
     */
    public void uploadAudioData(File file) {
        // The file is sent as a form part named "file" that keeps its own file name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        Disposable disposable = mAudioRepository.uploadLog(part)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(s -> {// 上传成功后移除文件
                    // Deletion happens only after the upload emits a result; an upload error
                    // leaves the file in place for a later attempt.
                    if (file.exists()) {
                        FileUtils.delAllFileWithSelf(file);
                    }
                }, throwable -> {
                    // 错误暂不处理
                });
        mCompositeDisposable.add(disposable);
    }
}

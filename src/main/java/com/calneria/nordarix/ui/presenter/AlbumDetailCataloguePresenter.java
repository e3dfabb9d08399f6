/*
 * Loads album tracks through AudioRepository for the album catalogue view: a page of tracks, the
 * tracks around a last-played track, and the downloaded tracks. Each load subscribes on the io
 * scheduler, observes on the ui scheduler, and forwards the result or error to a matching view
 * callback. A NoDataException from the download query shows the no-data view instead of an error.
 * A second path, uploadAudio, reads a JSON config from the local database; when its upload flag is
 * 1 it encrypts a log string, writes it to a text file and passes the file to uploadAudioData.
 * uploadAudioData sends the file as multipart and deletes it after a successful upload. Each
 * subscription goes into one CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvimex.book.utils.AESCryptUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.net.ApiConstant;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.contract.AlbumDetailCatalogueContract;
import com.calneria.nordarix.util.Constants;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AlbumDetailCataloguePresenter implements AlbumDetailCatalogueContract.Presenter {
    private static final String TAG = AlbumDetailCataloguePresenter.class.getSimpleName();
    private final AudioRepository mAudioRepository;
    private final AlbumDetailCatalogueContract.View mView;
    private final CompositeDisposable mCompositeDisposable;
    /**
     * Supplies the io and ui schedulers for every subscription in this presenter.
     */
    private final BaseSchedulerProvider mSchedulerProvider;

    public AlbumDetailCataloguePresenter(AlbumDetailCatalogueContract.View view) {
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
    public void loadAlbumBrowse(long album_id, int page, int count, String sort) {
        Disposable albumDisposable = mAudioRepository.loadAlbumBrowse(album_id, page, count, sort)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            showAlbumBrowse(result);
                        },
                        throwable -> {
                            mView.showAlbumBrowseFaild(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        }
                );
        mCompositeDisposable.add(albumDisposable);
    }

    @Override
    public void loadLastPlayTracks(long album_id, long track_id, int count, String sort) {
        Disposable lastPlayDisposable = mAudioRepository.loadLastPlayTracks(album_id, track_id, count, sort)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            showLastPlayTracks(result);
                        },
                        throwable -> {
                            mView.showLastPlayTracksFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        });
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
                            // An empty download query is shown as the no-data view, not as an
                            // error; other failures pass their raw message with no
                            // ExceptionMessageUtils mapping.
                            if (throwable instanceof NoDataException) {
                                mView.setNoDataView(true);
                            } else {
                                mView.showDownloadTrackFailed(throwable.getMessage());
                            }
                        });
        mCompositeDisposable.add(downloadTrackDisposable);
    }

    private void showAlbumBrowse(XMLYTrackList result) {
        mView.showAlbumBrowse(result);
    }

    private void showDownloadTrack(List<XMLYTrack> result) {
        mView.showDownloadTrack(result);
    }

    private void showLastPlayTracks(XMLYTrackList result) {
        mView.showLastPlayTracks(result);
    }

    /**
     * 按配置将专辑数据加密写入文件并上传
     */
    private void uploadAudio(String log) {
        // A null or empty log does nothing, and so does a missing config, a config that Gson maps
        // to null, or an upload flag other than 1.
        if (!TextUtils.isEmpty(log)) {
            // The config is read from the database as a JSON string on each call and parsed with a
            // new Gson instance.
            String json = BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryVideoApiConfig();
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                VideoApiConfigModel model = gson.fromJson(json, VideoApiConfigModel.class);
                if (model != null) {
                    if (model.getUploadAlbum() == 1) {
                        // If encryption throws, only the stack trace is printed and the code still
                        // checks the file, so a file left by an earlier write can still be
                        // uploaded.
                        try {
                            //通过AESCrypt进行加密
                            String aesLog = AESCryptUtil.encrypt("AES_KEY_PLACEHOLDER", log);
                            // 写入文件，先记录下来
                            FileUtils.writeTxtToFile(aesLog, Constants.logFile, ApiConstant.AUDIO_ALBUM + ".txt");
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }
                        // The path matches the one writeTxtToFile was given: directory
                        // Constants.logFile and file name ApiConstant.AUDIO_ALBUM plus ".txt".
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
        // The file goes as one form part named "file" that carries the file's own name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        Disposable disposable = mAudioRepository.uploadLog(part)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(s -> {// 上传成功后移除文件
                    // The file is deleted only after the upload emits a result; on error nothing
                    // is deleted, so a later call can send the same file again.
                    if (file.exists()) {
                        FileUtils.delAllFileWithSelf(file);
                    }
                }, throwable -> {
                    // 错误暂不处理
                });
        mCompositeDisposable.add(disposable);
    }
}

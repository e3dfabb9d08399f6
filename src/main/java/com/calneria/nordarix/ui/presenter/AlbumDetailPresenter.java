/*
 * Drives an album episode screen for an AlbumDetailContract view. Each load call builds an RxJava
 * stream from the shared AudioRepository, runs it on the io scheduler and hands either the track
 * list or an errorMsg-mapped message to the view on the ui scheduler. Every subscription is kept
 * in one CompositeDisposable so that unsubscribe can cancel whatever is still in flight. A
 * separate path writes an encrypted log to a text file under Constants.logFile when the stored API
 * config enables it, then uploads that file as a multipart part and deletes it once the upload
 * succeeds.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvimex.book.utils.AESCryptUtil;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.contract.AlbumDetailContract;
import com.calneria.nordarix.util.Constants;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.security.GeneralSecurityException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ApiConstant.AUDIO_ALBUM;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class AlbumDetailPresenter implements AlbumDetailContract.Presenter {

    private static final String TAG = "AlbumDetailPresenter";
    private final AlbumDetailContract.View mView;

    private final AudioRepository mAudioRepository;

    /**
     * Holds every subscription this presenter makes; clear() disposes them but keeps the container
     * usable, so load calls made after unsubscribe still run and are tracked.
     */
    private final CompositeDisposable mCompositeDisposable;


    private final BaseSchedulerProvider mSchedulerProvider;

    public AlbumDetailPresenter(AlbumDetailContract.View view) {
        // The repository comes from a shared instance tied to the application context, not to the
        // view, so it outlives any one screen.
        mAudioRepository = AudioRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider =
                checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");


        mView = checkNotNull(view, "tasksView cannot be null!");
        // The presenter registers itself with the view only after every field is set, so a view
        // that calls back at once finds a fully built presenter.
        mView.setPresenter(this);
    }


    @Override
    public void unsubscribe() {
        // Disposing pending streams here means a response that arrives after the screen is gone is
        // dropped instead of reaching the view.
        mCompositeDisposable.clear();
    }


    private void showAlbumBrowse(XMLYTrackList metaData) {
        mView.showAlbumBrowse(metaData);
    }


    /**
     * 获取专辑播放分集列表（正序、倒序）
     */
    @Override
    public void loadAlbumBrowse(long album_id, int page, int count, String sort) {
        // Page, count and sort go to the repository unchanged; this method does no range checks,
        // so page numbering and accepted sort values are whatever the repository supports.
        Disposable disposable =
                mAudioRepository.loadAlbumBrowse(album_id, page, count, sort)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showAlbumBrowse,
                                error -> {
                                    // The throwable's message can be null; it is handed to
                                    // errorMsg as is, and the view receives whatever text comes
                                    // back.
                                    mView.showAlbumBrowseFaild(errorMsg(error.getMessage()));
                                });

        // Registering the subscription ties the request's lifetime to unsubscribe.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Nothing is written unless the log is non-empty, the stored config string is non-empty and
     * parses to a model, and the upload flag is exactly 1; a flag of 0 or 2 skips both the write
     * and the upload.
     */
    private void uploadAudio(String log){
        if (!TextUtils.isEmpty(log)){
            String audioConfig = BooksDBOpenHelper.getInstance(getApp()).queryVideoApiConfig();
            if (!TextUtils.isEmpty(audioConfig)){
                VideoApiConfigModel model = new Gson().fromJson(audioConfig, VideoApiConfigModel.class);
                if (null != model && model.getUploadAlbum() == 1){
                    try {
                        // If encryption fails, the exception is only printed and the code still
                        // goes on to the file check below.
                        String s = AESCryptUtil.encrypt("YOUR_AES_KEY", log);
                        FileUtils.writeTxtToFile(s, Constants.logFile, AUDIO_ALBUM + ".txt");
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                    // The file is rebuilt from the same directory and name used for the write, and
                    // it is uploaded only if it exists and is non-empty.
                    File file = new File(Constants.logFile, AUDIO_ALBUM + ".txt");
                    if (file.exists() && file.length() > 0){
                        uploadAudioData(file);
                    }
                }
            }
        }
    }

    /**
     * 获取专辑上次播放的那条音频
     */
    @Override
    public void loadLastPlayTracks(long album_id, long track_id, int count, String sort) {
        // Uses the same io-to-ui pipeline as loadAlbumBrowse, but the repository is asked for
        // tracks around track_id instead of for a page number.
        Disposable disposable =
                mAudioRepository.loadLastPlayTracks(album_id, track_id, count, sort)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showLastPlayTracks,
                                error -> {
                                    mView.showLastPlayTracksFaild(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    private void showLastPlayTracks(XMLYTrackList metaData) {
        mView.showLastPlayTracks(metaData);
    }

    @Override
    public void uploadAudioData(File logFile) {
        // The whole file becomes the request body, with a multipart/form-data media type.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), logFile);
        // The server receives the file under the form field "file", with the local file name as
        // its filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", logFile.getName(), requestFile);
        Disposable disposable = mAudioRepository.uploadLog(body)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        s -> {
                            // The file is deleted only after a successful response. The error
                            // handler is empty, so a failed upload leaves the file on disk and
                            // reports nothing to the view.
                            if (logFile.exists()){
                                FileUtils.delAllFileWithSelf(logFile);
                            }
                        },
                        throwable -> {

                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Empty: nothing loads on subscribe, and data arrives only when the view calls the load
     * methods.
     */
    @Override
    public void subscribe() {

    }
}

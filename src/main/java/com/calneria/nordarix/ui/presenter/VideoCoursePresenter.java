/*
 * Drives the video course player screen. It checks VIP status, toggles a collection, loads a
 * book's course list, resolves a course's playable url, and sends reports whose results are
 * ignored: a log file upload, a url upload, statistics, study history and click counts. Every call
 * goes through VideoRepository on the io scheduler, returns on the ui scheduler, and keeps its
 * Disposable in one CompositeDisposable that unsubscribe clears. The field videoCourseModel is the
 * only mutable state: getVideoUrl sets it to skip a repeated request, and both the error path and
 * unsubscribe reset it. A resolved url passes through showVideoUrl, which decrypts it when it has
 * no http(s) scheme before the view plays it.
 */
package com.calneria.nordarix.ui.presenter;

import com.alvimex.book.utils.AESCryptUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.event.StudyHistoryUpdateEvent;
import com.calneria.nordarix.model.UserVipModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.VideoCourseContract;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("ConstantConditions")
public class VideoCoursePresenter implements VideoCourseContract.Presenter {

    private static final String TAG = VideoCoursePresenter.class.getSimpleName();

    private final VideoRepository mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());

    private final VideoCourseContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    // Last requested course; repeated requests for the same course are skipped
    private VideoCourseModel videoCourseModel;

    public VideoCoursePresenter(VideoCourseContract.View view) {
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");

        // Runs last, after every final field is assigned, so the view never receives a presenter
        // with unset fields.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Disposing a pending url load does not run its error handler, so the marker that handler
        // would reset has to be cleared by hand on the next line.
        mCompositeDisposable.clear();
        // A cancelled url load must be allowed to run again for the same course.
        videoCourseModel = null;
    }

    @Override
    public void checkVip(String bookId, boolean isOpenVip) {
        Disposable disposable = mVideoRepository
                .checkVip(bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        model -> showCheckVip(model, isOpenVip),
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void addCollect(String bookId, boolean isCollect) {
        Disposable disposable = mVideoRepository
                .addCollect(bookId, isCollect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        b -> showAddCollect(bookId, isCollect, b),
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showAddCollect(String bookId, boolean isCollect, Boolean result) {
        mView.showAddCollect(bookId, isCollect, result);
    }

    private void showCheckVip(UserVipModel userVipModel, boolean isOpenVip) {
        mView.showCheckVip(userVipModel, isOpenVip);
    }

    @Override
    public void getCourseList(String bookId) {
        Disposable disposable = mVideoRepository
                .loadCourseList(bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showCourseList,
                        e -> {
                            // A NoDataException counts as an empty course list: the view gets null
                            // instead of a failure message.
                            if (e instanceof NoDataException) {
                                mView.showCourseList(null);
                            } else {
                                mView.showCourseListFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                            }
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void getVideoUrl(VideoCourseModel videoCourseModel, int playPosition, boolean isAutoPlay) {
        // This compares references, not equals(). An equal but different instance triggers a new
        // load. The field is updated before the request runs and cleared again if the request fails
        // or is cancelled, so the same instance can be retried.
        if (videoCourseModel != this.videoCourseModel) {
            // Set before subscribing, so a second call with the same instance is also skipped
            // while this request is still running.
            this.videoCourseModel = videoCourseModel;

            Disposable disposable = mVideoRepository
                    .loadVideoUrl(videoCourseModel.getBookId(), videoCourseModel.getId(), videoCourseModel.getVideoId())
                    .subscribeOn(mSchedulerProvider.io())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribe(
                            model1 -> showVideoUrl(model1.isThird(), videoCourseModel.getBookId(), videoCourseModel.getId(),
                                    videoCourseModel.getVideoId(), model1, videoCourseModel.getName(), videoCourseModel.getThumb(),
                                    playPosition, isAutoPlay),
                            e -> {
                                // Clears only when the marker still holds this course; if another
                                // course was requested in the meantime, that newer marker is kept
                                // so its load is not repeated.
                                if (this.videoCourseModel == videoCourseModel) {
                                    this.videoCourseModel = null;
                                }
                                mView.showVideoUrlFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                            }
                    );
            mCompositeDisposable.add(disposable);
        }
    }

    @Override
    public void uploadVideoData(File file) {
        // 创建 RequestBody，用于封装 file 参数
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // MultipartBody.Part 和 参数名 关联
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        Disposable disposable = mVideoRepository
                .uploadLog(part)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        s -> {
                            // The local file is deleted, together with its contents if it is a
                            // directory, only after a successful upload; on error it stays on disk
                            // and the error is ignored.
                            if (file.exists()) {
                                FileUtils.delAllFileWithSelf(file);
                            }
                        },
                        e -> {
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void uploadVideoUrl(String json) {
        // Both the result and any error are dropped; nothing reaches the view.
        Disposable disposable = mVideoRepository
                .uploadVideoUrl(json)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        s -> {
                        },
                        e -> {
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    // Urls without an http(s) scheme are encrypted with the video id as key
    private void showVideoUrl(boolean isThird, String bookId, String courseId, String videoId, VideoUrlModel videoUrlModel,
                              String name, String thumb, int playPosition, boolean isAutoPlay) {
        LogUtils.e("VideoTrace", "api---end---222---->" + isThird+" | "+
                new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA).format(new Date()));
        String url = videoUrlModel.getUrl();
        // The ids are copied onto the model before the scheme check, so the view receives them on
        // both branches.
        videoUrlModel.setBookId(bookId);
        videoUrlModel.setCourseId(courseId);
        videoUrlModel.setVideoId(videoId);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            mView.showVideoUrl(isThird, videoUrlModel, name, thumb, playPosition, isAutoPlay);
            return;
        }

        try {
            url = AESCryptUtil.decrypt(videoId, url);
            videoUrlModel.setUrl(url);
            mView.showVideoUrl(isThird, videoUrlModel, name, thumb, playPosition, isAutoPlay);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // A decryption failure gives the view the exception's localized message rather than
            // the ExceptionMessageUtils text used for request errors.
            mView.showVideoUrlFailed(e.getLocalizedMessage());
        }
    }

    private void showCourseList(VideoBookModel videoBookModel) {
        mView.showCourseList(videoBookModel);
    }

    @Override
    public void apiStatistics(String name) {
        // Like the four-argument overload below, this sends a statistics call with its result and
        // errors ignored.
        Disposable disposable = mVideoRepository
                .apiStatistics(name)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        s -> {
                        },
                        e -> {
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void apiStatistics(String name, String extra, String bookId, String courseId) {
        Disposable disposable = mVideoRepository
                .apiStatistics(name, extra, bookId, courseId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        s -> {
                        },
                        e -> {
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void addStudyHistory(String bookId, String videoId, int playPosition) {
        Disposable disposable = mVideoRepository
                .addStudyHistory(bookId, videoId, playPosition)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        s -> EventBus.getDefault().postSticky(new StudyHistoryUpdateEvent(true)),
                        e -> {
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateVideoBookClick(String bookId, String videoId) {
        // Both the result and any error are dropped; nothing reaches the view.
        Disposable disposable = mVideoRepository
                .updateVideoBookClick(bookId, videoId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        s -> {
                        },
                        e -> {
                        }
                );
        mCompositeDisposable.add(disposable);
    }

}

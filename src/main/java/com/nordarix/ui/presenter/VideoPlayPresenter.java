/*
 * Backs the video player screen through the VideoRepository singleton: it loads a book's course
 * detail, resolves a playable address for one lesson, toggles the collected state and sends
 * tracking requests. Every request runs on the io scheduler, reports on the ui scheduler and is
 * stored in one CompositeDisposable. hideLoading therefore cancels any pending request, including
 * a watch record whose sticky LockEvent would then not be posted. A lesson address may arrive
 * plain or encrypted; decryptVideoUrl tells them apart by scheme and decrypts the rest with the
 * lesson's video id. The statistics, log and click requests ignore both result and error.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.event.LockEvent;
import com.calneria.nordarix.model.VideoBookDetailModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import contract.VideoDetailContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.security.GeneralSecurityException;

import org.greenrobot.eventbus.EventBus;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoPlayPresenter implements VideoDetailContract.Presenter {

    private static final String TAG = "fi";
    @NonNull
    private final VideoRepository repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final VideoDetailContract.View2 view;

    private VideoCourseModel course;

    public VideoPlayPresenter(@NonNull VideoDetailContract.View2 view) {
        repository = VideoRepository.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        // Fields are set before setPresenter, so the view may call back at once.
        this.view.setPresenter(this);
    }


    private void showCollectResult(String bookId, boolean collect, Boolean result) {
        // bookId and collect are the request's own values, passed back together with the
        // repository's Boolean result.
        view.showCollectResult(bookId, collect, result);
    }

    @Override
    public void showLoading() {
    }

    private void showVideoDetail(VideoBookDetailModel data, boolean isAutoPlay) {
        view.showVideoDetail(data, isAutoPlay);
    }

    private void decryptVideoUrl(VideoUrlModel videoUrlModel) {
        String url = videoUrlModel.getUrl();
        // getVideoId returns the id that loadVideoLesson copied in from the course just before
        // this call.
        String key = videoUrlModel.getVideoId();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.showVideoSource(videoUrlModel);
            LogUtils.e("DEV", "videoUrlModel---->" + videoUrlModel);
        } else {
            // a url without scheme is encrypted with the video id as key
            try {
                String decryption = EncryptUtil.decrypt(key, url);
                // An empty or null decryption result leaves the view with neither a source nor a
                // tip.
                if (!TextUtils.isEmpty(decryption)) {
                    videoUrlModel.setUrl(decryption);
                    LogUtils.e("DEV", "videoUrlModel---->" + decryption);
                    view.showVideoSource(videoUrlModel);
                }
            } catch (GeneralSecurityException e) {
                // Decryption failures surface as a tip carrying the exception's localized message,
                // not through the general error callback.
                e.printStackTrace();
                view.showVideoTip(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void hideLoading() {
        compositeDisposable.clear();
    }

    @Override
    public void loadVideoLesson(VideoCourseModel course, boolean autoPlay, int seekPosition) {
        // The course fields are read on the calling thread before the request starts, and the
        // callback below captures them.
        String bookId = course.getBookId();
        String courseId = course.getId();
        String videoId = course.getVideoId();
        String title = course.getName();
        String coverUrl = course.getThumb();
        Disposable disposable = repository.getVideoUrl(bookId, courseId, videoId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(videoUrlModel -> {
                    // The returned model is filled with the request's play options and lesson
                    // data. setVideoId must run before decryptVideoUrl, which uses that id as the
                    // key.
                    videoUrlModel.setAutoPlay(autoPlay);
                    videoUrlModel.setPlayPosition(seekPosition);
                    videoUrlModel.setVideoId(videoId);
                    videoUrlModel.setCourseId(courseId);
                    videoUrlModel.setName(title);
                    videoUrlModel.setThumb(coverUrl);
                    decryptVideoUrl(videoUrlModel);
                }, throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        compositeDisposable.add(disposable);
    }

    @Override
    public void requestCourseDetail(String bookId, boolean isAutoPlay) {
        // isAutoPlay is held by the callback and passed back with the detail on success.
        Disposable disposable = repository.getVideoBookDetail(bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(videoBookDetailModel -> showVideoDetail(videoBookDetailModel, isAutoPlay),
                        throwable -> {
                            // An ApiException yields a null detail with autoplay off. Other errors
                            // go to showVideoDetailError rather than showError.
                            if (throwable instanceof ApiException){
                                view.showVideoDetail(null, false);
                            }else {
                                view.showVideoDetailError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                            }
                        });

        compositeDisposable.add(disposable);
    }

    @Override
    public void updateVideoCollect(String bookId, boolean collect) {
        // Failures go to the general showError, so showCollectResult is only ever called with a
        // repository result.
        Disposable disposable = repository.addVideoCollect(bookId, collect)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> showCollectResult(bookId, collect, result), throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        compositeDisposable.add(disposable);
    }

    @Override
    public void reportStatistics(String name, String extra, String bookId, String courseId) {

        // Fire and forget: the empty consumers drop the outcome, and the empty error consumer
        // stops RxJava from raising a failed report as an unhandled error.
        Disposable disposable = repository.reportStatisticsDetail(name, extra, bookId, courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> {

                }, throwable -> {
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void uploadLogData(String data) {
        // Follows the same pattern as reportStatistics: the log data is sent and any outcome is
        // dropped.
        Disposable disposable = repository.uploadLogData(data)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(videoDownloadModel -> {

                }, throwable -> {
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void recordVideoClick(String bookId, String videoId) {
        // Records the click and drops both the result and any error.
        Disposable disposable = repository.recordVideoClick(bookId, videoId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> {

                }, throwable -> {
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void recordVideoWatch(String bookId, String videoId, int playPosition, long watchTime) {
        // playPosition and watchTime are forwarded unchanged.
        Disposable disposable = repository.addVideoStudyHistory(bookId, videoId, playPosition, watchTime)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> {
                    // postSticky keeps this LockEvent(true) in EventBus, so subscribers that
                    // register later still receive the latest one. It is posted only after a
                    // successful save, never on error.
                    EventBus.getDefault().postSticky(new LockEvent(true));
                }, throwable -> {
                });

        compositeDisposable.add(disposable);
    }
}

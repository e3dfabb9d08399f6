/*
 * Presenter for a course detail screen. It loads a book's course detail, resolves a course's
 * playable url, toggles a collection, and sends reports whose results are ignored. loadVideoUrl
 * copies the course's identifiers, name, thumbnail and play settings onto the returned
 * VideoUrlModel. showVideoUrl then decrypts the url when it lacks an http(s) scheme, so the view
 * receives one model carrying everything needed to start playback. All requests run on the io
 * scheduler, return on the ui scheduler, and are held in one CompositeDisposable that unsubscribe
 * clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.alvimex.book.utils.AESCryptUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.event.StudyHistoryUpdateEvent;
import com.calneria.nordarix.model.VideoBookDetailModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.VideoCourseContract3;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.security.GeneralSecurityException;

import org.greenrobot.eventbus.EventBus;

public class VideoCoursePresenter3 implements VideoCourseContract3.Presenter {

    private static final String TAG = VideoCoursePresenter3.class.getSimpleName();

    private final VideoRepository mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());

    private final VideoCourseContract3.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private VideoCourseModel videoCourseModel;

    public VideoCoursePresenter3(VideoCourseContract3.View view) {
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
        // clear disposes the pending requests but leaves the container usable for later calls.
        mCompositeDisposable.clear();
    }

    private void showAddCollect(String bookId, boolean isCollect, Boolean result) {
        mView.showAddCollect(bookId, isCollect, result);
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
    public void loadVideoUrl(VideoCourseModel videoCourseModel, boolean isAutoPlay, int playPosition) {
        // The course fields are read up front on the calling thread and captured by the lambda, so
        // the success handler uses these copies rather than the course object.
        String bookId = videoCourseModel.getBookId();
        String id = videoCourseModel.getId();
        String videoId = videoCourseModel.getVideoId();
        String name = videoCourseModel.getName();
        String thumb = videoCourseModel.getThumb();
        Disposable disposable = mVideoRepository
                .loadVideoUrl(bookId, id, videoId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        model -> {
                            // Each call starts its own request, with no check against an earlier
                            // call for the same course.
                            model.setAutoPlay(isAutoPlay);
                            model.setPlayPosition(playPosition);
                            // showVideoUrl reads the video id back from this model as the
                            // decryption key, so setVideoId must run before that call.
                            model.setVideoId(videoId);
                            model.setCourseId(id);
                            model.setName(name);
                            model.setThumb(thumb);
                            showVideoUrl(model);
                        },
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    // Urls without an http(s) scheme are encrypted with the video id as key
    private void showVideoUrl(VideoUrlModel videoUrlModel) {
        String url = videoUrlModel.getUrl();
        // Filled in by loadVideoUrl before this method is called, and used below as the decryption
        // key.
        String videoId = videoUrlModel.getVideoId();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            mView.showVideoUrl(videoUrlModel);
            return;
        }

        try {
            url = AESCryptUtil.decrypt(videoId, url);
            videoUrlModel.setUrl(url);
            mView.showVideoUrl(videoUrlModel);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // The view gets the exception's localized message rather than the
            // ExceptionMessageUtils text used for request errors.
            mView.showVideoUrlFailed(e.getLocalizedMessage());
        }
    }

    @Override
    public void addCollect(String bookId, boolean isCollect) {
        // bookId and isCollect are echoed to the view together with the repository's Boolean, so
        // each reply can be matched to its request.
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

    @Override
    public void loadVideoCourseDetail(String bookId, boolean isNeedSetVideoUrl) {
        Disposable disposable = mVideoRepository
                .loadVideoCourseDetail(bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(model -> showVideoCourseDetail(model, isNeedSetVideoUrl),
                        e -> {
                            // A NoDataException gives the view a null detail with
                            // isNeedSetVideoUrl forced to false, whatever the caller passed,
                            // instead of a failure message.
                            if (e instanceof NoDataException) {
                                mView.showVideoCourseDetail(null, false);
                            } else {
                                mView.showVideoCourseDetailFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                            }
                        }

                );
        mCompositeDisposable.add(disposable);
    }

    private void showVideoCourseDetail(VideoBookDetailModel videoBookModel, boolean isNeedSetVideoUrl) {
        mView.showVideoCourseDetail(videoBookModel, isNeedSetVideoUrl);
    }

    @Override
    public void updateVideoBookClick(String bookId, String videoId) {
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

/*
 * Searches video books by category and page and toggles a book's favourite state, reporting
 * results through the object held in view. A search result goes straight to showVideoBooks. A
 * favourite change goes to handleFavoriteResult, which reports every outcome. When the repository
 * reports success, it also shows a short text and posts a BookInfoEvent on the default EventBus.
 * All calls run on the io scheduler, report on the ui scheduler, and are held in one
 * CompositeDisposable that hideLoading clears.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import contract.VideoBookContract;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

public class VideoBookPresenter implements VideoBookContract.View2 {

    private static final String TAG = "ef";

    @NonNull
    private final VideoRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final VideoBookContract.Presenter view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public VideoBookPresenter(@NonNull VideoBookContract.Presenter view) {
        repository = VideoRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // Registers last, once every field is set.
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void searchVideos(String category, int pageNo) {
        Disposable subscribe = repository.searchVideos(category, pageNo)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showVideoBooks, throwable -> {
                    view.showSearchError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void updateCollectStatus(String bookId, boolean status) {
        // bookId and status are captured, so the result handler knows which book and which
        // direction the reply belongs to.
        Disposable subscribe = repository.setVideoFavorite(bookId, status)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(success -> {
                    handleFavoriteResult(bookId, status, success);
                }, throwable -> {
                    // Errors from setVideoFavorite skip handleFavoriteResult, so showCollectResult
                    // is not called and no event is posted.
                    view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    private void showVideoBooks(List<VideoBookModel> videoBookList) {
        view.showVideoBooks(videoBookList);
    }

    private void handleFavoriteResult(String bookId, boolean status, Boolean success) {
        view.showCollectResult(bookId, status, success);
        // A toast and an event follow only when success is true. On failure only showCollectResult
        // runs.
        if (status) {
            if (success) {
                view.showError("已添加收藏夹");
                // For an add, the event carries the url text video, the author video_ plus bookId
                // (for example video_42), and downloaded set to true.
                BookInfoEvent event = new BookInfoEvent();
                event.setUrl("video");
                event.setAuthor("video_" + bookId);
                event.setDownloaded(true);
                EventBus.getDefault().post(event);
            }
        } else {
            if (success) {
                view.showError("已取消收藏");
                BookInfoEvent event = new BookInfoEvent();
                event.setUrl("video");
                event.setAuthor("video_" + bookId);
                // Same event shape as for an add but with downloaded false, so subscribers can
                // tell a removal from an add.
                event.setDownloaded(false);
                EventBus.getDefault().post(event);
            }
        }
    }
}

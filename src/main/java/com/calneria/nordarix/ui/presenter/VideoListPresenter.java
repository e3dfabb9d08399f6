/*
 * Loads one page of videos for a category and passes the list to the view. The request runs on the
 * io scheduler and the result is delivered on the ui scheduler. The subscription is held in a
 * CompositeDisposable so unsubscribe can cancel it. The constructor checks both collaborators for
 * null, then registers this presenter with the view.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.VideoListContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoListPresenter implements VideoListContract.Presenter {

    private static final String TAG = VideoListPresenter.class.getSimpleName();

    private final VideoRepository mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());

    private final VideoListContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public VideoListPresenter(VideoListContract.View view) {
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
        // clear disposes pending loads but leaves the container usable, so paging can resume after
        // unsubscribe.
        mCompositeDisposable.clear();
    }


    @Override
    public void loadVideo(String categoryId, int pageNo) {
        // Each call starts a new request without cancelling an earlier one, so results for several
        // pages reach the view in the order they complete.
        Disposable disposable = mVideoRepository
                .loadVideoList(categoryId, pageNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui()).subscribe(
                        this::showVideoList,
                        e -> {
                            // A NoDataException counts as an empty page: the view gets a null list
                            // instead of a failure message.
                            if (e instanceof NoDataException) {
                                mView.showVideoList(null);
                            } else {
                                mView.showVideoListFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                            }
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    private void showVideoList(List<VideoBookModel> result) {
        mView.showVideoList(result);
    }

}

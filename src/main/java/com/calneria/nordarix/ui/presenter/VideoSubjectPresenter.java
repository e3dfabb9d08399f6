/*
 * Loads pages of subject videos, with no category argument, and passes each list to the view. The
 * request runs on the io scheduler and the result is delivered on the ui scheduler. Its Disposable
 * is kept in a CompositeDisposable, so unsubscribe cancels any pending page. The constructor
 * checks both collaborators for null, then registers this presenter with the view.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookSubjectModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.VideoSubjectContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoSubjectPresenter implements VideoSubjectContract.Presenter {

    private static final String TAG = VideoSubjectPresenter.class.getSimpleName();

    private final VideoRepository mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());

    private final VideoSubjectContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public VideoSubjectPresenter(VideoSubjectContract.View view) {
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
        // clear disposes pending loads but leaves the container usable for later pages.
        mCompositeDisposable.clear();
    }

    private void showVideoList(List<VideoBookSubjectModel> result) {
        mView.showVideoList(result);
    }

    @Override
    public void loadSubjectVideo(int pageNo) {
        // Each call starts a new request without cancelling an earlier one, so results for several
        // pages reach the view in the order they complete.
        Disposable disposable = mVideoRepository
                .loadSubjectVideo(pageNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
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

}

/*
 * Presenter that loads a batch of videos named by an ids string from VideoRepository and passes
 * the list to VideoBatchContract.View. The request runs on the io scheduler, delivers on the ui
 * scheduler and is held in a CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.VideoBatchContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoBatchPresenter implements VideoBatchContract.Presenter {

    private static final String TAG = VideoBatchPresenter.class.getSimpleName();

    private final VideoBatchContract.View mView;

    private final VideoRepository mVideoRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * The view is stored and checked before setPresenter(this), so the view never receives a
     * half-built presenter.
     */
    public VideoBatchPresenter(VideoBatchContract.View view) {
        mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());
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
        // clear discards a batch load still in flight so its result or error never reaches the
        // view.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadBatchVideo(String ids) {
        // ids is forwarded unchanged as one string, and no loading indicator is managed here; the
        // view gets only a list, null or a message.
        Disposable disposable = mVideoRepository.loadBatchVideo(ids)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showVideoList,
                        r -> {
                            // NoDataException arrives at showVideoList as null, on the same view
                            // method as a success, so the view must treat null as an empty batch;
                            // all other errors go to showVideoListFailed.
                            if (r instanceof NoDataException) {
                                mView.showVideoList(null);
                            }else {
                            mView.showVideoListFailed(ExceptionMessageUtils.errorMsg(r.getMessage()));
                        }
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showVideoList(List<VideoBookModel> result) {
        mView.showVideoList(result);
    }

}

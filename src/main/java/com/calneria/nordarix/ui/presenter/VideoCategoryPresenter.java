/*
 * Loads the second-level video categories and paged video lists for a category screen, and
 * forwards each result or error to the view contract. Every request goes through VideoRepository
 * on the io scheduler and reports back on the ui scheduler. Each Disposable is kept in one
 * CompositeDisposable, so unsubscribe cancels all pending requests together. The constructor hands
 * the presenter to the view, so the view can call the load methods as soon as it is built.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.VideoCategoryContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class VideoCategoryPresenter implements VideoCategoryContract.Presenter {

    private static final String TAG = VideoCategoryPresenter.class.getSimpleName();

    /**
     * Obtained through VideoRepository.getInstance with the application from SPUtils rather than
     * passed in, so the view cannot supply a different repository.
     */
    private final VideoRepository mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());

    private final VideoCategoryContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public VideoCategoryPresenter(VideoCategoryContract.View view) {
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
        // clear disposes the pending requests but leaves the container usable, so loads can be
        // started again after unsubscribe.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadAll2ndCategory() {
        Disposable disposable = mVideoRepository
                .loadVideo2ndCategory("")
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showVideo2ndCategory,
                        e -> mView.show2ndCategoryFailed(ExceptionMessageUtils.errorMsg(e.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showVideo2ndCategory(List<Video2ndCategoryModel> video2ndCategoryModels) {
        mView.show2ndCategory(video2ndCategoryModels);
    }

    @Override
    public void loadVideo(String categoryId, int pageNo) {
        Disposable disposable = mVideoRepository
                .loadVideoList(categoryId, pageNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showVideoList,
                        e -> {
                            // A NoDataException counts as an empty result rather than a failure:
                            // the view gets a null list and must treat null as nothing to show.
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

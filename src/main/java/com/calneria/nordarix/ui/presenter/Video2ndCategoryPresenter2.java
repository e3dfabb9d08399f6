/*
 * Presenter that loads the subcategories of one video category from VideoRepository through the
 * one-argument loadVideo2ndCategory and hands them to Video2ndCategoryContract2.View. The request
 * runs on the io scheduler, delivers on the ui scheduler and is held in a CompositeDisposable that
 * unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.Video2ndCategoryContract2;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class Video2ndCategoryPresenter2 implements Video2ndCategoryContract2.Presenter {

    private static final String TAG = Video2ndCategoryPresenter2.class.getSimpleName();

    private final Video2ndCategoryContract2.View mView;

    private final VideoRepository mVideoRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * Fields are assigned first so the presenter is complete when setPresenter(this) passes it to
     * the view.
     */
    public Video2ndCategoryPresenter2(Video2ndCategoryContract2.View view) {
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
        // clear discards a category load still in flight while keeping the container usable for
        // later calls.
        mCompositeDisposable.clear();
    }

    @Override
    public void get2ndCategory(String id) {
        // The id is echoed back to the view with the list so results can be matched to the
        // requested category.
        Disposable disposable = mVideoRepository.loadVideo2ndCategory(id)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(list -> showvideo2ndCategory(list, id),
                        r -> {
                            // A NoDataException becomes show2ndCategory(null, ""), an empty result
                            // with a null list and an empty id; any other error is turned into a
                            // message for show2ndCategoryFailed.
                            if (r instanceof NoDataException) {
                                mView.show2ndCategory(null, "");
                            } else {
                                mView.show2ndCategoryFailed(ExceptionMessageUtils.errorMsg(r.getMessage()));
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showvideo2ndCategory(List<Video2ndCategoryModel> video2ndCategoryModels, String category_id) {
        mView.show2ndCategory(video2ndCategoryModels, category_id);
    }

}

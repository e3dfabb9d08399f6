/*
 * Presenter that fetches one page of videos for a category from VideoRepository and passes the
 * list or an error message to Video2ndCategoryListContract.View. The request runs on the io
 * scheduler, delivers on the ui scheduler and is held in a CompositeDisposable that unsubscribe
 * clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.Video2ndCategoryListContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class Video2ndCategoryListPresenter implements Video2ndCategoryListContract.Presenter {

    private static final String TAG = Video2ndCategoryListPresenter.class.getSimpleName();

    private final Video2ndCategoryListContract.View mView;

    private final VideoRepository mVideoRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * All fields are ready before setPresenter(this) exposes the presenter to the view.
     */
    public Video2ndCategoryListPresenter(Video2ndCategoryListContract.View view) {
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
        // clear drops any page request still in flight so its result is never delivered to the
        // view, while the container stays usable.
        mCompositeDisposable.clear();
    }

    @Override
    public void get2ndCategoryVideoList(String category_id, int page, int limit, String attr) {
        Disposable disposable = mVideoRepository.loadVideoList(category_id, page, limit, attr)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(mView::show2ndCategoryVideoList,
                        r -> mView.show2ndCategoryVideoListFailed(ExceptionMessageUtils.errorMsg(r.getMessage())));
        mCompositeDisposable.add(disposable);
    }

}

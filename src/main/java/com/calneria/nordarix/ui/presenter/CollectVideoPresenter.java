/*
 * Lists the user's collected videos and removes one from the collection for a view. Both requests
 * run on the IO scheduler, report on the UI scheduler and are held in a CompositeDisposable that
 * unsubscribe clears. Unlike the book presenter, it shows no loading view and posts no events.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.contract.CollectVideoContract;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class CollectVideoPresenter implements CollectVideoContract.Presenter {

    private static final String TAG = "CollectVideoPresenter";

    private final VideoRepository mVideoRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private final CollectVideoContract.View mView;


    /**
     * A null view fails in checkNotNull, and the presenter registers itself with the view before
     * returning.
     */
    public CollectVideoPresenter(CollectVideoContract.View view) {

        mVideoRepository = VideoRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {

        mCompositeDisposable.clear();
    }


    @Override
    public void loadCollectVideo(int offset, int limit) {

        // Paging here uses an offset and a limit rather than a page number, so callers pass the
        // index of the first item to fetch.
        Disposable disposable = mVideoRepository.loadCollectVideo(offset, limit)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showCollectVideoList, throwable -> {
                    // An empty collection arrives as a NoDataException and is shown as a null list
                    // instead of as an error.
                    if (throwable instanceof NoDataException) {
                        mView.showCollectVideoList(null);
                    } else {

                        mView.showCollectVideoListFailed(errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void deleteCollectVideo(String videoId) {

        // Removal reuses the repository's collect call with false. The Boolean it returns is
        // forwarded to the view without being checked, so the view decides how to treat false.
        Disposable disposable = mVideoRepository.addCollect(videoId, false)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showDeletCollect, throwable -> mView.showDeleteCollectFailed(errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }


    private void showDeletCollect(Boolean aBoolean) {

        mView.showDeleteCollect(aBoolean);
    }

    private void showCollectVideoList(List<VideoBookModel> videoBookModels) {

        mView.showCollectVideoList(videoBookModels);
    }
}

/*
 * Pages video searches from the video repository and toggles whether a found video is collected.
 * Each request runs on the provider's io scheduler, returns on its ui scheduler, and is kept in
 * one CompositeDisposable that unsubscribe clears. A collect change always reports its outcome to
 * the view. On success it also shows a fixed confirmation string and posts an UpdateCollectEvent
 * of type video on the default EventBus, with an id built from the video id.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.event.UpdateCollectEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.SearchVideoContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchVideoPresenter implements SearchVideoContract.Presenter {

    private static final String TAG = "SearchVideoPresenter";

    private final VideoRepository mVideoRepository;
    private final CompositeDisposable mCompositeDisposable;
    private final SearchVideoContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;

    public SearchVideoPresenter(SearchVideoContract.View view) {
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
        // clear is used rather than dispose, so the presenter can still issue new requests after
        // unsubscribe.
        mCompositeDisposable.clear();
    }

    @Override
    public void search(String keyword, int pn) {
        Disposable disposable = mVideoRepository.searchVideo(keyword, pn)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSearchResult, e -> mView.showSearchResultFailed(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showSearchResult(List<VideoBookModel> bookList) {
        mView.showSearchResult(bookList);
    }

    @Override
    public void updateCollectVideo(String id, boolean isCollect) {
        // This goes through updateCollectVideo, a different repository method from the addCollect
        // call SearchResultPresenter uses for videos.
        Disposable disposable = mVideoRepository.updateCollectVideo(id, isCollect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(b -> showVideoCollectResult(id, isCollect, b),
                        e -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showVideoCollectResult(String id, boolean isCollect, Boolean isSuccess) {
        // The view gets the id, the direction and the Boolean outcome before any success handling.
        mView.showVideoCollectStatus(id, isCollect, isSuccess);
        if (isCollect) {
            if (isSuccess) {
                mView.showErrorMsg("已添加收藏夹");

                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("video");
                // Video ids are prefixed with video_, so id 42 becomes video_42, unlike book
                // events, which join publishingId and bookId.
                updateCollectEvent.setId("video_"+ id);
                updateCollectEvent.setCollect(true);
                EventBus.getDefault().post(updateCollectEvent);
            }
        } else {
            // On removal the same event is built with collect set to false. A false outcome in
            // either branch sends no message and no event.
            if (isSuccess) {
                mView.showErrorMsg("已取消收藏");

                UpdateCollectEvent updateCollectEvent = new UpdateCollectEvent();
                updateCollectEvent.setType("video");
                updateCollectEvent.setId("video_"+ id);
                updateCollectEvent.setCollect(false);
                EventBus.getDefault().post(updateCollectEvent);
            }
        }
    }
}

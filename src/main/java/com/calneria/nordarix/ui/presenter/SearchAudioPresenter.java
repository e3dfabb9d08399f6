/*
 * Runs paged audio-album searches against the audio repository and passes the album list to a
 * view. search fetches on the provider's io scheduler and delivers on its ui scheduler. Success
 * goes to showSearchResult, and any error goes to showSearchResultFailed after
 * ExceptionMessageUtils.errorMsg. Every subscription is held in a CompositeDisposable that
 * unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.SearchAudioContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SearchAudioPresenter implements SearchAudioContract.Presenter{

    private static final String TAG = "SearchAudioPresenter";

    private final AudioRepository mAudioRepository;
    private final CompositeDisposable mCompositeDisposable;
    private final SearchAudioContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;

    public SearchAudioPresenter(SearchAudioContract.View view) {
        mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());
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
        // clear cancels pending searches but keeps the composite open, so search may be called
        // again afterwards.
        mCompositeDisposable.clear();
    }

    @Override
    public void search(String keyword, int pn) {
        // keyword and page number pn go to the repository unchanged. Each call starts a separate
        // request, so an earlier page still in flight is not cancelled by a new one.
        Disposable disposable = mAudioRepository.searchAudio(keyword, pn)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSearchResult, e -> mView.showSearchResultFailed(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showSearchResult(List<XMLYAlbum> xmlyAlbumList) {
        mView.showSearchResult(xmlyAlbumList);
    }
}

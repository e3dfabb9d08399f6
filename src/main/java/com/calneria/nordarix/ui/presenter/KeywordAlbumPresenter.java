/*
 * Presenter that fetches one page of albums matching a keyword from AudioRepository and hands the
 * list, or a mapped error message, to the bound view. The request runs on the io scheduler and its
 * callbacks on the ui scheduler. Its subscription is kept in a CompositeDisposable that
 * unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.KeywordAlbumContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class KeywordAlbumPresenter implements KeywordAlbumContract.Presenter {

    private final KeywordAlbumContract.View mView;

    private final AudioRepository mAudioRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;
    private static final String TAG = "KeywordAlbumPresenter";

    /**
     * setPresenter runs last, after the repository, the disposable set and the scheduler provider
     * exist.
     */
    public KeywordAlbumPresenter(KeywordAlbumContract.View view) {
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
        // Clearing drops any in-flight search, so its result never reaches a view that has stopped
        // listening.
        mCompositeDisposable.clear();
    }

    private void showAlbumList(List<XMLYAlbum> xmlyAlbumList) {
        mView.showAlbumList(xmlyAlbumList);
    }

    /**
     * keyword, page and count go to the repository unchanged. No paging state is kept here, so the
     * caller tracks which page to ask for next.
     */
    @Override
    public void loadKeywordAlbumList(String keyword, int page, int count) {
        Disposable disposable = mAudioRepository.loadKeywordAlbumList(keyword, page, count)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showAlbumList,
                        throwable -> mView.showAlbumListFaild(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }
}

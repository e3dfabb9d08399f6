/*
 * Backs an album track list screen: it loads one page of an album's tracks and the tracks around a
 * last-played track from AudioRepository, passing each result or formatted error to the view.
 * Requests run on mSchedulerProvider.io(), deliver on mSchedulerProvider.ui(), and are kept in one
 * CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.contract.PlayXMLYAudioContract2;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PlayXMLYAudioPresenter2 implements PlayXMLYAudioContract2.Presenter {
    private static final String TAG = "PlayXMLYAudioPresenter2";

    private final AudioRepository mAudioRepository;
    private final PlayXMLYAudioContract2.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;
    /**
     * Holds both kinds of request so unsubscribe disposes them together; the container stays
     * usable after clear().
     */
    private final CompositeDisposable mCompositeDisposable;

    public PlayXMLYAudioPresenter2(PlayXMLYAudioContract2.View view) {
        mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(),
                "schedulerProvider cannot be null");

        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // Called after every field is assigned, so the view gets a fully built presenter.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * Returns the caller's isAutoPlay flag together with the page that was loaded.
     */
    private void showAlbumBrowse(boolean isAutoPlay, XMLYTrackList xmlyTrackList) {
        mView.showAlbumBrowse(isAutoPlay, xmlyTrackList);
    }

    @Override
    public void loadAlbumBrowse(boolean isAutoPlay, long album_id, int page, int count, String sortType) {
        // page, count and sortType pass straight to the repository; isAutoPlay is only captured
        // for the callback, and errors go to showAlbumBrowseFaild.
        Disposable disposable = mAudioRepository.loadAlbumBrowse(album_id, page, count, sortType)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        track -> showAlbumBrowse(isAutoPlay, track),
                        throwable -> mView.showAlbumBrowseFaild(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadLastPlayTracks(long album_id, long track_id, int track_count, String sort_type) {
        // The track id, count and sort type are forwarded unchanged; failures are formatted by
        // ExceptionMessageUtils.errorMsg before reaching showLastPlayTracksFaild.
        Disposable disposable = mAudioRepository.loadLastPlayTracks(album_id, track_id, track_count, sort_type)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showLastPlayTracks,
                        throwable -> mView.showLastPlayTracksFaild(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showLastPlayTracks(XMLYTrackList xmlyTrackList) {
        mView.showLastPlayTracks(xmlyTrackList);
    }

}

/*
 * Loads a page of the user's collected audio albums for a view. The request runs on the IO
 * scheduler and delivers on the UI scheduler. Its subscription is held in a CompositeDisposable
 * that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.contract.CollectAudioContract;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class CollectAudioPresenter implements CollectAudioContract.Presenter {

    private static final String TAG = "CollectAudioPresenter";

    private final AudioRepository mAudioRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private final CollectAudioContract.View mView;


    /**
     * The view must be non-null; the presenter registers itself with it before returning.
     */
    public CollectAudioPresenter(CollectAudioContract.View view) {

        mAudioRepository = AudioRepository.getInstance(getApp());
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

        // clear cancels any page request still running but keeps the container usable for later
        // loads.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadCollectAudio(int pageNo, int limit) {

        // The page number and size go straight to the repository. No loading view is shown for
        // this request.
        Disposable disposable = mAudioRepository.loadCollectAudio(pageNo, limit)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showCollectAudioList, throwable -> {
                    // A NoDataException is delivered through the success callback as a null list,
                    // so the view can show an empty state. Other errors go to the failure callback
                    // with a converted message.
                    if (throwable instanceof NoDataException) {
                        mView.showCollectAudioList(null);
                    } else {
                        mView.showCollectAudioListFailed(errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void deleteCollectAudio(String id) {


    }

    private void showCollectAudioList(List<XMLYAlbum> albumList) {
        mView.showCollectAudioList(albumList);
    }

}

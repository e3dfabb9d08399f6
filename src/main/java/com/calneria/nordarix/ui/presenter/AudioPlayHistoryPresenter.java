/*
 * Loads a user's audio study history for an AudioPlayHistoryContract view. The request runs on the
 * io scheduler and reports on the ui scheduler, and its subscription is tracked in a
 * CompositeDisposable that unsubscribe clears. Unlike AudioHotPresenter, a NoDataException here
 * counts as an empty history, not as an error.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.contract.AudioPlayHistoryContract;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class AudioPlayHistoryPresenter implements AudioPlayHistoryContract.Presenter {

    private static final String TAG = "AudioPlayHistoryPresenter";
    private final AudioPlayHistoryContract.View mView;

    private final AudioRepository mAudioRepository;

    private final CompositeDisposable mCompositeDisposable;


    private final BaseSchedulerProvider mSchedulerProvider;

    public AudioPlayHistoryPresenter(AudioPlayHistoryContract.View view) {
        mAudioRepository = AudioRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider =
                checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");


        mView = checkNotNull(view, "tasksView cannot be null!");
        // Registration comes after all fields are set.
        mView.setPresenter(this);
    }


    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * 获取音频专辑学习记录
     */
    @Override
    public void loadAudioStudyHistory(String userId) {
        Disposable disposable =
                mAudioRepository.loadAudioStudyHistory(userId)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showAudioStudyHistory,
                                throwable -> {
                                    // 无数据时按空记录展示
                                    if (throwable instanceof NoDataException) {
                                        // A null list reaches the view instead of an empty one, so
                                        // the view's showStudyHistory must accept null.
                                        mView.showStudyHistory(null);
                                    }else {
                                        // Every other failure goes to the failure callback after
                                        // errorMsg mapping.
                                        mView.showStudyHistoryFailed(errorMsg(throwable.getMessage()));
                                    }
                                });
        mCompositeDisposable.add(disposable);
    }

    private void showAudioStudyHistory(List<XMLYAlbum> historyModelList) {
        mView.showStudyHistory(historyModelList);
    }

    @Override
    public void subscribe() {

    }
}

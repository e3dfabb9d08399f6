/*
 * Loads the audio home config and a user's study history for an AudioHotContract view. Each
 * request runs on the io scheduler and reports on the ui scheduler, with its own success and
 * failure callbacks. Subscriptions are kept in a CompositeDisposable that unsubscribe clears, so
 * results that arrive later are dropped.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.contract.AudioHotContract;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class AudioHotPresenter implements AudioHotContract.Presenter {

    private static final String TAG = "AudioHotPresenter";
    private final AudioHotContract.View mView;

    private final AudioRepository mAudioRepository;

    private final CompositeDisposable mCompositeDisposable;


    private final BaseSchedulerProvider mSchedulerProvider;

    public AudioHotPresenter(AudioHotContract.View view) {
        mAudioRepository = AudioRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider =
                checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");


        mView = checkNotNull(view, "tasksView cannot be null!");
        // Registration comes last, so callbacks reach a presenter whose fields are all set.
        mView.setPresenter(this);
    }


    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * 获取音频配置数据
     */
    @Override
    public void loadAudioConfig(boolean forceUpdate) {
        // forceUpdate goes to the repository unchanged; whether a cached config may be used is
        // decided there.
        Disposable disposable =
                mAudioRepository.loadAudioConfig(forceUpdate)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showAudioConfig,
                                error -> {
                                    // The message is mapped through errorMsg and can start out
                                    // null.
                                    mView.showAudioConfigFailed(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * 获取音频专辑学习记录
     */
    @Override
    public void loadAudioStudyHistory(String userId) {

        // userId is passed as is; this method does not check it for null or empty values.
        Disposable disposable =
                mAudioRepository.loadAudioStudyHistory(userId)
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(
                                this::showAudioStudyHistory,
                                error -> {
                                    // Every failure, including a no-data case, goes to the failure
                                    // callback here; AudioPlayHistoryPresenter handles no data
                                    // differently for the same repository call.
                                    mView.showStudyHistoryFailed(errorMsg(error.getMessage()));
                                });

        mCompositeDisposable.add(disposable);
    }

    private void showAudioStudyHistory(List<XMLYAlbum> historyModelList) {
        mView.showStudyHistory(historyModelList);
    }

    private void showAudioConfig(AudioConfigModel audioConfigModel) {
        mView.showAudioConfig(audioConfigModel);
    }

    @Override
    public void subscribe() {

    }
}

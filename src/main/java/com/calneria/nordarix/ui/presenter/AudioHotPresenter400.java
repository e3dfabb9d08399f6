/*
 * Loads the global audio config list for an AudioHotContract400 view through the shared
 * BookDetailRepository rather than AudioRepository. The request runs on the io scheduler and
 * reports on the ui scheduler, and the CompositeDisposable cleared by unsubscribe tracks its
 * subscription.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.ui.contract.AudioHotContract400;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class AudioHotPresenter400 implements AudioHotContract400.Presenter {

    private static final String TAG = "AudioHotPresenter400";
    private final AudioHotContract400.View mView;

    /**
     * BookDetailRepository comes from a shared instance tied to the application context.
     */
    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;


    private final BaseSchedulerProvider mSchedulerProvider;

    public AudioHotPresenter400(AudioHotContract400.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider =
                checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");


        mView = checkNotNull(view, "tasksView cannot be null!");
        // Set last, so the view only ever calls back into a fully built presenter.
        mView.setPresenter(this);
    }


    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadGlobalConfig(boolean forceUpdate, String grade) {
        // The section key is always "audio"; grade and forceUpdate are passed through unchanged.
        Disposable disposable = mBookDetailRepository
                .globalConfig(forceUpdate, "audio", grade)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(models -> showGlobalConfig(models, forceUpdate),
                        throwable -> {
                            String message = throwable.getMessage();
                            // Errors with a null or empty message are still reported to the view.
                            mView.showGlobalConfigFailed(errorMsg(message));
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showGlobalConfig(List<GlobalConfigModel> configList, boolean forceUpdate) {
        mView.showGlobalConfig(configList, forceUpdate);
    }

    @Override
    public void subscribe() {

    }
}

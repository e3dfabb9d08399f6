/*
 * Loads the audio category list for a view. loadCategoryList passes forceUpdate through to the
 * repository, runs the query on the io scheduler and hands the categories to the view on the ui
 * scheduler. ExceptionMessageUtils turns each error into display text, which the view then shows.
 * unsubscribe disposes any load still in flight.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.HomeAudioContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class HomeAudioPresenter implements HomeAudioContract.Presenter {

    private final static String TAG = "HomeAudioPresenter";

    private final HomeAudioContract.View mView;

    private final AudioRepository mAudioRepository;

    /**
     * Holds the subscription of each load so unsubscribe can cancel them together; clear keeps it
     * reusable for the next load.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public HomeAudioPresenter(HomeAudioContract.View homeView) {
        this.mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());
        this.mCompositeDisposable = new CompositeDisposable();
        this.mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        this.mView = Preconditions.checkNotNull(homeView, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadCategoryList(boolean forceUpdate) {
        // Each call starts a new subscription without disposing earlier ones, so repeated calls
        // before the first finishes can deliver more than one list to the view.
        Disposable disposable = mAudioRepository.loadCategoryList(forceUpdate)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(xmlyCategories -> showCategoryList(xmlyCategories), throwable -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showCategoryList(List<XMLYCategory> xmlyCategories) {
        mView.showCategoryList(xmlyCategories);
    }

    @Override
    public void subscribe() {

    }
}

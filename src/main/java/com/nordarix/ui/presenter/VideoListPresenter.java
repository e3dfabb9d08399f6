/*
 * Loads the video configuration list for a grade from BookRepository2 and hands it to a
 * GlobalConfigListContract.View2, or shows a mapped error message. The request runs on the io
 * scheduler, delivers on the ui scheduler and joins a CompositeDisposable that hideLoading clears.
 * Unlike the other presenters built this way, it registers with the view through setPresenter
 * rather than showData.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import contract.GlobalConfigListContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoListPresenter implements GlobalConfigListContract.Presenter {
    private static final String TAG = "o7";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final GlobalConfigListContract.View2 view;

    public VideoListPresenter(@NonNull GlobalConfigListContract.View2 view) {
        // The repository is obtained from getInstance with the app context, not injected, so the
        // view cannot supply a different one.
        repository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing cancels a pending config load, so a late result does not reach the view after
        // hideLoading.
        disposables.clear();
    }

    @Override
    public void loadGlobalConfigs(boolean refresh, String gradeId) {
        // The config group is fixed to "video"; refresh goes through to the view unchanged and
        // gradeId is forwarded as given.
        disposables.add(repository.getGlobalConfigs(refresh, "video", gradeId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(globalConfigModels -> showGlobalConfigs(globalConfigModels, refresh), throwable -> {
                    String message = throwable.getMessage();
                    // Failures with a null or empty message fall back to the throwable's description.
                    if (TextUtils.isEmpty(message)) {
                        message = throwable.toString();
                    }
                    view.showGlobalConfigMessage(ErrorMessageUtils.getErrorMessage(message));
                }));
    }

    /**
     * refresh is the flag given to loadGlobalConfigs, forwarded unchanged.
     */
    private void showGlobalConfigs(List<GlobalConfigModel> models, boolean refresh) {
        view.showGlobalConfigList(models, refresh);
    }
}

/*
 * Loads two kinds of configuration for a home screen through the shared BookRepository2: a single
 * HomeConfigModel and a list of GlobalConfigModel entries. Both requests run on the io scheduler,
 * deliver on the ui scheduler and pass their refresh flag back with the result. Failures with a
 * null or empty message are dropped, and hideLoading clears all pending requests together.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.GlobalConfigContract;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class HomeConfigPresenter implements GlobalConfigContract.Presenter {
    private static final String TAG = "k7";
    @NonNull
    private final BookRepository2 configRepository;

    @NonNull
    private final GlobalConfigContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public HomeConfigPresenter(@NonNull GlobalConfigContract.View2 tasksView) {
        this.configRepository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // This runs after the fields are assigned, so loads started from setPresenter have
        // everything they need.
        view.setPresenter(this);
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Cancels both config requests if they are still pending and leaves the container ready
        // for new ones.
        disposables.clear();
    }

    @Override
    public void loadHomeConfig(boolean refresh, String gradeId) {
        // refresh is sent to the repository and also handed back with the result, so the view
        // receives the flag the request was made with.
        Disposable disposable = configRepository.getHomeConfig(refresh, gradeId).
                subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(configModel -> showHomeConfig(configModel, refresh), throwable -> {
                    String message = throwable.getMessage();
                    // TextUtils.isEmpty is true for null as well as for an empty string, so errors
                    // without a message never reach the view.
                    if (!TextUtils.isEmpty(message)){
                        view.showConfigError(ErrorMessageUtils.getErrorMessage(message));
                    }
                });
        disposables.add(disposable);
    }


    @Override
    public void loadGlobalConfigs(boolean refresh, String gradeId) {
        // The global configs are requested with a fixed "home" argument between refresh and
        // gradeId. Only refresh and gradeId change from call to call.
        Disposable disposable = configRepository.getGlobalConfigs(refresh,"home", gradeId).
                subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(configs -> showGlobalConfig(configs, refresh), throwable -> {
                    String message = throwable.getMessage();
                    if (!TextUtils.isEmpty(message)){
                        // Failures here go to showConfigMessage, not showConfigError as in
                        // loadHomeConfig, so the view can treat the two differently.
                        view.showConfigMessage(ErrorMessageUtils.getErrorMessage(message));
                    }
                });
        disposables.add(disposable);
    }

    private void showGlobalConfig(List<GlobalConfigModel> configs, boolean refresh) {
        // The list is forwarded with the refresh flag captured when the request started.
        view.showGlobalConfigs(configs, refresh);
    }

    private void showHomeConfig(HomeConfigModel configModel, boolean refresh) {
        view.showConfigHome(configModel, refresh);
    }
}

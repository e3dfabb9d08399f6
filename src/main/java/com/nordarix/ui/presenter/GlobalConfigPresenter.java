/*
 * Fetches the audio global configuration list for a grade from BookRepository2 and hands it, with
 * the caller's update flag, to the object given at construction, which receives this instance
 * through showData. The pending request is tracked in a CompositeDisposable that hideLoading
 * clears, cancelling it.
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
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.GlobalConfigContract2;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class GlobalConfigPresenter implements GlobalConfigContract2.View2 {
    private static final String TAG = "b1";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final GlobalConfigContract2.Presenter view;

    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    private final SchedulerProvider schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

    public GlobalConfigPresenter(@NonNull GlobalConfigContract2.Presenter tasksView) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        this.view.showData(this);
    }


    private void showGlobalConfigs(List<GlobalConfigModel> list, boolean update) {
        view.showGlobalConfigs(list, update);
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

        disposables.clear();
    }

    @Override
    public void loadGlobalConfigs(boolean update, String gradeId) {
        // The update flag goes both to the repository and, unchanged, to showGlobalConfigs.
        Disposable disposable = repository.getGlobalConfigs(update, "audio", gradeId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(all -> {
            showGlobalConfigs(all, update);
        }, th -> {
            String message = th.getMessage();
            // Errors with a null or empty message are dropped without notifying the view; any
            // other message is mapped through ErrorMessageUtils.
            if (!TextUtils.isEmpty(message)) {
                view.showConfigMessage(ErrorMessageUtils.getErrorMessage(message));
            }
        });
        disposables.add(disposable);
    }


}

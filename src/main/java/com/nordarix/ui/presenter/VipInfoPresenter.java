/*
 * Requests VIP info for a like state and book info, and shows either the resulting model or a
 * message. The request runs on the io scheduler, reports on the ui scheduler, and is held in a
 * CompositeDisposable that hideLoading clears.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.VipInfoModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import contract.VipContract;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

public class VipInfoPresenter implements VipContract.Presenter {

    private static final String TAG = "cj";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final VipContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public VipInfoPresenter(@NonNull VipContract.View2 view) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // Registers last, after every field is set.
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void onVipChecked(boolean likeState, String bookInfo) {
        Disposable subscribe = repository.getVipInfo(likeState, bookInfo)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showVipInfo, throwable -> {
                    // Starts empty, so a throwable with a null or empty message sends empty text
                    // rather than a mapped one. A bare exception, for example, gives "", while any
                    // other text goes through ErrorMessageUtils.
                    String message = "";
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        message = ErrorMessageUtils.getErrorMessage(throwable.getMessage());
                    }
                    // showVipMessage is the only error callback, so it must accept empty text.
                    view.showVipMessage(message);
                });
        disposables.add(subscribe);
    }

    private void showVipInfo(VipInfoModel vipInfoModel) {
        // Successful replies pass through unchanged.
        view.showVipInfo(vipInfoModel);
    }
}

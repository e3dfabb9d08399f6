/*
 * Lists the user's collected video books page by page and removes one from the collection, using
 * VideoRepository as its only data source. Both requests run on io, deliver on ui and are kept in
 * one CompositeDisposable that hideLoading clears. The view set at construction receives each
 * result, and the constructor hands it this presenter through setPresenter once every field is
 * assigned.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.VideoBookContract2;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoBookPresenter4 implements VideoBookContract2.VideoBookPresenter {

    private static final String TAG = "x5";

    @NonNull
    private final VideoBookContract2.VideoBookView view;

    @NonNull
    private final VideoRepository dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public VideoBookPresenter4(@NonNull VideoBookContract2.VideoBookView view) {

        dataManager = VideoRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // setPresenter is called last, so the view gets a fully built presenter.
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
    public void loadVideoCollects(int page,int num) {
        // page and num go to getVideoCollects unchanged. On ApiException the view gets a null list
        // rather than a message, and other errors go through ErrorMessageUtils to showMessage.
        Disposable d = dataManager.getVideoCollects( page,num)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showVideoBooks, throwable -> {
                    if (throwable instanceof  ApiException){
                        view.showVideoBooks(null);
                    }else{
                        view.showMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(d);
    }

    @Override
    public void removeVideoCollect(String bookId) {
        // The status flag sent is always false. The returned Boolean is passed straight to
        // showRemoveCollectResult.
        Disposable d = dataManager.addVideoCollect(bookId,false)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showRemoveCollectResult, throwable -> view.showRemoveCollectError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }
    private void showVideoBooks(List<VideoBookModel> videoBooks){
        view.showVideoBooks(videoBooks);
    }

    private void showRemoveCollectResult(Boolean success){
        // The Boolean is forwarded as emitted, and no check is made here.
        view.showRemoveCollectResult(success);
    }
}

/*
 * Loads pages of video books from the video repository by subject, page, type and category. Each
 * page goes straight to the view, and any error goes as text through showMessage. Each load runs
 * on the io scheduler, reports on the ui scheduler, and is held in one CompositeDisposable until
 * hideLoading clears it.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import contract.VideoBookListContract;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

public class ArticleSearchPresenter implements VideoBookListContract.VideoBookListPresenter {

    private static final String TAG = "bh";

    @NonNull
    private final VideoBookListContract.VideoBookListView view;

    @NonNull
    private final VideoRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public ArticleSearchPresenter(@NonNull VideoBookListContract.VideoBookListView view) {
        this.repository = VideoRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // Unlike its sibling presenters, this one registers itself through the view's showData. It
        // is called last, so every field is already set.
        this.view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // clear() disposes loads still in flight but keeps the container usable, so loads can
        // start again after hideLoading.
        disposables.clear();
    }

    @Override
    public void loadVideoBooks(String subjectCode, int page, int type, String category) {
        Disposable disposable = repository.getVideoBookPage(subjectCode, page, type, category)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(view::showVideoBookList, throwable -> {
                    view.showMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(disposable);
    }
}

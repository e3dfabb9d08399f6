/*
 * Loads one page of out-of-class articles from BookRepository2 off the main thread and returns it
 * to an OutClassArticleContract view. The constructor links that view to this presenter through
 * setPresenter. Pending page loads are held in one CompositeDisposable, which hideLoading clears.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.OutClassArticleModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.OutClassArticleContract;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class OutClassArticlePresenter implements OutClassArticleContract.OutClassArticlePresenter {

    private static final String TAG = "za";
    @NonNull
    private final OutClassArticleContract.OutClassArticleView view;

    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    /**
     * A null scheduler provider or view fails here. setPresenter(this) runs only after every field
     * is assigned.
     */
    public OutClassArticlePresenter(@NonNull OutClassArticleContract.OutClassArticleView tasksView) {
        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Disposes every pending page load, so neither its articles nor its error reach the view.
        // New loads can still be added afterwards.
        disposables.clear();
    }

    @Override
    public void loadArticles(int page) {
        // page is passed unchanged to getOutClassArticles. Loads for different pages run side by
        // side and none cancels another, so if page 2 finishes before page 1, its list reaches
        // showArticles first.
        Disposable disposable = dataManager.getOutClassArticles(page).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(outClassArticleModels -> {
            showArticles(outClassArticleModels);
        }, throwable -> {
            // An ApiException is shown as a null article list, so the view handles it as "no data"
            // rather than as an error. Other failures show the mapped text through
            // showArticlesError.
            if (throwable instanceof ApiException) {
                view.showArticles(null);
            } else {
                view.showArticlesError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
            }
        });
        disposables.add(disposable);
    }

    private void showArticles(List<OutClassArticleModel> outClassArticleModels) {
        view.showArticles(outClassArticleModels);
    }
}

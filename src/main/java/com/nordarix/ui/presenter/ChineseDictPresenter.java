package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.ChineseModel;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.HotWordContract2;

import exception.ApiException;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

/**
 * Presenter for dictionary lookup and hot words. Both paths send their non-ApiException errors to
 * showErrorToast.
 */
public class ChineseDictPresenter implements HotWordContract2.HotWordPresenter {

    private static final String TAG = "c6";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final HotWordContract2.HotWordView view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public ChineseDictPresenter(@NonNull HotWordContract2.HotWordView view) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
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
    public void search(String word) {
        // The lookup result goes to showChineseResult. Every error, of any type, goes to
        // showErrorToast.
        Disposable subscribe = repository.getChineseWord(word)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showChinese, throwable -> {
                    view.showErrorToast(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void loadSearchHistory(String type) {
        // This only reads the stored history, using type as the category. Nothing is stored here.
        Disposable subscribe = repository.getHotWordsByCategory(type)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showSearchHistory, throwable -> {
                    // An ApiException counts as "no hot words". The view gets null, not an error,
                    // so showSearchHistory must accept null.
                    if (throwable instanceof ApiException) {
                        view.showSearchHistory(null);
                    } else {
                        view.showErrorToast(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(subscribe);
    }

    private void showSearchHistory(List<HotWordModel> hotWords) {
        view.showSearchHistory(hotWords);
    }

    private void showChinese(ChineseModel chinese) {
        view.showChineseResult(chinese);
    }
}

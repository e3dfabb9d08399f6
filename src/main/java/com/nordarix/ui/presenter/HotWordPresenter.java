package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.HotWordContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * Presenter for trending words and for the stored search history of one type. The two results go to
 * separate view methods.
 */
public class HotWordPresenter implements HotWordContract.Presenter {

    private static final String TAG = "je";
    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private  CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final HotWordContract.View2 view;

    public HotWordPresenter(@NonNull HotWordContract.View2 tasksView) {
        this.dataSource = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.setPresenter(this);
    }

    private void showPopularWords(List<HotWordModel> data) {
        view.showHotWords(data);
    }

    private void showSearchHistory(List<HotWordModel> data) {
        view.showSearchHistory(data);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // disposables is not final, but only the constructor assigns it. clear() cancels pending
        // loads and keeps it usable.
        disposables.clear();
    }

    @Override
    public void requestHotWords() {
        // Any failure, of any type, is shown as a null list. showHotWords must accept null,
        // and no error message is ever shown.
        Disposable disposable = dataSource.getTrendingWords()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showPopularWords,
                        (throwable) -> {
                            view.showHotWords(null);
                        });
        disposables.add(disposable);
    }

    @Override
    public void requestSearchHistory(String type) {
        // Like trending words, any failure sends null to showSearchHistory instead of an error
        // message.
        Disposable disposable = dataSource.getHotWords(type)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showSearchHistory,
                        (throwable) -> {
                            view.showSearchHistory(null);
                        });
        disposables.add(disposable);
    }
}

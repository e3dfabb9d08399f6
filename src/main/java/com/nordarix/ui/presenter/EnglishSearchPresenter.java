/*
 * Fetches an English word entry by key and a category's hot-word list from BookRepository2 and
 * hands each to its own view method. The view is checked and then given this presenter through
 * showData. Both loads work on the io scheduler, deliver on the main thread and share one
 * CompositeDisposable that hideLoading clears. Every failure except a history ApiException goes to
 * showEnglishMessage, so errors from either load reach the same view method.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.EnglishModel;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.EnglishContract;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class EnglishSearchPresenter implements EnglishContract.Presenter {

    private static final String TAG = "h6";
    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final EnglishContract.View2 view;

    /**
     * The view is registered last, once the repository, container and scheduler provider are in
     * place.
     */
    public EnglishSearchPresenter(@NonNull EnglishContract.View2 tasksView) {
        this.dataSource = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.showData(this);
    }

    /**
     * Success path of loadSearchHistory, and the list goes to the view as received.
     */
    private void showSearchHistory(List<HotWordModel> data) {
        view.showSearchHistory(data);
    }

    /**
     * Success path of loadEnglishWord, run on the main thread.
     */
    private void showEnglish(EnglishModel data) {
        view.showEnglish(data);
    }

    @Override
    public void showLoading() {

    }

    /**
     * This stops both kinds of load together. A cancelled load calls neither its success method
     * nor its failure method.
     */
    @Override
    public void hideLoading() {
        disposables.clear();
    }

    /**
     * Every failure of the word lookup becomes a message through ErrorMessageUtils. Unlike
     * history, there is no path that sends a null result.
     */
    @Override
    public void loadEnglishWord(String key) {
        Disposable disposable = dataSource.getEnglishWord(key)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe(this::showEnglish,
                                                  (throwable) -> view.showEnglishMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) ));
        disposables.add(disposable);
    }

    @Override
    public void loadSearchHistory(String category) {
        Disposable disposable = dataSource.getHotWordsByCategory(category)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe(this::showSearchHistory,
                                          (throwable) -> {
                                               // An ApiException is shown as a null list, so
                                               // showSearchHistory must accept null. Any other failure
                                               // is shown as a message instead.
                                               if (throwable instanceof ApiException) {
                                                 view.showSearchHistory(null);
                                               } else {
                                                 view.showEnglishMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                                               }

                                          });
        disposables.add(disposable);
    }
}

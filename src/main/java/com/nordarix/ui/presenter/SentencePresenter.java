/*
 * Loads the sentences and the image of one book page from BookRepository2, and passes sentence
 * clicks back to the view. Both page requests subscribe on io, observe on ui, and are tracked in
 * one CompositeDisposable that hideLoading clears. Either failure shows the raw error message and
 * puts the view into its empty state.
 */
package com.nordarix.ui.presenter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.SentenceContract2;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class SentencePresenter implements SentenceContract2.View2 {

    private static final String TAG = "y3";

    @NonNull
    private final SentenceContract2.Presenter view;

    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public SentencePresenter(@NonNull SentenceContract2.Presenter view) {
        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // showData is the last constructor step, so the view gets the presenter only after all
        // fields are assigned.
        this.view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void requestPageSentences(String publishingId, String bookId, int pageNo) {
        // pageNo is passed as the page argument of getSentencesByPage.
        Disposable d = dataManager.getSentencesByPage(publishingId, bookId, pageNo)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showSentences, throwable -> showError(throwable.getMessage()));
        disposables.add(d);
    }

    @Override
    public void requestPageImage(boolean isFavorite, String publishingId, String bookId, int pageNo) {
        // isFavorite plays no part in this request. Only publishingId, bookId and pageNo are used.
        Disposable d = dataManager.getPageImage(publishingId, bookId, pageNo)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBitmap, throwable -> showError(throwable.getMessage()));
        disposables.add(d);
    }

    @Override
    public void clickSentence(SentenceModel sentence) {
        // Runs synchronously with no repository call: the click goes straight back to the view.
        view.notifySentenceClick(sentence);
    }

    private void showBitmap(Bitmap bitmap) {
        view.showSentenceImage(bitmap);
    }

    /**
     * Shared by both page requests. The error text is not passed through ErrorMessageUtils.
     */
    private void showError(String error) {
        view.showError(error);
        view.showEmpty(true);
    }

    private void showSentences(List<SentenceModel> sentences) {
        // size is read for the log before the view is called, so the emitted list must not be
        // null.
        LogUtils.e(TAG,"showSentence------>"+sentences.size());
        view.showSentenceList(sentences);
    }
}

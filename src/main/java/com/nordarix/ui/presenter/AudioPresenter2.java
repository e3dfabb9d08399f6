/*
 * Runs audio and listening-book requests against the shared BookRepository2 instance and forwards
 * each result to the SentenceContract.View2 given at construction. Each public request subscribes
 * on the io scheduler, observes on the ui scheduler, and adds its Disposable to one
 * CompositeDisposable, so hideLoading cancels every request still pending. Most failures are
 * turned into text by ErrorMessageUtils and passed to view.showError, while requestListenerBooks
 * treats ApiException separately. The constructor registers the presenter with the view through
 * showData, so the view holds its reference before any request is made.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.SentenceContract;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AudioPresenter2 implements SentenceContract.Presenter {
    private static final String TAG = "xc";

    @NonNull
    private final SentenceContract.View2 view;

    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public AudioPresenter2(@NonNull SentenceContract.View2 tasksView) {

        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // showData is called only after every field is assigned, so a view that calls back into
        // the presenter from showData finds it fully built.
        this.view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // clear disposes every subscription added so far but keeps the container usable, so
        // requests made after this call still run and are tracked.
        disposables.clear();
    }

    @Override
    public void deleteListenerBook(final String publishingId,final String bookId) {
        // The returned count decides success in showDeleteResult. publishingId and bookId are
        // carried along so the view knows which entry was affected.
        Disposable d = dataManager.deleteListenerBookByIds(publishingId,bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(count -> showDeleteResult(count,publishingId,bookId),throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }

    @Override
    public void requestSentences(String publishingId, String bookId, String lessonId) {
        // All three ids go to getSentences as given, and the emitted list reaches showSentenceList
        // unchanged through showAudioSentences.
        Disposable d = dataManager.getSentences(publishingId, bookId, lessonId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAudioSentences,throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }

    @Override
    public void requestListenerBooks(final boolean refresh) {
        // refresh is not sent to the repository and is only echoed back with the list.
        Disposable d = dataManager.getFreeBooks()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(books -> showBooks(refresh,books),throwable -> {
                    if (throwable instanceof  ApiException){
                        // An ApiException always reports false with a null list, whatever
                        // refresh was.
                        view.showListenerBooks(false,null);
                    }else{
                        // For non-API failures the view's list is left alone and only the
                        // converted message is shown.
                        view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }

                });
        disposables.add(d);
    }

    private void showBooks(boolean refresh, List<Book> books) {
        view.showListenerBooks(refresh,books);
    }

    @Override
    public void deleteAudio(AudioModel audio) {
        // The view receives the AudioModel that deleteAudio emits, not the one passed in.
        Disposable d = dataManager.deleteAudio(audio)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onAudioDeleted,throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }

    private void onAudioDeleted(AudioModel audio) {
        view.showAudioDeleted(audio);
    }

    // A positive count means the book was removed
    private void showDeleteResult(Long count,String publishingId,final String bookId) {
        // count is a boxed Long, so a null count throws on unboxing here. A zero or negative count
        // sends a fixed message to showError, and showListenerBookDeleted is not called.
        if (count > 0) {
            view.showListenerBookDeleted(publishingId,bookId);
        } else {
            view.showError("书本删除失败");
        }
    }



    private void showAudioSentences(List<SentenceModel> paragraphs) {
        view.showSentenceList(paragraphs);
    }

}

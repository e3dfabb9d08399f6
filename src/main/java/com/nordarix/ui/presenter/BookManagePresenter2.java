/*
 * Drives a book and audio screen. Each public method starts one BookRepository2 call on the io
 * scheduler, switches back to the main thread and forwards the outcome to the AudioContract view.
 * All subscriptions share one CompositeDisposable, and hideLoading clears it to stop pending
 * callbacks. Most failures are turned into text by ErrorMessageUtils and sent to showError. The
 * free-book load and the delete count have their own branches.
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

import contract.AudioContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookManagePresenter2 implements AudioContract.Presenter {

    private static final String TAG = "yc";

    @NonNull
    private final AudioContract.View2 view;

    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    /**
     * A null scheduler provider or view fails here. showData(this) comes last, so the view only
     * receives a presenter whose fields are all set.
     */
    public BookManagePresenter2(@NonNull AudioContract.View2 tasksView) {
        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing disposes every pending load and delete, so none of their callbacks reach the
        // view after this. The composite can still take new subscriptions.
        disposables.clear();
    }

    @Override
    public void updateAudioState(boolean l, boolean l1) {
        // The two flags play no part in the request. They are captured and passed unchanged to
        // view.showBooks with the list.
        Disposable disposable = dataManager.getFreeBooks().subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(books -> showBooks(books, l, l1), throwable -> {
            // An ApiException is reported as a null book list with both flags false, so the view
            // sees an empty result and no error text. Any other throwable shows the mapped message
            // through showError.
            if (throwable instanceof ApiException) {
                view.showBooks(null, false, false);
            } else {
                view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
            }
        });
        disposables.add(disposable);
    }

    private void showBooks(List<Book> books, boolean l, boolean l1) {
        view.showBooks(books, l, l1);
    }

    @Override
    public void deleteListenerBook(String publishingId, String bookId) {
        // Both ids are captured by the callback, so the view is told which book was removed and
        // not only that a delete happened.
        Disposable disposable = dataManager.deleteListenerBookByIds(publishingId, bookId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(count -> onBookDeleted(count, publishingId, bookId), throwable -> {
            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void onBookDeleted(Long count, String publishingId, String bookId) {
        // A positive count means at least one record was deleted. For example, count 1 calls
        // showBookDeleted with the captured ids, while count 0 shows the fixed failure message
        // through showError.
        if (count > 0) {
            view.showBookDeleted(publishingId, bookId);
        } else {
            view.showError("书本删除失败");
        }
    }

    @Override
    public void loadSentences(String publishingId, String bookId, String lessonId) {
        // All three ids go straight to the repository. The sentence list reaches
        // view.showSentences unchanged, and errors take the usual mapped-text path.
        Disposable disposable = dataManager.getSentences(publishingId, bookId, lessonId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(sentenceModels -> {
            showSentences(sentenceModels);
        }, throwable -> {
            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showSentences(List<SentenceModel> sentenceModels) {
        view.showSentences(sentenceModels);
    }

    @Override
    public void deleteAudio(AudioModel audioModel) {
        // Whatever AudioModel the delete call emits is forwarded as is to view.showAudio.
        Disposable disposable = dataManager.deleteAudio(audioModel).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(songModel -> {
            showAudio(songModel);
        }, throwable -> {
            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showAudio(AudioModel songModel) {
        view.showAudio(songModel);
    }
}

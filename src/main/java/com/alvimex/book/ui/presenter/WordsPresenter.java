/*
 * Fetches a lesson's words through the shared BookRepository, running the query on the io
 * scheduler and passing the list or the error message to a WordContract view on the main thread.
 * Subscriptions are held in a CompositeDisposable that onLoadFinish disposes, which ends delivery
 * for current and later loads.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Word;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.TextbookSdk;

import book.contract.WordContract;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**生词
 *
 */
public class WordsPresenter implements WordContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final WordContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public WordsPresenter(@NonNull WordContract.View2 tasksView) {
        this.repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");

        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Kept after all field assignments so the view can call loadWords immediately.
        this.view.onDataLoaded(this);
    }


    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        if (null != disposables) {
            // Disposal is permanent; a load made after this is cancelled as soon as it is added.
            disposables.dispose();
        }
    }


    @Override
    public void loadWords(String book, String lesson) {
        // Passes true as the flag; a null message from the throwable reaches showError as is.
        Disposable disposable = repository.loadWords(true, book, lesson)
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        this::showWords,
                        throwable -> view.showError(throwable.getMessage()));
        disposables.add(disposable);
    }

    private void showWords(List<Word> list) {
        view.showWords(list);
    }
}

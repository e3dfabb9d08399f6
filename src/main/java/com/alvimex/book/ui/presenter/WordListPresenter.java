/*
 * Loads the words of one lesson of a book from the shared BookRepository on the io scheduler and
 * shows them on a WordListContract view on the main thread, or shows the error text instead.
 * onLoadFinish disposes the CompositeDisposable, after which the presenter delivers no further
 * loads.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Word;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.TextbookSdk;

import book.contract.WordListContract;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**单词列表
 *
 */
public class WordListPresenter implements WordListContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final WordListContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public WordListPresenter(@NonNull WordListContract.View2 tasksView) {
        this.repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");

        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Last in the constructor so the view gets a fully initialised presenter.
        this.view.onDataLoaded(this);
    }


    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        if (null != disposables) {
            // After dispose, any later add disposes its argument at once.
            disposables.dispose();
        }
    }

    @Override
    public void loadWordList(String book, String lesson) {
        // Always requested with the flag true; each call adds its own subscription without
        // cancelling earlier ones.
        Disposable disposable = repository.loadWords(true, book, lesson)
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        this::showWordList,
                        throwable -> view.showError(throwable.getMessage()));
        disposables.add(disposable);
    }


    private void showWordList(List<Word> list) {
        // The list goes to showWordList exactly as the repository emitted it.
        view.showWordList(list);
    }
}

/*
 * Fetches a book's lessons together with their words from the shared BookRepository and passes the
 * list to a ReadingPlayerContract view as player items. The work runs on the io scheduler and
 * delivery happens on the main thread, with errors reaching the view as message text. onLoadFinish
 * disposes the CompositeDisposable that holds the subscriptions, so loads started later never
 * deliver.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.TextbookSdk;

import book.contract.ReadingPlayerContract;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**课文列表
 *
 */
public class LessonWordsPresenter implements ReadingPlayerContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final ReadingPlayerContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public LessonWordsPresenter(@NonNull ReadingPlayerContract.View2 tasksView) {
        this.repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");

        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Kept last so the view only sees the presenter once every field is set.
        this.view.onDataLoaded(this);
    }


    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        if (null != disposables) {
            disposables.dispose();
        }
    }

    @Override
    public void loadPlayerContent(String bookId) {
        // Requested with the flag false, unlike loadLessons and the word loaders, which pass true.
        Disposable disposable = repository.loadLessonWithWords(false, bookId)
                .observeOn(schedulerProvider.mainThread())
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                        this::showLessonWords,
                        throwable -> view.showError(throwable.getMessage()));
        disposables.add(disposable);
    }


    private void showLessonWords(List<Lesson> list) {
        // The lesson list is handed on unchanged as the player's items.
        view.showPlayerItems(list);
    }
}

/*
 * Loads the lessons of one book, with their audio, for the book listener screen: loadLessons runs
 * the repository query on the io scheduler, delivers the list to the view on the ui scheduler, and
 * reports a failure by its message. The subscription is held in a CompositeDisposable that
 * unsubscribe disposes.
 */
package com.alvimex.book.ui.presenter;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.ui.contract.BookListenerContract;
import com.alvimex.book.utils.Textbook;
import com.alvimex.book.utils.common.Preconditions;
import com.alvimex.book.utils.common.schedulers.BaseSchedulerProvider;
import com.alvimex.book.utils.common.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Listens to user actions from the UI, retrieves the lessons and updates
 * the UI as required.
 */
public class BookListenerPresenter implements BookListenerContract.Presenter {

    private final BookRepository mBookDetailRepository;

    private final BookListenerContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * Takes the repository and scheduler singletons itself, so the caller supplies only the view,
     * which receives this presenter before the constructor returns.
     */
    public BookListenerPresenter(BookListenerContract.View bookDetailView) {
        mBookDetailRepository = BookRepository.getInstance(Textbook.getApplicationContext());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(
                SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(bookDetailView, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // dispose(), unlike clear(), leaves the composite disposed for good: a Disposable added
        // after this is disposed at once, so a loadLessons call made later is cancelled
        // immediately.
        mCompositeDisposable.dispose();
    }

    private void showLessonList(List<Lesson> lessons) {
        mView.showLessons(lessons);
    }

    @Override
    public void loadLessons(boolean remote, String bookId, String sign) {
        // remote and sign are passed through unchanged, and the repository's list is forwarded to
        // showLessons with no filtering here.
        Disposable disposable = mBookDetailRepository.loadLessonWithAudio(remote, bookId, sign)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showLessonList,
                        throwable -> {
                            mView.showLessonsFailed(throwable.getMessage());
                        }
                );
        mCompositeDisposable.add(disposable);
    }


}

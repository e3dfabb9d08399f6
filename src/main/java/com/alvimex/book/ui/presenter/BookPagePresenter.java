/*
 * Loads the sentences of one book page for BookPageContract.View: loadSentences queries
 * BookRepository on the io scheduler and delivers the list or the error message on the ui
 * scheduler. Its subscription lives in a CompositeDisposable that unsubscribe disposes.
 */
package com.alvimex.book.ui.presenter;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.ui.contract.BookPageContract;
import com.alvimex.book.utils.Textbook;
import com.alvimex.book.utils.common.Preconditions;
import com.alvimex.book.utils.common.schedulers.BaseSchedulerProvider;
import com.alvimex.book.utils.common.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BookPagePresenter implements BookPageContract.Presenter {

    private final BookRepository mBookDetailRepository;

    private final BookPageContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * Takes the repository and scheduler singletons itself, so only the view is supplied by the
     * caller; the view is passed through Preconditions.checkNotNull before use.
     */
    public BookPagePresenter(BookPageContract.View bookDetailView) {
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
        // After dispose() the composite stays disposed, so a loadSentences call made after
        // unsubscribe is cancelled as soon as its Disposable is added.
        mCompositeDisposable.dispose();
    }

    private void showSentences( List<Sentence> sentences) {
        mView.showSentences(sentences);
    }

    @Override
    public void loadSentences(String bookID, int pageNo, int includeSentenceCount) {
        // The second repository argument is always an empty string; pageNo and
        // includeSentenceCount are passed through unchanged, with no range check here.
        Disposable disposable = mBookDetailRepository.loadSentences(bookID, "", pageNo, includeSentenceCount)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showSentences,
                        e -> mView.showSentencesFailed(e.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }

}

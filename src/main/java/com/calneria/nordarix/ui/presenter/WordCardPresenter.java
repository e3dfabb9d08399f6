/*
 * Loads the words for a publishing, book, subject and kind selection and hands the list to the
 * view. The repository call runs on the io scheduler and reports on the ui scheduler. The
 * subscription is tracked so that unsubscribe can cancel it. On failure the raw exception message
 * is shown and the retry view is switched on.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.WordModel;
import com.calneria.nordarix.ui.contract.WordCardContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class WordCardPresenter implements WordCardContract.Presenter {
    private static final String TAG = "WordCardPresenter";
    private final BookDetailRepository mBookDetailRepository;
    private final BaseSchedulerProvider mSchedulerProvider;
    private final CompositeDisposable mCompositeDisposable;
    private final WordCardContract.View mWordCardView;

    public WordCardPresenter(WordCardContract.View wordCardView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        // The view is null-checked before it is given this presenter.
        mWordCardView = Preconditions.checkNotNull(wordCardView, "tasksView cannot be null!");
        mWordCardView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Cancels an in-flight word load so that no result reaches the view afterwards; later
        // loads can still be added.
        mCompositeDisposable.clear();
    }

    /**
     * Shows the message and enables retry together; nothing in this class switches the retry view
     * back off after a later successful load.
     */
    private void showLoadError(String msg) {
        mWordCardView.showErrorMsg(msg);
        mWordCardView.setRetryView(true);
    }

    @Override
    public void loadWordList(String publishingId, String bookId, String subjectId, String kindId) {
        Disposable disposable = mBookDetailRepository.loadWordList(publishingId, bookId, subjectId, kindId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showLessonList,
                        e -> {
                            // The message is passed on unformatted, unlike in the VIP presenters,
                            // and is null when the exception carries none.
                            showLoadError(e.getMessage());
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showLessonList(List<WordModel> wordModels) {
        mWordCardView.showWordList(wordModels);
    }
}

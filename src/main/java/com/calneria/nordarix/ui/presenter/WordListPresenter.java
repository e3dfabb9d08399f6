/*
 * Loads a lesson list through loadLessonListWithWordSize for a publishing, book, subject and kind
 * selection and passes it to the view. The work runs on the io scheduler and results arrive on the
 * ui scheduler. The subscription is tracked for cancellation by unsubscribe. A failure shows the
 * raw exception message and turns on the retry view.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.ui.contract.WordListContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class WordListPresenter implements WordListContract.Presenter {
    private static final String TAG = "WordListPresenter";
    private final BookDetailRepository mBookDetailRepository;
    private final BaseSchedulerProvider mSchedulerProvider;
    private final CompositeDisposable mCompositeDisposable;
    private final WordListContract.View mWordistView;

    public WordListPresenter(WordListContract.View wordListView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mWordistView = Preconditions.checkNotNull(wordListView, "tasksView cannot be null!");
        // Registration comes last, after both null checks have passed.
        mWordistView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Drops any pending lesson load; the composite can still take new subscriptions.
        mCompositeDisposable.clear();
    }

    private void showLoadError(String msg) {
        mWordistView.showErrorMsg(msg);
        // Success never resets the retry view, so it stays on until the view itself changes it.
        mWordistView.setRetryView(true);
    }

    @Override
    public void loadLessonList(String publishingId, String bookId, String subjectId, String kindId) {
        Disposable disposable = mBookDetailRepository.loadLessonListWithWordSize(publishingId, bookId, subjectId, kindId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showLessonList,
                        e -> {
                            // The raw message goes straight to the view without
                            // ExceptionMessageUtils and may be null.
                            showLoadError(e.getMessage());
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showLessonList(List<LessonModel> lessonModels) {
        mWordistView.showLessonList(lessonModels);
    }
}

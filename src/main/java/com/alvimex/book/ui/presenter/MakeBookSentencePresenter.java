/*
 * Loads and saves the sentences of one make-book page through MakeBookRepository and reports
 * results to a MakeBookSentenceContract.View2. Both calls subscribe on the provider's io
 * scheduler, observe on its main scheduler and join one CompositeDisposable that onLoadFinish
 * clears. The view receives the presenter through onDataLoaded at the end of construction.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.MakeBookRepository;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.common.PreferenceHelper;

import book.contract.MakeBookSentenceContract;
import book.contract.SentenceEditContract;

import scheduler.AppSchedulers;
import scheduler.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class MakeBookSentencePresenter implements MakeBookSentenceContract.Presenter {
    private static final String TAG = SentenceEditContract.class.getSimpleName();

    @NonNull
    private final MakeBookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final MakeBookSentenceContract.View2 view;

    public MakeBookSentencePresenter(@NonNull MakeBookSentenceContract.View2 tasksView) {
        repository = MakeBookRepository.getInstance(PreferenceHelper.getAppContext());
        disposables = new CompositeDisposable();
        schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");
        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.onDataLoaded(this);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        // clear drops any pending load or save, so its callback never reaches the view, and later
        // calls can still register.
        disposables.clear();
    }

    /**
     * The page is addressed by bookId, lessonId and pageId together, all passed to the repository
     * as given; the result goes to showSentence.
     */
    @Override
    public void loadMakeBookSentence(String bookId, String lessonId, long pageId) {
        // Load failures are reported through showSentenceError with the raw message.
        Disposable disposable = repository.loadMakeBookSentence(bookId, lessonId, pageId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(view::showSentence,
                        throwable -> view.showSentenceError(throwable.getMessage())
                );
        disposables.add(disposable);
    }

    @Override
    public void updateMakeBookSentence(Sentence sentence) {
        // The sentence object is passed as is; the emitted value is read as an id, and only its
        // sign decides which view method runs, so 0 or -1 counts as failure.
        Disposable disposable = repository.updateMakeBookSentence(sentence)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(sentenceId -> {
                            // A returned id above zero counts as success and goes through
                            // showSentenceSaved; failure and errors go through showSentenceError.
                            if(sentenceId > 0){
                                view.showSentenceSaved("点读更新成功");
                            } else {
                                view.showSentenceError("点读更新失败");
                            }
                        }, throwable -> view.showSentenceError(throwable.getMessage())
                );

        disposables.add(disposable);
    }
}

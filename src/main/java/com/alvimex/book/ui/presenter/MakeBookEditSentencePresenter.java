/*
 * Loads and saves one sentence of a book being made, for MakeBookEditSentenceContract.View: each
 * call runs a MakeBookRepository operation on the io scheduler and reports back on the ui
 * scheduler. The loaded sentence goes straight to the view, while a save is reported as a text
 * message chosen from the returned number. Subscriptions share one CompositeDisposable that
 * unsubscribe clears, leaving the presenter able to start new work.
 */
package com.alvimex.book.ui.presenter;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.MakeBookRepository;
import com.alvimex.book.ui.contract.MakeBookEditSentenceContract;
import com.alvimex.book.ui.contract.MakeBookSentenceContract;
import com.alvimex.book.utils.common.Preconditions;
import com.alvimex.book.utils.common.SPUtils;
import com.alvimex.book.utils.common.schedulers.BaseSchedulerProvider;
import com.alvimex.book.utils.common.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class MakeBookEditSentencePresenter implements MakeBookEditSentenceContract.Presenter {

    private static final String TAG = MakeBookSentenceContract.class.getSimpleName();

    private final MakeBookRepository mMakeBookRepository;

    private final MakeBookEditSentenceContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;


    public MakeBookEditSentencePresenter(MakeBookEditSentenceContract.View view) {
        // The repository is built from the application object that SPUtils returns, not from a
        // context passed in by the caller.
        mMakeBookRepository = MakeBookRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(
                SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadMakeBookSentence(String bookId, String pageId, long sentenceId) {
        // The sentence is looked up by book id, page id and numeric sentence id together, and the
        // result is passed directly to the view's showMakeBookSentence.
        Disposable disposable = mMakeBookRepository.loadMakeBookSentence(bookId, pageId, sentenceId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        mView::showMakeBookSentence,
                        throwable -> mView.showMakeBookSentenceFailed(throwable.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateMakeBookSentence(final Sentence sentenceModel) {
        Disposable disposable = mMakeBookRepository.updateMakeBookSentence(sentenceModel)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {
                            // A result above zero counts as success; zero or a negative value
                            // gives the fixed failure text, so 1 shows the success text and 0 the
                            // failure text.
                            if (result > 0) {
                                mView.showUpdateMakeBookSentenceResult("点读更新成功");
                            } else {
                                mView.showUpdateMakeBookSentenceResult("点读更新失败");
                            }
                        },
                        throwable -> mView.showUpdateMakeBookSentenceResult(throwable.getMessage())
                );
        mCompositeDisposable.add(disposable);
    }
}

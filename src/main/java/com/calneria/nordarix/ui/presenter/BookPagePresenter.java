/*
 * Loads one page of a book for display. The page image and its sentence list are fetched by
 * separate calls on the I/O scheduler and delivered to the view on the UI scheduler. Both calls
 * share one CompositeDisposable that unsubscribe() clears, and both report failures through the
 * same error-plus-retry path. Sentence clicks are handed straight back to the view.
 */
package com.calneria.nordarix.ui.presenter;

import android.graphics.Bitmap;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.ui.contract.BookPageContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BookPagePresenter implements BookPageContract.Presenter {

    private static final String TAG = BookPagePresenter.class.getSimpleName();

    private final BookDetailRepository mBookDetailRepository;
    private final BookPageContract.View mBookPageView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public BookPagePresenter(BookPageContract.View bookPageView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mBookPageView = Preconditions.checkNotNull(bookPageView, "tasksView cannot be null!");
        mBookPageView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Disposes the image and sentence requests if either is still running. The container stays
        // usable for the next page.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadBookPage(boolean showLoadingUI, String publishingId, String bookId, int pageNo) {
        // The image and the sentences for a page are independent requests, so either can arrive
        // first or fail on its own. Each success or failure updates the view separately.
        Disposable disposable = mBookDetailRepository.loadBookPage(publishingId, bookId, pageNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showBitmap, e -> showLoadError(e.getMessage()));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadSentences(String publishingId, String bookId, int pageNo) {
        Disposable disposable = mBookDetailRepository.loadSentenceList(publishingId, bookId, pageNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSentence, e -> showLoadError(e.getMessage()));
        mCompositeDisposable.add(disposable);
    }

    /**
     * The exception message is shown as is, without ExceptionMessageUtils, and the retry view is
     * then switched on.
     */
    private void showLoadError(String errorMsg) {
        mBookPageView.showErrorMsg(errorMsg);
        mBookPageView.setRetryView(true);
    }

    @Override
    public void onSentenceClicked(SentenceModel sentence) {
        mBookPageView.onSentenceClicked(sentence);
    }

    private void showSentence(List<SentenceModel> sentences) {
        // Logs the list size before passing the list on unchanged.
        LogUtils.e(TAG, "showSentence------>" + sentences.size());
        mBookPageView.showSentences(sentences);
    }

    private void showBitmap(Bitmap bitmap) {
        mBookPageView.showBookPage(bitmap);
    }

}

/*
 * Presenter that loads one page of out-of-class articles through the repository and hands the list
 * to its view. The request subscribes on the provider's io scheduler, is observed on its ui
 * scheduler, and is kept in a CompositeDisposable that unsubscribe clears. A NoDataException is
 * not shown as a failure; every other error becomes a message for showArticleListFailed.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.OutClassArticleModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.OutClassArticleContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class OutClassArticlePresenter implements OutClassArticleContract.Presenter {

    private static final String TAG = "OutClassArticlePresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final OutClassArticleContract.View mView;

    private final BaseSchedulerProvider mSchedulerProvider;

    public OutClassArticlePresenter(OutClassArticleContract.View articleView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(articleView, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * pageNo is passed to the repository unchanged. The presenter keeps no paging state, so the
     * caller chooses which page to request.
     */
    @Override
    public void loadArticle(int pageNo) {
        Disposable disposable = mBookDetailRepository.loadOutClassArticle(pageNo).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui()).subscribe(this::showArticleList, throwable -> {
                    // A NoDataException arrives at the view as showArticleList(null), so the view
                    // must accept null as well as a list. Every other throwable goes to the
                    // failure callback instead.
                    if (throwable instanceof NoDataException) {
                        mView.showArticleList(null);
                    } else {
                        mView.showArticleListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void showArticleList(List<OutClassArticleModel> mArticles) {
        mView.showArticleList(mArticles);
    }
}

/*
 * Fills the start screen of a search with two lists from the book-detail repository: hot words,
 * and past searches of a given type. Both loads run on the provider's io scheduler, deliver on its
 * ui scheduler, and are tracked in one CompositeDisposable that unsubscribe clears. Neither load
 * reports an error message. A failure hands null to the same view method used for success, so the
 * view must accept null.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.ui.contract.SearchInitContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SearchInitPresenter implements SearchInitContract.Presenter {

    private static final String TAG = "SearchInitPresenter";

    private final BookDetailRepository mBookDetailRepository;
    private CompositeDisposable mCompositeDisposable;
    private final SearchInitContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;

    public SearchInitPresenter(SearchInitContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // Registered last, once the repository, composite and scheduler provider exist.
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
    public void loadHotWord() {
        Disposable disposable = mBookDetailRepository.loadHotWord()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showHotword, e -> mView.showHotWord(null));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadSearchHistory(String type) {
        // type is passed straight to the repository to choose which history is loaded. The
        // hot-word and history loads are independent and may finish in either order.
        Disposable disposable = mBookDetailRepository.loadSearchHistory(type)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSearchHistory, e -> mView.showSearchHistory(null));
        mCompositeDisposable.add(disposable);
    }

    private void showSearchHistory(List<HotWordModel> strings) {
        mView.showSearchHistory(strings);
    }

    private void showHotword(List<HotWordModel> strings) {
        mView.showHotWord(strings);
    }
}

/*
 * Looks up a Chinese word and loads search history of a given type for a dictionary view. Each
 * request runs on the IO scheduler and is delivered on the UI scheduler. Its subscription is
 * tracked in a CompositeDisposable that unsubscribe clears. The presenter caches nothing itself,
 * so every call goes to the repository.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.ChineseModel;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.ui.contract.DictionaryCNContract;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class DictionaryCNPresenter implements DictionaryCNContract.Presenter {

    private static final String TAG = "DictionaryCNPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private final DictionaryCNContract.View mView;


    /**
     * A null view fails in checkNotNull, and the presenter registers itself with the view before
     * returning.
     */
    public DictionaryCNPresenter(DictionaryCNContract.View view) {

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = checkNotNull(view, "tasksView cannot be null!");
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
    public void searchWord(String searchWord) {

        // No loading view is toggled for a lookup, and any error is reported through
        // showSearchWordFailed.
        Disposable disposable = mBookDetailRepository.searchWord(searchWord)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSearchWord, throwable -> mView.showSearchWordFailed(errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void searchHistory(String type) {

        Disposable disposable = mBookDetailRepository.searchHistory(type)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSearchHistory, throwable -> {
                    // Empty history is not an error, so the view receives a null list. Other
                    // history errors share showSearchWordFailed with word lookups, so the callback
                    // alone does not tell the view which request failed.
                    if (throwable instanceof NoDataException) {
                        mView.showSearchHistory(null);
                    } else {

                        mView.showSearchWordFailed(errorMsg(throwable.getMessage()));
                    }

                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * The list is forwarded as the repository produced it, with no filtering or ordering here.
     */
    private void showSearchHistory(List<HotWordModel> list) {

        mView.showSearchHistory(list);
    }

    /**
     * 查询成功返回
     *
     * @param chineseModel 查询结果
     */
    private void showSearchWord(ChineseModel chineseModel) {

        mView.showSearchWord(chineseModel);
    }


}

/*
 * Loads the global configuration entries for a video home view. loadGlobalConfig requests them
 * from the repository under the "video" key with the caller's forceUpdate flag and grade id. It
 * runs the query on the io scheduler and passes the list, together with forceUpdate, to the view
 * on the ui scheduler. Every failure is reported through showGlobalConfigFailed after
 * ExceptionMessageUtils has turned it into display text. Pending loads are kept in a
 * CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.HomeVideoContract400;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class HomeVideoPresenter400 implements HomeVideoContract400.Presenter {

    private final static String TAG = "HomeVideoPresenter400";

    private final HomeVideoContract400.View mView;

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public HomeVideoPresenter400(HomeVideoContract400.View homeView) {
        this.mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        this.mCompositeDisposable = new CompositeDisposable();
        this.mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        this.mView = Preconditions.checkNotNull(homeView, "tasksView cannot be null!");
        // The view is linked last, once the repository, the scheduler provider and the disposable
        // container are all set.
        mView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadGlobalConfig(boolean forceUpdate, String gradeId) {
        // Only the "video" key sets this request apart; forceUpdate and gradeId go through
        // unchanged.
        Disposable disposable = mBookDetailRepository.globalConfig(forceUpdate, "video", gradeId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(globalConfigList -> showGlobalConfig(globalConfigList, forceUpdate), throwable -> {
                    // A throwable whose message is null or empty is reported to the view too.
                    final String errorMsg = throwable.getMessage();
                    mView.showGlobalConfigFailed(ExceptionMessageUtils.errorMsg(errorMsg));
                });
        mCompositeDisposable.add(disposable);
    }

    private void showGlobalConfig(List<GlobalConfigModel> globalConfigModelList, boolean forceUpdate) {
        // forceUpdate reaches the view unchanged, so the view sees the same flag that was sent to
        // the repository.
        mView.showGlobalConfig(globalConfigModelList, forceUpdate);
    }

    @Override
    public void subscribe() {

    }
}

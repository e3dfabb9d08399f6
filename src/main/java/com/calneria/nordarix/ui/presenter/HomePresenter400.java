/*
 * Loads two kinds of home-screen configuration for a view. The first is a list of global
 * configuration entries requested from the repository under the "home" key. The second is the home
 * configuration model. Both loaders take a forceUpdate flag and a grade id, run on the io
 * scheduler, deliver on the ui scheduler and pass forceUpdate on to the view with the data. A
 * global config failure is always reported, while a home config failure is reported only when the
 * throwable has a message. Subscriptions collect in a CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.HomeContract400;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class HomePresenter400 implements HomeContract400.Presenter {

    private final static String TAG = "HomePresenter400";

    private final HomeContract400.View mView;

    private final BookDetailRepository mBookDetailRepository;

    /**
     * One container holds the subscriptions of both loaders, so unsubscribe cancels whichever is
     * still running.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public HomePresenter400(HomeContract400.View homeView) {
        this.mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        this.mCompositeDisposable = new CompositeDisposable();
        this.mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        this.mView = Preconditions.checkNotNull(homeView, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadGlobalConfig(boolean forceUpdate, String gradeId) {
        // The "home" argument selects which global configuration set is requested; the other
        // arguments come straight from the caller.
        Disposable disposable = mBookDetailRepository.globalConfig(forceUpdate, "home", gradeId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(globalConfigList -> showGlobalConfig(globalConfigList, forceUpdate), throwable -> {
                    // A throwable whose message is null or empty is reported to the view too.
                    final String errorMsg = throwable.getMessage();
                    // ExceptionMessageUtils.errorMsg turns the raw message into the text the view
                    // displays.
                    mView.showGlobalConfigFailed(ExceptionMessageUtils.errorMsg(errorMsg));
                });
        mCompositeDisposable.add(disposable);
    }

    private void showGlobalConfig(List<GlobalConfigModel> globalConfigModelList, boolean forceUpdate) {
        mView.showGlobalConfig(globalConfigModelList, forceUpdate);
    }

    @Override
    public void loadHomeConfig(boolean forceUpdate, String gradeId) {
        Disposable disposable = mBookDetailRepository.loadHomeConfig(forceUpdate, gradeId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(homeConfigModel -> showHomeConfig(homeConfigModel, forceUpdate), throwable -> {
                    // An empty message means no failure is shown.
                    final String errorMsg = throwable.getMessage();
                    // isEmpty is also true for null, so a throwable with no message at all is
                    // dropped as well.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        mView.showHomeConfigFailed(ExceptionMessageUtils.errorMsg(errorMsg));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void showHomeConfig(HomeConfigModel homeConfigModel, boolean forceUpdate) {
        mView.showHomeConfig(homeConfigModel, forceUpdate);
    }

    @Override
    public void subscribe() {

    }
}

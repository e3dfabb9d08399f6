/*
 * Presents the settings screen, whose one action is logout. It shows a loading indicator, calls
 * the repository's logout on the io scheduler, and returns the outcome to the view on the ui
 * scheduler. The subscription is kept in a CompositeDisposable so unsubscribe can cancel a pending
 * logout.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.SettingContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class SettingPresenter implements SettingContract.Presenter {

    private static final String TAG = SettingPresenter.class.getSimpleName();

    private final BookDetailRepository mBookDetailRepository;

    private final SettingContract.View mSettingView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public SettingPresenter(SettingContract.View settingView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider
                .getInstance(), "schedulerProvider cannot be null");
        mSettingView = Preconditions.checkNotNull(settingView, "tasksView cannot be null!");
        mSettingView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() disposes pending work but keeps the container reusable, so logout can still be
        // called after unsubscribe.
        mCompositeDisposable.clear();
    }

    /**
     * 退出当前登录
     */
    @Override
    public void logout() {
        // Loading is switched on before the request. Both the success path in showLogoutResult and
        // the error handler switch it off again.
        mSettingView.setLoadingView(true);
        Disposable disposable = mBookDetailRepository
                .logout()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(register -> showLogoutResult(register), throwable -> {
                    mSettingView.setLoadingView(false);
                    mSettingView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 退出登录结果
     *
     * @param result 退出登录结果
     */
    private void showLogoutResult(Result result) {
        mSettingView.setLoadingView(false);
        // Result codes 200 and 400 both count as a successful logout. Any other code, for example
        // 500, goes to logoutFailed. In each case the server's message is passed on.
        if (result.getCode() == 200 || result.getCode() == 400) {
            mSettingView.logoutSuccess(result.getMessage());
        } else {
            mSettingView.logoutFailed(result.getMessage());
        }
    }
}

package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.InputNewPasswordContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Changes the password using an SMS code, and logs the user out.
 */
public class InputNewPasswordPresenter implements InputNewPasswordContract.Presenter {

    private final static String TAG = "InputNewPasswordPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private final InputNewPasswordContract.View mModifyPasswordView;

    public InputNewPasswordPresenter(InputNewPasswordContract.View registerView) {

        this.mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        this.mCompositeDisposable = new CompositeDisposable();
        this.mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        this.mModifyPasswordView = Preconditions.checkNotNull(registerView, "tasksView cannot be null!");
        mModifyPasswordView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        // clear() cancels a pending modify or logout. Its result then never reaches the view.
        mCompositeDisposable.clear();
    }

    @Override
    public void modifyPassword(String aboutPhone, String smsCode, String password) {
        // No loading view is shown here, unlike logout. The boolean result goes to modifySuccess
        // unchanged, and errors only show a message.
        Disposable modifyPassword = mBookDetailRepository.modifyPassword(aboutPhone, smsCode, password)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(aBoolean -> showModifyResult(aBoolean), throwable -> mModifyPasswordView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(modifyPassword);
    }

    @Override
    public void logout() {

        // Loading stays on until either the result or an error arrives, and both paths hide it.
        mModifyPasswordView.setLoadingView(true);
        Disposable logout = mBookDetailRepository.logout()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> showLogoutResult(result), throwable -> {
                    mModifyPasswordView.setLoadingView(false);
                    mModifyPasswordView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(logout);
    }

    private void showLogoutResult(Result result) {

        mModifyPasswordView.setLoadingView(false);
        // Code 400 is reported as a successful logout, just like 200. Every other code goes to
        // logoutFailed with the server message.
        if (result.getCode() == 200 || result.getCode() == 400) {
            mModifyPasswordView.logoutSuccess(result.getMessage());
        } else {
            mModifyPasswordView.logoutFailed(result.getMessage());
        }
    }

    private void showModifyResult(boolean isSuccess) {
        mModifyPasswordView.modifySuccess(isSuccess);
    }

    @Override
    public void subscribe() {

    }
}

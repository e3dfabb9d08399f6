/*
 * Handles two account actions for a password screen: changing the password with a phone number and
 * SMS code, and logging out. modifyPassword forwards the repository's boolean result to the view
 * and shows errors as messages. logout shows the loading view first and hides it again when a
 * result or error arrives. It then calls logoutSuccess or logoutFailed based on the result code.
 * Both requests run on the io scheduler, report on the ui scheduler and are tracked in a
 * CompositeDisposable that unsubscribe clears.
 */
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

public class InputNewPasswordPresenter implements InputNewPasswordContract.Presenter {

    private final static String TAG = "InputNewPasswordPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private final InputNewPasswordContract.View mInputNewPasswordView;

    public InputNewPasswordPresenter(InputNewPasswordContract.View inputNewPasswordView) {

        this.mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        this.mCompositeDisposable = new CompositeDisposable();
        this.mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        this.mInputNewPasswordView = Preconditions.checkNotNull(inputNewPasswordView, "tasksView cannot be null!");
        mInputNewPasswordView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void modifyPassword(String aboutPhone, String smsCode, String password) {
        // No loading view is shown for this request, unlike logout. The view learns the outcome
        // only through modifySuccess or showErrorMsg.
        Disposable modifyPassword = mBookDetailRepository.modifyPassword(aboutPhone, smsCode, password)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(aBoolean -> showModifyResult(aBoolean), throwable -> mInputNewPasswordView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(modifyPassword);
    }

    @Override
    public void logout() {

        mInputNewPasswordView.setLoadingView(true);
        Disposable logout = mBookDetailRepository.logout()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> showLogoutResult(result), throwable -> {
                    mInputNewPasswordView.setLoadingView(false);
                    mInputNewPasswordView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(logout);
    }

    private void showLogoutResult(Result result) {

        mInputNewPasswordView.setLoadingView(false);
        // Codes 200 and 400 both count as a completed logout. Any other code, such as 500, leads
        // to logoutFailed with the server's message.
        if (result.getCode() == 200 || result.getCode() == 400) {
            mInputNewPasswordView.logoutSuccess(result.getMessage());
        } else {
            mInputNewPasswordView.logoutFailed(result.getMessage());
        }
    }

    private void showModifyResult(boolean isSuccess) {
        // A false result from the repository still arrives through modifySuccess; only a thrown
        // error goes to showErrorMsg.
        mInputNewPasswordView.modifySuccess(isSuccess);
    }

    @Override
    public void subscribe() {

    }
}

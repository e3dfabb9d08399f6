/*
 * Drives a sign-up screen through two repository calls: sending an SMS code, and registering or
 * logging in with it. Each call runs on the scheduler provider's io scheduler, reports back on its
 * ui scheduler, and is added to a CompositeDisposable so unsubscribe can cancel whatever is still
 * pending. Sending an SMS can fail in two ways, a thrown error or a Result whose code is not 200,
 * and both end in sendSmsFailed. Registration failures go to showErrorMsg instead.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.RegisterContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RegisterPresenter implements RegisterContract.Presenter {

    private static final String TAG = "RegisterPresenter";

    private final BookDetailRepository mBookDetailRepository;
    private final CompositeDisposable mCompositeDisposable;
    private final RegisterContract.View mRegisterView;
    private final BaseSchedulerProvider mSchedulerProvider;

    public RegisterPresenter(RegisterContract.View registerView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mRegisterView = Preconditions.checkNotNull(registerView, "tasksView cannot be null!");
        // Called after all fields are assigned so the view can use the presenter straight away.
        mRegisterView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void sendSms(String phoneNumber, String smsType) {
        // Stream errors and non-200 results both reach sendSmsFailed, each with its message passed
        // through ExceptionMessageUtils.errorMsg.
        Disposable disposable = mBookDetailRepository.sendSms(phoneNumber, smsType)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSendSmsResult, e -> mRegisterView.sendSmsFailed(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showSendSmsResult(Result result) {
        // Only code 200 counts as success. For example, a Result with code 500 sends its message
        // through errorMsg to sendSmsFailed, while code 200 passes the raw message unchanged to
        // sendSmsSuccess.
        if (result.getCode() == 200) {
            mRegisterView.sendSmsSuccess(result.getMessage());
        } else {
            mRegisterView.sendSmsFailed(ExceptionMessageUtils.errorMsg(result.getMessage()));
        }
    }

    @Override
    public void registerOrLogin(String phoneNumber, String smsCode, String password, String shareCode) {
        Disposable disposable = mBookDetailRepository.registerOrLogin(phoneNumber, smsCode, password, shareCode)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showRegisterResult,
                        e -> mRegisterView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showRegisterResult(UserBean userBean) {
        mRegisterView.registerSuccess(userBean);
    }
}

/*
 * Presenter that asks BookDetailRepository to send an SMS code for a phone number and SMS type,
 * and reports the outcome to the view. The request runs on the io scheduler, reports on the ui
 * scheduler and is held in a CompositeDisposable that unsubscribe clears. A finished request is
 * still checked by its Result code, so a non-200 reply ends in the same sendSmsFailed callback as
 * a thrown error.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.ModifyPasswordContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ModifyPasswordPresenter implements ModifyPasswordContract.Presenter {

    private final ModifyPasswordContract.View mModifyPasswordView;
    private static final String TAG = "ModifyPasswordPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public ModifyPasswordPresenter(ModifyPasswordContract.View modifyPasswordView) {
        mCompositeDisposable = new CompositeDisposable();

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mModifyPasswordView = Preconditions.checkNotNull(modifyPasswordView, "tasksView cannot be null!");
        // Given to the view last, once all fields are assigned.
        mModifyPasswordView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void sendSms(String phoneNumber,String smsType) {
        Disposable disposable = mBookDetailRepository
                .sendSms(phoneNumber,smsType)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSendSmsResult, throwable -> mModifyPasswordView.sendSmsFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showSendSmsResult(Result userBeanResult) {
        // Example: code 200 passes the server message to sendSmsSuccess as it is, while any other
        // code maps the message through ExceptionMessageUtils before sendSmsFailed.
        if (userBeanResult.getCode() == 200) {
            mModifyPasswordView.sendSmsSuccess(userBeanResult.getMessage());
        }else {
            mModifyPasswordView.sendSmsFailed(ExceptionMessageUtils.errorMsg(userBeanResult.getMessage()));
        }
    }
}

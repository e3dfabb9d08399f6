package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import contract.PasswordContract;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * Implements PasswordContract.View2 and reports through a PasswordContract.Presenter held in view.
 * It registers with showData.
 */
public class ResultPresenter implements PasswordContract.View2 {
    private static final String TAG = "ma";
    @NonNull
    private final BookRepository2 dataRepository;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final PasswordContract.Presenter view;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    public ResultPresenter(@NonNull PasswordContract.Presenter tasksView) {
        this.dataRepository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(this);
    }

    @Override
    public void sendSms(String phone, String smsType) {
        // The third argument to sendSms is always 0 here. A failed request goes to
        // sendSmsFailed, the same method used for a non-200 result.
        Disposable disposable = dataRepository.sendSms(phone, smsType, 0).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> showResult(result),
                        throwable -> view.sendSmsFailed(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(disposable);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Cancels a pending report. The container can still take new requests.
        disposables.clear();
    }

    private void showResult(Result result) {
        // Success means a code of exactly 200. Any other code, including other 2xx values, goes to
        // sendSmsFailed with the mapped message.
        if (result.getCode()==200){
            view.sendSmsSuccess(result.getMessage());
        }else {
            String errorMessage = ErrorMessageUtils.getErrorMessage(result.getMessage());
            view.sendSmsFailed(errorMessage);
        }
    }
}

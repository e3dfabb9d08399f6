/*
 * Presenter for a screen that sends and checks SMS codes, changes a password, logs in with a code
 * and uploads study history, all through BookDetailRepository. Each public method starts one
 * repository request on the io scheduler and delivers its outcome to the bound view on the ui
 * scheduler. It also adds the subscription to one shared CompositeDisposable. unsubscribe clears
 * that composite, so results that arrive afterwards are dropped instead of reaching the view.
 */
package com.calneria.nordarix.ui.presenter;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.InputSmsCodeContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class InputSmsCodePresenter implements InputSmsCodeContract.Presenter {

    private final InputSmsCodeContract.View mInputSmsCodeView;

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;
    private static final String TAG = "InputSmsCodePresenter";

    /**
     * Every field is assigned before view.setPresenter(this), so the view receives a presenter
     * whose repository, scheduler provider and disposable set already exist. The stored values are
     * the ones returned by Preconditions.checkNotNull.
     */
    public InputSmsCodePresenter(InputSmsCodeContract.View inputSmsCodeView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mInputSmsCodeView = Preconditions.checkNotNull(inputSmsCodeView, "tasksView cannot be null!");
        mInputSmsCodeView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear disposes every pending request but, unlike dispose, leaves the composite usable,
        // so the same presenter can still start and track new requests afterwards.
        mCompositeDisposable.clear();
    }


    @Override
    public void sendSms(String phoneNumber, String smsType) {

        Disposable disposable = mBookDetailRepository.sendSms(phoneNumber, smsType)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSendSmsResult,
                        throwable -> mInputSmsCodeView.sendSmsFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    /**
     * A response that arrives is not enough: only a Result code of 200 counts as sent. Any other
     * code, say 500 with message m, goes to sendSmsFailed with ExceptionMessageUtils.errorMsg(m).
     */
    private void showSendSmsResult(Result result) {
        if (result.getCode() == 200) {
            mInputSmsCodeView.sendSmsSuccess(result.getMessage());
        } else {
            mInputSmsCodeView.sendSmsFailed(ExceptionMessageUtils.errorMsg(result.getMessage()));
        }
    }

    @Override
    public void modifyPassword(String phoneNumber, String smsCode, String password) {
        // The repository emits a boolean that is passed straight to modifySuccess. Errors go to
        // the general showErrorMsg rather than a callback of their own.
        Disposable disposable = mBookDetailRepository.modifyPassword(phoneNumber, smsCode, password)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showModifyResult,
                        throwable -> mInputSmsCodeView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void quickLogin(String phoneNumber, String smsCode) {
        Disposable disposable = mBookDetailRepository.quickLogin(phoneNumber, smsCode)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showQuickLogin,
                        throwable -> mInputSmsCodeView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showQuickLogin(UserBean userBean) {
        mInputSmsCodeView.showQuickLoginSuccess(userBean);
    }

    private void showModifyResult(boolean flag) {
        mInputSmsCodeView.modifySuccess(flag);
    }

    @Override
    public void uploadStudyHistory(List<StudyHistoryModel> studyHistoryModelList) {
        // Loading is switched on before the request, and both showUploadComplete and
        // showUploadFailed switch it off, so either outcome clears it.
        mInputSmsCodeView.setLoadingView(true);

        // Gson serializes the list as a JSON array: an empty list becomes [] and a null list
        // becomes the text null.
        String json = new Gson().toJson(studyHistoryModelList);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Disposable disposable = mBookDetailRepository.uploadStudyHistory(body)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showUploadComplete,
                        throwable -> showUploadFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void checkoutSmsCode(String phoneNumber, String smsCode, String smsType) {
        // The emitted value is ignored. On success the caller's own phone number, code and type
        // are passed back to the view unchanged.
        Disposable disposable = mBookDetailRepository.checkoutSmsCode(phoneNumber, smsCode, smsType)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(o -> mInputSmsCodeView.showCheckoutSmsCodeSuccess(phoneNumber, smsCode, smsType),
                        throwable -> mInputSmsCodeView.showCheckoutSmsCodeFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showUploadComplete(String msg) {
        mInputSmsCodeView.setLoadingView(false);
        mInputSmsCodeView.showUploadComplete(msg);
    }

    private void showUploadFailed(String errorMsg) {
        mInputSmsCodeView.setLoadingView(false);
        mInputSmsCodeView.showUploadFailed(errorMsg);
    }
}

/*
 * Presenter for the login screen, covering password login, third-party login, sending an SMS code
 * and uploading study history, all through BookDetailRepository. Each call subscribes on the io
 * scheduler, delivers to the bound view on the ui scheduler and is added to one
 * CompositeDisposable that unsubscribe clears. Third-party login and the study history upload
 * raise the loading view first. Both lower it again in their success and error handlers.
 */
package com.calneria.nordarix.ui.presenter;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.LoginContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginPresenter implements LoginContract.Presenter {

    private final LoginContract.View mLoginView;

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;
    private static final String TAG = "LoginPresenter";

    /**
     * setPresenter is called only after all fields are set.
     */
    public LoginPresenter(LoginContract.View loginView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mLoginView = Preconditions.checkNotNull(loginView, "tasksView cannot be null!");
        mLoginView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * Error handler for uploadStudyHistory. Lowering loading here pairs with the
     * setLoadingView(true) at the start of that method.
     */
    private void showUploadFailed(String errorMsg) {
        mLoginView.setLoadingView(false);
        mLoginView.showUploadFailed(errorMsg);
    }

    @Override
    public void login(String phoneNumber, String password) {
        // The repository emits a UserBean directly, so any success goes to loginSuccess. Failures
        // reach showErrorMsg through ExceptionMessageUtils.errorMsg.
        Disposable disposable = mBookDetailRepository.login(phoneNumber, password)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showLoginResult,
                        throwable -> mLoginView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void thirdLogin(String type, String code) {
        // Loading is set here and cleared in showThirdLoginResult. The error callback clears it
        // too before showing a message.
        mLoginView.setLoadingView(true);
        Disposable disposable = mBookDetailRepository.thirdLogin(type, code)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> showThirdLoginResult(result, type),
                        throwable -> {
                            mLoginView.setLoadingView(false);
                            mLoginView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Codes are checked in the order 411, 412, 200. For 411 the view gets a fixed failure text;
     * for 412 only the token from the returned UserBean goes to showBindPhone; for 200 the type
     * and the full UserBean go to showThirdLogin. Any other code, for example 500, only switches
     * the loading view off.
     */
    private void showThirdLoginResult(Result<UserBean> result, String thirdPartyType) {
        mLoginView.setLoadingView(false);
        if (result.getCode() == 411) {
            mLoginView.showThirdLoginFailed("微信授权登录失败");
        } else if (result.getCode() == 412) {
            UserBean userBean = result.getData();
            mLoginView.showBindPhone(userBean.getToken());
        } else if (result.getCode() == 200) {
            mLoginView.showThirdLogin(thirdPartyType, result.getData());
        }
    }

    private void showLoginResult(UserBean userBean) {
        mLoginView.loginSuccess(userBean);
    }

    @Override
    public void uploadStudyHistory(List<StudyHistoryModel> studyHistoryModelList) {
        mLoginView.setLoadingView(true);

        // An empty list serializes to [] and is still uploaded.
        String json = new Gson().toJson(studyHistoryModelList);

        // The body is labelled application/json with UTF-8, and OkHttp uses that charset to encode
        // the JSON string.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Disposable disposable = mBookDetailRepository.uploadStudyHistory(body)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showUploadComplete,
                        throwable -> showUploadFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showUploadComplete(String msg) {
        mLoginView.setLoadingView(false);
        mLoginView.showUploadComplete(msg);
    }

    @Override
    public void sendSms(String phoneNumber, String smsType) {
        // Network or parsing errors also end in sendSmsFailed, so the view has a single failure
        // callback for both kinds of failure.
        Disposable disposable = mBookDetailRepository.sendSms(phoneNumber, smsType)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSendSmsResult,
                        throwable -> mLoginView.sendSmsFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    /**
     * Only code 200 counts as success. A code such as 403 sends the server message through
     * errorMsg to sendSmsFailed.
     */
    private void showSendSmsResult(Result result) {
        if (result.getCode() == 200) {
            mLoginView.sendSmsSuccess(result.getMessage());
        } else {
            mLoginView.sendSmsFailed(ExceptionMessageUtils.errorMsg(result.getMessage()));
        }
    }
}

/*
 * Handles password login, SMS codes, third-party login and study-history upload through
 * BookRepository2 for a UserHistoryContract.Presenter. All requests run on the provider's io
 * scheduler, are observed on its ui scheduler and are tracked in one CompositeDisposable that
 * hideLoading clears. Replies that carry a result code are checked in private handlers, where 200
 * means success, before the matching view method is called. Upload and third-party login show
 * progress first and hide it on both outcomes.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import contract.UserHistoryContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class StudyHistoryPresenter2 implements UserHistoryContract.View2 {

    private static final String TAG = "v8";

    @NonNull
    private final UserHistoryContract.Presenter view;

    @NonNull
    private final BookRepository2 apiRepository;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable disposables;


    /**
     * Fields are assigned before showData hands this presenter to the view, so the view may start
     * requests from inside that call.
     */
    public StudyHistoryPresenter2(@NonNull UserHistoryContract.Presenter tasksView) {
        apiRepository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(StudyHistoryPresenter2.this);
    }

    @Override
    public void loginWithPassword(String username, String password) {
        // The returned UserBean goes to loginSuccess through showUserInfo. No result code is
        // checked on this path.
        disposables.add(apiRepository
                .loginWithPassword(username, password)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        user -> showUserInfo(user),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Disposes all pending requests, including any whose handler would hide progress. The
        // container can take new requests afterwards.
        disposables.clear();
    }

    /**
     * Unlike AccountBindPresenter.sendSms, the channel here is supplied by the caller rather than
     * fixed at 0.
     */
    @Override
    public void sendSms(String phoneNumber, String smsType, int channel) {
        // A transport failure and a non-200 result both end up in sendSmsFailed.
        disposables.add(apiRepository
                .sendSms(phoneNumber, smsType, channel)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> handleSimpleResult(data),
                        throwable -> view.sendSmsFailed(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));

    }

    @Override
    public void uploadStudyHistory(List<StudyHistoryModel> historyModels) {
        view.showProgress(true);

        Gson gson = new Gson();
        // Gson turns the list into a JSON array, so an empty list is sent as [].
        String json = gson.toJson(historyModels);
        // The body is labelled as UTF-8 JSON for the upload call.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json);

        disposables.add(apiRepository
                .uploadStudyHistory( body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> onUploadSuccess(result),
                        throwable -> onUploadError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void thirdLogin(String type, String code) {
        // Progress is switched on before the request. handleWechatLoginResult or the error lambda
        // switches it off.
        view.showProgress(true);
        disposables.add(apiRepository
                .thirdPartyLogin(type, code)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> handleWechatLoginResult(result, type),
                        throwable -> {
                            // Progress is hidden before the error is shown, in the same order as
                            // the success path.
                            view.showProgress(false);
                            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                        }));
    }

    private void showUserInfo(UserBean user) {
        view.loginSuccess(user);
    }

    /**
     * Progress is hidden first, whatever the code. 411 shows a fixed message. 412 hands the token
     * of the returned user to the view, so it needs non-null data. 200 hands the returned user on
     * with the given type. Any other code does nothing further.
     */
    private void handleWechatLoginResult(Result<UserBean> result, String type) {
        view.showProgress(false);
        if (result.getCode() == 411) {
            view.showThirdLoginFailed("微信授权登录失败");
        } else if (result.getCode() == 412) {
            UserBean user = result.getData();
            view.showBindPhone(user.getToken());
        } else if (result.getCode() == 200) {
            view.showThirdLogin(type, result.getData());
        }
    }

    private void handleSimpleResult(Result result) {
        // Only code 200 counts as sent, and its server message is passed on as it is. Any other
        // code goes through ErrorMessageUtils to sendSmsFailed.
        if (result.getCode() == 200) {
            view.sendSmsSuccess(result.getMessage());
        } else {
            view.sendSmsFailed(ErrorMessageUtils.getErrorMessage(result.getMessage()));
        }
    }

    private void onUploadSuccess(String result) {
        // Progress is hidden before the result reaches the view, here and in onUploadError alike.
        view.showProgress(false);
        view.showUploadComplete(result);
    }

    private void onUploadError(String message) {
        view.showProgress(false);
        view.showUploadFailed(message);
    }
}

/*
 * Runs one-key oauth login, third-party login and study-history upload through BookRepository2 for
 * a ProfileContract.Presenter. Requests run on the provider's io scheduler, are observed on its ui
 * scheduler and are tracked in one CompositeDisposable that hideLoading clears. Third-party login
 * and upload show progress before the request and hide it on both the success and the failure
 * path. Server results are checked by their code in private handlers before the matching view
 * method is called.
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

import contract.ProfileContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * Presenter for code login, study-history upload and third-party login on the profile view.
 */
public class LoginPresenter implements ProfileContract.View2 {

    private static final String TAG = "wa";

    @NonNull
    private final ProfileContract.Presenter view;

    @NonNull
    private final BookRepository2 apiRepository;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable disposables;


    public LoginPresenter(@NonNull ProfileContract.Presenter tasksView) {
        apiRepository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(LoginPresenter.this);
    }

    @Override
    public void oauthLogin(String oauthToken) {
        // A transport error goes to showError. A reply with a non-200 code goes to
        // showOauthLoginFailed with a fixed message in onOneKeyLoginResult.
        disposables.add(apiRepository
                .oauthLogin(oauthToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> onOneKeyLoginResult(result),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }


    @Override
    public void uploadStudyHistory(List<StudyHistoryModel> modelList) {
        view.showProgress(true);

        // Gson writes the whole list as a JSON array, so an empty list is sent as [] and a null
        // list as null.
        String json = new Gson().toJson(modelList);
        // The body is sent as UTF-8 JSON. This two-argument form of RequestBody.create takes the
        // media type first.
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
    public void thirdLogin(String type, String token) {
        // Progress goes on before subscribing. handleWechatLoginResult or the error lambda turns
        // it off again.
        view.showProgress(true);
        disposables.add(apiRepository
                .thirdPartyLogin(type, token)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> handleWechatLoginResult(result, type),
                        throwable -> {
                            view.showProgress(false);
                            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                        }));
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing disposes every pending request, and a disposed request calls none of its
        // handlers, including the ones that hide progress.
        disposables.clear();
    }

    private void onOneKeyLoginResult(Result<UserBean> result) {
        // Only code 200 delivers the user data. On any other code the server message is not shown.
        if (result.getCode() == 200) {
            view.showOauthLogin(result.getData());
        } else {
            view.showOauthLoginFailed("一键登录失败");
        }
    }

    /**
     * Progress is hidden first, whatever the code. 411 shows a fixed message. 412 needs non-null
     * data to read the token. 200 reports the login with the given type. Other codes do nothing
     * further.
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

    /**
     * The upload result string reaches the view only after progress is hidden.
     */
    private void onUploadSuccess(String result) {
        view.showProgress(false);
        view.showUploadComplete(result);
    }

    private void onUploadError(String message) {
        view.showProgress(false);
        view.showUploadFailed(message);
    }
}

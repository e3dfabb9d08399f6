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
 * Presenter for code login, study-history upload and password reset on the profile view.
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
    public void showProfileError(String code) {
        // The reply is judged by its result code, not just by arriving.
        disposables.add(apiRepository
                .oauthLogin(code)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> onOneKeyLoginResult(result),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }


    @Override
    public void showProfileList(List<StudyHistoryModel> modelList) {
        // Shown before the upload starts. Both upload handlers hide it again.
        view.showProgress(true);

        // The list is serialised as a single JSON array, so an empty list becomes "[]".
        String json = new Gson().toJson(modelList);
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
    public void showProfileInfo(String userName, String passWord) {
        view.showProgress(true);
        disposables.add(apiRepository
                .thirdPartyLogin(userName, passWord)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> handleWechatLoginResult(result, userName),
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
        disposables.clear();
    }

    /**
     * Only code 200 stores the user. Any other code shows a fixed failure message and drops the
     * data.
     */
    private void onOneKeyLoginResult(Result<UserBean> result) {
        if (result.getCode() == 200) {
            view.saveProfileInfo(result.getData());
        } else {
            view.requestProfile("一键登录失败");
        }
    }

    /**
     * Progress is hidden first, whatever the code. 411 shows a fixed message. 412 needs non-null
     * data to read the token. 200 updates the profile under the given username. Other codes do
     * nothing further.
     */
    private void handleWechatLoginResult(Result<UserBean> result, String username) {
        view.showProgress(false);
        if (result.getCode() == 411) {
            view.requestProfileDetail("微信授权登录失败");
        } else if (result.getCode() == 412) {
            UserBean user = result.getData();
            view.requestProfileBook(user.getToken());
        } else if (result.getCode() == 200) {
            view.updateProfile(username, result.getData());
        }
    }

    private void onUploadSuccess(String result) {
        view.showProgress(false);
        view.requestProfileRecords(result);
    }

    private void onUploadError(String message) {
        view.showProgress(false);
        view.requestProfileStatus(message);
    }
}

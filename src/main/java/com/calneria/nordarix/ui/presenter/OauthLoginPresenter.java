/*
 * Presenter for a login screen that turns code-based login, third-party login and study-history
 * upload into repository calls and reports each outcome to its view. Each request subscribes on
 * the provider's io scheduler, is observed on its ui scheduler, and goes into one
 * CompositeDisposable that unsubscribe clears. The constructor registers the presenter with the
 * view. The private show methods map the server's Result codes to separate view callbacks, and
 * ExceptionMessageUtils turns transport errors into a message.
 */
package com.calneria.nordarix.ui.presenter;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.OauthLoginContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OauthLoginPresenter implements OauthLoginContract.Presenter {

    private static final String TAG = "OauthLoginPresenter";

    private final BookDetailRepository mBookDetailRepository;

    /**
     * Collects each request's Disposable so that unsubscribe can cancel them all together.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final OauthLoginContract.View mView;

    private final BaseSchedulerProvider mSchedulerProvider;

    public OauthLoginPresenter(OauthLoginContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear disposes every pending request so no callback reaches the view afterwards, and the
        // container can still accept new requests later.
        mCompositeDisposable.clear();
    }

    @Override
    public void oauthLogin(String code) {
        Disposable disposable = mBookDetailRepository.oauthLogin(code).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui()).subscribe(this::showOauthLoginResult
                        , throwable -> {
                            mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Only code 200 counts as success and hands the data to the view. Any other code, for example
     * 500, sends the fixed failure message instead.
     */
    private void showOauthLoginResult(Result<UserBean> userBeanResult) {
        if (userBeanResult.getCode() == 200) {
            mView.showOauthLogin(userBeanResult.getData());
        } else {
            mView.showOauthLoginFailed("一键登录失败");
        }
    }

    @Override
    public void thirdLogin(String loginConnectId, String identifier) {
        // The loading view is turned on before the request, and both the result handler and the
        // error handler turn it off again.
        mView.setLoadingView(true);
        Disposable disposable = mBookDetailRepository.thirdLogin(loginConnectId, identifier).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui()).subscribe(result -> showThirdLoginResult(result, loginConnectId)
                        , throwable -> {
                            mView.setLoadingView(false);
                            mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void uploadStudyHistory(List<StudyHistoryModel> studyHistoryModelList) {
        mView.setLoadingView(true);
        // Gson writes the list as one JSON array. Two entries become "[{...},{...}]", an empty
        // list becomes "[]", and a null list becomes the text "null".
        String json = new Gson().toJson(studyHistoryModelList);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Disposable disposable = mBookDetailRepository.uploadStudyHistory(body).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui()).subscribe(this::showUploadComplete
                        , throwable -> showUploadFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    /**
     * The success and failure handlers both hide the loading view that uploadStudyHistory showed,
     * then pass on the reply or the message.
     */
    private void showUploadComplete(String resultJson) {
        mView.setLoadingView(false);
        mView.showUploadComplete(resultJson);
    }

    private void showUploadFailed(String msg) {
        mView.setLoadingView(false);
        mView.showUploadFailed(msg);
    }

    /**
     * The loading view is hidden first, then the code is mapped. 411 shows a fixed failure
     * message, 412 passes the returned token to showBindPhone, and 200 passes the caller's
     * loginConnectId with the user data. Any other code only hides the loading view and calls
     * nothing else.
     */
    private void showThirdLoginResult(Result<UserBean> result, String code) {
        mView.setLoadingView(false);
        if (result.getCode() == 411) {
            mView.showThirdLoginFailed("微信授权登录失败");
        } else if (result.getCode() == 412) {
            UserBean userBean = result.getData();
            mView.showBindPhone(userBean.getToken());
        } else if (result.getCode() == 200) {
            mView.showThirdLogin(code, result.getData());
        }
    }

}

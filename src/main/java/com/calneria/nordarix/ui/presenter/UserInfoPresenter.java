/*
 * Presenter for editing a user's profile: it sends the edited UserBean as a JSON body and an
 * avatar bitmap as JPEG bytes to BookDetailRepository, then reports the outcome through
 * UserInfoContract.View. Both requests run on the io scheduler, deliver on the ui scheduler and
 * are collected in a CompositeDisposable that unsubscribe clears. Only the avatar upload drives
 * the loading indicator.
 */
package com.calneria.nordarix.ui.presenter;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.UserInfoContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UserInfoPresenter implements UserInfoContract.Presenter {

    private static final String TAG = UserInfoPresenter.class.getSimpleName();

    private final UserInfoContract.View mUserInfoView;

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * The view is checked and stored before setPresenter(this), so the view's callback sees a
     * fully built presenter.
     */
    public UserInfoPresenter(UserInfoContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mUserInfoView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mUserInfoView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void modifyUserInfo(UserBean userBean, String successInfo) {

        // Gson serialises the whole UserBean into the body with the JSON media type; successInfo
        // is not sent but is handed back to the view together with the server's Result.
        String json = new Gson().toJson(userBean);
        RequestBody description =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // Errors only show a message; this request never touches the loading view.
        Disposable disposable = mBookDetailRepository.modifyUserInfo(description)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> showModifyResult(result, successInfo),
                        r -> mUserInfoView.showErrorMsg(ExceptionMessageUtils.errorMsg(r.getMessage())));
        mCompositeDisposable.add(disposable);

    }

    private void showModifyResult(Result<UserBean> result, String message) {
        mUserInfoView.showModifyResult(result, message);
    }

    @Override
    public void uploadAvatar(Bitmap bitmap) {
        mUserInfoView.setLoadingView(true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A null bitmap is not compressed, which leaves the stream empty, so an empty body is
        // uploaded; 100 is the highest quality Bitmap.compress accepts.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        }
        // The raw JPEG bytes form the body directly under a multipart/form-data media type,
        // without being wrapped in a named form part.
        RequestBody body =
                RequestBody.create(MediaType.parse("multipart/form-data"), bos.toByteArray());
        Disposable disposable = mBookDetailRepository.uploadAvatar(body)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::uploadSuccess,
                        r -> {
                        // The failure path lowers the indicator raised at the start before showing
                        // the message, matching uploadSuccess.
                        mUserInfoView.setLoadingView(false);
                        mUserInfoView.showErrorMsg(ExceptionMessageUtils.errorMsg(r.getMessage()));
                        }
                        );
        mCompositeDisposable.add(disposable);
    }

    private void uploadSuccess(UserBean userBean) {
        mUserInfoView.setLoadingView(false);
        mUserInfoView.uploadSuccess(userBean);
    }
}

/*
 * Sends profile changes for a UserProfileContract view. modifyUserInfo posts the whole UserBean as
 * a JSON body, and uploadAvatar posts a bitmap encoded as JPEG. Both run on the io scheduler,
 * return on the main thread and share one CompositeDisposable that hideLoading clears. Only the
 * avatar path drives the progress indicator: it turns it on before encoding and off on both
 * success and failure.
 */
package com.nordarix.ui.presenter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;

import contract.UserProfileContract;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class ProfilePresenter implements UserProfileContract.View2 {
    private static final String TAG = "yg";

    @NonNull
    private final UserProfileContract.Presenter view;

    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    /**
     * Null arguments fail fast here. showData(this) runs after every field is set.
     */
    public ProfilePresenter(@NonNull UserProfileContract.Presenter tasksView) {
        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Disposes any pending profile or avatar upload, so its result is not delivered.
        disposables.clear();
    }

    @Override
    public void modifyUserInfo(UserBean userBean, String name) {
        Gson gson = new Gson();
        // The whole UserBean is sent as a JSON body through uploadAvatar. The result and the
        // unchanged name are then passed to view.showModifyResult.
        String json = gson.toJson(userBean);

        // The body is labelled as UTF-8 JSON. By default Gson leaves out fields of the bean that
        // are null.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Disposable disposable = dataManager.uploadAvatar(body).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(result -> {
            showUploadResult(result, name);
        }, throwable -> {
            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showUploadResult(Result<UserBean> result, String name) {
        view.showModifyResult(result, name);
    }


    @Override
    public void uploadAvatar(Bitmap icon) {
        // Progress goes on before compression. Compression runs on the calling thread, not on the
        // io scheduler.
        view.showProgress(true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null icon skips compression, so the request still goes out with an empty byte array as
        // its body.
        if (icon != null) {
            // Quality 100 is the top of the JPEG range, from 0 to 100, so the encoded bitmap is at
            // its largest for that format.
            icon.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }

        // The whole JPEG byte array becomes the request body, labelled with the
        // multipart/form-data type.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), baos.toByteArray());

        Disposable disposable = dataManager.updateUserProfile(body).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(userBean -> {
            showUserInfo(userBean);
        }, throwable -> {
            // Progress is turned off before the error is shown, so the indicator does not stay on
            // after a failed upload.
            view.showProgress(false);
            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showUserInfo(UserBean userBean) {
        view.showProgress(false);
        view.uploadSuccess(userBean);
    }
}

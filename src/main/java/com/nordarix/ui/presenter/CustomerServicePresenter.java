/*
 * Fetches customer service contact info, decrypts two of its fields with a key sent in the same
 * reply, and passes the image URL and the decrypted values to the view. The progress indicator is
 * turned on before the request and turned off on every reply or error. handleCustomerService reads
 * replies and branches on the Result code. The subscription sits in a CompositeDisposable that
 * hideLoading clears.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.WXOpenCustomerServiceInfo;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.CryptoUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.security.GeneralSecurityException;

import contract.ActionContract;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

public class CustomerServicePresenter implements ActionContract.Presenter {

    private static final String TAG = "c";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final ActionContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public CustomerServicePresenter(@NonNull ActionContract.View2 view) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void loadCustomerService() {
        view.showProgress(true);
        Disposable subscribe = repository.getCustomerServiceInfo()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::handleCustomerService, throwable -> {
                    view.showProgress(false);
                    view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    private void handleCustomerService(Result<WXOpenCustomerServiceInfo> model) {
        // Hidden first, so every branch below ends with progress off, including a failed decrypt.
        view.showProgress(false);
        int code = model.getCode();
        // Code 200 with null data shows nothing further: progress is already off and no callback
        // follows.
        if (code == 200) {
            WXOpenCustomerServiceInfo data = model.getData();
            if (data != null) {
                try {
                    String imageUrl = data.getQrUrl();
                    String encryptedCorpId = data.getCorpId();
                    String encryptedUrl = data.getUrl();
                    String secretKey = data.getKey();

                    // Both values use the same key from the reply. If either decrypt throws,
                    // showCustomerService is skipped and the fixed failure text is shown instead.
                    String corpId = CryptoUtils.decrypt(secretKey, encryptedCorpId);
                    String url = CryptoUtils.decrypt(secretKey, encryptedUrl);
                    view.showCustomerService(imageUrl, corpId, url);
                } catch (GeneralSecurityException e) {
                    view.showError("拉起微信客服失败，您可以选择其他方式联系客服");
                }
            }
        } else {
            // For any non-200 code the server's message is preferred. The fixed failure text is
            // used only when that message is null or empty, for example code 500 with an empty
            // message.
            String message = model.getMessage();
            if (TextUtils.isEmpty(message)) {
                view.showError("拉起微信客服失败，您可以选择其他方式联系客服");
            } else {
                view.showError(message);
            }
        }
    }
}

/*
 * Fetches the WeChat customer-service contact details through BookDetailRepository and hands them
 * to the about-me view. loadWXOpenCustomerServiceInfo turns on the loading indicator and runs the
 * repository call on the io scheduler. The result is delivered on the ui scheduler to
 * showWXOpenCustomerServiceInfo, which checks the result code, decrypts the corp id and url with
 * the key sent with them, and passes them to the view. Each subscription is added to one
 * CompositeDisposable, and unsubscribe clears it so pending callbacks are dropped.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.WXOpenCustomerServiceInfo;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.AboutMeContract;
import com.calneria.nordarix.util.AESCryptUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.security.GeneralSecurityException;

public class AboutMePresenter implements AboutMeContract.Presenter {
    private static final String TAG = AboutMePresenter.class.getSimpleName();
    private final BookDetailRepository mBookDetailRepository;
    private final AboutMeContract.View mAboutMeView;
    /**
     * Holds each pending request; clear() disposes them but keeps the container usable, so loading
     * can start again after unsubscribe.
     */
    private final CompositeDisposable mCompositeDisposable;
    private final BaseSchedulerProvider mSchedulerProvider;

    public AboutMePresenter(AboutMeContract.View aboutMeView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        // checkNotNull returns its argument, so the field is assigned and null checked in one
        // step.
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mAboutMeView = Preconditions.checkNotNull(aboutMeView, "tasksView cannot be null!");
        // The view receives this presenter during construction, so it can call the load method as
        // soon as the constructor returns.
        mAboutMeView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadWXOpenCustomerServiceInfo() {
        // Turned off again in both the success path and the error handler, so the indicator never
        // stays up after either outcome.
        mAboutMeView.setLoadingView(true);
        Disposable wxCustomerServiceDisposable = mBookDetailRepository.loadWXOpenCustomerServiceInfo()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> showWXOpenCustomerServiceInfo(result),
                        throwable -> {
                            mAboutMeView.setLoadingView(false);
                            mAboutMeView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        });
        mCompositeDisposable.add(wxCustomerServiceDisposable);
    }

    /**
     * A code other than 200 shows the server message, or the fixed fallback message when that
     * message is empty. A code of 200 with null data, or a failed decryption, also shows the
     * fallback.
     */
    private void showWXOpenCustomerServiceInfo(Result<WXOpenCustomerServiceInfo> result) {
        mAboutMeView.setLoadingView(false);
        int code = result.getCode();
        String defaultErrorMsg = "拉起微信客服失败，您可以选择其他方式联系客服";
        if (code != 200) {
            String msg = result.getMessage();
            mAboutMeView.showErrorMsg(TextUtils.isEmpty(msg) ? defaultErrorMsg : msg);
        } else {
            WXOpenCustomerServiceInfo data = result.getData();
            if (data != null) {
                try {
                    String qrUrl = data.getQrUrl();
                    String corpId = data.getCorpId();
                    String url = data.getUrl();
                    String key = data.getKey();
                    // corpId 与 url 由服务端加密下发，需用 key 解密
                    String decryptCorpId = AESCryptUtil.decrypt(key, corpId);
                    String decryptUrl = AESCryptUtil.decrypt(key, url);
                    // Reached only when both values decrypt with the same key; a
                    // GeneralSecurityException from either skips this call and shows the fallback
                    // instead.
                    mAboutMeView.showWXOpenCustomerServiceInfo(qrUrl, decryptCorpId, decryptUrl);
                } catch (GeneralSecurityException e) {
                    mAboutMeView.showErrorMsg(defaultErrorMsg);
                }
            } else {
                mAboutMeView.showErrorMsg(defaultErrorMsg);
            }
        }
    }
}

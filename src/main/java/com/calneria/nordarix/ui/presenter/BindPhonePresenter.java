/*
 * Handles SMS sending, phone binding and study-history upload for a BindPhoneContract view through
 * the book detail repository. Each call starts one request on the provider's io scheduler and
 * reports back on the ui scheduler, and every subscription is kept in one CompositeDisposable that
 * unsubscribe clears. An SMS reply counts as success only when its code is 200. uploadStudyHistory
 * sends the list as a JSON body and turns the view's loading indicator on before the request and
 * off on both completion paths.
 */
package com.calneria.nordarix.ui.presenter;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.BindPhoneContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BindPhonePresenter implements BindPhoneContract.Presenter{
    private static final String TAG = "BindPhonePresenter";

    private final BookDetailRepository mBookDetailRepository;
    private final BindPhoneContract.View mView;
    private final CompositeDisposable mCompositeDisposable;
    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * All fields are assigned and the view is null-checked before setPresenter, so the view
     * receives a fully built presenter.
     */
    public BindPhonePresenter(BindPhoneContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(
                SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void sendSms(String phone, String type) {
        Disposable disposable = mBookDetailRepository.sendSms(phone, type)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showSendSmsResult, throwable -> mView.sendSmsFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void bindPhone(String accessToken, String phone, String smsCode, String password) {
        Disposable disposable = mBookDetailRepository.bindPhone(accessToken, phone, smsCode, password)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showBindPhoneResult,
                        throwable -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showSendSmsResult(Result result){
        // Only code 200 counts as success, e.g. a reply with code 400 goes to sendSmsFailed with
        // its message passed through ExceptionMessageUtils.errorMsg.
        if (result.getCode()==200){
            mView.sendSmsSuccess(result.getMessage());
        }else {
            mView.sendSmsFailed(ExceptionMessageUtils.errorMsg(result.getMessage()));
        }
    }

    private void showBindPhoneResult(UserBean userBean){
        mView.bindPhoneSuccess(userBean);
    }

    @Override
    public void uploadStudyHistory(List<StudyHistoryModel> lastUserBooks) {
        // The loading view is switched on before the request is built. Both showUploadComplete and
        // showUploadFailed switch it off, so either outcome clears it.
        mView.setLoadingView(true);
        Gson gson = new Gson();
        // Gson serializes the whole list into one JSON array, e.g. an empty list becomes "[]". The
        // body is then sent with a UTF-8 JSON media type.
        String json = gson.toJson(lastUserBooks);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                json);
        Disposable disposable = mBookDetailRepository.uploadStudyHistory(body).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showUploadComplete,
                        throwable -> showUploadFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showUploadComplete(String s){
        mView.setLoadingView(false);
        mView.showUploadComplete(s);
    }

    private void showUploadFailed(String s){
        mView.setLoadingView(false);
        mView.showUploadFailed(s);
    }
}

/*
 * Sends user feedback to the server in one of two forms and reports the server's answer to the
 * view. One overload serializes a FeedbackModel to JSON with Gson. The other sends a description,
 * a phone number and an optional picture as a JPEG multipart body. Both show the loading view
 * before the request, run it on the io scheduler and handle the reply on the ui scheduler, where
 * the result handler and the error handler both hide the loading view again. Pending uploads are
 * held in a CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.FeedbackModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.FeedbackContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FeedbackPresenter implements FeedbackContract.Presenter {

    private final static String TAG = "FeedbackPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private final FeedbackContract.View mFeedbackView;

    public FeedbackPresenter(FeedbackContract.View feedbackView) {

        this.mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        this.mCompositeDisposable = new CompositeDisposable();
        this.mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        this.mFeedbackView = Preconditions.checkNotNull(feedbackView, "tasksView cannot be null!");
        mFeedbackView.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void uploadFeedback(FeedbackModel feedbackModel) {

        mFeedbackView.setLoadingView(true);
        Gson gson = new Gson();
        String json = gson.toJson(feedbackModel);
        // The whole model becomes the request body as UTF-8 JSON text, with the field names that
        // Gson derives from FeedbackModel.
        RequestBody requestBodyParams = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Disposable uploadFeedback = mBookDetailRepository.uploadFeedback(requestBodyParams)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> showUploadResult(result), throwable -> {
                    mFeedbackView.setLoadingView(false);
                    mFeedbackView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(uploadFeedback);
    }

    @Override
    public void uploadFeedback(String problemDescription, String phone, Bitmap bitmap) {

        mFeedbackView.setLoadingView(true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // With no bitmap the stream stays empty, so a zero-byte file part is still created and
        // sent with the description and phone.
        if (bitmap != null) {
            // Quality 100 keeps the picture at the highest JPEG quality, so the uploaded part can
            // be large.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), baos.toByteArray());
        Disposable uploadFeedback = mBookDetailRepository.uploadFeedback(problemDescription, phone, fileBody)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> showUploadResult(result), throwable -> {
                    mFeedbackView.setLoadingView(false);
                    mFeedbackView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(uploadFeedback);
    }

    private void showUploadResult(Result result) {
        mFeedbackView.setLoadingView(false);
        // Only code 200 counts as success. Any other code shows the server's message as an error,
        // and the loading view has already been hidden in both cases.
        if (result.getCode() == 200) {
            mFeedbackView.showUploadResult(result.getMessage());
        } else {
            mFeedbackView.showErrorMsg(result.getMessage());
        }
    }

    @Override
    public void subscribe() {

    }
}

/*
 * Sends user feedback to BookRepository2 in one of two forms. One is a Gson-serialised
 * FeedbackModel in a JSON body; the other is content and contacts with an optional JPEG image
 * body. Both paths show progress first, run the upload off the main thread and deliver on the main
 * thread. Both share handleResult, which hides progress and treats only a result code of 200 as
 * success. Pending uploads are tracked in a CompositeDisposable that hideLoading clears.
 */
package com.nordarix.ui.presenter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.FeedbackModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;

import okhttp3.RequestBody;

import contract.FeedbackContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class FeedbackPresenter implements FeedbackContract.Presenter {
    private static final String TAG = "p6";

    @NonNull
    private final FeedbackContract.View2 view;

    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final CompositeDisposable subscriptions;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    public FeedbackPresenter(@NonNull FeedbackContract.View2 tasksView) {
        dataSource = BookRepository2.getInstance(SPUtils.getApp());
        subscriptions = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        subscriptions.clear();
    }

    @Override
    public void submitFeedback(FeedbackModel feedbackModel) {
        view.showProgress(true);
        // Serialisation and body creation run on the calling thread, before the Rx chain moves the
        // upload off the main thread.
        String json = new Gson().toJson(feedbackModel);
        RequestBody requestBody =
                RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json);
        Disposable disposable = dataSource.postFeedback(requestBody)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::handleResult,
                        throwable -> {
                            // A thrown error also hides progress, so the view leaves its loading
                            // state whether the upload fails or returns a result.
                            view.showProgress(false);
                            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                        }
                );
        subscriptions.add(disposable);
    }

    @Override
    public void uploadFeedbackImage(String content, String contacts, Bitmap bitmap) {
        view.showProgress(true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // With a null bitmap the stream stays empty, and a zero-length body is still uploaded
        // together with the content and contacts.
        if (bitmap != null) {
            // Compression at quality 100 runs on the calling thread, because it happens before the
            // chain is built.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        }
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), output.toByteArray());
        Disposable disposable = dataSource.submitFeedbackWithImage(content, contacts, requestBody)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::handleResult,
                        throwable -> {
                            view.showProgress(false);
                            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                        }
                );
        subscriptions.add(disposable);
    }

    private void handleResult(Result result) {
        view.showProgress(false);
        // Any other code, for example 500, sends the server's message to showError instead of
        // showFeedbackResult.
        if (result.getCode() == 200) {
            view.showFeedbackResult(result.getMessage());
        } else {
            view.showError(result.getMessage());
        }
    }

}

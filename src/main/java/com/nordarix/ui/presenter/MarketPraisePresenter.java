/*
 * Fetches a review guide and uploads a review screenshot through BookRepository2, reporting
 * results to a MarketPraiseContract.Presenter view. The upload turns a Bitmap into JPEG bytes,
 * wraps them in an OkHttp RequestBody and keeps progress shown until the returned
 * MarketPraiseModel or an error arrives. Both calls run on the io scheduler, deliver on the ui
 * scheduler and share one CompositeDisposable that hideLoading clears.
 */
package com.nordarix.ui.presenter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.MarketPraiseModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import java.io.ByteArrayOutputStream;

import contract.MarketPraiseContract;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class MarketPraisePresenter implements MarketPraiseContract.View2 {
    private static final String TAG = "n9";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final MarketPraiseContract.Presenter view;

    public MarketPraisePresenter(@NonNull MarketPraiseContract.Presenter view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void loadPraiseGuide() {
        disposables.add(repository.getMarketPraiseGuide()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(view::showPraiseGuide, throwable -> {

                }));
    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    private void showPraise(MarketPraiseModel praiseModel) {
        // Progress is turned off before the result is shown, closing the indicator opened in
        // uploadPraiseScreenshot.
        view.showProgress(false);
        view.showPraise(praiseModel);
    }

    @Override
    public void uploadPraiseScreenshot(String market, Bitmap bitmap) {
        view.showProgress(true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null bitmap leaves the stream empty, so an upload with a zero-length body is still
        // sent.
        if (bitmap != null) {
            // Quality 100 is the highest JPEG quality, with the least compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        // The whole body is built in memory from the buffered bytes, with a multipart/form-data
        // media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), baos.toByteArray());
        disposables.add(repository.uploadPraiseScreenshot(market, requestBody)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showPraise, throwable -> {
                    view.showProgress(false);
                    view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                }));
    }
}

/*
 * Pages through video book lists from the VideoRepository singleton, and also uploads a log file
 * and reports a statistic. The constructor registers with the view through setPresenter.
 * requestBookLists brackets its request with showProgress and returns the caller's source and
 * title alongside each page. uploadLog acts only on success, and reportStatistics ignores every
 * outcome. Each subscription is scheduled on io, observed on ui and stored in one
 * CompositeDisposable that hideLoading clears.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookListModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.Preconditions;

import contract.VideoDownloadContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoBookListPresenter implements VideoDownloadContract.View2 {

    private static final String TAG = "f5";
    @NonNull
    private final VideoRepository repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final VideoDownloadContract.Presenter view;

    public VideoBookListPresenter(@NonNull VideoDownloadContract.Presenter view) {
        repository = VideoRepository.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    private void showVideoBookList(VideoBookListModel videoBookListModel, String source, String title) {
        // Progress is hidden before the list is shown. Source and title are the values given to
        // requestBookLists, not values read from the model.
        view.showProgress(false);
        view.showBookLists(videoBookListModel, source, title);
    }

    @Override
    public void hideLoading() {
        compositeDisposable.clear();
    }

    @Override
    public void requestBookLists(String source, int currentPage, int recordNum, String title) {
        view.showProgress(true);
        // currentPage and recordNum pass through unchanged, so the caller decides the paging.
        Disposable disposable = repository.getVideoBookPage(source, currentPage, recordNum, title)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> showVideoBookList(model, source, title), throwable -> {
                    // Progress is hidden on every failure. An ApiException yields a null model
                    // with empty source and title, and any other error yields a mapped message
                    // through showError.
                    view.showProgress(false);
                    if (throwable instanceof ApiException){
                        view.showBookLists(null, "", "");
                    }else {
                        view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }

                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void uploadLog(File file) {
        // The file becomes a multipart/form-data part under the form field "file", named after the
        // file itself.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        // On failure the file stays on disk and only showProgress(false) is called, so the same
        // file can be passed in again.
        Disposable disposable = repository.uploadLogFile(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(videoDownloadResModel -> {
                    // the local file is removed once the upload succeeded
                    if (file.exists()) {
                        FileUtils.deleteFileOrDir(file);
                    }
                }, throwable -> view.showProgress(false));
        compositeDisposable.add(disposable);
    }

    @Override
    public void reportStatistics(String name) {
        // Result and error are both ignored. The empty error consumer keeps RxJava from treating a
        // failed report as an unhandled error.
        Disposable disposable = repository.reportStatistics(name)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(videoTitleModel -> {

                }, throwable -> {

                });
        compositeDisposable.add(disposable);
    }
}

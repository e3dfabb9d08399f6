/*
 * Loads the video categories under a parent from VideoRepository and uploads a log file through
 * the same repository. The presenter registers with the checked view through showData. Both
 * operations run on the io scheduler, return on the main thread and add their subscriptions to one
 * CompositeDisposable, so hideLoading cancels a pending category load and a pending upload
 * together. Category failures are split by type, while an upload reports nothing to the view on
 * either outcome.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import contract.VideoCategoryContract;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class VideoUploadPresenter implements VideoCategoryContract.Presenter {

    private static final String TAG = "jh";
    @NonNull
    private final VideoRepository dataSource;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final VideoCategoryContract.View2 view;

    /**
     * showData comes only after every field is set.
     */
    public VideoUploadPresenter(@NonNull VideoCategoryContract.View2 tasksView) {
        this.dataSource = VideoRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.showData(this);
    }

    /**
     * parent is the requestParams value the categories were requested with, passed back beside the
     * list.
     */
    private void showCategories(List<Video2ndCategoryModel> data, String parent) {
        view.showVideoCategories(data, parent);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing also cancels an upload in flight, and the file is then kept because the success
        // path never runs.
        disposables.clear();
    }

    /**
     * requestParams goes to getSecondCategoriesByParent with a fixed second argument of 1000. On
     * success the same value is handed to the view as the parent.
     */
    @Override
    public void requestVideoCategories(String requestParams) {
        Disposable disposable = dataSource.getSecondCategoriesByParent(requestParams, 1000)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe((data) -> showCategories(data, requestParams),
                                                  (throwable) -> {
                                                      // An ApiException gives a null list with an empty
                                                      // parent string. Other failures go to
                                                      // showVideoCategoryError as a message.
                                                      if (throwable instanceof ApiException) {
                                                        view.showVideoCategories(null, "");
                                                      } else {
                                                        view.showVideoCategoryError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) );
                                                      }
                                                  });
        disposables.add(disposable);
    }

    /**
     * The file is wrapped as a multipart/form-data body and sent as a form part named "file" under
     * its own file name. OkHttp reads the file when the request body is written, not here.
     */
    @Override
    public void uploadLog(File file) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // The reply is not inspected, so any successful emission counts as a completed upload. On
        // failure nothing is shown and the local file is kept for a later call.
        Disposable disposable = dataSource.uploadLogFile(body)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe((data) -> {
                                              // the local file is removed once the upload has gone through
                                              if (file.exists()){
                                                  // The exists check skips deletion when the file is
                                                  // already gone.
                                                  FileUtils.deleteFileOrDir(file);
                                              }
                                          },
                                                  (throwable) -> {

                                                  });
        disposables.add(disposable);
    }
}

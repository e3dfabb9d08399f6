/*
 * Loads a category's video list, uploads a file and reports API usage for a view. Each request is
 * a repository stream that runs on the provider's IO scheduler and delivers its result on the UI
 * scheduler. Every subscription goes into one shared CompositeDisposable, so unsubscribe can
 * cancel all pending requests together. The constructor registers this presenter with the view.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookListModel;
import com.calneria.nordarix.ui.contract.ClassifySearchContract;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.calneria.baselibrary.utils.SPUtils.getApp;
import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class ClassifySearchPresenter implements ClassifySearchContract.Presenter {

    private static final String TAG = "ClassifySearchPresenter";

    private final VideoRepository mVideoRepository;

    private final ClassifySearchContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;


    /**
     * The repository and the scheduler provider come from process-wide singletons. checkNotNull
     * fails fast on a null view before setPresenter is called on it.
     */
    public ClassifySearchPresenter(ClassifySearchContract.View view) {

        mVideoRepository = VideoRepository.getInstance(getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {

        // clear disposes pending requests but, unlike dispose, leaves the container usable, so
        // requests made afterwards are still tracked.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadVideoList(String category_id, int page, int limit, String attr_json) {

        // The loading view turned on here is turned off on both the success path and the error
        // path.
        mView.setLoadingView(true);
        Disposable disposable = mVideoRepository.loadVideoList(category_id, page, limit, attr_json)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(bookListModel -> {
                    showBookList(bookListModel, category_id, attr_json);
                }, throwable -> {
                    mView.setLoadingView(false);
                    // An empty result is not treated as an error. The view gets a null list with
                    // empty category and attribute strings, so it can show an empty state instead
                    // of a message.
                    if (throwable instanceof NoDataException) {
                        mView.showBookList(null, "", "");
                    } else {
                        mView.showErrorMsg(errorMsg(throwable.getMessage()));
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void uploadVideoData(File file) {

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file is sent as a multipart part named "file" that carries the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        Disposable disposable = mVideoRepository.uploadLog(body)
                .observeOn(mSchedulerProvider.ui())
                .subscribeOn(mSchedulerProvider.io())
                .subscribe(s -> {
                    // The local file is deleted only after the upload succeeds; on failure it
                    // stays on disk.
                    if (file.exists()) {
                        FileUtils.delAllFileWithSelf(file);
                    }

                }, throwable -> {
                    mView.setLoadingView(false);
                });

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void apiStatistics(String api_name) {

        // The result and the error are both ignored. The subscription is kept only so unsubscribe
        // can cancel it.
        Disposable disposable = mVideoRepository.apiStatistics(api_name)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> {

                        }, throwable -> {

                        }
                );
        mCompositeDisposable.add(disposable);
    }

    /**
     * The request's category and attribute JSON are passed back so the view can tell which query
     * the list belongs to.
     */
    private void showBookList(VideoBookListModel bookListModel, String category_id, String attr_json) {

        mView.setLoadingView(false);
        mView.showBookList(bookListModel, category_id, attr_json);
    }
}

/*
 * Presenter that loads the subcategories of a video category from VideoRepository and uploads a
 * file through the repository's uploadLog call, deleting the file once the upload succeeds. Both
 * requests run on the io scheduler, deliver on the ui scheduler and are held in one
 * CompositeDisposable that unsubscribe clears. Category results reach
 * Video2ndCategoryContract.View through show2ndCategory or show2ndCategoryFailed.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.Video2ndCategoryContract;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Video2ndCategoryPresenter implements Video2ndCategoryContract.Presenter {

    private static final String TAG = Video2ndCategoryPresenter.class.getSimpleName();

    private final Video2ndCategoryContract.View mView;

    private final VideoRepository mVideoRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public Video2ndCategoryPresenter(Video2ndCategoryContract.View view) {
        mVideoRepository = VideoRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear cancels both a pending category load and a pending upload; a cancelled upload
        // never reaches the delete step, so its file stays on disk.
        mCompositeDisposable.clear();
    }

    @Override
    public void get2ndCategory(String id) {
        // The requested id is passed back with the list, so the view knows which category the
        // result belongs to.
        Disposable disposable = mVideoRepository.loadVideo2ndCategory(id, 1000)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(list -> showvideo2ndCategory(list, id),
                        r -> {
                            // NoDataException is reported as an empty result: the view gets a null
                            // list and an empty id rather than an error message, so
                            // show2ndCategory has to accept null.
                            if (r instanceof NoDataException) {
                                mView.show2ndCategory(null, "");
                            } else {
                                mView.show2ndCategoryFailed(ExceptionMessageUtils.errorMsg(r.getMessage()));
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void uploadVideoData(File file) {
        // The file is streamed as the body and wrapped in a form-data part named "file" that
        // carries the file's own name.
        RequestBody body =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part =
                MultipartBody.Part.createFormData("file", file.getName(), body);
        Disposable disposable = mVideoRepository.uploadLog(part)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(s -> {
                            // The local file is removed only after the upload succeeds and only if
                            // it still exists; on failure the error handler does nothing, so the
                            // file stays on disk and the view is not told.
                            if (file.exists()) {
                                FileUtils.delAllFileWithSelf(file);
                            }
                        },
                        r -> {

                        });
        mCompositeDisposable.add(disposable);

    }

    /**
     * Pairs the list with the category id it was requested for before handing both to the view.
     */
    private void showvideo2ndCategory(List<Video2ndCategoryModel> video2ndCategoryModels, String category_id) {
        mView.show2ndCategory(video2ndCategoryModels, category_id);
    }

}

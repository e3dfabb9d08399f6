/*
 * Requests one page of video subjects from the shared VideoRepository and delivers the
 * VideoBookSubjectModel list to a VideoSubjectContract.View2. Each call starts its own request on
 * the io scheduler, with results on the ui scheduler. Several pages may therefore be in flight at
 * once and can arrive in any order. hideLoading clears all of them from the shared
 * CompositeDisposable.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoRepository;
import com.calneria.nordarix.model.VideoBookSubjectModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.VideoSubjectContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * Presenter that loads a page of the video subject list from VideoRepository.
 */
public class VideoBookSubjectPresenter implements VideoSubjectContract.Presenter {

    private static final String TAG = "li";

    @NonNull
    private final VideoRepository videoRepository;

    @NonNull
    private final VideoSubjectContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public VideoBookSubjectPresenter(@NonNull VideoSubjectContract.View2 tasksView) {
        this.videoRepository = VideoRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // This is called after all fields are set, so requestSubjects can be invoked from
        // setPresenter.
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Clearing cancels every page request still pending, so none of them calls showSubjects or
        // showSubjectError afterwards.
        disposables.clear();
    }

    @Override
    public void requestSubjects(int page) {
        // page is passed to the repository unchanged.
        Disposable disposable = videoRepository.getVideoSubjects(page).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showSubjects, throwable -> {
                    // An ApiException is shown as a null subject list through the success method,
                    // so the view must accept null. Other errors are mapped and sent to
                    // showSubjectError.
                    if (throwable instanceof ApiException){
                        view.showSubjects(null);
                    }else {
                        view.showSubjectError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(disposable);
    }

    private void showSubjects(List<VideoBookSubjectModel> subjects) {
        view.showSubjects(subjects);
    }
}

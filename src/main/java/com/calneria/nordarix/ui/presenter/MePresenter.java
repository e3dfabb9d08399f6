/*
 * Presenter for the user's "me" screen, issuing requests for the daily task, user info, today's
 * sign-in, the new-version check and the user-center config through BookDetailRepository. Each
 * chain subscribes on the io scheduler, observes on the ui scheduler and is added to one
 * CompositeDisposable that unsubscribe clears. Successes go through small private helpers that
 * forward the model to the view unchanged. The error handlers differ per request: some map a
 * specific exception type to its own view callback, and the config load drops errors.
 */
package com.calneria.nordarix.ui.presenter;

import android.annotation.SuppressLint;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserCenterConfigModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.MeContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.alvimex.book.net.exception.UserNotExistException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class MePresenter implements MeContract.Presenter {

    private final MeContract.View mView;
    private static final String TAG = "MePresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public MePresenter(MeContract.View view) {
        mCompositeDisposable = new CompositeDisposable();

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // Registered with the view last, after all fields are set, so a call back from the view
        // finds a complete presenter.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // clear() rather than dispose keeps the composite usable for requests started after this
        // call.
        mCompositeDisposable.clear();
    }

    @SuppressLint("CheckResult")
    @Override
    public void dailyTask() {

        Disposable disposable = mBookDetailRepository
                .dailyTask()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showDailyTaskResult, throwable -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }


    /**
     * 加载用户信息
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadUserInfo() {
        Disposable disposable = mBookDetailRepository
                .syncUserInfo()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showUserInfo, throwable -> {
                    // UserNotExistException has its own callback so the view can treat a missing
                    // user apart from other failures, which all go to showErrorMsg.
                    if (throwable instanceof UserNotExistException) {
                        mView.showUserInfoFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }else {
                        mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 签到
     */
    @SuppressLint("CheckResult")
    @Override
    public void signToday() {
        Disposable disposable = mBookDetailRepository
                .signToday()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSignToday, throwable -> mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadNewVersion(boolean showToast) {

        Disposable disposable = mBookDetailRepository
                .loadNewVersion()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(newVersionModel -> showNewVersion(newVersionModel,showToast), throwable -> {
                    if (throwable instanceof NoDataException) {
                        // NoDataException is not shown as an error; the view receives a null model
                        // instead.
                        mView.showNewVersion(null,showToast);
                    }else {
                        mView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadUserCenterConfig() {
        Disposable disposable = mBookDetailRepository
                .loadUserCenterConfig()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showUserCenterConfig, throwable -> {

                });
        mCompositeDisposable.add(disposable);
    }

    private void showUserCenterConfig(UserCenterConfigModel userCenterConfigModel) {
        mView.showUserCenterConfig(userCenterConfigModel);
    }

    private void showNewVersion(NewVersionModel newVersionModel,boolean showToast) {
        mView.showNewVersion(newVersionModel,showToast);
    }

    private void showSignToday(Boolean aBoolean) {
        mView.showSignToday(aBoolean);
    }

    private void showUserInfo(UserBean userBean) {
        mView.showUserInfo(userBean);
    }

    /**
     * No check on the Result code happens here; the view gets the whole Result.
     */
    private void showDailyTaskResult(Result<Integer> listResult) {
        mView.showDailyTaskResult(listResult);
    }
}

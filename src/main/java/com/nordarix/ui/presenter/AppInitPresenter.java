/*
 * Gathers the data the main screen needs: ads, the current user, system configuration, new-version
 * info, the last played track list and a book's authorisation link. The track list comes from
 * DataRepository and everything else from BookRepository2. Each load runs on the io scheduler and
 * reports back on the main thread through a matching view method. Every load adds its subscription
 * to one shared CompositeDisposable that hideLoading clears. The loads share no other state, so
 * results arrive in whatever order the requests finish.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.AdModel;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.SystemConfigModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.MainContract;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 *  初始化数据
 */
public class AppInitPresenter implements MainContract.View2 {

    private final static String TAG = "i9";

    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final DataRepository albumRepository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final MainContract.Presenter view;

    /**
     * Both repositories are taken from their singletons, and the view is registered through
     * showData only after every field is set.
     */
    public AppInitPresenter(@NonNull MainContract.Presenter tasksView) {
        this.dataSource = BookRepository2.getInstance(SPUtils.getApp());
        this.albumRepository = DataRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.showData(this);
    }


    private void showAds(List<AdModel> data) {
        view.showAdList(data);
    }

    /**
     * id is the trackId from loadLastPlayTracks, passed through unchanged beside the list.
     */
    private void showTracks(XMLYTrackList data, long id) {
        view.showTrackList(data, id);
    }

  /**
   * Receives the failure's message text from loadAuthUrl. It hides progress before showing the
   * error and the empty state.
   */
  private void showError(String message) {
    view.showProgress(false);
    view.showError(message);
    view.showEmpty(true);
  }

    /**
     * isFirst and isShow receive loadNewVersion's isForce and isLoading, in that order.
     */
    private void showNewVersion(NewVersionModel data, boolean isFirst, boolean isShow) {
        view.checkNewVersion(data, isFirst, isShow);
    }

    private void showSystemConfig(SystemConfigModel systemConfigModel) {
        view.showSystemConfig(systemConfigModel);
    }

    private void showUser(UserBean user) {
        view.updateUserInfo(user);
    }

    /**
     * A failed ad load makes no view call, so the screen is left unchanged.
     */
    @Override
    public void loadAds() {
        Disposable disposable = dataSource.getAds()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showAds,
                        (throwable) -> {

                        });
        disposables.add(disposable);
    }

    /**
     * isShowError only decides whether a failure is reported, and with false a failed load is
     * silent. On success updateUserInfo runs in either case.
     */
    @Override
    public void loadCurrentUser(boolean isShowError) {
        Disposable disposable = dataSource.getCurrentUser()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showUser,
                        (throwable) -> {
                            if (isShowError) {
                                view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                            }
                        });
        disposables.add(disposable);
    }

    @Override
    public void showLoading() {

    }

    /**
     * All loads share this container, so one clear cancels every pending request from any of the
     * load methods at once.
     */
    @Override
    public void hideLoading() {
        disposables.clear();
    }

    /**
     * As with loadAds, a failure makes no view call, so showSystemConfig runs only on success.
     */
    @Override
    public void loadSystemConfig() {
        Disposable disposable = dataSource.getSystemConfig()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showSystemConfig,
                        (throwable) -> {

                        });
        disposables.add(disposable);
    }

    /**
     * An ApiException still reaches checkNewVersion, with null data and the same two flags, so
     * checkNewVersion must accept null. Any other failure is shown as an error message instead.
     */
    @Override
    public void loadNewVersion(boolean isForce, boolean isLoading) {
        Disposable disposable = dataSource.getNewVersion()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(data -> showNewVersion(data, isForce, isLoading),
                        (throwable) -> {
                            if (throwable instanceof ApiException) {
                                view.checkNewVersion(null, isForce, isLoading);
                            } else {
                                view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) );
                            }
                        });
        disposables.add(disposable);
    }

    /**
     * trackId is handed to the view together with the loaded list. albumId, pageSize and sort only
     * shape the request.
     */
    @Override
    public void loadLastPlayTracks(long albumId, long trackId, int pageSize, String sort) {
        Disposable disposable = albumRepository.getLastPlayTracks(albumId, trackId, pageSize, sort)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(data -> showTracks(data, trackId),
                        (throwable) -> view.showTrackListError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) ));
        disposables.add(disposable);
    }

    /**
     * The error path passes the throwable's raw message to showError without going through
     * ErrorMessageUtils. Both paths hide progress, but this method does not show it.
     */
    @Override
    public void loadAuthUrl(String publishingId, String bookId) {
        Disposable disposable = dataSource.getAuthLink(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showAuthUrl,
                        (throwable) -> showError(throwable.getMessage()) );
        disposables.add(disposable);
    }

    /**
     * Progress is hidden first in both cases. When isAuth is true, the URL is replaced in place by
     * the result of BookPaths.decrypt; otherwise it is passed on unchanged.
     */
    private void showAuthUrl(AuthUrl data) {
        view.showProgress(false);
        if (data.isAuth()){
            String decryptUrl = BookPaths.decrypt(data.getUrl());
            data.setUrl(decryptUrl);
        }
        // startDownload runs for every AuthUrl, whether or not it is authorised.
        view.startDownload(data);
    }
}

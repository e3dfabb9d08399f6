/*
 * Presenter for the main screen. It uses BookDetailRepository for ads, download URLs, version
 * checks, system config and user info, and AudioRepository for recently played tracks. Every
 * request subscribes on the io scheduler, delivers on the ui scheduler and is added to one
 * CompositeDisposable that unsubscribe clears. Error handling differs per request: some errors are
 * dropped, some are shown only when asked for, and a missing new version is reported as null
 * rather than as an error.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.AudioRepository;
import com.calneria.nordarix.data.BookDetailRepository;
import com.alvimex.book.bean.AdModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.SystemConfigModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.contract.MainContract;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MainPresenter implements MainContract.Presenter {

    private final MainContract.View mMainView;

    private final BookDetailRepository mBookDetailRepository;

    private final AudioRepository mAudioRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;
    private static final String TAG = "MainPresenter";

    /**
     * Both repositories and the scheduler provider exist before the view receives this presenter
     * through setPresenter.
     */
    public MainPresenter(MainContract.View mainView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mAudioRepository = AudioRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mMainView = Preconditions.checkNotNull(mainView, "tasksView cannot be null!");
        mMainView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * Error handler for loadUrl. It hides the loading view, shows the message and turns on the
     * retry view.
     */
    private void showLoadError(String errorMsg) {
        mMainView.setLoadingView(false);
        mMainView.showErrorMsg(errorMsg);
        mMainView.setRetryView(true);
    }

    @Override
    public void loadAllAd() {
        // The empty error handler consumes failures. A failed ad load therefore leaves the view
        // untouched, and the error is not passed on to RxJava's global error handler.
        Disposable disposable = mBookDetailRepository.loadAllAd()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showAllAd,
                        throwable -> {
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showAllAd(List<AdModel> adModelList) {
        mMainView.showAllAd(adModelList);
    }

    @Override
    public void loadUrl(String publishingId, String bookId) {

        // Errors here go to showLoadError with the raw throwable message, without
        // ExceptionMessageUtils.errorMsg.
        Disposable disposable = mBookDetailRepository.loadFreeUrl(publishingId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::startDownload,
                        throwable -> {
                            showLoadError(throwable.getMessage());
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadNewVersion(boolean isShowLoading, boolean isShowToast) {

        Disposable disposable = mBookDetailRepository.loadNewVersion()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(newVersionModel -> showNewVersion(newVersionModel, isShowLoading, isShowToast),
                        throwable -> {
                            // NoDataException counts as a normal outcome: the view gets
                            // showNewVersion with a null model and the caller's two flags, so the
                            // view must accept null. Other errors are mapped and shown, and the
                            // flags play no part for them.
                            if (throwable instanceof NoDataException) {
                                mMainView.showNewVersion(null, isShowLoading, isShowToast);
                            } else {
                                mMainView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadSystemConfig() {
        // As with loadAllAd, failures are consumed silently and the view gets no call.
        Disposable disposable = mBookDetailRepository.loadSystemConfig()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSystemConfig,
                        throwable -> {
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadUserInfo(boolean showErrorMsg) {
        Disposable disposable = mBookDetailRepository.syncUserInfo()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showUserInfo,
                        throwable -> {
                            // showErrorMsg decides only whether a failure is shown. A successful
                            // sync reaches showUserInfo either way.
                            if (showErrorMsg) {
                                mMainView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                            }
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showUserInfo(UserBean userBean) {
        mMainView.showUserInfo(userBean);
    }

    private void showSystemConfig(SystemConfigModel systemConfigModel) {
        mMainView.showSystemConfig(systemConfigModel);
    }

    private void showNewVersion(NewVersionModel newVersionModel, boolean isShowLoading, boolean isShowToast) {
        mMainView.showNewVersion(newVersionModel, isShowLoading, isShowToast);
    }

    /**
     * Loading is switched off first. When isAuth() is true, the URL is replaced in place by the
     * result of BookUtil.decrypt applied to it, and the view receives that value. Otherwise the
     * URL is passed on unchanged.
     */
    private void startDownload(AuthUrl authUrl) {
        mMainView.setLoadingView(false);
        if (authUrl.isAuth()) {
            authUrl.setUrl(BookUtil.decrypt(authUrl.getUrl()));
        }
        mMainView.startDownload(authUrl);
    }

    @Override
    public void loadLastPlayTracks(long album_id, long track_id, int count, String sort) {
        // track_id is captured and handed to showLastPlayTracks along with the list, so the view
        // knows which track the request was built around.
        Disposable disposable = mAudioRepository.loadLastPlayTracks(album_id, track_id, count, sort)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(xmlyTrackList -> showLastPlayTracks(xmlyTrackList, track_id),
                        throwable -> mMainView.showLastPlayTracksFaild(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showLastPlayTracks(XMLYTrackList xmlyTrackList, long track_id) {
        mMainView.showLastPlayTracks(xmlyTrackList, track_id);
    }
}

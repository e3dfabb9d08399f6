/*
 * Loads track pages, tracks positioned by the last played one, locally stored tracks and per-track
 * download URLs from DataRepository for a PlayerTrackContract.View2 that receives this presenter
 * through showData at construction. Each call subscribes on an io scheduler, delivers on the main
 * thread and adds its Disposable to a shared CompositeDisposable, which hideLoading clears to
 * cancel pending work. For authorized tracks, the URL is decrypted with a key hashed from the
 * album and track ids before a download starts.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.common.HashUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import contract.PlayerTrackContract;
import exception.ApiException;
import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class XmlyTrackPresenter implements PlayerTrackContract.Presenter {
    private static final String TAG = "b0";

    /**
     * Shared repository obtained at field initialization, before the constructor body runs.
     */
    @NonNull
    private final DataRepository repository = DataRepository.getInstance(SPUtils.getApp());

    @NonNull
    private final PlayerTrackContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    private final SchedulerProvider schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

    public XmlyTrackPresenter(@NonNull PlayerTrackContract.View2 tasksView) {
        this.view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        this.view.showData(this);
    }


    private void showTrackList(boolean isRefresh, XMLYTrackList trackList) {

        view.showTrackPage(isRefresh, trackList);

    }

    private void showTrackItems(List<XMLYTrack> trackList) {

        view.showLocalTracks(trackList);

    }

    private void showPagedTrackList(boolean isRefresh, XMLYTrackList trackList) {

        view.showLocatedTrackPage(isRefresh, trackList);

    }


    @Override
    public void loadAuthUrl(long albumId, XMLYTrack track) {
        // Uses the RxJava io and Android main-thread schedulers directly rather than
        // schedulerProvider.
        Disposable disposable = repository.getAuthUrl(albumId, track.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(m -> {
            if (m.isAuth()) {
                // The key is the hash of "albumId-trackId"; for example, album 12 and track 345
                // hash "12-345". If decryption yields an empty string, no download starts and
                // nothing is reported.
                String key = HashUtil.hash(albumId + "-" + track.getId());
                String privateUrl = EncryptUtil.decrypt(key, m.getUrl());
                if (!TextUtils.isEmpty(privateUrl)) {
                    view.startTrackDownload(track, privateUrl);
                }
                return;
            }
            // Unauthorized results are downloaded from the URL exactly as returned.
            view.startTrackDownload(track, m.getUrl());
        }, th -> {
            view.showError(th.getMessage());
        });
        disposables.add(disposable);
    }

    @Override
    public void loadLastPlayTracks(boolean isRefresh, long albumId, long trackId, int pageSize, String sort) {
        // Passes album, track, page size and sort to the repository; the result goes to
        // showLocatedTrackPage with isRefresh unchanged.
        Disposable disposable = repository.getLastPlayTracks(albumId, trackId, pageSize, sort).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(trackList -> {
            showPagedTrackList(isRefresh, trackList);
        }, th -> {
            view.showTrackListError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
        });
        disposables.add(disposable);
    }


    @Override
    public void loadTrackPage(boolean isRefresh, long albumId, int pageNum, int pageSize, String sort) {

        // Pages by number; errors are mapped to a display message and sent to showTrackPageError.
        Disposable disposable = repository.getTrackPage(albumId, pageNum, pageSize, sort).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(trackList -> {
            showTrackList(isRefresh, trackList);
        }, th -> {
            view.showTrackPageError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
        });
        disposables.add(disposable);


    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

        // Cancels pending requests while keeping the set usable for later ones.
        disposables.clear();
    }


    @Override
    public void loadLocalTracks(long albumId, String sort) {
        Disposable disposable = repository.getTracks(albumId, sort).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(trackList -> {
            showTrackItems(trackList);
        }, th -> {
            // An ApiException switches the view to refreshing instead of showing an error; other
            // failures pass their raw message to showLocalTracksError.
            if (th instanceof ApiException) {
                view.setRefreshing(true);
                return;
            }
            view.showLocalTracksError(th.getMessage());
        });
        disposables.add(disposable);
    }

}

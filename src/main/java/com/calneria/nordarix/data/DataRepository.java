/*
 * Serves the audio catalogue through one process-wide repository that implements XmlyDataSource by
 * forwarding each call to a remote or a local source. Most methods always pick the same source;
 * getAlbumById, getCategories and getAudioConfig pick by their refresh flag, remote for true and
 * local for false. searchAlbumsOnline skips both sources and calls the HTTP API service directly,
 * and getCategoryAlbums is an extra entry outside the interface that reuses getRelatedAlbums.
 * Apart from searchAlbumsOnline, calls return the chosen source's Flowable as is, so threading and
 * errors are whatever that source provides.
 */
package com.calneria.nordarix.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;

public class DataRepository implements XmlyDataSource {
    /**
     * Created on the first getInstance call and never cleared here.
     */
    @Nullable
    private static DataRepository instance;
    @NonNull
    private final XmlyDataSource remoteSource;
    @NonNull
    private final XmlyDataSource localSource;
    private final Context appContext;

    /**
     * Both sources come from their own getInstance with the application context and are fixed at
     * construction.
     */
    private DataRepository(Context context) {
        this.appContext = context;
        this.remoteSource = com.calneria.nordarix.data.remote.XmlyRemoteDataSource.getInstance(context);
        this.localSource = com.calneria.nordarix.data.local.AudioLocalDataSource.getInstance(context);
    }

    /**
     * Double-checked creation: the unsynchronised test skips the lock once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from building two
     * repositories. Only the first caller's context is used; later context arguments are ignored.
     */
    public static DataRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (DataRepository.class) {
                if (instance == null) {
                    // getApplicationContext keeps the singleton from holding an activity or other
                    // short-lived context.
                    instance = new DataRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public Flowable<List<XMLYAlbum>> searchAlbums(String keyword, int page, int pageSize) {
        return remoteSource.searchAlbums(keyword, page, pageSize);
    }

    @Override
    public Flowable<XMLYAlbumList> getAlbumPage(int categoryId, String tagName, int calcDimension, int page, int count) {
        return remoteSource.getAlbumPage(categoryId, tagName, calcDimension, page, count);
    }

    @Override
    public Flowable<List<XMLYMetaData>> getMetaData(int category) {
        return remoteSource.getMetaData(category);
    }

    @Override
    public Flowable<XMLYTrackList> getTrackListPage(long albumId, long trackId, String sort) {
        // Served locally, while getLastPlayTracks and getTrackPage go to the remote source.
        return localSource.getTrackListPage(albumId, trackId, sort);
    }

    @Override
    public Flowable<List<XMLYAlbum>> getAllAlbums() {
        return localSource.getAllAlbums();
    }

    @Override
    public Flowable<XMLYAlbum> getAlbumById(boolean refresh, long id) {
        // Example: getAlbumById(true, 5) asks the remote source with true; getAlbumById(false, 5)
        // asks the local source with false, so each source only ever sees one flag value from
        // here.
        return refresh ? remoteSource.getAlbumById(true, id) : localSource.getAlbumById(false, id);
    }

    @Override
    public Flowable<List<XMLYCategory>> getCategories(boolean refresh) {
        // Unlike getAlbumById, this passes the variable refresh along, which still equals true for
        // remote and false for local.
        return refresh ? remoteSource.getCategories(refresh) : localSource.getCategories(refresh);
    }

    @Override
    public Flowable<AudioConfigModel> getAudioConfig(boolean refresh) {
        return refresh ? remoteSource.getAudioConfig(refresh) : localSource.getAudioConfig(refresh);
    }

    @Override
    public Flowable<List<XMLYAlbum>> getRelatedAlbums(long albumId) {
        return remoteSource.getRelatedAlbums(albumId);
    }

    /**
     * Not part of XmlyDataSource; it gives the same remote related-album result under another
     * name.
     */
    public Flowable<List<XMLYAlbum>> getCategoryAlbums(long albumId) {
        return getRelatedAlbums(albumId);
    }

    @Override
    public Flowable<List<XMLYAlbum>> getCollectedAudio(int pageNo, int count) {
        return remoteSource.getCollectedAudio(pageNo, count);
    }

    @Override
    public Flowable<AudioStudyHistoryModel> getAudioStudyHistory(long albumId, long trackId) {
        return localSource.getAudioStudyHistory(albumId, trackId);
    }

    @Override
    public Flowable<List<XMLYAlbum>> searchAlbumsOnline(String keyword, int page) {
        // map(new ResultFunction<>()) turns each response from searchAudioAlbums into the
        // List<XMLYAlbum> this method declares.
        return com.calneria.nordarix.net.HttpManager.getInstance().getApiService().searchAudioAlbums(keyword, page).map(new com.calneria.nordarix.net.ResultFunction<>());
    }

    @Override
    public Flowable<XMLYTrackList> getLastPlayTracks(long albumId, long trackId, int pageSize, String sort) {
        return remoteSource.getLastPlayTracks(albumId, trackId, pageSize, sort);
    }

    @Override
    public Flowable<XMLYAlbum> getAlbumDetail(long albumId) {
        // Detail comes from the local source, whereas getAlbumsBatch and getGuessLikeAlbums go
        // remote.
        return localSource.getAlbumDetail(albumId);
    }

    @Override
    public Flowable<Boolean> updateCollect(String type, String id, boolean collect) {
        // Routing ignores collect: the remote source always receives the call, with collect as
        // given.
        return remoteSource.updateCollect(type, id, collect);
    }

    @Override
    public Flowable<List<XMLYAlbum>> getAlbumsBatch(String albumIds) {
        return remoteSource.getAlbumsBatch(albumIds);
    }

    @Override
    public Flowable<XMLYAlbumList> getMetadataAlbums(int categoryId, String metadataAttributes, int calcDimension, int page, int count) {
        return remoteSource.getMetadataAlbums(categoryId, metadataAttributes, calcDimension, page, count);
    }

    @Override
    public Flowable<List<XMLYTag>> getTags(int categoryId, int type) {
        return remoteSource.getTags(categoryId, type);
    }

    @Override
    public Flowable<AuthUrl> getAuthUrl(long albumId, long trackId) {
        return remoteSource.getAuthUrl(albumId, trackId);
    }

    @Override
    public Flowable<String> uploadLog(MultipartBody.Part request) {
        return remoteSource.uploadLog(request);
    }

    @Override
    public Flowable<List<XMLYAlbum>> getGuessLikeAlbums() {
        return remoteSource.getGuessLikeAlbums();
    }

    @Override
    public Flowable<List<XMLYTrack>> getTracks(long albumId, String sort) {
        // The full track list is local, while getTrackPage fetches pages from the remote source.
        return localSource.getTracks(albumId, sort);
    }

    @Override
    public Flowable<XMLYTrackList> getTrackPage(long albumId, int page, int pageSize, String sort) {
        return remoteSource.getTrackPage(albumId, page, pageSize, sort);
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadAudioStudyHistory(String userId) {
        // Study history is local, while searchAlbums and searchAlbumsOnline are remote.
        return localSource.loadAudioStudyHistory(userId);
    }
}

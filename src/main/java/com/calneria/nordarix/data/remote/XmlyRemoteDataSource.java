/*
 * Fetches audio catalog data (album searches and pages, details, categories, tags, metadata, track
 * pages, playback URLs, favourites and config) over HTTP for the XmlyDataSource contract. Each
 * network-backed method gets the HttpManager singleton's API service, calls one endpoint that
 * yields a Flowable of Result-wrapped data, and maps it through ResultFunction to the bare payload
 * type the interface declares. The only state is the Context held by the single shared instance.
 * Only getAudioConfig uses it, to also store the fetched config in a local cache through
 * TextbookDao.
 */
package com.calneria.nordarix.data.remote;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calneria.nordarix.data.XmlyDataSource;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.net.HttpManager;
import com.calneria.nordarix.net.ResultFunction;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.MultipartBody;

public class XmlyRemoteDataSource implements XmlyDataSource {

    /**
     * Set once by getInstance and then reused, so the Context given on any later call is ignored.
     */
    private static XmlyRemoteDataSource instance;

    /**
     * Read only by getAudioConfig, to reach TextbookDao for caching.
     */
    private final Context context;

    private XmlyRemoteDataSource(@NonNull Context context) {
        // Rejects a null context at construction, so getAudioConfig never meets a missing context
        // when it writes the cache.
        this.context = Preconditions.requireNonNullWithMessage(context, "context cannot be null");
    }

    public static XmlyRemoteDataSource getInstance(@NonNull Context context) {
        // The unlocked check skips synchronization once the instance exists. The inner check stops
        // two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (XmlyRemoteDataSource.class) {
                if (instance == null) {
                    instance = new XmlyRemoteDataSource(context);
                }
            }
        }
        return instance;
    }


    @Override
    public Flowable<List<XMLYAlbum>> searchAlbums(String keyword, int page, int pageSize) {
        return HttpManager.getInstance().getApiService()
                .searchAudioAlbumsPaged(keyword, page, pageSize)
                .map(new ResultFunction<>());
    }

    /**
     * The five arguments go unchanged to getAlbumList. Here tagName filters the page, while
     * getMetadataAlbums takes a metadataAttributes string in the same position.
     */
    @Override
    public Flowable<XMLYAlbumList> getAlbumPage(int categoryId, String tagName, int calcDimension, int page, int count) {
        return HttpManager.getInstance().getApiService()
                .getAlbumList(categoryId, tagName, calcDimension, page, count)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<XMLYMetaData>> getMetaData(int categoryId) {
        return HttpManager.getInstance().getApiService()
                .getMetadataList(categoryId)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<XMLYTrackList> getTrackListPage(long albumId, long trackId, String sort) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> getAllAlbums() {
        return null;
    }

    /**
     * needUpdate is not read, so every call requests getAlbumDetail for albumId.
     */
    @Override
    public Flowable<XMLYAlbum> getAlbumById(boolean needUpdate, long albumId) {

        return HttpManager.getInstance().getApiService()
                .getAlbumDetail(albumId)
                .map(new ResultFunction<>());
    }

    /**
     * needUpdate is not read here either, so every subscription goes to the getAudioCategories
     * endpoint.
     */
    @Override
    public Flowable<List<XMLYCategory>> getCategories(boolean needUpdate) {
        return HttpManager.getInstance().getApiService()
                .getAudioCategories()
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<AudioConfigModel> getAudioConfig(boolean needUpdate) {
        // The caching map has to come before ResultFunction because it needs the Result wrapper,
        // and ResultFunction's output is the bare AudioConfigModel. needUpdate is not read.
        return HttpManager.getInstance().getApiService()
                .getAudioConfig()
                .map(new Function<Result<AudioConfigModel>, Result<AudioConfigModel>>() {
                    @Override
                    public Result<AudioConfigModel> apply(@NonNull Result<AudioConfigModel> result) throws Exception {
                        // Cache the fetched config as JSON before unwrapping the result
                        AudioConfigModel data = result.getData();
                        // When data is null nothing is written, so any config cached earlier under
                        // "cache_audio_hot" stays as it was.
                        if (data != null) {
                            // A new Gson serializes the model on each emission. The stored JSON
                            // holds whatever fields Gson writes for AudioConfigModel.
                            String json = new Gson().toJson(data);
                            TextbookDao.getInstance(context).saveDataCache("cache_audio_hot", json);
                        }
                        // The same Result object goes on unchanged, so caching does not alter what
                        // subscribers receive.
                        return result;
                    }
                })
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<XMLYAlbum>> getRelatedAlbums(long albumId) {
        return HttpManager.getInstance().getApiService()
                .getRelativeAlbums(albumId)
                .map(new ResultFunction<>());

    }

    @Override
    public Flowable<List<XMLYAlbum>> getCollectedAudio(int pageNo, int count) {
        return HttpManager.getInstance().getApiService()
                .getCollectedAudio(pageNo, count)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<AudioStudyHistoryModel> getAudioStudyHistory(long albumId, long trackId) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> searchAlbumsOnline(String keyword, int page) {
        return HttpManager.getInstance().getApiService()
                .searchAudioAlbums(keyword, page)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<XMLYTrackList> getLastPlayTracks(long albumId, long trackId, int pageSize, String sort) {
        // All four arguments, sort included, go unchanged to getLastPlayTracks.
        return HttpManager.getInstance().getApiService()
                .getLastPlayTracks(albumId, trackId, pageSize, sort)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<XMLYAlbum> getAlbumDetail(long albumId) {
        return null;
    }

    /**
     * Unlike the needUpdate flags of the other methods, collect here is passed through to the
     * request.
     */
    @Override
    public Flowable<Boolean> updateCollect(String type, String id, boolean collect) {
        // type and id are passed as strings exactly as given, and the response is mapped to a
        // Boolean.
        return HttpManager.getInstance().getApiService()
                .updateCollect(type, id, collect)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<XMLYAlbum>> getAlbumsBatch(String albumIds) {
        // The caller's albumIds string goes through as one value, and the second request argument
        // is fixed to false on every call.
        return HttpManager.getInstance().getApiService()
                .getAlbumsBatch(albumIds, false)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<XMLYAlbumList> getMetadataAlbums(int categoryId, String metadataAttributes, int calcDimension, int page, int count) {
        return HttpManager.getInstance().getApiService()
                        .getMetadataAlbums(categoryId, metadataAttributes, calcDimension, page, count)
                        .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<XMLYTag>> getTags(int categoryId, int type) {
        // categoryId and type go unchanged to getAudioTags.
        return HttpManager.getInstance().getApiService()
                .getAudioTags(categoryId, type)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<AuthUrl> getAuthUrl(long albumId, long trackId) {
        // Asks getAudioUrl for the album/track pair and returns the AuthUrl payload.
        return HttpManager.getInstance().getApiService()
                .getAudioUrl(albumId, trackId)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> uploadLog(MultipartBody.Part form) {
        // The multipart part is forwarded as built by the caller, and the response payload is
        // mapped to a String.
        return HttpManager.getInstance().getApiService()
                .uploadLog(form)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<XMLYAlbum>> getGuessLikeAlbums() {
        // Takes no arguments, so the request carries nothing from the caller.
        return HttpManager.getInstance().getApiService()
                .getGuessLikeAlbums()
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<XMLYTrack>> getTracks(long albumId, String sort) {
        return null;
    }

    @Override
    public Flowable<XMLYTrackList> getTrackPage(long albumId, int page, int fenye, String sortType) {
        // page, fenye and sortType go unchanged, in that order, to browseAudioAlbum, which yields
        // one XMLYTrackList page.
        return HttpManager.getInstance().getApiService()
                .browseAudioAlbum(albumId, page, fenye, sortType)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadAudioStudyHistory(String userId) {
        return null;
    }

}

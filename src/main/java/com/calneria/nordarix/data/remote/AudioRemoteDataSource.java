/*
 * Fetches audio albums, tracks, categories, tags, metadata, playback URLs, collections and the
 * audio config from the remote API, and uploads logs. Each network-backed method asks ApiManage
 * for the shared API service, calls one endpoint and maps the result through RxSwaFuction before
 * returning the Flowable. The download, playing-track and study-history methods return null. A
 * single lazily created instance is shared, and its Context is used only to write the audio config
 * into the local database cache.
 */
package com.calneria.nordarix.data.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.calneria.nordarix.data.AudioDataSource;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.net.ApiManage;
import com.calneria.nordarix.net.RxSwaFuction;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.MultipartBody;

public class AudioRemoteDataSource implements AudioDataSource {

    /**
     * Shared instance, created on the first getInstance call and returned unchanged to every later
     * caller.
     */
    private static AudioRemoteDataSource INSTANCE;

    /**
     * Comes from the first getInstance call and is used only to reach BooksDBOpenHelper when
     * caching the audio config.
     */
    private final Context mContext;

    // Prevent direct instantiation.
    private AudioRemoteDataSource(Context context) {
        mContext = Preconditions.checkNotNull(context, "context cannot be null");
    }

    /**
     * Double-checked creation: the unsynchronized null test skips locking once the instance
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * one. The context passed on any later call is ignored, so the first caller's context is kept
     * for the life of the singleton.
     */
    public static AudioRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AudioRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AudioRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public Flowable<AudioStudyHistoryModel> loadPlayingTrack(long album_id, long track_id) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadDownloadAudio() {
        return null;
    }

    @Override
    public Flowable<List<XMLYTrack>> loadDownloadTrack(long albumId, String orderBy) {
        return null;
    }

    @Override
    public Flowable<XMLYTrackList> loadDownloadTrack(long album_id, long track_id, String orderBy) {
        return null;
    }

    @Override
    public Flowable<XMLYAlbum> loadDownloadAlbum(long albumId) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadAudioStudyHistory(String userId) {
        return null;
    }

    /**
     * Sends only the page number, whereas loadKeywordAlbumList also sends a page size.
     */
    @Override
    public Flowable<List<XMLYAlbum>> searchAudio(String keyword, int pageNo) {
        return ApiManage.getInstence().getApiService().searchAudioAlbums(keyword, pageNo).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<AuthUrl> loadAudioUrl(long albumId, long trackId) {
        return ApiManage.getInstence().getApiService().loadAudioUrl(albumId, trackId).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadGuessLikeAlbums() {
        return ApiManage.getInstence().getApiService().getGuessLikeAlbums().map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadRelativeAlbums(long albumId) {
        return ApiManage.getInstence().getApiService().getRelativeAlbums(albumId).map(new RxSwaFuction<>());
    }

    /**
     * Forwards type, id and the collect flag unchanged to the collect-status endpoint.
     */
    @Override
    public Flowable<Boolean> addCollect(String type, String id, boolean collect) {
        return ApiManage.getInstence().getApiService().updateCollectStatus(type, id, collect).map(new RxSwaFuction<>());
    }

    /**
     * The remote flag is not read, so every call goes to the network.
     */
    @Override
    public Flowable<XMLYAlbum> loadAlbumDetail(boolean remote, long albumId) {
        return ApiManage.getInstence().getApiService().getAlbumDetail(albumId).map(new RxSwaFuction<>());
    }

    /**
     * Like loadAlbumDetail, ignores the remote flag and always requests the categories from the
     * API.
     */
    @Override
    public Flowable<List<XMLYCategory>> loadCategoryList(boolean remote) {
        return ApiManage.getInstence().getApiService().getAudioCategories().map(new RxSwaFuction<>());
    }

    /**
     * All five arguments are forwarded in the same order to getAlbumList.
     */
    @Override
    public Flowable<XMLYAlbumList> loadAlbumList(int category_id, String tag_name, int calc_dimension, int page, int count) {
        return ApiManage.getInstence().getApiService().getAlbumList(category_id, tag_name, calc_dimension, page, count).map(new RxSwaFuction<>());
    }

    /**
     * Same paging arguments as loadAlbumList, but it filters by metadata_attributes instead of a
     * tag name.
     */
    @Override
    public Flowable<XMLYAlbumList> loadMetaDataAlbum(int category_id, String metadata_attributes, int calc_dimension, int page, int count) {
        return ApiManage.getInstence().getApiService().getMetadataAlbums(category_id, metadata_attributes, calc_dimension, page, count).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadKeywordAlbumList(String keyword, int page, int count) {
        return ApiManage.getInstence().getApiService().searchAudioAlbumsPaged(keyword, page, count).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<XMLYTrackList> loadAlbumBrowse(long album_id, int page, int count, String sort) {
        return ApiManage.getInstence().getApiService().browseAudioAlbum(album_id, page, count, sort).map(new RxSwaFuction<>());
    }

    /**
     * Requests count tracks positioned around track_id in album_id, ordered by sort.
     */
    @Override
    public Flowable<XMLYTrackList> loadLastPlayTracks(long album_id, long track_id, int count, String sort) {
        return ApiManage.getInstence().getApiService().getLastPlayTracks(album_id, track_id, count, sort).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<XMLYTag>> loadTagList(int category_id, int type) {
        return ApiManage.getInstence().getApiService().getAudioTags(category_id, type).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<XMLYMetaData>> loadMetaDataList(int category_id) {
        return ApiManage.getInstence().getApiService().getMetadataList(category_id).map(new RxSwaFuction<>());
    }

    /**
     * albumIds is passed as one string, along with a fixed false for the endpoint's second
     * parameter.
     */
    @Override
    public Flowable<List<XMLYAlbum>> loadBatchAlbum(String albumIds) {
        return ApiManage.getInstence().getApiService().getAlbumsBatch(albumIds, false).map(new RxSwaFuction<>());
    }

    /**
     * Two maps run in order: the first caches the config from the raw Result, then RxSwaFuction
     * converts it. Because caching happens first, the database write does not depend on what
     * RxSwaFuction does with the Result. The remote flag is ignored.
     */
    @Override
    public Flowable<AudioConfigModel> loadAudioConfig(boolean remote) {
        return ApiManage.getInstence().getApiService().getAudioConfig()
                .map(new Function<Result<AudioConfigModel>, Result<AudioConfigModel>>() {
                    @Override
                    public Result<AudioConfigModel> apply(Result<AudioConfigModel> configModelResult) throws Exception {
                        AudioConfigModel configModel = configModelResult.getData();
                        // A Result without data skips the cache write, so an earlier cached config
                        // under the same key is left in place.
                        if (configModel != null) {
                            // The model is serialized to JSON so it can be stored as a string
                            // under the cache_audio_hot key.
                            String json = new Gson().toJson(configModel);
                            BooksDBOpenHelper.getInstance(mContext).insertDataCache("cache_audio_hot", json);
                        }
                        // The Result is passed on unchanged, so the second map sees exactly what
                        // the API returned.
                        return configModelResult;
                    }
                })
                .map(new RxSwaFuction<>());
    }

    /**
     * The multipart part goes to the upload endpoint as given, and the endpoint's reply is mapped
     * to a String.
     */
    @Override
    public Flowable<String> uploadLog(MultipartBody.Part body) {
        return ApiManage.getInstence().getApiService().uploadLog(body).map(new RxSwaFuction<>());
    }

    /**
     * Pages through the user's collected audio albums, pageNo and count setting the page and its
     * size.
     */
    @Override
    public Flowable<List<XMLYAlbum>> loadCollectAudio(int pageNo, int count) {
        return ApiManage.getInstence().getApiService().getCollectedAudio(pageNo, count).map(new RxSwaFuction<>());
    }
}

/*
 * Process-wide facade for audio data that forwards each AudioDataSource call to a remote source or
 * a local store, except searchAudio, which goes straight to the API service. The three methods
 * with a boolean flag go remote when it is true and local otherwise. Downloaded albums and tracks,
 * the playing track and study history are read only from the local store. Both sources are
 * singletons obtained in the private constructor from the application context.
 */
package com.calneria.nordarix.data;

import android.content.Context;

import com.calneria.nordarix.data.local.AudioLocalDataSource;
import com.calneria.nordarix.data.remote.AudioRemoteDataSource;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.net.ApiManage;
import com.calneria.nordarix.net.RxSwaFuction;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;

public class AudioRepository implements AudioDataSource {
    /**
     * Created once by getInstance and never reset, so the context from the first call is the one
     * kept for the process.
     */
    private static AudioRepository INSTANCE = null;
    private final AudioDataSource mAudioRemoteDataSource;
    /**
     * Typed as XmlyDataSource rather than AudioDataSource because the local calls use that
     * interface's own methods, such as getAlbumDetail and getTracks.
     */
    private final XmlyDataSource mAudioLocalDataSource;
    private final Context mContext;

    private AudioRepository(Context context) {
        mContext = context;
        // The context here is already the application context, passed in by getInstance.
        mAudioRemoteDataSource = AudioRemoteDataSource.getInstance(context);
        mAudioLocalDataSource = AudioLocalDataSource.getInstance(context);
    }

    public static AudioRepository getInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from building two repositories.
        if (INSTANCE == null) {
            synchronized (AudioRepository.class) {
                if (INSTANCE == null) {
                    // The singleton keeps the application context rather than whatever context the
                    // caller passed in.
                    INSTANCE = new AudioRepository(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public Flowable<List<XMLYAlbum>> searchAudio(String keyword, int pageNo) {
        // Bypasses both sources and calls the API service directly, mapping the response through
        // RxSwaFuction into the declared List of XMLYAlbum.
        return ApiManage.getInstence().getApiService()
                .searchAudioAlbums(keyword, pageNo)
                .map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<XMLYAlbum> loadDownloadAlbum(long album_id) {
        // Downloaded albums come only from the local store.
        return mAudioLocalDataSource.getAlbumDetail(album_id);
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadDownloadAudio() {
        return mAudioLocalDataSource.getAllAlbums();
    }

    @Override
    public Flowable<AuthUrl> loadAudioUrl(long albumId, long trackId) {
        return mAudioRemoteDataSource.loadAudioUrl(albumId, trackId);
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadGuessLikeAlbums() {
        return mAudioRemoteDataSource.loadGuessLikeAlbums();
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadRelativeAlbums(long albumId) {
        return mAudioRemoteDataSource.loadRelativeAlbums(albumId);
    }

    @Override
    public Flowable<AudioStudyHistoryModel> loadPlayingTrack(long album_id, long track_id) {
        // Read from the local store's study history for this album and track pair.
        return mAudioLocalDataSource.getAudioStudyHistory(album_id, track_id);
    }

    @Override
    public Flowable<List<XMLYTrack>> loadDownloadTrack(long album_id, String order_by) {
        return mAudioLocalDataSource.getTracks(album_id, order_by);
    }

    @Override
    public Flowable<XMLYTrackList> loadDownloadTrack(long album_id, long track_id, String order_by) {
        // The three-argument overload maps to getTrackListPage and the two-argument one above to
        // getTracks; both are local.
        return mAudioLocalDataSource.getTrackListPage(album_id, track_id, order_by);
    }

    @Override
    public Flowable<Boolean> addCollect(String type, String id, boolean collect) {
        return mAudioRemoteDataSource.addCollect(type, id,  collect);
    }

    @Override
    public Flowable<XMLYAlbum> loadAlbumDetail(boolean loadRemote,long album_id) {
        // The flag is also passed on to the chosen source, so the remote source always receives
        // true and the local one false.
        if (loadRemote) {
            return mAudioRemoteDataSource.loadAlbumDetail(loadRemote, album_id);
        } else {
            return mAudioLocalDataSource.getAlbumById(loadRemote, album_id);
        }
    }

    @Override
    public Flowable<List<XMLYCategory>> loadCategoryList(boolean loadRemote) {
        // Same split as loadAlbumDetail: true goes to the remote source, false to the local
        // getCategories.
        if (loadRemote) {
            return mAudioRemoteDataSource.loadCategoryList(loadRemote);
        } else {
            return mAudioLocalDataSource.getCategories(loadRemote);
        }
    }

    @Override
    public Flowable<XMLYAlbumList> loadAlbumList(int category_id, String tag_name, int calc_dimension, int page, int count) {
        // The listing, paging and tag calls from here to loadBatchAlbum go to the remote source
        // with their arguments unchanged; this class adds no local fallback or caching for them.
        return mAudioRemoteDataSource.loadAlbumList(category_id, tag_name, calc_dimension, page, count);
    }

    @Override
    public Flowable<XMLYAlbumList> loadMetaDataAlbum(int category_id, String metadata_attributes, int calc_dimension, int page, int count) {
        return mAudioRemoteDataSource.loadMetaDataAlbum(category_id, metadata_attributes, calc_dimension, page, count);
    }


    @Override
    public Flowable<List<XMLYAlbum>> loadKeywordAlbumList(String keyword, int page, int count) {
        return mAudioRemoteDataSource.loadKeywordAlbumList(keyword, page, count);
    }

    @Override
    public Flowable<XMLYTrackList> loadAlbumBrowse(long album_id, int page, int count, String sort) {
        return mAudioRemoteDataSource.loadAlbumBrowse(album_id, page, count, sort);
    }

    @Override
    public Flowable<XMLYTrackList> loadLastPlayTracks(long album_id, long track_id, int count, String sort) {
        return mAudioRemoteDataSource.loadLastPlayTracks(album_id, track_id, count, sort);
    }

    @Override
    public Flowable<List<XMLYTag>> loadTagList(int category_id, int cal_dimension) {
        return mAudioRemoteDataSource.loadTagList(category_id, cal_dimension);
    }

    @Override
    public Flowable<List<XMLYMetaData>> loadMetaDataList(int category_id) {
        return mAudioRemoteDataSource.loadMetaDataList(category_id);
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadBatchAlbum(String albumIds) {
        return mAudioRemoteDataSource.loadBatchAlbum(albumIds);
    }

    @Override
    public Flowable<AudioConfigModel> loadAudioConfig(boolean isRefreshCache) {
        // True fetches the config from the remote source; false reads the local copy through
        // getAudioConfig.
        if (isRefreshCache) {
            return mAudioRemoteDataSource.loadAudioConfig(isRefreshCache);
        } else {
            return mAudioLocalDataSource.getAudioConfig(isRefreshCache);
        }
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadAudioStudyHistory(String userId) {
        // Study history for a user is local only, whereas collected audio below is fetched
        // remotely.
        return mAudioLocalDataSource.loadAudioStudyHistory(userId);
    }

    @Override
    public Flowable<String> uploadLog(MultipartBody.Part file) {
        return mAudioRemoteDataSource.uploadLog(file);
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadCollectAudio(int page, int count) {
        // Paging by page and count is left entirely to the remote source.
        return mAudioRemoteDataSource.loadCollectAudio(page, count);
    }
}

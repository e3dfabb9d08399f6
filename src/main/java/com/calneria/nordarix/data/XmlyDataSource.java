/*
 * Declares the audio data contract that DataRepository and its remote and local sources implement,
 * every call returning an RxJava Flowable. Paged album calls take a category, a calcDimension, a
 * page and a count, track pages take page and pageSize, and several reads take a refresh flag that
 * DataRepository uses to pick remote or local.
 */
package com.calneria.nordarix.data;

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

/**
 * 喜马拉雅
 */
public interface XmlyDataSource {

    Flowable<List<XMLYAlbum>> searchAlbums(String keyword, int page, int pageSize);

    Flowable<XMLYAlbumList> getAlbumPage(int categoryId, String tagName, int calcDimension, int page, int count);

    Flowable<List<XMLYMetaData>> getMetaData(int category);

    /**
     * Takes a trackId where getTrackPage takes page and pageSize.
     */
    Flowable<XMLYTrackList> getTrackListPage(long albumId, long trackId, String sort);

    Flowable<List<XMLYAlbum>> getAllAlbums();

    /**
     * refresh true is served remotely and false locally by DataRepository, as for getCategories
     * and getAudioConfig.
     */
    Flowable<XMLYAlbum> getAlbumById(boolean refresh, long id);

    Flowable<List<XMLYCategory>> getCategories(boolean refresh);

    Flowable<AudioConfigModel> getAudioConfig(boolean refresh);

    Flowable<List<XMLYAlbum>> getRelatedAlbums(long albumId);

    Flowable<List<XMLYAlbum>> getCollectedAudio(int pageNo, int count);

    Flowable<AudioStudyHistoryModel> getAudioStudyHistory(long albumId, long trackId);

    Flowable<List<XMLYAlbum>> searchAlbumsOnline(String keyword, int page);

    Flowable<XMLYTrackList> getLastPlayTracks(long albumId, long trackId, int pageSize, String sort);

    Flowable<XMLYAlbum> getAlbumDetail(long albumId);

    /**
     * DataRepository always sends this to the remote source; collect is only passed through.
     */
    Flowable<Boolean> updateCollect(String type, String id, boolean collect);

    /**
     * The album ids arrive as one String, not a list.
     */
    Flowable<List<XMLYAlbum>> getAlbumsBatch(String albumIds);

    Flowable<XMLYAlbumList> getMetadataAlbums(int categoryId, String metadataAttributes, int calcDimension, int page, int count);

    Flowable<List<XMLYTag>> getTags(int categoryId, int type);

    Flowable<AuthUrl> getAuthUrl(long albumId, long trackId);

    /**
     * The log travels as a single multipart part built by the caller.
     */
    Flowable<String> uploadLog(MultipartBody.Part request);

    Flowable<List<XMLYAlbum>> getGuessLikeAlbums();

    Flowable<List<XMLYTrack>> getTracks(long albumId, String sort);

    Flowable<XMLYTrackList> getTrackPage(long albumId, int page, int pageSize, String sort);

    /**
     * Keyed by a String userId, while the other lookups use long album and track ids.
     */
    Flowable<List<XMLYAlbum>> loadAudioStudyHistory(String userId);
}

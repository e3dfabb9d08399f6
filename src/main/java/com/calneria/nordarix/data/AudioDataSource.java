/*
 * Declares every audio operation as an RxJava Flowable: album search and listings by category,
 * tag, metadata or keyword, album and track pages, downloaded albums and tracks, playback URLs,
 * collection, config, study history and log upload. AudioRepository implements it and picks a
 * remote or local source for each call.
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

public interface AudioDataSource {
    Flowable<List<XMLYAlbum>> searchAudio(String keyword, int pageNo);

    Flowable<XMLYAlbum> loadDownloadAlbum(long album_id);

    Flowable<List<XMLYAlbum>> loadDownloadAudio();

    Flowable<AuthUrl> loadAudioUrl(long albumId, long trackId);

    Flowable<List<XMLYAlbum>> loadGuessLikeAlbums();

    Flowable<List<XMLYAlbum>> loadRelativeAlbums(long albumId);

    Flowable<AudioStudyHistoryModel> loadPlayingTrack(long album_id, long track_id);

    Flowable<List<XMLYTrack>> loadDownloadTrack(long album_id, String orderBy);

    /**
     * This overload adds a track id and yields an XMLYTrackList rather than a plain list;
     * AudioRepository sends it to the local getTrackListPage.
     */
    Flowable<XMLYTrackList> loadDownloadTrack(long album_id, long track_id, String orderBy);


    Flowable<Boolean> addCollect(String type, String id, boolean collect);

    /**
     * In AudioRepository, true sends the call to the remote source and false to the local one;
     * loadCategoryList's loadRemote and loadAudioConfig's isRefreshCache follow the same split.
     */
    Flowable<XMLYAlbum> loadAlbumDetail(boolean loadRemote,long album_id);

    Flowable<List<XMLYCategory>> loadCategoryList(boolean loadRemote);

    Flowable<XMLYAlbumList> loadAlbumList(int category_id, String tag_name, int calc_dimension, int page, int count);

    Flowable<XMLYAlbumList> loadMetaDataAlbum(int category_id, String metadata_attributes, int calc_dimension, int page, int count);

    Flowable<List<XMLYAlbum>> loadKeywordAlbumList(String keyword, int page, int count);

    Flowable<XMLYTrackList> loadAlbumBrowse(long album_id, int page, int count, String sort);

    Flowable<XMLYTrackList> loadLastPlayTracks(long album_id, long track_id, int count, String sort);

    Flowable<List<XMLYTag>> loadTagList(int category_id, int cal_dimension);

    Flowable<List<XMLYMetaData>> loadMetaDataList(int category_id);

    /**
     * The ids arrive as one String, which AudioRepository passes through unchanged.
     */
    Flowable<List<XMLYAlbum>> loadBatchAlbum(String albumIds);

    Flowable<AudioConfigModel> loadAudioConfig(boolean isRefreshCache);

    Flowable<List<XMLYAlbum>> loadAudioStudyHistory(String userId);

    Flowable<String> uploadLog(MultipartBody.Part file);

    Flowable<List<XMLYAlbum>> loadCollectAudio(int page, int count);

}

/*
 * Serves audio catalogue data from on-device storage instead of a network, wrapping each lookup in
 * a Flowable that runs the lookup when it is subscribed. Categories and the audio config are JSON
 * strings cached by TextbookDao under fixed keys and parsed with Gson. Albums, tracks and study
 * history come from TextbookDao row lookups. Each implemented lookup emits one value and
 * completes, or signals ApiException when the lookup yields null, and also when it yields an empty
 * list for categories and history. getAllAlbums also asks AudioFileUtils which track files exist,
 * so it can keep only albums with downloads and total their sizes.
 */
package com.calneria.nordarix.data.local;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calneria.nordarix.data.XmlyDataSource;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.model.xmly.Album;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.util.AudioFileUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import exception.ApiException;

/**
 * One shared instance per process, reached through getInstance; the only state it keeps is the
 * context passed to the first call.
 */
public class AudioLocalDataSource implements XmlyDataSource {

    /**
     * Set lazily on the first getInstance call and kept from then on.
     */
    private static AudioLocalDataSource instance;
    private final Context context;

    private AudioLocalDataSource(@NonNull Context context) {
        // A null context is rejected here, so every later TextbookDao.getInstance(context) call
        // receives one.
        this.context = Preconditions.requireNonNullWithMessage(context, "context cannot be null");
    }

    /**
     * Only the first caller's context is kept, and later calls return the same object whatever
     * context they pass. The second null check inside the lock stops two threads that both passed
     * the first check from each building an instance.
     */
    public static AudioLocalDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (AudioLocalDataSource.class) {
                if (instance == null) {
                    instance = new AudioLocalDataSource(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Flowable<List<XMLYCategory>> getCategories(boolean forceUpdate) {
        // The lambda runs again on every subscription, so the cache is read fresh each time.
        // forceUpdate is not read on this path.
        return Flowable.create((FlowableOnSubscribe<List<XMLYCategory>>) emitter -> {
            String data = TextbookDao.getInstance(context).getDataCache("cache_audio_category_list");
            Type listType = new TypeToken<List<XMLYCategory>>() {
            }.getType();
            // Gson returns null for a null cached string, so a missing cache entry reaches the
            // error branch below, as a parsed empty array does.
            List<XMLYCategory> audios = new Gson().fromJson(data, listType);
            if (audios == null || audios.isEmpty()) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(audios);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<XMLYMetaData>> getMetaData(int categoryId) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> getAlbumsBatch(String albumIds) {
        return null;
    }

    @Override
    public Flowable<List<XMLYTag>> getTags(int categoryId, int type) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> getGuessLikeAlbums() {
        return null;
    }

    @Override
    public Flowable<XMLYAlbumList> getMetadataAlbums(int categoryId, String metadataAttributes, int calcDimension, int page, int count) {
        return null;
    }

    @Override
    public Flowable<XMLYAlbumList> getAlbumPage(int categoryId, String tagName, int calcDimension, int page, int count) {
        return null;
    }

    @Override
    public Flowable<XMLYAlbum> getAlbumById(boolean forceUpdate, long albumId) {
        // forceUpdate is not read; the album row is looked up by id each time the Flowable is
        // subscribed.
        return Flowable.create((FlowableOnSubscribe<XMLYAlbum>) emitter -> {
            XMLYAlbum audioAlbum = TextbookDao.getInstance(context).getAudioAlbum(albumId);
            if (audioAlbum == null) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(audioAlbum);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<XMLYAlbum>> getRelatedAlbums(long albumId) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> getCollectedAudio(int pageNo, int count) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> searchAlbums(String key, int page, int count) {
        return null;
    }

    @Override
    public Flowable<XMLYTrackList> getTrackListPage(long albumId, long trackId, String sort) {
        // Builds one page that holds every stored track of the album in the requested sort order.
        // trackId is not read, current_page is fixed at 1, and the total equals the number of
        // tracks returned.
        return Flowable.create((FlowableOnSubscribe<XMLYTrackList>) emitter -> {
            List<XMLYTrack> audioTracks = TextbookDao.getInstance(context).getAudioTracks(albumId, sort);
            // The album row supplies the title and large cover copied into the page; if either
            // lookup returns null the subscriber gets ApiException instead of a partial page.
            Album audioAlbum = TextbookDao.getInstance(context).getAudioAlbum(albumId);
            if (audioTracks == null || audioAlbum == null) {
                emitter.onError(new ApiException());
            } else {
                XMLYTrackList data = new XMLYTrackList();
                data.setAlbum_id(albumId);
                data.setAlbum_title(audioAlbum.getAlbumTitle());
                data.setCover_url_large(audioAlbum.getCoverUrlLarge());
                data.setCurrent_page(1);
                data.setTotalCount(audioTracks.size());
                data.setTracks(audioTracks);
                emitter.onNext(data);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<XMLYTrackList> getLastPlayTracks(long albumId, long trackId, int pageSize, String sort) {
        return null;
    }

    @Override
    public Flowable<XMLYTrackList> getTrackPage(long albumId, int page, int pageSize, String sort) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> getAllAlbums() {
        return Flowable.create((FlowableOnSubscribe<List<XMLYAlbum>>) emitter -> {
            List<XMLYAlbum> audioAlbumDbs = TextbookDao.getInstance(context).getAudioAlbums();
            if (audioAlbumDbs == null) {
                emitter.onError(new ApiException());
            } else {
                // Only albums with at least one downloaded track are returned
                List<XMLYAlbum> albums = new ArrayList<>();
                for (XMLYAlbum xmlyAlbum : audioAlbumDbs) {
                    // This overload of getAudioTracks takes no sort argument, unlike the one used
                    // by getTrackListPage and getTracks.
                    List<XMLYTrack> audioTracks = TextbookDao.getInstance(context).getAudioTracks(xmlyAlbum.getId());
                    boolean hasAudio = false;
                    int downloadSize = 0;
                    int downloadCount = 0;
                    if (audioTracks != null) {
                        for (XMLYTrack audioTrack : audioTracks) {
                            // hasAudio is given the album id, the track id and the extension taken
                            // from the track's download URL; only tracks it reports as present add
                            // to the count and size.
                            if (AudioFileUtils.hasAudio(xmlyAlbum.getId(), audioTrack.getId(), AudioFileUtils.getExtension(audioTrack.getDownloadUrl()))) {
                                hasAudio = true;
                                downloadCount++;
                                // For example, three stored tracks of which two are on disk, with
                                // download sizes 1200 and 800, give downloadCount 2 and
                                // downloadSize 2000.
                                downloadSize += audioTrack.getDownloadSize();
                            }
                        }
                    }
                    if (hasAudio) {
                        // The totals are written onto the album object that TextbookDao returned,
                        // so callers read them from the emitted albums.
                        xmlyAlbum.setDownloadTrackSize(downloadSize);
                        xmlyAlbum.setDownloadTrackCount(downloadCount);
                        albums.add(xmlyAlbum);
                    }
                }
                // When no album has a downloaded track, an empty list is emitted rather than an
                // error.
                emitter.onNext(albums);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<AudioStudyHistoryModel> getAudioStudyHistory(long albumId, long trackId) {
        return Flowable.create((FlowableOnSubscribe<AudioStudyHistoryModel>) emitter -> {
            // Looks up the history entry for this album and track pair; if there is none, the
            // subscriber gets ApiException.
            AudioStudyHistoryModel audioStudyHistoryModel = TextbookDao.getInstance(context).getAudioStudyHistory(albumId, trackId);
            if (audioStudyHistoryModel == null) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(audioStudyHistoryModel);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Boolean> updateCollect(String type, String id, boolean collect) {
        return null;
    }

    @Override
    public Flowable<AudioConfigModel> getAudioConfig(boolean forceUpdate) {
        return
                Flowable.create((FlowableOnSubscribe<AudioConfigModel>) emitter -> {
                    // Parsed from the string cached under this key on each subscription;
                    // forceUpdate is not read.
                    String data = TextbookDao.getInstance(context).getDataCache("cache_audio_hot");
                    AudioConfigModel audioConfigModel = new Gson().fromJson(data, AudioConfigModel.class);
                    if (audioConfigModel == null) {
                        emitter.onError(new ApiException());
                    } else {
                        emitter.onNext(audioConfigModel);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<XMLYAlbum> getAlbumDetail(long albumId) {
        return Flowable.create((FlowableOnSubscribe<XMLYAlbum>) emitter -> {
            // Performs the same row lookup as getAlbumById, without a forceUpdate argument.
            XMLYAlbum audioAlbum = TextbookDao.getInstance(context).getAudioAlbum(albumId);
            if (audioAlbum == null) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(audioAlbum);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<XMLYTrack>> getTracks(long albumId, String sort) {
        return Flowable.create((FlowableOnSubscribe<List<XMLYTrack>>) emitter -> {
            // Only a null track list is an error; an empty list is emitted as a normal result.
            List<XMLYTrack> audioTracks = TextbookDao.getInstance(context).getAudioTracks(albumId, sort);
            if (audioTracks == null) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(audioTracks);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);

    }

    @Override
    public Flowable<List<XMLYAlbum>> searchAlbumsOnline(String key, int page) {
        return null;
    }

    @Override
    public Flowable<List<XMLYAlbum>> loadAudioStudyHistory(String userId) {
        // Builds albums from the study history rows of the user. No matching rows fails with
        // ApiException rather than emitting an empty list.
        return Flowable.create((FlowableOnSubscribe<List<XMLYAlbum>>) emitter -> {
            List<AudioStudyHistoryModel> audioStudyHistory = TextbookDao.getInstance(context).getAudioStudyHistories(userId);
            List<XMLYAlbum> albums = new ArrayList<>();
            if (audioStudyHistory != null && !audioStudyHistory.isEmpty()) {
                for (AudioStudyHistoryModel audioStudyHistoryModel : audioStudyHistory) {
                    XMLYAlbum album = new XMLYAlbum();
                    // The ids are held as strings and parsed here. A non-numeric value throws
                    // NumberFormatException inside the lambda, and Flowable.create passes it to
                    // the subscriber as an error.
                    album.setId(Long.parseLong(audioStudyHistoryModel.getAlbumId()));
                    // The check runs while the new album holds only its id, so whether later rows
                    // for the same album are skipped depends on XMLYAlbum.equals. Each row that is
                    // kept supplies its album's single history track.
                    if (!albums.contains(album)) {
                        album.setAlbumTitle(audioStudyHistoryModel.getAlbumTitle());
                        album.setCoverUrlLarge(audioStudyHistoryModel.getCoverUrl());
                        XMLYTrack track = new XMLYTrack();
                        track.setId(Long.parseLong(audioStudyHistoryModel.getTrackId()));
                        track.setTrackTitle(audioStudyHistoryModel.getTrackTitle());
                        track.setLastPlayedMills((int) audioStudyHistoryModel.getPlayPosition());
                        List<XMLYTrack> historyTrack = new ArrayList<>();
                        historyTrack.add(track);
                        album.setHistoryTrack(historyTrack);
                        albums.add(album);
                    }
                }
                emitter.onNext(albums);
                emitter.onComplete();
            } else {
                emitter.onError(new ApiException());
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<AuthUrl> getAuthUrl(long albumId, long trackId) {
        return null;
    }

    @Override
    public Flowable<String> uploadLog(MultipartBody.Part request) {
        return null;
    }

}

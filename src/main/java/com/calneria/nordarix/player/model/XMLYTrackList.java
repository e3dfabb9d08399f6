/*
 * Holds one album's metadata, its track list and a playback cursor, and moves that cursor to the
 * previous or next track according to the current play mode. Gson fills the fields from JSON, and
 * Android's Parcel mechanism carries a copy between components. Callers check hasLast() or
 * hasNext() before calling last() or next(), because those two assume a non-null, non-empty list.
 * prepare() selects the first track when nothing is selected yet. The play mode is not parcelled,
 * so a restored copy always starts again in LOOP.
 */
package com.calneria.nordarix.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.calneria.nordarix.player.PlayMode;

import java.util.List;
import java.util.Random;

public class XMLYTrackList implements Parcelable {

    /**
     * Each field accepts either the snake_case or the camelCase JSON key when Gson reads it; Gson
     * writes the first name when serialising.
     */
    @SerializedName(value = "album_id", alternate = "albumId")
    private long album_id;
    @SerializedName(value = "album_title", alternate = "albumTitle")
    private String album_title;
    @SerializedName(value = "category_id", alternate = "categoryId")
    private int category_id;
    @SerializedName(value = "album_intro", alternate = "albumIntro")
    private String album_intro;
    @SerializedName(value = "cover_url", alternate = "coverUrl")
    private String cover_url;
    @SerializedName(value = "cover_url_small", alternate = "coverUrlSmall")
    private String cover_url_small;
    @SerializedName(value = "cover_url_middle", alternate = "coverUrlMiddle")
    private String cover_url_middle;
    @SerializedName(value = "cover_url_large", alternate = "coverUrlLarge")
    private String cover_url_large;
    @SerializedName(value = "total_page", alternate = "totalPage")
    private int total_page;
    @SerializedName(value = "total_count", alternate = "totalCount")
    private int totalCount;
    @SerializedName(value = "current_page", alternate = "currentPage")
    private int current_page;
    @SerializedName(value = "can_download", alternate = "canDownload")
    private boolean can_download;
    @SerializedName(value = "selling_point", alternate = "sellingPoint")
    private String selling_point;
    @SerializedName(value = "recommend_reason", alternate = "recommendReason")
    private String recommend_reason;
    @SerializedName(value = "short_rich_intro", alternate = "shortRichIntro")
    private String short_rich_intro;
    @SerializedName(value = "channel_play_count", alternate = "channelPlayCount")
    private int channel_play_count;
    @SerializedName(value = "source_desc", alternate = "sourceDesc")
    private String sourceDesc;
    /**
     * Has no annotation, so it maps to the JSON key "tracks"; stays null until Gson or setTracks
     * fills it.
     */
    private List<XMLYTrack> tracks;

    /**
     * -1 means no track is selected, the same value as NO_POSITION; setPlayingIndex does not check
     * it against the list size.
     */
    private int playingIndex = -1;
    /**
     * Decides how last() and next() move the cursor.
     */
    private PlayMode playMode = PlayMode.LOOP;

    public XMLYTrackList() {
    }

    /**
     * Picks a uniform random index and retries recursively while it lands on the playing index, so
     * the playing track is never repeated when there are two or more tracks. With exactly one
     * track it returns 0 even if that track is playing. An empty list makes nextInt(0) throw. With
     * 4 tracks, each draw repeats the current one with chance 1/4, so retries stay rare.
     */
    private int randomPlayIndex() {
        Random random = new Random();
        int index = random.nextInt(tracks.size());

        // Avoid picking the track that is already playing
        if (tracks.size() > 1 && index == playingIndex) {
            index = randomPlayIndex();
        }

        return index;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }


    public int getPlayingIndex() {
        return playingIndex;
    }

    public long getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(long album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getAlbum_intro() {
        return album_intro;
    }

    public void setAlbum_intro(String album_intro) {
        this.album_intro = album_intro;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover_url_small() {
        return cover_url_small;
    }

    public void setCover_url_small(String cover_url_small) {
        this.cover_url_small = cover_url_small;
    }

    public String getCover_url_middle() {
        return cover_url_middle;
    }

    public void setCover_url_middle(String cover_url_middle) {
        this.cover_url_middle = cover_url_middle;
    }

    public String getCover_url_large() {
        return cover_url_large;
    }

    public void setCover_url_large(String cover_url_large) {
        this.cover_url_large = cover_url_large;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public boolean isCan_download() {
        return can_download;
    }

    public void setCan_download(boolean can_download) {
        this.can_download = can_download;
    }

    public String getSelling_point() {
        return selling_point;
    }

    public void setSelling_point(String selling_point) {
        this.selling_point = selling_point;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public String getShort_rich_intro() {
        return short_rich_intro;
    }

    public void setShort_rich_intro(String short_rich_intro) {
        this.short_rich_intro = short_rich_intro;
    }

    public int getChannel_play_count() {
        return channel_play_count;
    }

    public void setChannel_play_count(int channel_play_count) {
        this.channel_play_count = channel_play_count;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTracks(List<XMLYTrack> tracks) {
        this.tracks = tracks;
    }

    public List<XMLYTrack> getTracks() {
        return tracks;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    /**
     * Returns null when there is no list or no selection; an index beyond the list makes get()
     * throw rather than return null.
     */
    public XMLYTrack getCurrentTrack() {
        if (tracks != null && playingIndex != -1) {
            return tracks.get(playingIndex);
        } else {
            return null;
        }
    }

    /**
     * Only checks for a non-empty list, because last() wraps around in every mode and so always
     * has a previous track.
     */
    public boolean hasLast() {
        return tracks != null && tracks.size() != 0;
    }

    /**
     * In LOOP, LIST and SINGLE the cursor steps back one and wraps: with 5 tracks, index 0 becomes
     * 4. SINGLE moves here too. From -1 the index goes to -2, which wraps to the last track.
     * SHUFFLE jumps to a random other track. An empty list leads to get(-1) and throws.
     */
    public XMLYTrack last() {
        switch (playMode) {
            case LOOP:
            case LIST:
            case SINGLE:
                playingIndex--;
                if (playingIndex < 0) {
                    playingIndex = tracks.size() - 1;
                }
                break;

            case SHUFFLE:
                playingIndex = randomPlayIndex();
                break;
        }

        return tracks.get(playingIndex);
    }

    /**
     * Returns false for a missing or empty list. When autoLoop is true in LIST mode it is true
     * only before the last track: with 3 tracks at index 2 it returns false, but with autoLoop
     * false it returns true. Every other mode returns true once tracks exist.
     */
    public boolean hasNext(boolean autoLoop) {
        return !(tracks == null || tracks.isEmpty()) && (!autoLoop || playMode != PlayMode.LIST || playingIndex + 1 < tracks.size());
    }

    /**
     * Steps forward and wraps, so with 3 tracks index 2 becomes 0, and an unselected cursor at -1
     * becomes 0. SHUFFLE picks a random track other than the current one.
     */
    public XMLYTrack next() {
        switch (playMode) {
            case LOOP:
            case LIST:
            case SINGLE:
                playingIndex++;
                if (playingIndex >= tracks.size()) {
                    playingIndex = 0;
                }
                break;

            case SHUFFLE:
                playingIndex = randomPlayIndex();
                break;
        }

        return tracks.get(playingIndex);
    }

    /**
     * Keeps any existing selection and only sets index 0 when nothing is selected. Returns whether
     * there is anything to play.
     */
    public boolean prepare() {
        boolean prepared = (tracks != null && !tracks.isEmpty());
        if (prepared && playingIndex == XMLYTrackList.NO_POSITION) {
            playingIndex = 0;
        }
        return prepared;
    }

    /**
     * Returns no special-content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor must read back in exactly
     * the same order; adding a field means changing both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.album_id);
        dest.writeString(this.album_title);
        dest.writeInt(this.category_id);
        dest.writeString(this.album_intro);
        dest.writeString(this.cover_url);
        dest.writeString(this.cover_url_small);
        dest.writeString(this.cover_url_middle);
        dest.writeString(this.cover_url_large);
        dest.writeInt(this.total_page);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.current_page);
        // A Parcel has no boolean writer in this path, so the flag travels as a byte, 1 or 0.
        dest.writeByte(this.can_download ? (byte) 1 : (byte) 0);
        dest.writeString(this.selling_point);
        dest.writeString(this.recommend_reason);
        dest.writeString(this.short_rich_intro);
        dest.writeInt(this.channel_play_count);
        dest.writeString(this.sourceDesc);
        // A null list is written as a -1 length, and createTypedArrayList turns that back into
        // null.
        dest.writeTypedList(this.tracks);
        // The cursor is parcelled but playMode is not.
        dest.writeInt(this.playingIndex);
    }

    /**
     * Mirrors writeToParcel field by field; any mismatch in order or type shifts every later read.
     */
    protected XMLYTrackList(Parcel in) {
        this.album_id = in.readLong();
        this.album_title = in.readString();
        this.category_id = in.readInt();
        this.album_intro = in.readString();
        this.cover_url = in.readString();
        this.cover_url_small = in.readString();
        this.cover_url_middle = in.readString();
        this.cover_url_large = in.readString();
        this.total_page = in.readInt();
        this.totalCount = in.readInt();
        this.current_page = in.readInt();
        this.can_download = in.readByte() != 0;
        this.selling_point = in.readString();
        this.recommend_reason = in.readString();
        this.short_rich_intro = in.readString();
        this.channel_play_count = in.readInt();
        this.sourceDesc = in.readString();
        // Each track is rebuilt through the XMLYTrack CREATOR.
        this.tracks = in.createTypedArrayList(XMLYTrack.CREATOR);
        this.playingIndex = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<XMLYTrackList> CREATOR = new Parcelable.Creator<XMLYTrackList>() {
        @Override
        public XMLYTrackList createFromParcel(Parcel source) {
            return new XMLYTrackList(source);
        }

        @Override
        public XMLYTrackList[] newArray(int size) {
            return new XMLYTrackList[size];
        }
    };

    /**
     * The value playingIndex holds when no track is selected; prepare() compares against it.
     */
    public final static int NO_POSITION = -1;
}

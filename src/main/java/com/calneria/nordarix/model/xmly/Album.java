/*
 * Holds one album's id, its texts, cover URLs in three sizes and two counts. Gson reads it from
 * JSON, and as a Parcelable it can be passed between Android components. A Parcel is a positional
 * stream without names, so the parcel constructor and writeToParcel must read and write the same
 * fields in the same order and with the same types. CREATOR is the factory Android uses to rebuild
 * instances.
 */
package com.calneria.nordarix.model.xmly;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A Ximalaya album as the audio API returns it. Keys come in snake_case or camelCase.
 */
public class Album implements Parcelable {
    private long id;
    /**
     * Each SerializedName takes the snake_case key as primary and the camelCase key as alternate,
     * so both key styles fill the same field; Gson writes the snake_case name.
     */
    @SerializedName(value = "album_title", alternate = "albumTitle")
    private String albumTitle;
    @SerializedName(value = "album_tags", alternate = "albumTags")
    private String albumTags;
    @SerializedName(value = "short_rich_intro", alternate = "shortRichIntro")
    private String shortRichIntro;
    @SerializedName(value = "recommend_reason", alternate = "recommendReason")
    private String recommendReason;
    @SerializedName(value = "cover_url_small", alternate = "coverUrlSmall")
    private String coverUrlSmall;
    @SerializedName(value = "cover_url_middle", alternate = "coverUrlMiddle")
    private String coverUrlMiddle;
    @SerializedName(value = "cover_url_large", alternate = "coverUrlLarge")
    private String coverUrlLarge;
    /**
     * The counts are longs and stay 0 when the JSON omits them.
     */
    @SerializedName(value = "include_track_count", alternate = "includeTrackCount")
    private long includeTrackCount;
    @SerializedName(value = "play_count", alternate = "playCount")
    private long playCount;

    /**
     * No-argument constructor for building an empty album and filling it through the setters.
     */
    public Album() {
    }

    /**
     * Reads back in exactly the order writeToParcel writes: a long id, seven Strings, then two
     * longs. A new field must be added at the same position in both methods, or every later field
     * reads shifted data.
     */
    protected Album(Parcel in) {
        id = in.readLong();
        albumTitle = in.readString();
        albumTags = in.readString();
        shortRichIntro = in.readString();
        recommendReason = in.readString();
        coverUrlSmall = in.readString();
        coverUrlMiddle = in.readString();
        coverUrlLarge = in.readString();
        includeTrackCount = in.readLong();
        playCount = in.readLong();
    }

    /**
     * Required by Parcelable. createFromParcel hands off to the parcel constructor, and newArray
     * returns an array of nulls of the given size.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor field for field. writeString accepts null
        // and readString gives it back as null, so missing texts survive the round trip.
        dest.writeLong(id);
        dest.writeString(albumTitle);
        dest.writeString(albumTags);
        dest.writeString(shortRichIntro);
        dest.writeString(recommendReason);
        dest.writeString(coverUrlSmall);
        dest.writeString(coverUrlMiddle);
        dest.writeString(coverUrlLarge);
        dest.writeLong(includeTrackCount);
        dest.writeLong(playCount);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    /**
     * Only id, title and the three cover URLs have setters; tags, intro, reason and both counts
     * can be set only by deserialization or by unparceling.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumTags() {
        return albumTags;
    }

    public String getShortRichIntro() {
        return shortRichIntro;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public long getPlayCount() {
        return playCount;
    }
}

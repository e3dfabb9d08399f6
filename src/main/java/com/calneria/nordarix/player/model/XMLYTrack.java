/*
 * Holds one audio track's data, filled by Gson from JSON and passed between Android components as
 * a Parcelable. Each SerializedName accepts both a snake_case key and its camelCase alternate, so
 * either spelling fills the field. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. The announcer, subordinatedAlbum and trackCoverBitmap fields are not
 * part of the parcel form, so a copy rebuilt from a Parcel has them null. Equality rests only on
 * id and albumId, and getCoverUrl picks the largest cover URL that is present.
 */
package com.calneria.nordarix.player.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.calneria.nordarix.model.XMLYAnnouncer;

import java.util.Objects;

/**
 * Mutable bean with public getters and setters for every field; nothing here validates values or
 * keeps fields consistent with each other.
 */
public class XMLYTrack implements Parcelable {
    /**
     * One of the two identity fields, with albumId; it has no SerializedName, so Gson matches the
     * JSON key "id" directly.
     */
    private long id;                    //单曲id
    /**
     * Gson reads "album_id" or "albumId" and writes "album_id"; the same value/alternate pattern
     * holds for every annotated field below.
     */
    @SerializedName(value = "album_id", alternate = "albumId")
    private long albumId;             //专辑id
    private String kind;
    @SerializedName(value = "category_id", alternate = "categoryId")
    private int categoryId;             //专辑所属分类
    @SerializedName(value = "track_title", alternate = "trackTitle")
    private String trackTitle;          //	声音标题
    @SerializedName(value = "track_tags", alternate = "trackTags")
    private String trackTags;           //声音标签
    @SerializedName(value = "track_intro", alternate = "trackIntro")
    private String trackIntro;          //声音简介
    @SerializedName(value = "track_rich_intro", alternate = "trackRichIntro")
    private String trackRichIntro;          //声音富文本简介
    @SerializedName(value = "cover_url_small", alternate = "coverUrlSmall")
    private String coverUrlSmall;       //	封面图(小)
    @SerializedName(value = "cover_url_middle", alternate = "coverUrlMiddle")
    private String coverUrlMiddle;      //	封面图(中)
    @SerializedName(value = "cover_url_large", alternate = "coverUrlLarge")
    private String coverUrlLarge;       //	封面图(大)
    /**
     * Not written to the Parcel, so it is null after a Parcelable round trip even when it was set
     * before.
     */
    private XMLYAnnouncer announcer;        //主播信息
    private int duration;               //	单曲时长
    @SerializedName(value = "play_count", alternate = "playCount")
    private int playCount;              //	播放数
    @SerializedName(value = "favorite_count", alternate = "favoriteCount")
    private int favoriteCount;          //	收藏数
    @SerializedName(value = "comment_count", alternate = "commentCount")
    private int commentCount;           //	评论数
    @SerializedName(value = "play_url_32", alternate = "playUrl32")
    private String playUrl32;           //	播放地址32
    /**
     * Sizes are kept as strings, not numbers, so callers must parse them before doing any
     * arithmetic.
     */
    @SerializedName(value = "play_size_32", alternate = "playSize32")
    private String playSize32;          //播放地址32 大小
    @SerializedName(value = "play_url_64", alternate = "playUrl64")
    private String playUrl64;          //	播放地址64
    @SerializedName(value = "play_size_64", alternate = "playSize64")
    private String playSize64;         //	播放地址64 大小
    @SerializedName(value = "play_url_64_m4a", alternate = "playUrl64M4a")
    private String playUrl64M4a;          //	播放地址64 m4a
    @SerializedName(value = "play_size_64_m4a", alternate = "playSize64M4a")
    private String playSize64M4a;          //	播放地址64 m4a 大小
    @SerializedName(value = "play_url_24_m4a", alternate = "playUrl24M4a")
    private String playUrl24M4a;          //	播放地址24 m4a
    @SerializedName(value = "play_size_24_m4a", alternate = "playSize24M4a")
    private String playSize24M4a;          //	播放地址24 m4a 大小
    @SerializedName(value = "play_url_amr", alternate = "playUrlAmr")
    private String playUrlAmr;          //	播放地址amr
    @SerializedName(value = "play_size_amr", alternate = "playSizeAmr")
    private String playSizeAmr;          //	播放地址amr 大小
    @SerializedName(value = "contain_video", alternate = "containVideo")
    private boolean containVideo;           //	是否包含视频
    /**
     * Nested JSON object mapped to SubordinatedAlbumBean; like announcer, it is left out of the
     * Parcel form.
     */
    @SerializedName(value = "subordinated_album", alternate = "subordinatedAlbum")
    private SubordinatedAlbumBean subordinatedAlbum;
    private int source;
    private String sourceDesc;          //声音来源
    @SerializedName(value = "vip_first_status", alternate = "vipFirstStatus")
    private int vipFirstStatus;
    @SerializedName(value = "updated_at", alternate = "updatedAt")
    private long updatedAt;             //最后一次更新的时间
    @SerializedName(value = "created_at", alternate = "createdAt")
    private long createdAt;             //创建时间
    @SerializedName(value = "order_num", alternate = "orderNum")
    private int orderNum;               //该声音在专辑中的序号

    //下载
    @SerializedName(value = "can_download", alternate = "canDownload")
    private boolean canDownload;        //是否可下载
    private long downloadTime;          //下载时间
    /**
     * The alternate array lets three JSON keys fill this one field; if several appear in one
     * object, Gson keeps whichever it reads last.
     */
    @SerializedName(value = "download_url", alternate = {"download_path", "downloadUrl"})
    private String downloadUrl;         //地址
    @SerializedName(value = "download_size", alternate = "downloadSize")
    private long downloadSize;          //大小

    /**
     * Has no SerializedName, so Gson uses the field name as the key; unlike the bitmap below, it
     * is carried through the Parcel.
     */
    private long lastPlayedMills;
    /**
     * Held only in memory: it is neither written to the Parcel nor printed by toString.
     */
    private Bitmap trackCoverBitmap;
    /**
     * check and playing have no JSON aliases; both are written to the Parcel as single bytes, last
     * in the order.
     */
    private boolean check;
    private boolean playing;

    /**
     * Android calls createFromParcel to rebuild a track through the protected Parcel constructor;
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<XMLYTrack> CREATOR = new Creator<XMLYTrack>() {
        public XMLYTrack createFromParcel(Parcel parcel) {
            return new XMLYTrack(parcel);
        }

        public XMLYTrack[] newArray(int size) {
            return new XMLYTrack[size];
        }
    };

    /**
     * Leaves every field at its Java default (0, false or null), so callers must fill whatever
     * they need through the setters.
     */
    public XMLYTrack() {
    }

    /**
     * Two tracks are equal when id and albumId both match, whatever their titles, URLs, check or
     * playing state. For example, a list's contains() still finds a track after setPlaying(true)
     * changes that flag. The instanceof test also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XMLYTrack)) return false;
        XMLYTrack track = (XMLYTrack) o;
        return id == track.id &&
                albumId == track.albumId;
    }

    /**
     * Hashes the same two fields that equals compares, so equal tracks land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, albumId);
    }

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getKind() {
        return kind;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackTags() {
        return trackTags;
    }

    public String getTrackIntro() {
        return trackIntro;
    }

    public String getTrackRichIntro() {
        return trackRichIntro;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public XMLYAnnouncer getAnnouncer() {
        return announcer;
    }

    public int getDuration() {
        return duration;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public String getPlaySize32() {
        return playSize32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public String getPlaySize64() {
        return playSize64;
    }

    public String getPlayUrl64M4a() {
        return playUrl64M4a;
    }

    public String getPlaySize64M4a() {
        return playSize64M4a;
    }

    public String getPlayUrl24M4a() {
        return playUrl24M4a;
    }

    public String getPlaySize24M4a() {
        return playSize24M4a;
    }

    public String getPlayUrlAmr() {
        return playUrlAmr;
    }

    public String getPlaySizeAmr() {
        return playSizeAmr;
    }

    public boolean isContainVideo() {
        return containVideo;
    }

    public SubordinatedAlbumBean getSubordinatedAlbum() {
        return subordinatedAlbum;
    }

    public int getSource() {
        return source;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public int getVipFirstStatus() {
        return vipFirstStatus;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public long getLastPlayedMills() {
        return lastPlayedMills;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Tries the large, then middle, then small URL, taking the first that TextUtils.isEmpty does
     * not reject (null or zero length). Example: large null, middle null, small "s.jpg" returns
     * "s.jpg". When all three are empty, it returns the small value as it stands, which may be
     * null.
     */
    public String getCoverUrl() {
        String coverUrl = getCoverUrlLarge();
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = getCoverUrlMiddle();
        }
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = getCoverUrlSmall();
        }
        return coverUrl;
    }

    public Bitmap getTrackCoverBitmap() {
        return trackCoverBitmap;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * Changing id after the track is in a HashSet or HashMap key changes its hashCode, and later
     * lookups then miss it; the same holds for setAlbumId.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public void setTrackTags(String trackTags) {
        this.trackTags = trackTags;
    }

    public void setTrackIntro(String trackIntro) {
        this.trackIntro = trackIntro;
    }

    public void setTrackRichIntro(String trackRichIntro) {
        this.trackRichIntro = trackRichIntro;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public void setAnnouncer(XMLYAnnouncer announcer) {
        this.announcer = announcer;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }

    public void setPlaySize32(String playSize32) {
        this.playSize32 = playSize32;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public void setPlaySize64(String playSize64) {
        this.playSize64 = playSize64;
    }

    public void setPlayUrl64M4a(String playUrl64M4a) {
        this.playUrl64M4a = playUrl64M4a;
    }

    public void setPlaySize64M4a(String playSize64M4a) {
        this.playSize64M4a = playSize64M4a;
    }

    public void setPlayUrl24M4a(String playUrl24M4a) {
        this.playUrl24M4a = playUrl24M4a;
    }

    public void setPlaySize24M4a(String playSize24M4a) {
        this.playSize24M4a = playSize24M4a;
    }

    public void setPlayUrlAmr(String playUrlAmr) {
        this.playUrlAmr = playUrlAmr;
    }

    public void setPlaySizeAmr(String playSizeAmr) {
        this.playSizeAmr = playSizeAmr;
    }

    public void setContainVideo(boolean containVideo) {
        this.containVideo = containVideo;
    }

    public void setSubordinatedAlbum(SubordinatedAlbumBean subordinatedAlbum) {
        this.subordinatedAlbum = subordinatedAlbum;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public void setVipFirstStatus(int vipFirstStatus) {
        this.vipFirstStatus = vipFirstStatus;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setLastPlayedMills(long lastPlayedMills) {
        this.lastPlayedMills = lastPlayedMills;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * The bitmap is kept only on this instance; copies made through the Parcel do not carry it.
     */
    public void setTrackCoverBitmap(Bitmap trackCoverBitmap) {
        this.trackCoverBitmap = trackCoverBitmap;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * Prints most fields but leaves out canDownload, downloadTime, downloadUrl, downloadSize and
     * the bitmap. Announcer and subordinatedAlbum are printed through their own toString, or as
     * "null" when unset.
     */
    @Override
    public String toString() {
        return "Track{" +
                "id=" + id +
                ", albumId=" + albumId +
                ", kind='" + kind + '\'' +
                ", categoryId=" + categoryId +
                ", trackTitle='" + trackTitle + '\'' +
                ", trackTags='" + trackTags + '\'' +
                ", trackIntro='" + trackIntro + '\'' +
                ", trackRichIntro='" + trackRichIntro + '\'' +
                ", coverUrlSmall='" + coverUrlSmall + '\'' +
                ", coverUrlMiddle='" + coverUrlMiddle + '\'' +
                ", coverUrlLarge='" + coverUrlLarge + '\'' +
                ", announcer=" + announcer +
                ", duration=" + duration +
                ", playCount=" + playCount +
                ", favoriteCount=" + favoriteCount +
                ", commentCount=" + commentCount +
                ", playUrl32='" + playUrl32 + '\'' +
                ", playSize32='" + playSize32 + '\'' +
                ", playUrl64='" + playUrl64 + '\'' +
                ", playSize64='" + playSize64 + '\'' +
                ", playUrl64M4a='" + playUrl64M4a + '\'' +
                ", playSize64M4a='" + playSize64M4a + '\'' +
                ", playUrl24M4a='" + playUrl24M4a + '\'' +
                ", playSize24M4a='" + playSize24M4a + '\'' +
                ", playUrlAmr='" + playUrlAmr + '\'' +
                ", playSizeAmr='" + playSizeAmr + '\'' +
                ", containVideo=" + containVideo +
                ", subordinatedAlbum=" + subordinatedAlbum +
                ", source=" + source +
                ", sourceDesc='" + sourceDesc + '\'' +
                ", vipFirstStatus=" + vipFirstStatus +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                ", orderNum=" + orderNum +
                ", lastPlayedMills=" + lastPlayedMills +
                ", check=" + check +
                ", playing=" + playing +
                '}';
    }

    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Adding, removing or reordering a field
     * on one side only shifts every later read onto the wrong bytes or the wrong type.
     */
    protected XMLYTrack(Parcel in) {
        this.id = in.readLong();
        this.albumId = in.readLong();
        this.kind = in.readString();
        this.categoryId = in.readInt();
        this.trackTitle = in.readString();
        this.trackTags = in.readString();
        this.trackIntro = in.readString();
        this.trackRichIntro = in.readString();
        this.coverUrlSmall = in.readString();
        this.coverUrlMiddle = in.readString();
        this.coverUrlLarge = in.readString();
        this.duration = in.readInt();
        this.playCount = in.readInt();
        this.favoriteCount = in.readInt();
        this.commentCount = in.readInt();
        this.playUrl32 = in.readString();
        this.playSize32 = in.readString();
        this.playUrl64 = in.readString();
        this.playSize64 = in.readString();
        this.playUrl64M4a = in.readString();
        this.playSize64M4a = in.readString();
        this.playUrl24M4a = in.readString();
        this.playSize24M4a = in.readString();
        this.playUrlAmr = in.readString();
        this.playSizeAmr = in.readString();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        this.containVideo = in.readByte() != 0;
        this.source = in.readInt();
        this.sourceDesc = in.readString();
        this.vipFirstStatus = in.readInt();
        this.updatedAt = in.readLong();
        this.createdAt = in.readLong();
        this.orderNum = in.readInt();
        // lastPlayedMills sits between orderNum and the download fields here and in writeToParcel;
        // both sides must keep that position.
        this.lastPlayedMills = in.readLong();
        this.canDownload = in.readByte() != 0;
        this.downloadTime = in.readLong();
        this.downloadUrl = in.readString();
        this.downloadSize = in.readLong();
        // The two flags are read last, matching the last two writes below.
        this.check = in.readByte() != 0;
        this.playing = in.readByte() != 0;
    }

    /**
     * The flags argument is ignored; every call writes the same fixed sequence of fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.albumId);
        dest.writeString(this.kind);
        dest.writeInt(this.categoryId);
        dest.writeString(this.trackTitle);
        dest.writeString(this.trackTags);
        dest.writeString(this.trackIntro);
        dest.writeString(this.trackRichIntro);
        dest.writeString(this.coverUrlSmall);
        dest.writeString(this.coverUrlMiddle);
        dest.writeString(this.coverUrlLarge);
        dest.writeInt(this.duration);
        dest.writeInt(this.playCount);
        dest.writeInt(this.favoriteCount);
        dest.writeInt(this.commentCount);
        dest.writeString(this.playUrl32);
        dest.writeString(this.playSize32);
        dest.writeString(this.playUrl64);
        dest.writeString(this.playSize64);
        dest.writeString(this.playUrl64M4a);
        dest.writeString(this.playSize64M4a);
        dest.writeString(this.playUrl24M4a);
        dest.writeString(this.playSize24M4a);
        dest.writeString(this.playUrlAmr);
        dest.writeString(this.playSizeAmr);
        // Written as 1 or 0 so the constructor's nonzero test gives back the same value.
        dest.writeByte(containVideo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.source);
        dest.writeString(this.sourceDesc);
        dest.writeInt(this.vipFirstStatus);
        dest.writeLong(this.updatedAt);
        dest.writeLong(this.createdAt);
        dest.writeInt(this.orderNum);
        // The download block (canDownload, downloadTime, downloadUrl, downloadSize) follows here,
        // in the same order the constructor reads it.
        dest.writeLong(this.lastPlayedMills);
        dest.writeByte(this.canDownload ? (byte) 1 : (byte) 0);
        dest.writeLong(this.downloadTime);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.downloadSize);
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        // This must stay the final write so that it pairs with the constructor's final read of
        // playing.
        dest.writeByte(this.playing ? (byte) 1 : (byte) 0);
    }

    /**
     * Plain holder for the nested album object. Its field names already match the snake_case JSON
     * keys, so Gson needs no annotations for it. It is not Parcelable, and the outer class never
     * writes it to a Parcel.
     */
    public static class SubordinatedAlbumBean {
        private String album_title;             //	专辑标题
        private String cover_url_large;         //	封面图(大)
        private String cover_url_middle;        //	封面图(中)
        private String cover_url_small;         //	封面图(小)
        /**
         * Nothing here keeps this id equal to the outer track's albumId; the two are filled
         * separately from the JSON.
         */
        private long id;                     //	所属专辑id

        public String getAlbum_title() {
            return album_title;
        }

        public String getCover_url_large() {
            return cover_url_large;
        }

        public String getCover_url_middle() {
            return cover_url_middle;
        }

        public String getCover_url_small() {
            return cover_url_small;
        }

        public long getId() {
            return id;
        }

        public void setAlbum_title(String album_title) {
            this.album_title = album_title;
        }

        public void setCover_url_large(String cover_url_large) {
            this.cover_url_large = cover_url_large;
        }

        public void setCover_url_middle(String cover_url_middle) {
            this.cover_url_middle = cover_url_middle;
        }

        public void setCover_url_small(String cover_url_small) {
            this.cover_url_small = cover_url_small;
        }

        /**
         * Plain setter; the nested bean has no equals or hashCode, so two instances compare by
         * reference.
         */
        public void setId(long id) {
            this.id = id;
        }
    }
}

/*
 * Album subclass that adds per-device state: collect and check flags, an item type for a
 * multi-item list adapter, download count and size, play history and a source description.
 * Identity is the album id alone, since equals and hashCode both read only getId, so albums with
 * the same id match even when their local state differs. getCoverUrl picks the first non-empty
 * cover URL, trying large, then middle, then small.
 */
package com.calneria.nordarix.model;

import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.calneria.nordarix.model.xmly.Album;
import com.calneria.nordarix.player.model.XMLYTrack;

import java.util.List;
import java.util.Objects;

public class XMLYAlbum extends Album implements Parcelable, MultiItemEntity {
    private boolean collect;// 是否已经被收藏过了
    private boolean check; // 是否被选中
    private int itemType;
    /**
     * Gson writes this field as quality_score and, when reading, accepts either quality_score or
     * qualityScore.
     */
    @SerializedName(value = "quality_score", alternate = "qualityScore")
    private String qualityScore;

    private int downloadTrackCount; // 下载的集数
    /**
     * A long, so sizes above the int range still fit.
     */
    private long downloadTrackSize; // 专辑占用的空间
    private List<XMLYTrack> historyTrack; // 专辑播放历史

    private String sourceDesc;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof XMLYAlbum)) {
            return false;
        }

        Album album = (Album)obj;
        return this.getId() == album.getId();
    }

    public String getCoverUrl() {
        // TextUtils.isEmpty treats both null and "" as empty. For example, if large is "" and
        // middle is null, small is returned. If all three are empty, the small value is returned
        // as is.
        String coverUrl = getCoverUrlLarge();
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = getCoverUrlMiddle();
        }
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = getCoverUrlSmall();
        }
        return coverUrl;
    }

    public int getDownloadTrackCount() {
        return downloadTrackCount;
    }

    public long getDownloadTrackSize() {
        return downloadTrackSize;
    }

    public List<XMLYTrack> getHistoryTrack() {
        return historyTrack;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getQualityScore() {
        return qualityScore;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getId());
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setDownloadTrackCount(int downloadTrackCount) {
        this.downloadTrackCount = downloadTrackCount;
    }

    public void setDownloadTrackSize(long downloadTrackSize) {
        this.downloadTrackSize = downloadTrackSize;
    }

    public void setHistoryTrack(List<XMLYTrack> historyTrack) {
        this.historyTrack = historyTrack;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setQualityScore(String qualityScore) {
        this.qualityScore = qualityScore;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }
}

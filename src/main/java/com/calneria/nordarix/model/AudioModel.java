/*
 * Describes one lesson's audio entry inside a book, together with its playback position. It can be
 * shown as a row in a multi-type list and passed between Android components as a Parcel. Identity
 * rests on the publishing, book and lesson ids alone: equals and hashCode ignore the name,
 * progress and flags, so a model whose progress changes still matches its copy in a list or set.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.calneria.nordarix.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Objects;

public class AudioModel implements MultiItemEntity, Parcelable {

    /**
     * 是否新增
     */
    private boolean isNewAdd;
    private String publishingId;
    private String bookId;
    private String lessonID;
    private String lessonName;
    /**
     * Id of the sentence currently playing; it is stored as given and is not checked against
     * progress here.
     */
    private int sentenceIdInPlaying;
    /**
     * progress and maxProgress are separate ints with no range check, so nothing here keeps
     * progress at or below maxProgress.
     */
    private int progress;
    private int maxProgress;
    /**
     * 播放音频列表时是否高亮显示
     */
    private boolean hightLight;

    /**
     * Reads nine values in the same order writeToParcel writes them. Booleans come back as bytes,
     * so 1 becomes true and 0 becomes false. Reordering either side shifts every later field.
     */
    protected AudioModel(Parcel in) {
        isNewAdd = in.readByte() != 0;
        publishingId = in.readString();
        bookId = in.readString();
        lessonID = in.readString();
        lessonName = in.readString();
        sentenceIdInPlaying = in.readInt();
        progress = in.readInt();
        maxProgress = in.readInt();
        hightLight = in.readByte() != 0;
    }

    /**
     * Lets the Android framework rebuild AudioModel objects from a Parcel; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<AudioModel> CREATOR = new Creator<AudioModel>() {
        @Override
        public AudioModel createFromParcel(Parcel in) {
            return new AudioModel(in);
        }

        @Override
        public AudioModel[] newArray(int size) {
            return new AudioModel[size];
        }
    };

    public String getBookId() {
        return bookId;
    }

    /**
     * Always returns 1, so every AudioModel takes the same view type in a multi-item adapter,
     * whatever its fields hold.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public String getLessonID() {
        return lessonID;
    }

    public String getLessonName() {
        return lessonName;
    }

    /**
     * Two models are equal when all three ids match, with null matching only null. For example,
     * ids (p1, b1, null) equal (p1, b1, null) but not (p1, b1, l1). The instanceof check lets a
     * subclass instance compare equal to a base one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioModel)) return false;
        AudioModel audioModel = (AudioModel) o;
        return same(publishingId, audioModel.publishingId) && same(bookId, audioModel.bookId) && same(lessonID, audioModel.lessonID);
    }

    /**
     * Null-tolerant string comparison, used by equals for each id, that treats two nulls as equal.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Hashes the same three ids that equals compares, so equal models share a hash.
     * java.util.Objects needs API 19, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        return Objects.hash(publishingId, bookId, lessonID);
    }

    public boolean isHightLight() {
        return hightLight;
    }

    public boolean isNewAdd() {
        return isNewAdd;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setHightLight(boolean hightLight) {
        this.hightLight = hightLight;
    }

    public void setLessonID(String lessonID) {
        this.lessonID = lessonID;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public void setNewAdd(boolean newAdd) {
        isNewAdd = newAdd;
    }

    public String getPublishingId() {
        return publishingId;
    }

    public void setPublishingId(String publishingId) {
        this.publishingId = publishingId;
    }

    public int getSentenceIdInPlaying() {
        return sentenceIdInPlaying;
    }

    public void setSentenceIdInPlaying(int sentenceIdInPlaying) {
        this.sentenceIdInPlaying = sentenceIdInPlaying;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * No-arg constructor: strings start null, ints 0 and flags false, for code that fills fields
     * through setters.
     */
    public AudioModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AudioModel{" +
                "isNewAdd=" + isNewAdd +
                ", publishingId='" + publishingId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", lessonID='" + lessonID + '\'' +
                ", lessonName='" + lessonName + '\'' +
                ", sentenceIdInPlaying=" + sentenceIdInPlaying +
                ", progress=" + progress +
                ", maxProgress=" + maxProgress +
                ", hightLight=" + hightLight +
                '}';
    }

    /**
     * Writes each boolean as one byte (1 or 0) and every field in declaration order; this order is
     * the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isNewAdd ? 1 : 0));
        dest.writeString(publishingId);
        dest.writeString(bookId);
        dest.writeString(lessonID);
        dest.writeString(lessonName);
        dest.writeInt(sentenceIdInPlaying);
        dest.writeInt(progress);
        dest.writeInt(maxProgress);
        dest.writeByte((byte) (hightLight ? 1 : 0));
    }
}

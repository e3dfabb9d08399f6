/*
 * Holds one sentence of a lesson and passes it between Android components as a Parcelable. It
 * stores ids, a page number, two sets of begin and end times (plain and CN), start and end
 * coordinates kept as strings, and display text in EN and CN forms. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, because a Parcel carries no
 * field names. equals and hashCode both use only lessonId, sentenceId and pageNo, so two sentences
 * that match on those three are equal even if their times, coordinates or text differ.
 */
package com.calneria.nordarix.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import java.util.Objects;

public class SentenceModel implements Parcelable {

    private int kindId;
    private String lessonId;
    private int sentenceId;
    private int pageNo;
    private String beginTime;
    private String endTime;
    private String beginTimeCN;
    private String endTimeCN;
    private String startX;
    private String startY;
    private String endX;
    private String endY;
    private String displayEN;
    private String displayCN;

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fourteen values in a fixed order: three ints and eleven strings. The Parcel
        // constructor reads them back in exactly this order, so a new field must go at the same
        // spot in both methods.
        dest.writeInt(this.kindId);
        dest.writeString(this.lessonId);
        dest.writeInt(this.sentenceId);
        dest.writeInt(this.pageNo);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.beginTimeCN);
        dest.writeString(this.endTimeCN);
        dest.writeString(this.startX);
        dest.writeString(this.startY);
        dest.writeString(this.endX);
        dest.writeString(this.endY);
        dest.writeString(this.displayEN);
        dest.writeString(this.displayCN);
    }

    /**
     * Leaves every string null and every int 0 until the setters fill them.
     */
    public SentenceModel() {
    }

    /**
     * Reads in the order writeToParcel wrote. Any mismatch shifts every later value into the wrong
     * field.
     */
    protected SentenceModel(Parcel in) {
        this.kindId = in.readInt();
        this.lessonId = in.readString();
        this.sentenceId = in.readInt();
        this.pageNo = in.readInt();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.beginTimeCN = in.readString();
        this.endTimeCN = in.readString();
        this.startX = in.readString();
        this.startY = in.readString();
        this.endX = in.readString();
        this.endY = in.readString();
        this.displayEN = in.readString();
        this.displayCN = in.readString();
    }

    /**
     * Android finds this factory by its public static name CREATOR and uses it to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SentenceModel> CREATOR = new Parcelable.Creator<SentenceModel>() {
        @Override
        public SentenceModel createFromParcel(Parcel source) {
            return new SentenceModel(source);
        }

        @Override
        public SentenceModel[] newArray(int size) {
            // Returns an array of nulls of the given size, which the framework then fills.
            return new SentenceModel[size];
        }
    };

    public String getBeginTime() {
        return beginTime;
    }

    public String getBeginTimeCN() {
        return beginTimeCN;
    }

    public String getDisplayCN() {
        return displayCN;
    }

    public String getDisplayEN() {
        return displayEN;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeCN() {
        return endTimeCN;
    }

    public String getEndX() {
        return endX;
    }

    public String getEndY() {
        return endY;
    }

    public int getKindId() {
        return kindId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getSentenceId() {
        return sentenceId;
    }

    public String getStartX() {
        return startX;
    }

    public String getStartY() {
        return startY;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setBeginTimeCN(String beginTimeCN) {
        this.beginTimeCN = beginTimeCN;
    }

    public void setDisplayCN(String displayCN) {
        this.displayCN = displayCN;
    }

    public void setDisplayEN(String displayEN) {
        this.displayEN = displayEN;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeCN(String endTimeCN) {
        this.endTimeCN = endTimeCN;
    }

    public void setEndX(String endX) {
        this.endX = endX;
    }

    public void setEndY(String endY) {
        this.endY = endY;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setSentenceId(int sentenceId) {
        this.sentenceId = sentenceId;
    }

    public void setStartX(String startX) {
        this.startX = startX;
    }

    public void setStartY(String startY) {
        this.startY = startY;
    }

    @Override
    public String toString() {
        // Includes every field; strings are quoted, so a null lessonId prints as lessonId='null'.
        return "SentenceModel{" +
                "kindId=" + kindId +
                ", lessonId='" + lessonId + '\'' +
                ", sentenceId=" + sentenceId +
                ", pageNo=" + pageNo +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", beginTimeCN='" + beginTimeCN + '\'' +
                ", endTimeCN='" + endTimeCN + '\'' +
                ", startX='" + startX + '\'' +
                ", startY='" + startY + '\'' +
                ", endX='" + endX + '\'' +
                ", endY='" + endY + '\'' +
                ", displayEN='" + displayEN + '\'' +
                ", displayCN='" + displayCN + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // A reference to the same object returns true before any field is read.
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false; an instance of a subclass
        // can still compare equal.
        if (!(o instanceof SentenceModel)) return false;
        SentenceModel that = (SentenceModel) o;
        // Compares the two ints first and then lessonId through its own equals. This instance's
        // lessonId must be non-null here, while the other side's may be null, which gives false.
        return sentenceId == that.sentenceId &&
                pageNo == that.pageNo &&
                lessonId.equals(that.lessonId);
    }

    /**
     * Hashes the same three fields that equals compares, so equal sentences get equal hash codes.
     * The annotation limits the method to API 19 and up, where java.util.Objects is available.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        return (Objects.hash(lessonId, sentenceId, pageNo));
    }
}

/*
 * Describes one lesson of a book (id, kind, title, subtitle, word count, first page and a check
 * flag) and can travel between Android components as a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order, because a Parcel holds values by position, not by
 * name.
 */
package com.calneria.nordarix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonModel implements Parcelable {

    private String lessonId;
    private int kindId;
    private String lessonTitle;
    private String lessonSubtitle;
    private int wordSize;
    /**
     * Stored and returned unchanged; the class applies no range to it.
     */
    private int beginPage;
    private boolean check;

    /**
     * Reads seven values in writeToParcel's order; check is read back from a byte, and any nonzero
     * value means true.
     */
    protected LessonModel(Parcel in) {
        lessonId = in.readString();
        kindId = in.readInt();
        lessonTitle = in.readString();
        lessonSubtitle = in.readString();
        wordSize = in.readInt();
        beginPage = in.readInt();
        check = in.readByte() != 0;
    }

    /**
     * Framework hook that rebuilds LessonModel objects from a Parcel and makes arrays of nulls of
     * the requested size.
     */
    public static final Creator<LessonModel> CREATOR = new Creator<LessonModel>() {
        @Override
        public LessonModel createFromParcel(Parcel in) {
            return new LessonModel(in);
        }

        @Override
        public LessonModel[] newArray(int size) {
            return new LessonModel[size];
        }
    };

    public int getBeginPage() {
        return beginPage;
    }

    public int getKindId() {
        return kindId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getLessonSubtitle() {
        return lessonSubtitle;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public int getWordSize() {
        return wordSize;
    }

    public boolean isCheck() {
        return check;
    }

    public void setBeginPage(int beginPage) {
        this.beginPage = beginPage;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setLessonSubtitle(String lessonSubtitle) {
        this.lessonSubtitle = lessonSubtitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public void setWordSize(int wordSize) {
        this.wordSize = wordSize;
    }

    /**
     * Leaves strings null, ints 0 and check false, for code that fills fields through setters.
     */
    public LessonModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in declaration order, with check as byte 1 or 0. A new field must be added at
     * the same position in the Parcel constructor as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lessonId);
        dest.writeInt(kindId);
        dest.writeString(lessonTitle);
        dest.writeString(lessonSubtitle);
        dest.writeInt(wordSize);
        dest.writeInt(beginPage);
        dest.writeByte((byte) (check ? 1 : 0));
    }
}

/*
 * Holds one sentence of a book page: its place on the page as corner coordinates, the English text
 * and its translation, audio links and duration, a voice timbre choice, optional sub-sentences and
 * an evaluation result. Identity rests on book, sentence id and page number only, so two copies
 * that differ in text or flags still compare equal. The object is passed between Android
 * components through Parcel, and the write order in writeToParcel must match the read order in the
 * Parcel constructor exactly. The check flag and the evaluation result are not written, so a copy
 * read back has them at false and null.
 */
package com.alvimex.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvimex.book.player.MediaResource;

import java.util.List;
import java.util.Objects;

/**
 *备注: 课文中的句子
 */
public class Sentence implements Parcelable, MediaResource {

    private String bookId;
    private String pageId;
    private long sentenceId;
    private int pageNo;
    private int sortNum;
    /**
     * The four corner values are stored as strings, not numbers, so any layout code has to parse
     * them before use.
     */
    private String startX;      //左上角的x坐标
    private String startY;      //左上角的y坐标
    private String endX;        //右下角的x坐标
    private String endY;        //右下角的y坐标
    private String displayEN;   //句子原文
    private String displayCN;   //句子原文的翻译
    private String displayEnUrl; //句子原文语音地址
    private long duration;    //句子语音时长
    private String displayCnUrl;
    private String createAt;
    private String updateAt;
    private int repeatFlag;
    private boolean readable;

    /**
     * Each child is parceled through SubSentence's own writer, which drops its evaluation result
     * and its isPlaying and expand flags.
     */
    private List<SubSentence> children; //子句
    /**
     * Not parceled, so a copy read from a Parcel always starts unchecked.
     */
    private boolean check;  //是否勾选
    /**
     * Public and written to the Parcel, unlike check, so a parceled copy keeps the playing state.
     */
    public boolean isPlaying; //正在播放
    private String timbreId;   //语音音色ID
    private String timbreName; //语音音色名称
    private boolean timbreVip; //语音音色是否需要会员
    /**
     * Starts at -1 on every new instance, and it is parceled, so a copy keeps whatever value was
     * set.
     */
    public int subId = -1;
    /**
     * Not written to the Parcel, so it is lost when the sentence is parceled and read back.
     */
    private SpeechEvaluationBean speechEvaluation;  //语音评测结果

    /**
     * Leaves every field at its Java default except subId, which its field initializer sets to -1.
     */
    public Sentence() {
    }

    public String getBookId() {
        return bookId;
    }

    public List<SubSentence> getChildren() {
        return children;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getDisplayCN() {
        return displayCN;
    }

    public String getDisplayCnUrl() {
        return displayCnUrl;
    }

    public String getDisplayEN() {
        return displayEN;
    }

    public String getDisplayEnUrl() {
        return displayEnUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getEndX() {
        return endX;
    }

    public String getEndY() {
        return endY;
    }

    public String getPageId() {
        return pageId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getRepeatFlag() {
        return repeatFlag;
    }

    public long getSentenceId() {
        return sentenceId;
    }

    public int getSortNum() {
        return sortNum;
    }

    public SpeechEvaluationBean getSpeechEvaluation() {
        return speechEvaluation;
    }

    public String getStartX() {
        return startX;
    }

    public String getStartY() {
        return startY;
    }

    public String getTimbreId() {
        return timbreId;
    }

    public String getTimbreName() {
        return timbreName;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isTimbreVip() {
        return timbreVip;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setChildren(List<SubSentence> children) {
        this.children = children;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDisplayCN(String displayCN) {
        this.displayCN = displayCN;
    }

    public void setDisplayCnUrl(String displayCnUrl) {
        this.displayCnUrl = displayCnUrl;
    }

    public void setDisplayEN(String displayEN) {
        this.displayEN = displayEN;
    }

    public void setDisplayEnUrl(String displayEnUrl) {
        this.displayEnUrl = displayEnUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndX(String endX) {
        this.endX = endX;
    }

    public void setEndY(String endY) {
        this.endY = endY;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public void setRepeatFlag(int repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public void setSentenceId(long sentenceId) {
        this.sentenceId = sentenceId;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public void setSpeechEvaluation(SpeechEvaluationBean speechEvaluation) {
        this.speechEvaluation = speechEvaluation;
    }

    public void setStartX(String startX) {
        this.startX = startX;
    }

    public void setStartY(String startY) {
        this.startY = startY;
    }

    public void setTimbreId(String timbreId) {
        this.timbreId = timbreId;
    }

    public void setTimbreName(String timbreName) {
        this.timbreName = timbreName;
    }

    public void setTimbreVip(boolean timbreVip) {
        this.timbreVip = timbreVip;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    @Override
    public String toString() {
        // Prints only the identity fields and both texts; coordinates, audio links and children
        // are left out.
        return "Sentence{" +
                "bookId='" + bookId + '\'' +
                ", pageId='" + pageId + '\'' +
                ", sentenceId=" + sentenceId +
                ", pageNo=" + pageNo +
                ", displayEN='" + displayEN + '\'' +
                ", displayCN='" + displayCN + '\'' +
                '}';
    }

    /**
     * Equality uses bookId, sentenceId and pageNo only. For example, two instances with bookId
     * "b1", sentenceId 7 and pageNo 3 are equal even if displayEN differs. The instanceof test
     * also accepts subclasses.
     */
    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (!(another instanceof Sentence)) {
            return false;
        }
        Sentence sentence = (Sentence) another;
        return sentenceId == sentence.sentenceId
                && pageNo == sentence.pageNo
                && Objects.equals(bookId, sentence.bookId);
    }

    /**
     * Hashes the same three fields that equals compares, so equal sentences always produce the
     * same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(bookId, sentenceId, pageNo);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Adding,
     * removing or reordering a field here without the same change there shifts every later read.
     * Booleans go out as one byte each, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeString(this.pageId);
        dest.writeLong(this.sentenceId);
        dest.writeInt(this.pageNo);
        dest.writeInt(this.sortNum);
        dest.writeString(this.startX);
        dest.writeString(this.startY);
        dest.writeString(this.endX);
        dest.writeString(this.endY);
        dest.writeString(this.displayEN);
        dest.writeString(this.displayCN);
        dest.writeString(this.displayEnUrl);
        dest.writeLong(this.duration);
        dest.writeString(this.displayCnUrl);
        dest.writeString(this.createAt);
        dest.writeString(this.updateAt);
        dest.writeInt(this.repeatFlag);
        dest.writeByte(this.readable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.subId);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        // Written through SubSentence.writeToParcel and rebuilt in the constructor with
        // createTypedArrayList and SubSentence.CREATOR.
        dest.writeTypedList(this.children);
        dest.writeString(this.timbreId);
        dest.writeString(this.timbreName);
        dest.writeByte(this.timbreVip ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, and a non-zero byte becomes
     * true. The field initializer sets subId to -1 first, then the value read here replaces it;
     * check and speechEvaluation are never read and keep their defaults.
     */
    protected Sentence(Parcel in) {
        this.bookId = in.readString();
        this.pageId = in.readString();
        this.sentenceId = in.readLong();
        this.pageNo = in.readInt();
        this.sortNum = in.readInt();
        this.startX = in.readString();
        this.startY = in.readString();
        this.endX = in.readString();
        this.endY = in.readString();
        this.displayEN = in.readString();
        this.displayCN = in.readString();
        this.displayEnUrl = in.readString();
        this.duration = in.readLong();
        this.displayCnUrl = in.readString();
        this.createAt = in.readString();
        this.updateAt = in.readString();
        this.repeatFlag = in.readInt();
        this.readable = in.readByte() != 0;
        this.subId = in.readInt();
        this.isPlaying = in.readByte() != 0;
        this.children = in.createTypedArrayList(SubSentence.CREATOR);
        this.timbreId = in.readString();
        this.timbreName = in.readString();
        this.timbreVip = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild single instances and
     * typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<Sentence> CREATOR = new Parcelable.Creator<Sentence>() {
        @Override
        public Sentence createFromParcel(Parcel source) {
            return new Sentence(source);
        }

        @Override
        public Sentence[] newArray(int size) {
            return new Sentence[size];
        }
    };
}

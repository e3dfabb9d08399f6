/*
 * Holds one sub-sentence of a Sentence: its text, translation and English audio link, its begin
 * and end times, an evaluation result and playing and expanded flags. Identity is book, parent
 * sentence id and own id, and equals accepts only this exact class. Parceling writes a subset of
 * the fields in a fixed order that the Parcel constructor mirrors; speechEvaluation, isPlaying and
 * expand are not written, so children rebuilt inside a parceled Sentence come back with them null
 * or false.
 */
package com.alvimex.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvimex.book.player.MediaResource;

import java.util.Objects;

/**
 *备注: 子句
 */
public class SubSentence implements Parcelable, MediaResource {

    private String bookId;
    /**
     * This is an int, while Sentence.sentenceId is a long, so copying Sentence's value into it
     * needs a narrowing cast.
     */
    private int sentenceId;
    private int id;
    private int sort;
    private int pageNo;
    /**
     * Parceled with writeDouble, so fractional times survive a round trip through a Parcel.
     */
    private double beginTime;
    private double endTime;
    private String displayEN;   //句子原文
    private String displayCN;   //句子原文的翻译
    private String displayEnUrl; //句子原文语音地址
    private String createAt;
    private String updateAt;
    private SpeechEvaluationBean speechEvaluation;

    /**
     * Neither flag is parceled, so a copy read from a Parcel starts with both false.
     */
    public boolean isPlaying;
    public boolean expand;  //展开句子中单词听读情况

    public SubSentence() {
    }

    public double getBeginTime() {
        return beginTime;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getDisplayCN() {
        return displayCN;
    }

    public String getDisplayEN() {
        return displayEN;
    }

    public String getDisplayEnUrl() {
        return displayEnUrl;
    }

    public double getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getSentenceId() {
        return sentenceId;
    }

    public int getSort() {
        return sort;
    }

    public SpeechEvaluationBean getSpeechEvaluation() {
        return speechEvaluation;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setBeginTime(double beginTime) {
        this.beginTime = beginTime;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setDisplayCN(String displayCN) {
        this.displayCN = displayCN;
    }

    public void setDisplayEN(String displayEN) {
        this.displayEN = displayEN;
    }

    public void setDisplayEnUrl(String displayEnUrl) {
        this.displayEnUrl = displayEnUrl;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setSentenceId(int sentenceId) {
        this.sentenceId = sentenceId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSpeechEvaluation(SpeechEvaluationBean speechEvaluation) {
        this.speechEvaluation = speechEvaluation;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * Uses getClass, so a subclass instance never equals a SubSentence. It compares sentenceId, id
     * and bookId only: sentenceId 7 with id 2 in book "b1" matches regardless of text or times. A
     * null argument returns false.
     */
    @Override
    public boolean equals(Object another) {
        if (another != null && getClass() == another.getClass()) {
            SubSentence sentence = (SubSentence) another;
            return sentenceId == sentence.sentenceId
                    && id == sentence.id
                    && Objects.equals(bookId, sentence.bookId);
        }
        return false;
    }

    /**
     * Hashes exactly the fields that equals compares, so hashing and equality stay consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(bookId, sentenceId, id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes displayEN, then displayEnUrl, then displayCN, which is not the declaration order. The
     * Parcel constructor reads in this same order, and changing either side alone would put the
     * URL into a text field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeInt(this.sentenceId);
        dest.writeInt(this.id);
        dest.writeInt(this.sort);
        dest.writeInt(this.pageNo);
        dest.writeDouble(this.beginTime);
        dest.writeDouble(this.endTime);
        dest.writeString(this.displayEN);
        dest.writeString(this.displayEnUrl);
        dest.writeString(this.displayCN);
        dest.writeString(this.createAt);
        dest.writeString(this.updateAt);
    }

    /**
     * Mirrors writeToParcel read for read; fields that are not written keep their defaults: null
     * for speechEvaluation and false for both flags.
     */
    protected SubSentence(Parcel in) {
        this.bookId = in.readString();
        this.sentenceId = in.readInt();
        this.id = in.readInt();
        this.sort = in.readInt();
        this.pageNo = in.readInt();
        this.beginTime = in.readDouble();
        this.endTime = in.readDouble();
        this.displayEN = in.readString();
        this.displayEnUrl = in.readString();
        this.displayCN = in.readString();
        this.createAt = in.readString();
        this.updateAt = in.readString();
    }

    /**
     * Sentence's Parcel constructor passes this creator to createTypedArrayList to rebuild its
     * children list.
     */
    public static final Parcelable.Creator<SubSentence> CREATOR = new Parcelable.Creator<SubSentence>() {
        @Override
        public SubSentence createFromParcel(Parcel source) {
            return new SubSentence(source);
        }

        @Override
        public SubSentence[] newArray(int size) {
            return new SubSentence[size];
        }
    };
}

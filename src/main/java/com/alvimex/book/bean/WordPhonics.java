/*
 * Holds one syllable of a word's phonics split: the word's book, lesson and id, its spelling and
 * phonetic form, the split type, the syllable sequence and an audio link, plus selection, color,
 * an index list and an answer. Equality uses spelling, phonetic and sequence, so the same syllable
 * from different books or lessons compares equal. It is Parcelable with a fixed write order that
 * the Parcel constructor mirrors; check and answer are not written, so a copy read back has them
 * false and null.
 */
package com.alvimex.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvimex.book.player.MediaResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *备注: 单词分拼
 */
public class WordPhonics implements Parcelable, MediaResource {

    private String bookId;      //课本ID
    private String lessonId;    //课程ID
    private int wordId;         //单词ID
    private String spelling;    //单词拼写
    private String phonetic;    //单词读法，国际音标
    private int split;          //分拼类型
    private int sequence;       //单词分拼音节的序号
    private String url;         //单词分拼音节的音频地址
    private boolean check;      //是否勾选
    private int color;          //颜色
    /**
     * Parceled with writeList and read back into an ArrayList that the Parcel constructor creates.
     */
    private List<Integer> indexs; //索引列表
    private String answer;      //答案

    public WordPhonics() {
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAnswer() {
        return answer;
    }

    public String getBookId() {
        return bookId;
    }

    public int getColor() {
        return color;
    }

    public List<Integer> getIndexs() {
        return indexs;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public int getSequence() {
        return sequence;
    }

    public String getSpelling() {
        return spelling;
    }

    public int getSplit() {
        return split;
    }

    public String getUrl() {
        return url;
    }

    public int getWordId() {
        return wordId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIndexs(List<Integer> indexs) {
        this.indexs = indexs;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public void setSplit(int split) {
        this.split = split;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    /**
     * Compares spelling, phonetic and sequence, and getClass excludes subclasses. For example,
     * syllables 1 and 2 of the same word differ, while syllable 1 of that word in two lessons is
     * equal, because bookId, lessonId and wordId are ignored.
     */
    @Override
    public boolean equals(Object another) {
        if (another != null && getClass() == another.getClass()) {
            WordPhonics wordPhonics = (WordPhonics) another;
            return Objects.equals(spelling, wordPhonics.spelling)
                    && Objects.equals(phonetic, wordPhonics.phonetic)
                    && sequence == wordPhonics.sequence;
        }
        return false;
    }

    /**
     * Leaves sequence out of the hash, which stays consistent with equals because equal objects
     * share spelling and phonetic. The syllables of one word differ only in sequence, so they all
     * get the same hash value.
     */
    @Override
    public int hashCode() {
        return Objects.hash(spelling, phonetic);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; color is written after
        // url and before the index list.
        dest.writeString(this.bookId);
        dest.writeString(this.lessonId);
        dest.writeInt(this.wordId);
        dest.writeString(this.spelling);
        dest.writeString(this.phonetic);
        dest.writeInt(this.split);
        dest.writeInt(this.sequence);
        dest.writeString(this.url);
        dest.writeInt(this.color);
        dest.writeList(this.indexs);
    }

    /**
     * Reads in write order. indexs is created empty first because readList fills an existing list
     * rather than returning a new one, and Integer's class loader is passed to resolve the list
     * elements.
     */
    protected WordPhonics(Parcel in) {
        this.bookId = in.readString();
        this.lessonId = in.readString();
        this.wordId = in.readInt();
        this.spelling = in.readString();
        this.phonetic = in.readString();
        this.split = in.readInt();
        this.sequence = in.readInt();
        this.url = in.readString();
        this.color = in.readInt();
        this.indexs = new ArrayList<>();
        in.readList(this.indexs, Integer.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<WordPhonics> CREATOR = new Creator<WordPhonics>() {
        @Override
        public WordPhonics createFromParcel(Parcel source) {
            return new WordPhonics(source);
        }

        @Override
        public WordPhonics[] newArray(int size) {
            return new WordPhonics[size];
        }
    };
}

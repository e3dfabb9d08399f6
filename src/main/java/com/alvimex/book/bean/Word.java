/*
 * A word record used both as a Parcelable and as an equality key. Parcelling writes thirteen of
 * its fourteen fields and leaves out speechEvaluation, so a Word rebuilt from a Parcel has a null
 * speechEvaluation even if the sender had one. equals and hashCode use only bookId, lessonId and
 * the int wordId, so quiz status and the check and playing flags do not affect identity.
 */
package com.alvimex.book.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.alvimex.book.player.IResource;
import com.alvimex.book.player.MediaResource;
import java.util.List;
import java.util.Objects;

/**
 * A unit word with its audio (url), phonics and syllable splits. status is the quiz state (WordStatus);
 * speechEvaluation is not parcelled.
 */
public class Word implements Parcelable, MediaResource, IResource {
    private String bookId;
    private String lessonId;
    private int wordId;
    private String enWord;
    private String cnWord;
    private String pron;
    private int status;
    private String url;
    /**
     * Kept only in memory: after a Parcel round trip this is null and has to be set again.
     */
    private SpeechEvaluationBean speechEvaluation;
    private List<WordPhonics> phonics;
    private List<WordPhonics> splits;
    /**
     * bold has a getter but no setter, and within this class it is assigned only by the Parcel
     * constructor, so a Word built with the empty constructor reports false.
     */
    private boolean bold;
    private boolean check;
    private boolean playing;

    public Word() {
    }

    /**
     * Field order here mirrors writeToParcel; the reader skips speechEvaluation because the writer
     * never wrote it, which keeps the two sides aligned.
     */
    protected Word(Parcel in) {
        bookId = in.readString();
        lessonId = in.readString();
        wordId = in.readInt();
        enWord = in.readString();
        cnWord = in.readString();
        pron = in.readString();
        status = in.readInt();
        url = in.readString();
        // phonics and splits share WordPhonics.CREATOR; a null list is read back as null.
        phonics = in.createTypedArrayList(WordPhonics.CREATOR);
        splits = in.createTypedArrayList(WordPhonics.CREATOR);
        bold = in.readByte() != 0;
        check = in.readByte() != 0;
        // check and playing travel with the word, so a copy made from a Parcel keeps these view
        // flags.
        playing = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(lessonId);
        dest.writeInt(wordId);
        dest.writeString(enWord);
        dest.writeString(cnWord);
        dest.writeString(pron);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeTypedList(phonics);
        dest.writeTypedList(splits);
        dest.writeByte(bold ? (byte) 1 : (byte) 0);
        dest.writeByte(check ? (byte) 1 : (byte) 0);
        dest.writeByte(playing ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Word> CREATOR = new Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel in) {
            return new Word(in);
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };

    /**
     * The same word of the same lesson, whatever its quiz or play state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Word)) return false;
        Word word = (Word) o;
        // wordId is compared with == as an int, while bookId and lessonId use Objects.equals, so
        // two nulls match. Example: wordId 7 of lesson "l1" in book "b1" equals another wordId 7
        // there even when one has status 1 and the other status 0.
        return wordId == word.wordId && Objects.equals(bookId, word.bookId) && Objects.equals(lessonId, word.lessonId);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal words share a hash; changing any of them
        // while the word is in a HashSet or is a HashMap key hides it from lookups.
        return Objects.hash(bookId, lessonId, wordId);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getWordId() {
        return wordId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public String getEnWord() {
        return enWord;
    }

    public void setEnWord(String enWord) {
        this.enWord = enWord;
    }

    public String getCnWord() {
        return cnWord;
    }

    public void setCnWord(String cnWord) {
        this.cnWord = cnWord;
    }

    public String getPron() {
        return pron;
    }

    public void setPron(String pron) {
        this.pron = pron;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SpeechEvaluationBean getSpeechEvaluation() {
        return speechEvaluation;
    }

    public void setSpeechEvaluation(SpeechEvaluationBean speechEvaluation) {
        this.speechEvaluation = speechEvaluation;
    }

    public List<WordPhonics> getPhonics() {
        return phonics;
    }

    public void setPhonics(List<WordPhonics> phonics) {
        this.phonics = phonics;
    }

    public List<WordPhonics> getSplits() {
        return splits;
    }

    public void setSplits(List<WordPhonics> splits) {
        this.splits = splits;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}

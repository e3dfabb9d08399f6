/*
 * A page record that Android can pass between components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR is what the
 * platform calls to rebuild a Page or an array of them. Apart from that pair, every member reads
 * or writes one field.
 */
package com.alvimex.book.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A page of a book: its image (url, width x height) and the sentences on it.
 */
public class Page implements Parcelable {
    private String bookId;
    private String pageId;
    private String lessonId;
    private int pageNo;
    private String url;
    private int width;
    private int height;
    private int includeSentenceCount;
    private boolean free;
    private String createAt;
    private String updateAt;
    private List<Sentence> sentences;
    /**
     * check is parcelled along with the data fields, so a page rebuilt from a Parcel keeps its
     * checked state.
     */
    private boolean check;

    public Page() {
    }

    /**
     * Reads must mirror writeToParcel one for one: adding, removing or reordering a field on only
     * one side makes every later value come from the wrong slot.
     */
    protected Page(Parcel in) {
        bookId = in.readString();
        pageId = in.readString();
        lessonId = in.readString();
        pageNo = in.readInt();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        includeSentenceCount = in.readInt();
        // Booleans travel as one byte, and any non-zero byte reads back as true.
        free = in.readByte() != 0;
        createAt = in.readString();
        updateAt = in.readString();
        // Needs Sentence.CREATOR, so Sentence must be Parcelable; a null list written by
        // writeTypedList comes back null, and an empty one comes back empty.
        sentences = in.createTypedArrayList(Sentence.CREATOR);
        check = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(pageId);
        dest.writeString(lessonId);
        dest.writeInt(pageNo);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(includeSentenceCount);
        // Written as 1 or 0 to match the != 0 test on the read side.
        dest.writeByte(free ? (byte) 1 : (byte) 0);
        dest.writeString(createAt);
        dest.writeString(updateAt);
        dest.writeTypedList(sentences);
        dest.writeByte(check ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling; newArray only
     * allocates the array, which is filled later.
     */
    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIncludeSentenceCount() {
        return includeSentenceCount;
    }

    public void setIncludeSentenceCount(int includeSentenceCount) {
        this.includeSentenceCount = includeSentenceCount;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public List<Sentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<Sentence> sentences) {
        this.sentences = sentences;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

/*
 * A lesson entry that carries its own lists of words and pages and is identified by the pair of
 * bookId and lessonId. equals and hashCode both use only that pair, so hash-based sets and maps
 * treat two Lesson objects with the same ids as one, even when their names, pages or view flags
 * differ. Every other member only reads or writes one field.
 */
package com.alvimex.book.bean;

import com.alvimex.book.player.IResource;
import com.alvimex.book.player.MediaResource;
import java.util.List;
import java.util.Objects;

/**
 * A lesson of a book: its unit, first page and lesson audio (url). firstInUnit and check are view
 * state set by the app.
 */
public class Lesson implements MediaResource, IResource {
    private String bookId;
    private String unitId;
    private String unitName;
    private String shortUnitName;
    private String lessonId;
    private String lessonName;
    private int kindId;
    private int beginPage;
    private boolean free;
    private String subjectId;
    private boolean word;
    private String url;
    private String createAt;
    private String updateAt;
    private List<Word> words;
    private List<Page> pages;
    /**
     * firstInUnit and check are left out of equals and hashCode, so flipping them on a lesson held
     * in a hash set does not change the bucket it sits in.
     */
    private boolean firstInUnit;
    private boolean check;

    /**
     * A lesson is the same lesson when book and lesson ids match, whatever its view state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also admits subclasses and is false for null, so equals(null) returns false
        // without a separate null check.
        if (!(o instanceof Lesson)) return false;
        Lesson lesson = (Lesson) o;
        // Objects.equals treats two nulls as equal, so two lessons that both lack bookId and
        // lessonId compare equal. Example: ("b1", "l1", check true) equals ("b1", "l1", check
        // false).
        return Objects.equals(bookId, lesson.bookId) && Objects.equals(lessonId, lesson.lessonId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal lessons share a hash; changing
        // bookId or lessonId while the lesson is in a HashSet or is a HashMap key leaves it under
        // its old hash, and lookups then miss it.
        return Objects.hash(bookId, lessonId);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * shortUnitName has no setter, so it cannot be changed through this class.
     */
    public String getShortUnitName() {
        return shortUnitName;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public int getKindId() {
        return kindId;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    public int getBeginPage() {
        return beginPage;
    }

    public void setBeginPage(int beginPage) {
        this.beginPage = beginPage;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public boolean isWord() {
        return word;
    }

    public void setWord(boolean word) {
        this.word = word;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public boolean isFirstInUnit() {
        return firstInUnit;
    }

    public void setFirstInUnit(boolean firstInUnit) {
        this.firstInUnit = firstInUnit;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

/*
 * Data holder for a user-made book: id, name, type, orientation, subject, thumb, an int status and
 * its lessons. Each field has a getter and a setter, and no method checks or derives anything.
 */
package com.alvimex.book.bean;

import java.util.List;

/**
 * A book the user makes.
 */
public class MakeBookModel {
    private String bookId;
    private String bookName;
    private int bookType;
    /**
     * Reads false until it is set.
     */
    private boolean landscape;
    private String subject;
    private String thumb;
    /**
     * status is a bare int with no named values in this class; a new instance holds 0.
     */
    private int status;
    private String createAt;
    private String updateAt;
    /**
     * Holds Lesson objects, so contains and indexOf on this list match by bookId and lessonId
     * through Lesson.equals, not by object identity.
     */
    private List<Lesson> lessons;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }
}

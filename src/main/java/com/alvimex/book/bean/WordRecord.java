/*
 * Data holder that links a word id to a record file path and to the book and lesson that contain
 * the word. Its getters and setters run no checks, and because it implements MediaResource it can
 * be passed wherever a MediaResource is expected.
 */
package com.alvimex.book.bean;

import com.alvimex.book.player.MediaResource;

public class WordRecord implements MediaResource {
    private int wordId;
    private String recordFilePath;
    private String bookId;
    private String lessonId;

    public String getBookId() {
        return bookId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public int getWordId() {
        return wordId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }
}

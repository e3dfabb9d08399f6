/*
 * Holds a book's word-unit listing: the book id and name, its lessons, and a tips block of text
 * plus icon strings. Every field is a plain get/set pair with no checks.
 */
package com.alvimex.book.bean;

import java.util.List;

/**
 *备注: 单词单元章节列表
 */
public class UnitWordBean {

    private String bookId;
    private String bookName;
    private List<Lesson> lessons;
    private Tips tips;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public Tips getTips() {
        return tips;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }

    /**
     * Groups one tips text with a list of icon strings; both stay null until their setters run.
     */
    public static class Tips {

        private String tips;
        private List<String> icons;

        public List<String> getIcons() {
            return icons;
        }

        public String getTips() {
            return tips;
        }

        public void setIcons(List<String> icons) {
            this.icons = icons;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}

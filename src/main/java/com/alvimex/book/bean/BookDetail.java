/*
 * Plain data holder for one textbook: identity and display fields, page and lesson lists, and a
 * nested Config of two int flags. Every method only reads or writes a field, so nothing keeps
 * totalPage in step with the size of pages or checks ids; callers must do that. Unset fields keep
 * Java defaults: null objects and lists, 0 ints, false booleans.
 */
package com.alvimex.book.bean;

import java.util.List;

/**
 * A textbook of the reader SDK (v2/book/detail), or its delta from v2/book/update.
 */
public class BookDetail {
    private String bookId;
    private String publishingId;
    private String bookName;
    private int bookType;
    private String subject;
    private String description;
    private String imageUrl;
    private boolean landscape;
    private int totalPage;
    /**
     * version has no setter, like updateSentences and Config's two values, so within this class it
     * can only be read; a freshly constructed instance reports 0.
     */
    private int version;
    /**
     * Kept as a single String; this class never splits it into separate ids.
     */
    private String videoBookIds;
    private String createAt;
    private String updateAt;
    private Config config;
    /**
     * pages and lessons are held by reference: the setters keep the caller's list and the getters
     * return that same list, so an edit made through either side shows on both.
     */
    private List<Page> pages;
    private List<Lesson> lessons;
    private List<Sentence> updateSentences;

    /**
     * Config has getters only, so both ints read as 0 unless they are filled without a setter.
     */
    public static class Config {
        private int soe;
        private int phonics;

        public int getSoe() {
            return soe;
        }

        public int getPhonics() {
            return phonics;
        }
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPublishingId() {
        return publishingId;
    }

    public void setPublishingId(String publishingId) {
        this.publishingId = publishingId;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getVersion() {
        return version;
    }

    public String getVideoBookIds() {
        return videoBookIds;
    }

    public void setVideoBookIds(String videoBookIds) {
        this.videoBookIds = videoBookIds;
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

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public List<Sentence> getUpdateSentences() {
        return updateSentences;
    }
}

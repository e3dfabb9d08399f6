/*
 * Holds one book's catalogue data, the reader's state for it (last page, last open date,
 * bookshelf, collect, check) and its list of AudioModel entries. It serves both as an item in a
 * multi-type list and as a Serializable value. Identity rests only on bookId and publishingId, so
 * two Book objects for the same book compare equal even when their reading state differs. The list
 * view type lives in the public ITEM_TYPE field, which setItemType overwrites and getItemType
 * returns.
 */
package com.calneria.nordarix.model;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Book implements Serializable, MultiItemEntity {
    private String productionId;
    private String gradeId;
    private String gradeName;
    private String subjectId;
    private String publishingId;
    private String publishingName;
    private String bookId;
    private String bookName;
    private String config;
    private String imageUrl;
    private String description;
    /**
     * 课程标签：（不为空则用于顶部标签，多个用逗号分开）
     */
    private String bookTag;
    /**
     * Stored as a plain int, exactly as given; BookType names the values 1 to 4.
     */
    private int bookType;
    /**
     * 排序权重
     */
    private int sort;
    private int clickTotal;
    private int collectCount;
    private boolean collect;
    private int freePages;
    private boolean invalid;
    private boolean check;
    private boolean landscape;

    /**
     * 最后打开日期
     */
    private String lastOpenDate;
    /**
     * 最后打开的页码
     */
    private int lastPage;
    private boolean bookshelf;
    private int version;
    /**
     * 视频绘本关联的绘本ID（多个id用逗号分开）
     */
    private String videoBookIds;
    /**
     * Audio entries for this book. The list is null until setAudioModelList runs, and the setter
     * stores the caller's list reference itself, so later changes to that list show here.
     */
    private List<AudioModel> audioModelList;
    /**
     * Default view type returned by getItemType. Because it is an instance field, setItemType on
     * one Book leaves other books at this value. Being non-transient, it is also serialized with
     * the book.
     */
    public int ITEM_TYPE = -1003216490;

    /**
     * Leaves every field at its Java default (strings null, ints 0, flags false), with ITEM_TYPE
     * at its initializer.
     */
    public Book() {
    }

    public void setItemType(int itemType) {
        ITEM_TYPE = itemType;
    }

    /**
     * Sets just the two fields that equals and hashCode use, so it builds a lookup key. Note that
     * bookId comes first: new Book("b1", "p1") equals any loaded Book with bookId b1 and
     * publishingId p1.
     */
    public Book(String bookId, String publishingId) {
        this.bookId = bookId;
        this.publishingId = publishingId;
    }

    public int getBookType() {
        return bookType;
    }

    public List<AudioModel> getAudioModelList() {
        return audioModelList;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setAudioModelList(List<AudioModel> audioModelList) {
        this.audioModelList = audioModelList;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public boolean isBookshelf() {
        return bookshelf;
    }

    public void setBookshelf(boolean bookshelf) {
        this.bookshelf = bookshelf;
    }

    public String getLastOpenDate() {
        return lastOpenDate;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastOpenDate(String lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public String getBookTag() {
        return bookTag;
    }

    public void setBookTag(String bookTag) {
        this.bookTag = bookTag;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The getClass comparison means a subclass instance never equals a plain Book. Objects.equals
     * treats two null ids as equal. Objects needs API 19, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Book book = (Book) o;
        return Objects.equals(bookId, book.bookId) && Objects.equals(publishingId, book.publishingId);
    }

    /**
     * Built from the same two ids as equals, so equal books share a hash.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        return Objects.hash(bookId, publishingId);
    }

    public void setVideoBookIds(String videoBookIds) {
        this.videoBookIds = videoBookIds;
    }

    public String getVideoBookIds() {
        return videoBookIds;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }

    public String getProductionId() {
        return productionId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getPublishingId() {
        return publishingId;
    }

    public String getPublishingName() {
        return publishingName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getConfig() {
        return config;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setPublishingId(String publishingId) {
        this.publishingId = publishingId;
    }

    public void setPublishingName(String publishingName) {
        this.publishingName = publishingName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getClickTotal() {
        return clickTotal;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public boolean isCollect() {
        return collect;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isCheck() {
        return check;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setClickTotal(int clickTotal) {
        this.clickTotal = clickTotal;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /**
     * Prints only productionId, bookId, bookName and version; no other field appears in output
     * built from it.
     */
    @Override
    public String toString() {
        return "Book{" +
                "productionId='" + productionId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", version=" + version +
                '}';
    }

    public int getFreePages() {
        return freePages;
    }

    public void setFreePages(int freePages) {
        this.freePages = freePages;
    }

    /**
     * Returns ITEM_TYPE, which is the initializer value unless setItemType changed it on this
     * object.
     */
    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }

    /**
     * Nested holder for two ints, phonics and soe. Nothing in Book creates or fills it, and Book
     * keeps config as a String.
     */
    public static class ConfigBean {
        private int phonics;
        private int soe;

        public int getPhonics() {
            return phonics;
        }

        public void setPhonics(int phonics) {
            this.phonics = phonics;
        }

        public int getSoe() {
            return soe;
        }

        public void setSoe(int soe) {
            this.soe = soe;
        }
    }
}

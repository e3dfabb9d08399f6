/*
 * Describes one video book: its display data, category, click total and list of courses. It serves
 * both as an item in a multi-type adapter and as a Parcelable passed between Android components.
 * Gson maps several fields from alternate JSON keys, so snake_case and camelCase payloads fill the
 * same fields. The parcel form carries every field except lists, and writeToParcel and the Parcel
 * constructor must keep the same order.
 */
package com.calneria.nordarix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoBookModel implements MultiItemEntity, Parcelable {
    private String id;
    private int pos;
    private boolean free;
    private boolean collect;
    /**
     * Accepts name, book_name or bookName from JSON, and always writes name.
     */
    @SerializedName(value = "name", alternate = {"book_name", "bookName"})
    private String name;
    /**
     * Four keys map to desc, including description.
     */
    @SerializedName(value = "desc", alternate = {"book_desc", "bookDesc", "description"})
    private String desc;
    private String thumb;
    private String thumb2;
    /**
     * Accepts categoryId or category_id.
     */
    @SerializedName(value = "categoryId", alternate = "category_id")
    private String categoryId;
    @SerializedName(value = "clickTotal", alternate = "click_total")
    private int clickTotal;
    private String lastOpenDate;
    private List<VideoCourseModel> lists;

    /**
     * Leaves every field at its default so that setters or Gson can fill them.
     */
    public VideoBookModel() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getClickTotal() {
        return clickTotal;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getItemType() {
        // Returns one fixed constant, so every instance reports the same item type to the adapter.
        return 112202875;
    }

    public String getLastOpenDate() {
        return lastOpenDate;
    }

    public List<VideoCourseModel> getLists() {
        return lists;
    }

    public String getName() {
        return name;
    }

    public int getPos() {
        return pos;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumb2() {
        return thumb2;
    }

    public boolean isCollect() {
        return collect;
    }

    public boolean isFree() {
        return free;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setClickTotal(int clickTotal) {
        this.clickTotal = clickTotal;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastOpenDate(String lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    public void setLists(List<VideoCourseModel> lists) {
        this.lists = lists;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in this order: pos, id, the two flag bytes, four strings, clickTotal, then
        // lastOpenDate. Each boolean goes as one byte, 1 for true and 0 for false.
        dest.writeInt(this.pos);
        dest.writeString(this.id);
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        dest.writeByte(this.collect ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.thumb);
        dest.writeString(this.thumb2);
        dest.writeString(this.categoryId);
        dest.writeInt(this.clickTotal);
        dest.writeString(this.lastOpenDate);
    }

    /**
     * Reads in the exact order of writeToParcel. lists is not read, so it stays null on the
     * rebuilt instance.
     */
    protected VideoBookModel(Parcel in) {
        this.pos = in.readInt();
        this.id = in.readString();
        // Any nonzero byte reads as true, so a written 1 comes back as true and a written 0 as
        // false.
        this.free = in.readByte() != 0;
        this.collect = in.readByte() != 0;
        this.name = in.readString();
        this.desc = in.readString();
        this.thumb = in.readString();
        this.thumb2 = in.readString();
        this.categoryId = in.readString();
        this.clickTotal = in.readInt();
        this.lastOpenDate = in.readString();
    }

    /**
     * Android finds this factory by its public static name CREATOR and uses it to rebuild
     * instances and arrays from a Parcel.
     */
    public static final Creator<VideoBookModel> CREATOR = new Creator<VideoBookModel>() {
        @Override
        public VideoBookModel createFromParcel(Parcel source) {
            return new VideoBookModel(source);
        }

        @Override
        public VideoBookModel[] newArray(int size) {
            return new VideoBookModel[size];
        }
    };
}

/*
 * Carries the video API settings: a host string and seven integer values mapped from JSON. Gson
 * fills the fields through @SerializedName and, for most of them, accepts either a primary key or
 * an alternate key. Because of that, payloads that use either naming decode into the same object.
 */
package com.calneria.nordarix.model;

import com.google.gson.annotations.SerializedName;

public class VideoApiConfigModel {
    private String host;
    /**
     * When reading, Gson accepts get_top or top; when writing, it always uses get_top. If both
     * keys appear, the one that comes later in the JSON wins.
     */
    @SerializedName(value = "get_top", alternate = "top")
    private int get_top;
    @SerializedName(value = "get_erji", alternate = "erji")
    private int get_erji;
    @SerializedName(value = "get_book_lists", alternate = "bookList")
    private int get_book_lists;
    @SerializedName(value = "get_course_lists", alternate = "courseList")
    private int get_course_lists;
    @SerializedName(value = "get_video_url", alternate = "videoUrl")
    private int get_video_url;
    /**
     * The JSON key is upload (or uploadUrl), while the Java field is uploadUrl, so renaming the
     * field does not change the key on the wire.
     */
    @SerializedName(value = "upload", alternate = "uploadUrl")
    private int uploadUrl;
    /**
     * Only the key uploadAlbum is accepted here; there is no alternate.
     */
    @SerializedName(value = "uploadAlbum")
    private int uploadAlbum;

    // Getter Methods

    public String getHost() {
        return host;
    }

    public int getGet_top() {
        return get_top;
    }

    public int getGet_erji() {
        return get_erji;
    }

    public int getGet_book_lists() {
        return get_book_lists;
    }

    public int getGet_course_lists() {
        return get_course_lists;
    }

    public int getGet_video_url() {
        return get_video_url;
    }

    public int getUploadUrl() {
        return uploadUrl;
    }

    public int getUploadAlbum() {
        return uploadAlbum;
    }

    // Setter Methods

    public void setHost(String host) {
        this.host = host;
    }

    public void setGet_top(int get_top) {
        this.get_top = get_top;
    }

    public void setGet_erji(int get_erji) {
        this.get_erji = get_erji;
    }

    public void setGet_book_lists(int get_book_lists) {
        this.get_book_lists = get_book_lists;
    }

    public void setGet_course_lists(int get_course_lists) {
        this.get_course_lists = get_course_lists;
    }

    public void setGet_video_url(int get_video_url) {
        this.get_video_url = get_video_url;
    }

    public void setUploadUrl(int uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setUploadAlbum(int uploadAlbum) {
        this.uploadAlbum = uploadAlbum;
    }

    @Override
    public String toString() {
        return "VideoApiConfigModel{" +
                "host='" + host + '\'' +
                ", get_top=" + get_top +
                ", get_erji=" + get_erji +
                ", get_book_lists=" + get_book_lists +
                ", get_course_lists=" + get_course_lists +
                ", get_video_url=" + get_video_url +
                ", uploadUrl=" + uploadUrl +
                '}';
    }
}

/*
 * Describes an available app version: a numeric code, a name, notes, a download URL, a
 * force-update value and an auth flag. Only url has a setter, so a caller can replace that address
 * after the object is received.
 */
package com.calneria.nordarix.model;

public class NewVersionModel {
    private int versionCode;
    private String versionName;
    private String content;
    private String downloadUrl;
    private String url;
    /**
     * An int rather than a boolean; this class does not interpret its values.
     */
    private int forceUpdate;
    private boolean auth;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public boolean isAuth() {
        return auth;
    }
}

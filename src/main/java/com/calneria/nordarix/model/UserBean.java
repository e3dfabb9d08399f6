/*
 * Read-only user account data with counters for points, study history and collected books; only
 * userName can be changed in place.
 */
package com.calneria.nordarix.model;

/**
 * The logged-in user as the server returns it; vipValidity and curDate are "yyyy-MM-dd HH:mm:ss".
 */
public class UserBean {
    private String userId;
    /**
     * There is no setter, so a new token needs a new object.
     */
    private String token;
    private String userName;
    private String avatar;
    private String phoneNumber;
    /**
     * showPhone is its own String beside phoneNumber; nothing here derives one from the other.
     */
    private String showPhone;
    private int point;
    private int studyHistory;
    private int collectBook;
    /**
     * Both date strings use the same fixed-width, zero-padded format, so comparing them as strings
     * gives the same order as the times they name.
     */
    private String vipValidity;
    private String curDate;
    private String shareCode;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The only setter, so a renamed user can be shown without rebuilding the object.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getShowPhone() {
        return showPhone;
    }

    public int getPoint() {
        return point;
    }

    public int getStudyHistory() {
        return studyHistory;
    }

    public int getCollectBook() {
        return collectBook;
    }

    public String getVipValidity() {
        return vipValidity;
    }

    public String getCurDate() {
        return curDate;
    }

    public String getShareCode() {
        return shareCode;
    }
}

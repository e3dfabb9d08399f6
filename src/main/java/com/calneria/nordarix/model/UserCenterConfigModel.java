/*
 * Holds user-center values: a message id, a newVersion number and a message creation time kept as
 * a string. The ints read 0 and the string reads null when they are absent.
 */
package com.calneria.nordarix.model;

public class UserCenterConfigModel {
    private int msgId;
    private int newVersion;
    private String recentlyMsgCreateAt;

    public int getMsgId() {
        return msgId;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public String getRecentlyMsgCreateAt() {
        return recentlyMsgCreateAt;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public void setRecentlyMsgCreateAt(String recentlyMsgCreateAt) {
        this.recentlyMsgCreateAt = recentlyMsgCreateAt;
    }
}

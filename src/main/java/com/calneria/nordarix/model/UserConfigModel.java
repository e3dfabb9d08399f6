/*
 * Holds three integer settings: approving, closeTextbook and userPrivacyRemote. The code does not
 * limit their values, and each reads 0 when it was never set.
 */
package com.calneria.nordarix.model;

public class UserConfigModel {
    private int approving;
    private int closeTextbook;
    private int userPrivacyRemote;

    public int getApproving() {
        return approving;
    }

    public int getCloseTextbook() {
        return closeTextbook;
    }

    public int getUserPrivacyRemote() {
        return userPrivacyRemote;
    }

    public void setApproving(int approving) {
        this.approving = approving;
    }

    public void setCloseTextbook(int closeTextbook) {
        this.closeTextbook = closeTextbook;
    }

    public void setUserPrivacyRemote(int userPrivacyRemote) {
        this.userPrivacyRemote = userPrivacyRemote;
    }
}

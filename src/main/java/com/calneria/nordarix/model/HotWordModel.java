/*
 * One hot search word and the tab type it belongs to.
 */
package com.calneria.nordarix.model;

import com.google.gson.annotations.SerializedName;

public class HotWordModel {
    private String hotword;
    @SerializedName("type")
    private String tabType;

    public String getHotword() {
        return hotword;
    }

    public String getTabType() {
        return tabType;
    }

    public void setHotword(String hotword) {
        this.hotword = hotword;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }
}

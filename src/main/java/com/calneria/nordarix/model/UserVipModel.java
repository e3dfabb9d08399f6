/*
 * Bundles user state: collect, free and vip flags, a click count and tips text kept as strings, a
 * thumb string and a list of study-history records. Fields are set and read without checks, so the
 * history list may be null rather than empty.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class UserVipModel {
    private boolean collect;
    private boolean free;
    /**
     * clickCount is a String, so it must be parsed before any arithmetic or numeric comparison.
     */
    private String clickCount;
    private String tips;
    private String thumb;
    private boolean vip;
    private List<StudyHistoryModel> historyList;

    public String getClickCount() {
        return clickCount;
    }

    public List<StudyHistoryModel> getHistoryList() {
        return historyList;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTips() {
        return tips;
    }

    public boolean isCollect() {
        return collect;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isVip() {
        return vip;
    }

    public void setClickCount(String clickCount) {
        this.clickCount = clickCount;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setHistoryList(List<StudyHistoryModel> historyList) {
        this.historyList = historyList;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}

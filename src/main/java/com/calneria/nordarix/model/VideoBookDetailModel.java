/*
 * Holds the detail data for one video book: the book itself, the study-history list, and collect,
 * vip and unlock flags. Fields have no checks: the flags default to false, and the book and the
 * list default to null when they are not set.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class VideoBookDetailModel {
    private VideoBookModel detail;
    private List<StudyHistoryModel> historyList;
    private boolean collect;
    private boolean vip;
    private boolean unlock;

    public VideoBookModel getDetail() {
        return detail;
    }

    public List<StudyHistoryModel> getHistoryList() {
        return historyList;
    }

    public boolean isCollect() {
        return collect;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public boolean isVip() {
        return vip;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setDetail(VideoBookModel detail) {
        this.detail = detail;
    }

    public void setHistoryList(List<StudyHistoryModel> historyList) {
        this.historyList = historyList;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}

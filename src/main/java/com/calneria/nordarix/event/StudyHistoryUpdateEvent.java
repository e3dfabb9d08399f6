/*
 * Event object holding one mutable flag that tells subscribers whether the currently shown screen
 * should refresh as well.
 */
package com.calneria.nordarix.event;

public class StudyHistoryUpdateEvent {
    private boolean isUpdateCurrentUI;

    public StudyHistoryUpdateEvent(boolean isUpdateCurrentUI) {
        this.isUpdateCurrentUI = isUpdateCurrentUI;
    }

    public boolean isUpdateCurrentUI() {
        return isUpdateCurrentUI;
    }

    public void setUpdateCurrentUI(boolean updateCurrentUI) {
        isUpdateCurrentUI = updateCurrentUI;
    }
}

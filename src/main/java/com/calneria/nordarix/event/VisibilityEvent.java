/*
 * Carries a single visible flag, set at construction and changeable through setVisible.
 */
package com.calneria.nordarix.event;

public class VisibilityEvent {

    private boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

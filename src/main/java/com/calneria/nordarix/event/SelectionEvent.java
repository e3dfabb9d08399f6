/*
 * Carries a single selected flag, set at construction and changeable through setSelected.
 */
package com.calneria.nordarix.event;

public class SelectionEvent {

    private boolean selected;

    public SelectionEvent(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Carries a single locked flag, set at construction and changeable through setLocked.
 */
package com.calneria.nordarix.event;

public class LockEvent {

    private boolean locked;

    public LockEvent(boolean locked) {
        this.locked = locked;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}

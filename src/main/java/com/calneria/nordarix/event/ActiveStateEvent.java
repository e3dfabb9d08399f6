/*
 * Carries one boolean state in a public, mutable field.
 */
package com.calneria.nordarix.event;

public class ActiveStateEvent {

    public boolean active;

    public ActiveStateEvent(boolean active) {
        this.active = active;
    }
}

/*
 * Carries a single enabled flag, set at construction and changeable through setEnabled.
 */
package com.calneria.nordarix.event;

public class EnabledEvent {

    private boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

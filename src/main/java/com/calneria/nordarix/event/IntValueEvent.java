/*
 * Carries one int value, set at construction and replaceable through setValue.
 */
package com.calneria.nordarix.event;

public class IntValueEvent {

    private int value;

    public IntValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

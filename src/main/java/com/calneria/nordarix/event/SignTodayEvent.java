/*
 * Event object carrying one flag telling whether today's sign-in has been done.
 */
package com.calneria.nordarix.event;

public class SignTodayEvent {
    public boolean isSignToday;

    public SignTodayEvent(boolean isSignToday) {
        this.isSignToday = isSignToday;
    }
}

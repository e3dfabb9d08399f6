/*
 * Carries an int code and two Object slots that start null and are set later, so a receiver must
 * cast what it reads.
 */
package com.calneria.nordarix.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PairCodeEvent {

    /**
     * SOURCE retention means uses of this annotation are dropped at compile time; it only groups
     * the values 0, 1 and 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
        int TYPE_NONE = 0;
        int TYPE_SINGLE = 1;
        int TYPE_MULTI = 2;
    }

    private Object first;
    private Object second;
    private int code;

    public PairCodeEvent(int code) {
        this.code = code;
    }

    public Object getFirst() {
        return first;
    }

    public void setFirst(Object first) {
        this.first = first;
    }

    public Object getSecond() {
        return second;
    }

    public void setSecond(Object second) {
        this.second = second;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

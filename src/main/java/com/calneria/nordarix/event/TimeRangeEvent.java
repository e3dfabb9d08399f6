/*
 * Carries a start time, an end time and an int type, each stored exactly as passed.
 */
package com.calneria.nordarix.event;

public class TimeRangeEvent {
    private long startTime;
    private long endTime;
    private int type;

    /**
     * Arguments arrive as start, end, type; the order of the assignments inside makes no
     * difference.
     */
    public TimeRangeEvent(long startTime, long endTime, int type) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}

package com.calneria.nordarix.model;

/**
 * A sleep timer choice: mode 0 off, 1 stop after timerValue tracks, 2 stop after timerValue ms,
 * 3 custom time.
 */
public class PlayerTimerMode {
    private int mode;
    private String name;
    private long timerValue;
    private boolean check;

    /**
     * A new "off" choice (mode 0).
     */
    public static PlayerTimerMode getDefault() {
        PlayerTimerMode mode = new PlayerTimerMode();
        mode.setMode(0);
        mode.setName("不开启");
        mode.setTimerValue(0);
        return mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimerValue() {
        return timerValue;
    }

    public void setTimerValue(long timerValue) {
        this.timerValue = timerValue;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

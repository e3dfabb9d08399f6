/*
 * A checkbox row: its label is fixed at construction, and its checked state starts false and
 * changes only through setCheck.
 */
package com.calneria.nordarix.model;

public class CheckBoxBean {
    private CharSequence text;
    private boolean check;

    public CheckBoxBean(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

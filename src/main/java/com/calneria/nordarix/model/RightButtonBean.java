package com.calneria.nordarix.model;

import android.view.View;

/**
 * The right button of the title bar: an image (url, or resId when not -1) or else a text (name).
 */
public class RightButtonBean {
    private String url;
    private int resId;
    private View.OnClickListener listener;
    private String name;
    private int textColorResId;

    public RightButtonBean() {
        resId = -1;
        textColorResId = -1;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTextColorResId() {
        return textColorResId;
    }
}

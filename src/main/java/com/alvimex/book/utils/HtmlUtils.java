package com.alvimex.book.utils;

import android.widget.TextView;

import com.alvimex.book.utils.common.LinkTextHelper;

/**
 * Colours the links of an HTML text and hands their clicks to the listener.
 */
public class HtmlUtils extends LinkTextHelper {

    public interface OnClickListener extends LinkClickListener {
    }

    public void handleHtmlClickAndStyle(TextView textView, String color, OnClickListener listener) {
        interceptLinksWithColor(textView, color, listener);
    }
}

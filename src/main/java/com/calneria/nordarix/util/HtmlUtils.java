package com.calneria.nordarix.util;

import android.widget.TextView;

/**
 * Colours the links of an HTML text and opens them through UrlSchemeHandler.
 */
public class HtmlUtils extends LinkUtils {

    public void handleHtmlClickAndStyle(TextView textView, String color) {
        makeLinksClickableWithColor(textView, color);
    }
}

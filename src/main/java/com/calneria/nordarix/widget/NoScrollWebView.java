/*
 * A WebView subclass that adds no behaviour; the shorter constructors chain to the three-argument
 * one with null attributes and a zero default style.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NoScrollWebView extends WebView {

    public NoScrollWebView(Context context) {
        this(context,null);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }

}

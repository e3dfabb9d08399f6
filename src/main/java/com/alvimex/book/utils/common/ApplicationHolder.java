package com.alvimex.book.utils.common;

import android.app.Application;

import com.alvimex.book.utils.TextbookSdk;

public class ApplicationHolder {

    public static Application getApplication() {
        return (Application) TextbookSdk.getAppContext();
    }
}

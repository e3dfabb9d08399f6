package com.alvimex.book.utils.common;

import android.app.Application;

public class EnContext extends ApplicationHolder {

    public static Application get() {
        return getApplication();
    }
}

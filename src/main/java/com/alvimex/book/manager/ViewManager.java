package com.alvimex.book.manager;

import android.app.Activity;

/**
 * The activity on top of the app's ActivityStack.
 */
public class ViewManager {

    private static final ViewManager INSTANCE = new ViewManager();

    public static ViewManager getInstance() {
        return INSTANCE;
    }

    public Activity currentActivity() {
        return ActivityStack.getInstance().top();
    }
}

package com.alvimex.book.base;

/**
 * Lifecycle pair of the textbook presenters: onLoadStart when the screen begins loading,
 * onLoadFinish when it is done with the presenter (pending work is dropped).
 */
public interface LoadListener {

    void onLoadStart();

    void onLoadFinish();
}

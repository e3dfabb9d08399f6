/*
 * Saves a stream to external storage through the two inherited saveFileToExternalStorage
 * overloads: the Context one, which returns a Uri, and the one without a Context, which returns a
 * boolean.
 */
package com.alvimex.book.utils.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.alvimex.book.utils.ExternalStorageUtil;

import java.io.FileInputStream;

public class MediaFileSaver extends ExternalStorageUtil {

    /**
     * Lint flags any call from code that is not guarded for Android Q (API 29).
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri saveToMediaStore(Context context, String fileName, FileInputStream input) {
        return saveFileToExternalStorage(context, fileName, input);
    }

    public static boolean saveToDownloads(String fileName, FileInputStream input) {
        return saveFileToExternalStorage(fileName, input);
    }
}

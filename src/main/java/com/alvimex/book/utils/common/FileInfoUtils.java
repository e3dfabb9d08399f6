package com.alvimex.book.utils.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.calneria.nordarix.util.FileSizeUtils;

import java.io.File;

public class FileInfoUtils {

    /** Size in bytes of the content behind the uri, 0 when unknown. */
    public static long getUriSize(Context context, Uri uri) {
        try (AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return fd == null ? 0 : Math.max(fd.getLength(), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getFileSize(File file) {
        return FileSizeUtils.getFileSize(file);
    }
}

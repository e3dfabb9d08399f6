/*
 * Adds file helpers over the inherited app FileUtils. copyFile copies a plain file through the
 * parent class and hands folders to copyDirectory, which calls copyFile again for each child, so a
 * whole tree is copied depth first. The callback overload reports once copying is done, both
 * delete methods go to the inherited deleteFileOrDir, and the bitmap reads decode a path with
 * BitmapFactory.
 */
package com.alvimex.book.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The textbook module's file helpers on top of the app's FileUtils; copyFile also copies folders.
 */
public class FileUtils extends com.calneria.nordarix.util.FileUtils {

    /** copyFile reports through onComplete, copyUriToFile through onResult. */
    public interface FileOperationCallback extends OnResultListener {
        default void onComplete(boolean success) {
        }

        @Override
        default void onResult(boolean success) {
        }
    }

    public static void copyFile(File from, File to) {
        if (from.isDirectory()) {
            copyDirectory(from, to);
        } else {
            com.calneria.nordarix.util.FileUtils.copyFile(from, to);
        }
    }

    public static void copyFile(File from, File to, FileOperationCallback callback) {
        copyFile(from, to);
        if (callback != null) {
            // Success means only that the target exists afterwards; for a folder that holds once
            // mkdirs has made it, whatever happened to the children.
            callback.onComplete(to.exists());
        }
    }

    public static void copyDirectory(File from, File to) {
        File[] children = from.listFiles();
        // Made before the null check, so an empty or unlistable source still yields an empty
        // target folder.
        to.mkdirs();
        if (children == null) return;
        for (File child : children) {
            copyFile(child, new File(to, child.getName()));
        }
    }

    public static boolean deleteFile(File file) {
        return deleteFileOrDir(file);
    }

    public static boolean delete(File file) {
        return deleteFileOrDir(file);
    }

    /** Null when the file is missing or not an image. */
    public static Bitmap decodeBitmap(File file) {
        return file != null && file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static Bitmap readBitmap(File file) {
        return decodeBitmap(file);
    }
}

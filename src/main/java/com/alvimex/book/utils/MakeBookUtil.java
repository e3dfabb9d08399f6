package com.alvimex.book.utils;

import android.content.Context;

import java.io.File;

/**
 * Paths of a made book: while it is being made it lives in makebook/{id}, once completed in the
 * textbook folder alvimex/{id}, where pages and audio are found by page number.
 */
public class MakeBookUtil extends BookFiles {

    public static String getPageId(String bookId) {
        return appendRandomSuffix(bookId);
    }

    public static String getRootDirMaking(String bookId) {
        return getMakeBookWorkDir(bookId);
    }

    public static String getRootDirCompleted(String bookId) {
        return getTextbookDir(bookId);
    }

    public static String getBookThumbMaking(String bookId) {
        return getMakeBookThumbPath(bookId);
    }

    public static String getBookThumbCompleted(String bookId) {
        return getThumbPath(bookId);
    }

    public static File getPageImageFileMaking(String bookId, String pageId) {
        return getMakeBookPageImageFile(bookId, pageId);
    }

    public static File getPageImageFileCompleted(String bookId, int pageNo) {
        return getPageImageFile(bookId, pageNo);
    }

    public static File getAudioFileMaking(String bookId, String pageId, long sentenceId) {
        return getMakeBookPageAudioFile(bookId, pageId, sentenceId);
    }

    public static File getAudioFileCompleted(String bookId, int pageNo, long sentenceId) {
        return getPageAudioFile(bookId, pageNo, sentenceId);
    }

    /** Packs the made book into makebook/{id}.zip. */
    public static boolean pack(Context context, String bookId) {
        return zipMakeBook(context, bookId);
    }
}

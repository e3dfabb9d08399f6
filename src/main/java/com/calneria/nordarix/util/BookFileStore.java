/*
 * Maps book, page and audio ids to files in the two trees. Most getters call mkdirs on the parent
 * first, so the returned path can be written at once. getMakeBookPath and getPageAudioDir only
 * report directories that already exist, and return null otherwise. Made-book audio is named by
 * audio id plus extension, which lets findPageAudioFile and countPageAudioFiles work by listing a
 * page's directory. Textbook-tree page files get names derived from a string hash, so they can be
 * rebuilt from the same ids but not read back into ids.
 */
package com.calneria.nordarix.util;

import com.alvimex.book.utils.common.PreferenceHelper;
import com.calneria.baselibrary.utils.SPUtils;

import java.io.File;

/**
 * All paths live under the app's internal files directory, in two trees: makeBook keyed by bookId
 * and pageId, and alvimex keyed by bookId and pageNo.
 */
public class BookFileStore {

    public static final String textbookDirName = "alvimex";

    public static final String makeBookDirName = "makeBook";

    /**
     * The literals in the methods below equal these constants but don't reference them, so
     * changing a constant alone moves no files.
     */
    public static final String pageImageDirName = "pageImage";

    public static final String pageAudioDirName = "pageAudio";

    public static final String thumbFileName = "thumb.jpg";

    /**
     * Creates nothing: it returns the absolute path only when the book directory already exists
     * and null otherwise, so it doubles as an existence check.
     */
    public static String getMakeBookPath(String bookId) {
        String relativePath = makeBookDirName + File.separator + bookId;
        File parentFile = new File(SPUtils.getApp().getFilesDir(), relativePath);
        if (parentFile.exists()) {
            return parentFile.getAbsolutePath();
        }
        return null;
    }

    public static String getMakeBookThumbPath(String bookId) {
        String relativePath = makeBookDirName + File.separator + bookId + File.separator;
        File parentFile = new File(SPUtils.getApp().getFilesDir(), relativePath);
        if (!parentFile.exists()) {
            // mkdirs creates only the directory; thumb.jpg itself is not created. A failed mkdirs
            // is not detected, so a write to the returned path can still fail.
            parentFile.mkdirs();
        }
        return parentFile.getAbsolutePath() + File.separator + "thumb.jpg";
    }


    public static String getTextbookThumbPath(String bookId) {
        String relativePath = textbookDirName + File.separator + bookId + File.separator;
        File parentFile = new File(SPUtils.getApp().getFilesDir(), relativePath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return parentFile.getAbsolutePath() + File.separator + "thumb.jpg";
    }

    public static File getPageImageFile(String bookId, String pageId) {
        String relativePath = makeBookDirName + File.separator + bookId + File.separator + "pageImage" + File.separator;
        File parentFile = new File(SPUtils.getApp().getFilesDir(), relativePath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // For book b1 and page p7, the result is makeBook/b1/pageImage/p7.jpg under the files
        // directory.
        return new File(parentFile, pageId + ".jpg");
    }

    public static File getTextbookPageImageFile(String bookId, int pageNo) {
        String relativePath = textbookDirName + File.separator + bookId + File.separator + "pageImage" + File.separator + pageNo;
        // This tree takes its files directory from the context PreferenceHelper supplies, not from
        // SPUtils.
        File parentFile = new File(PreferenceHelper.getAppContext().getFilesDir(), relativePath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // The name is the absolute hash of bookId joined with pageNo as text: book b1, page 3
        // hashes the string b13. For Integer.MIN_VALUE, Math.abs stays negative, so a name can
        // begin with a minus sign.
        return new File(parentFile, String.valueOf(Math.abs((bookId + pageNo).hashCode())));
    }

    public static File getPageAudioFile(String bookId, String pageId, long audioId, String extName) {
        String relativePath = makeBookDirName + File.separator + bookId + File.separator + "pageAudio" + File.separator + pageId + File.separator;
        File parentFile = new File(SPUtils.getApp().getFilesDir(), relativePath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // extName must be non-null, and a leading dot is optional: audio 42 with mp3 or with .mp3
        // both give 42.mp3.
        if (extName.startsWith("."))
            return new File(parentFile, audioId + extName);
        return new File(parentFile, audioId + "." + extName);
    }

    public static File getTextbookPageAudioFile(String bookId, int pageNo, long audioId) {
        String relativePath = textbookDirName + File.separator + bookId + File.separator + "pageAudio" + File.separator + pageNo;
        File parentFile = new File(PreferenceHelper.getAppContext().getFilesDir(), relativePath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // The joining is textual: book b1, page 2, audio 7 hashes the string b127.
        return new File(parentFile, String.valueOf(Math.abs((bookId + pageNo + audioId).hashCode())));
    }

    public static File findPageAudioFile(String bookId, String pageId, long audioId) {
        String relativeParentPath = makeBookDirName + File.separator + bookId + File.separator + "pageAudio" + File.separator + pageId + File.separator;
        File parentFile = new File(SPUtils.getApp().getFilesDir(), relativeParentPath);
        if (parentFile.exists() && parentFile.isDirectory()) {
            File[] targetFiles = parentFile.listFiles();
            if (targetFiles != null && targetFiles.length > 0) {
                for (File targetFile : targetFiles) {
                    String name = targetFile.getName();
                    // Matches the bare id or the id followed by a dot, so audio 42 finds 42 or
                    // 42.mp3 but not 420.mp3. With several matches, the first in listFiles order
                    // wins, and that order is unspecified.
                    if (name.equals(String.valueOf(audioId)) || name.startsWith(audioId + ".")) {
                        return targetFile;
                    }
                }
            }
        }
        return null;
    }


    public static File getPageAudioDir(String bookId, String pageId) {
        String relativePath = makeBookDirName + File.separator + bookId + File.separator + "pageAudio" + File.separator + pageId + File.separator;
        File parentFile = new File(SPUtils.getApp().getFilesDir(), relativePath);
        if (parentFile.exists()) {
            return parentFile;
        }
        return null;
    }

    public static int countPageAudioFiles(String bookId, String pageId) {
        String relativeParentPath = makeBookDirName + File.separator + bookId + File.separator + "pageAudio" + File.separator + pageId + File.separator;
        File parentFile = new File(SPUtils.getApp().getFilesDir(), relativeParentPath);
        if (parentFile.exists() && parentFile.isDirectory()) {
            File[] targetFiles = parentFile.listFiles();
            if (targetFiles != null && targetFiles.length > 0) {
                // Counts every entry, subdirectories included. A missing or empty directory, or a
                // failed listing, gives 0.
                return targetFiles.length;
            }
        }
        return 0;
    }

    public static String generateUniqueId() {
        long ts = System.currentTimeMillis();
        String randomStr = StringUtils.randomAlphanumeric(6);
        // String.valueOf(4) appends the fixed digit 4, so the id is the millisecond clock, then 4,
        // then the random part. Two calls in the same millisecond differ only by that random part.
        return ts + String.valueOf(4) + randomStr;
    }
}

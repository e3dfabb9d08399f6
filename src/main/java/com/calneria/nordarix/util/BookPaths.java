/*
 * Builds file paths for one book's unpacked resources (database, page images, unit, word and
 * word-group audio) and reports whether they are present on disk. Each getter rebuilds the path
 * from bookCode and bookSuffix and checks the file before returning it. Callers therefore get a
 * usable path or an empty marker, never a path to a missing file. hasBookResources combines two of
 * these checks to decide whether a book is usable. The class also holds two byte and string
 * helpers used on book content: a string decryptor and an in-place byte shift.
 */
package com.calneria.nordarix.util;

import android.text.TextUtils;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.baselibrary.utils.SPUtils;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Locale;

/**
 * All paths sit under filesDir/nordaRix/<bookCode><bookSuffix>/. A missing or empty target
 * yields "", null or 0 instead of an exception.
 */
public class BookPaths {

    public static final String ROOT_DIR = "nordaRix";

    public static final String DB_DIR = "db";

    public static final String PAGE_IMAGE_DIR = "pageImage";

    public static final String ENGLISH_TAG = "e";

    public static final String UNIT_MP3_DIR = "unitMP3";

    public static final String WORD_MP3_DIR = "wordMP3";

    public static final String WORD_GROUP_MP3_DIR = "wordGroupMP3";

    /**
     * A GeneralSecurityException is printed and turned into an empty string, so callers must treat
     * "" as a failed decryption.
     */
    public static String decrypt(String encrypted) {
        try {
            return EncryptUtil.decrypt("DECRYPTION_KEY_PLACEHOLDER", encrypted);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Shifts even-indexed bytes by 10 and odd-indexed bytes by 26, in place.
    public static final byte[] transformBytes(byte[] data) {
        // Null input gives null back; any other array is changed in place and the same array is
        // returned.
        if (data == null) {
            return null;
        }
        byte cur;
        for (int i = 0; i < data.length; i++) {
            cur = data[i];
            if (i % 2 == 0) {
                // The cast back to byte wraps the sum modulo 256, so a value of -6 (250 unsigned)
                // at index 0 becomes 4.
                cur = (byte) (cur + 10);
                if (cur > 255) {
                    cur = (byte) (cur - 246);
                }
            } else {
                cur = (byte) (cur + 26);
                if (cur > 255) {
                    cur = (byte) (cur - 230);
                }
            }
            data[i] = cur;
        }
        return data;
    }

    /**
     * Returns null both when the folder is missing and when the path exists as a plain file.
     */
    public static File getBookDir(String bookCode, String bookSuffix) {
        String path = ROOT_DIR +
                File.separator + bookCode + bookSuffix;
        File dir = new File(SPUtils.getApp().getFilesDir(), path);
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }
        return null;
    }

    /**
     * The db name repeats the folder name: code "abc" with suffix "e" gives
     * nordaRix/abce/db/abce.db.
     */
    public static String getDbPath(String bookCode, String bookSuffix) {
        String path = ROOT_DIR +
                File.separator + bookCode + bookSuffix +
                File.separator + DB_DIR +
                File.separator + bookCode + bookSuffix + ".db";
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }

    public static String getUnitMp3Path(String bookCode, String bookSuffix, int unitNo, int no) {
        // unitNo 3 and no 12 give "003012.mp3"; values above 999 widen the field instead of being
        // cut.
        String mp3File = String.format(Locale.CHINA, "%1$03d%2$03d", unitNo, no);
        String path = ROOT_DIR +
                File.separator + bookCode + bookSuffix +
                File.separator + UNIT_MP3_DIR +
                File.separator + mp3File + ".mp3";
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }

    /**
     * Looks in the same unitMP3 folder as getUnitMp3Path, with idStr used as the file name without
     * padding or suffix.
     */
    public static String getWordGroupMp3Path(String bookCode, String bookSuffix, String idStr) {
        String path = ROOT_DIR +
                File.separator + bookCode + bookSuffix +
                File.separator + UNIT_MP3_DIR +
                File.separator + idStr + ".mp3";
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }

    /**
     * Counts only names ending in lowercase .jpg or .png, so other files in the folder are
     * ignored; returns 0 when the folder is missing or cannot be listed.
     */
    public static int getPageImageCount(String bookCode, String bookSuffix) {
        String dir = getPageImageDir(bookCode, bookSuffix);
        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            int count = 0;
            if (file.exists() && file.isDirectory()) {
                String[] files = file.list();
                if (files != null) {
                    for (String fileName : files) {
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
                            count++;
                        }
                    }
                    return count;
                }
            }
        }
        return 0;
    }

    public static String getPageImageDir(String bookCode, String bookSuffix) {
        String path = ROOT_DIR +
                File.separator + bookCode + bookSuffix +
                File.separator + PAGE_IMAGE_DIR;
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.isDirectory()) {
            return file.getPath();
        }
        return "";
    }

    /**
     * Suffix "e" and page 7 give pageImage/e0007.jpg; only .jpg is tried, although
     * getPageImageCount also counts .png files.
     */
    public static String getPageImagePath(String bookCode, String bookSuffix, int pageNo) {
        String pageName = formatPageName(bookSuffix, pageNo);
        String path = ROOT_DIR +
                File.separator + bookCode + bookSuffix +
                File.separator + PAGE_IMAGE_DIR +
                File.separator + pageName + ".jpg";
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }

    public static String formatPageName(String prefix, int pageNo) {
        // The page number is zero-padded to four digits, so 7 gives "0007"; numbers of five or
        // more digits are written in full.
        return String.format(Locale.CHINA, "%1$s%2$04d", prefix, pageNo);
    }

    public static String getWordMp3Path(String bookCode, String bookSuffix, String word) {
        // The word "apple" maps to wordMP3/applew.mp3.
        String mp3File = word + "w";
        String path = ROOT_DIR +
                File.separator + bookCode + bookSuffix +
                File.separator + WORD_MP3_DIR +
                File.separator + mp3File + ".mp3";
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }

    /**
     * word must be non-null because contains is called on it; every "?" is removed and no "w" is
     * appended, so "why?" maps to wordMP3/why.mp3.
     */
    public static String getWordMp3PathSanitized(String bookCode, String bookSuffix, String word) {
        if (word.contains("?")) {
            word = word.replace("?", "");
        }
        String path = ROOT_DIR +
                File.separator + bookCode + bookSuffix +
                File.separator + WORD_MP3_DIR +
                File.separator + word + ".mp3";
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }

    /**
     * A book counts as present only when its database file is non-empty and its page-image folder
     * exists; audio folders are not checked.
     */
    public static boolean hasBookResources(String bookCode, String bookSuffix) {
        String dbPath = getDbPath(bookCode, bookSuffix);
        String pageImageDir = getPageImageDir(bookCode, bookSuffix);
        if (!TextUtils.isEmpty(dbPath) && !TextUtils.isEmpty(pageImageDir)) {
            return true;
        }
        return false;
    }
}

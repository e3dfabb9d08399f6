/*
 * Builds absolute paths to a downloaded textbook's files in the app's private storage and checks
 * that they exist. Each book lives under nordaRix/<publishingID+bookID>, with subfolders for the
 * database, page images, unit audio and word audio. The file lookups return a path only for an
 * existing non-empty file and otherwise return an empty string. isDownload combines the database
 * and page-image checks. The class also decrypts strings and shifts raw bytes.
 */
package com.calneria.nordarix.util;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Locale;

public class BookUtil {

    public static final String TAG = "BookUtil";

    /**
     * 课本根目录
     */
    public static final String ROOT_DIR = "nordaRix";

    /**
     * 数据库文件根目录
     */
    public static final String FOLDER_DB = "db";

    /**
     * 单词音频文件根目录
     */
    public static final String FOLDER_WORD_MP3 = "wordMP3";

    /**
     * 每一页的（有结构层次的）逐句朗读的句子短语单词等等音频文件
     */
    public static final String FOLDER_UNIT_MP3 = "unitMP3";

    /**
     * 词组音频文件根目录
     */
    public static final String FOLDER_WORD_GROUP_MP3 = "wordGroupMP3";

    /**
     * 课本页图根目录
     */
    public static final String FOLDER_PAGE_IMAGE = "pageImage";

    /**
     * A book counts as downloaded only when its database file exists and is non-empty and its
     * page-image folder exists. That folder may still contain no images.
     */
    public static boolean isDownload(String publishingID, String bookID) {
        String dbPath = getDBPath(publishingID, bookID);
        String pageImageFolder = getPageImageFolder(publishingID, bookID);
        if (TextUtils.isEmpty(dbPath) || TextUtils.isEmpty(pageImageFolder)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取课本根目录
     *
     * @return 目录不存在时返回 null
     */
    public static File getBookRoot(String publishingID, String bookID) {
        // Publisher and book IDs are joined with no separator, so "P1" and "B2" give the folder
        // nordaRix/P1B2.
        String path = ROOT_DIR + File.separator + publishingID + bookID;
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.isDirectory()) {
            return file;
        }
        return null;
    }

    /**
     * Appends the page number zero-padded to four digits, e.g. bookID "B7" and page 12 give
     * "B70012". Pages above 9999 simply get more digits.
     */
    public static String getRealPageNo(String bookID, int pageNumber) {
        return String.format(Locale.CHINA, "%1$s%2$04d", bookID, pageNumber);
    }

    /**
     * 获取页图路径
     *
     * @param publishingID 课本出版社ID
     * @param bookID       课本ID
     * @param pageNo       页码
     * @return 页图绝对路径，文件不存在或者为空则返回空串
     */
    public static String getPageImagePath(String publishingID, String bookID, int pageNo) {
        // The image name carries the book ID as well, e.g. pageImage/B70012.jpg. Only .jpg files
        // are looked up here.
        String pageNumber = getRealPageNo(bookID, pageNo);
        String resultPath = ROOT_DIR + File.separator + publishingID + bookID + File.separator + FOLDER_PAGE_IMAGE + File.separator + pageNumber + ".jpg";
        File file = new File(SPUtils.getApp().getFilesDir(), resultPath);
        if (file.exists() && (file.length() > 0)) {
            return file.getPath();
        }
        return "";
    }

    /**
     * 获取课本页图文件夹路径
     *
     * @return 文件夹不存在时返回空串，反之返回路径
     */
    public static String getPageImageFolder(String publishingID, String bookID) {
        String path = ROOT_DIR + File.separator + publishingID + bookID + File.separator + FOLDER_PAGE_IMAGE;
        File file = new File(SPUtils.getApp().getFilesDir(), path);
        if (file.exists() && file.isDirectory()) {
            return file.getPath();
        }
        return "";
    }

    /**
     * Counts .jpg and .png names in the page-image folder, matching suffixes case-sensitively. It
     * returns 0 when the folder is missing or cannot be listed.
     */
    public static int getPageImageCount(String publishingID, String bookID) {
        String folder = getPageImageFolder(publishingID, bookID);
        int count = 0;
        if (!TextUtils.isEmpty(folder)) {
            File file = new File(folder);
            if (file.exists() && file.isDirectory()) {
                String[] files = file.list();
                if (files != null) {
                    for (String fileName : files) {
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * 获取课本db文件路径
     *
     * @param publishingID 课本出版社ID
     * @param bookID       课本ID
     * @return db文件绝对路径，文件不存在或者为空则返回空串
     */
    public static String getDBPath(String publishingID, String bookID) {
        // The database file name repeats the folder name, e.g. nordaRix/P1B2/db/P1B2.db.
        String resultPath = ROOT_DIR + File.separator + publishingID + bookID + File.separator + FOLDER_DB + File.separator + publishingID + bookID + ".db";
        File file = new File(SPUtils.getApp().getFilesDir(), resultPath);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }

    /**
     * 获取整单元朗读mp3
     *
     * @return 文件不存在或者为空则返回空串
     */
    public static String getMp3Path(String publishingID, String bookID, String unitNumber) {
        // unitNumber is used verbatim as the file name before .mp3.
        String resultPath = ROOT_DIR + File.separator + publishingID + bookID + File.separator + FOLDER_UNIT_MP3 + File.separator + unitNumber + ".mp3";
        File file = new File(SPUtils.getApp().getFilesDir(), resultPath);
        if (file.exists() && (file.length() > 0)) {
            return file.getPath();
        }
        return "";
    }


    /**
     * 获取句子或短语mp3路径
     *
     * @param publishingID 课本出版社ID
     * @param bookID       课本ID
     * @param pageIndex    页索引
     * @param pgIndex      所在页的索引
     * @return mp3 文件的绝对路径
     */
    public static String getMp3Path(String publishingID, String bookID, int pageIndex, int pgIndex) {
        // Both indexes are zero-padded to three digits and joined, e.g. page 5 and item 12 give
        // 005012.mp3 in the unit audio folder.
        String pageNumber = String.format(Locale.CHINA, "%1$03d%2$03d", pageIndex, pgIndex);
        String resultPath = ROOT_DIR + File.separator + publishingID + bookID + File.separator + FOLDER_UNIT_MP3 + File.separator + pageNumber + ".mp3";
        File file = new File(SPUtils.getApp().getFilesDir(), resultPath);
        if (file.exists() && (file.length() > 0)) {
            return file.getPath();
        }
        return "";
    }

    /**
     * 获取课后单词的录音路径,UNIT9-2w.mp3
     *
     * @return 文件不存在或者为空则返回空串
     */
    public static String getUnitWordMp3Path(String publishingID, String bookID, String word) {
        // A literal w goes before .mp3 here, unlike getUnitWordMp3Path2, which uses the bare word.
        String resultPath = ROOT_DIR + File.separator + publishingID + bookID + File.separator + FOLDER_WORD_MP3 + File.separator + word + "w.mp3";
        File file = new File(SPUtils.getApp().getFilesDir(), resultPath);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }


    public static String getUnitWordMp3Path2(String publishingID, String bookID, String word) {
        String resultFileName = word;
        // Question marks are stripped before the word becomes a file name, e.g. "why?" looks up
        // why.mp3. word must not be null, since contains is called on it.
        if (word.contains("?")) {
            resultFileName = word.replace("?", "");
        }
        String resultPath = ROOT_DIR + File.separator + publishingID + bookID + File.separator + FOLDER_WORD_MP3 + File.separator + resultFileName + ".mp3";
        File file = new File(SPUtils.getApp().getFilesDir(), resultPath);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return "";
    }


    /**
     * 解密加密后的地址，失败时返回空串
     */
    public static String decrypt(String message) {
        // Delegates to the AESCryptUtil in com.alvimex.book.utils, not the one in this package. A
        // GeneralSecurityException is printed and swallowed.
        try {
            return com.alvimex.book.utils.AESCryptUtil.decrypt("YOUR_URL_DECRYPT_KEY", message);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Rewrites the array in place and returns the same instance, or null for null input. Bytes at
     * even indexes are increased by 10 and bytes at odd indexes by 26.
     */
    public static byte[] decryptedByteArray(byte[] bytes) {
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                if (i % 2 == 0) {
                    b += 10;
                    if (b > 0xFF) {
                        b -= 0x100;
                    }
                } else {
                    b += 26;
                    if (b > 0xFF) {
                        b -= 0x100;
                    }
                }
                // The cast keeps the low eight bits, so the signed byte wraps around, e.g. 120 +
                // 26 = 146 is stored as -110.
                bytes[i] = (byte) b;
            }
        } else {
            return null;
        }
        return bytes;
    }

}

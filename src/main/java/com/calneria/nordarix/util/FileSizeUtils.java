/*
 * Measures files and directories and formats byte counts in binary units, where 1 KB is 1024
 * bytes. The path-based methods choose a recursive directory walk or a single-file length, then
 * pass the byte total to a formatter or a unit converter. Measuring a path that does not exist
 * goes through getFileLength, which creates an empty file there.
 */
package com.calneria.nordarix.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {

    public static final int UNIT_BYTE = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;

    /**
     * Throwing here also blocks creating an instance through reflection.
     */
    private FileSizeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Rounds through a "#.0" DecimalFormat and parses the text back; Locale.ROOT keeps the decimal
     * point a dot so Double.valueOf can read it. For example, 100 bytes in UNIT_KB is 0.0977,
     * formatted ".1" and returned as 0.1; unknown units return 0.
     */
    public static double convertSize(long length, int unit) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        switch (unit) {
            case UNIT_BYTE:
                return Double.valueOf(decimalFormat.format((double) length));
            case UNIT_KB:
                return Double.valueOf(decimalFormat.format(length / 1024D));
            case UNIT_MB:
                return Double.valueOf(decimalFormat.format(length / (1024D * 1024)));
            case UNIT_GB:
                return Double.valueOf(decimalFormat.format(length / (1024D * 1024 * 1024)));
            default:
                return 0;
        }
    }

    public static String formatFileSize(long length) {
        // Uses the default locale, so the separator may be a comma. Each tier switches at 1024 of
        // the smaller unit: 1536 gives 1.5KB and 512 gives 512.0B, and only exactly 0 gets the
        // "0B" form.
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        if (length == 0)
            return "0B";
        else if (length < 1024)
            return decimalFormat.format((double) length) + "B";
        else if (length < 1024 * 1024)
            return decimalFormat.format(length / 1024D) + "KB";
        else if (length < 1024 * 1024 * 1024)
            return decimalFormat.format(length / (1024D * 1024)) + "MB";
        else
            return decimalFormat.format(length / (1024D * 1024 * 1024)) + "GB";
    }

    /**
     * An exception that reaches this catch leaves size at 0, so it reads as 0B.
     */
    public static String getFormattedPathSize(String path) {
        long size = 0;
        File file = new File(path);
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatFileSize(size);
    }

    public static double getPathSizeInUnit(String path, int unit) {
        long size = 0;
        File file = new File(path);
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertSize(size, unit);
    }

    // 返回图片占用的内存字节数
    public static int getBitmapByteCount(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    public static long getFileSize(File file) {
        // Unlike getFileLength this has no side effect: null, missing paths and directories all
        // give 0.
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * A missing path is created as an empty file and reported as 0. Otherwise the stream's channel
     * size is taken as the length.
     */
    public static long getFileLength(File file) {
        try {
            if (file.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                try {
                    // The channel size is the file's length at that moment; the finally block
                    // closes the stream on both the return path and the exception path.
                    return fis.getChannel().size();
                } finally {
                    fis.close();
                }
            } else {
                file.createNewFile();
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Recurses into subdirectories and sums file lengths through getFileLength. An exception at
     * any level, for instance when listFiles gives null, ends that level's loop and returns the
     * partial sum.
     */
    public static long getDirectorySize(File directory) {
        long size = 0;

        try {
            File[] files = directory.listFiles();

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    size += getDirectorySize(files[i]);
                } else {
                    size += getFileLength(files[i]);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

}

/*
 * Builds storage paths for a book's recordings, thumbnails, page images and page audio under the
 * app's internal files directory, as alvimex/<bookId>/<folder>/<pageNo>. It also writes JPEG
 * thumbnails and scrambles page bytes with a reversible per-byte shift. Every path starts from
 * SPUtils.getApp().getFilesDir(), so the application context must be available before any method
 * here runs. encryptedImageFile rewrites a file with shifted bytes. getBookPageFromFile and
 * getAudioFileInputStreamFromFiles undo the shift in memory, and decryptedImageFile undoes it on
 * disk. Failures are printed and become null or a silent return rather than an exception.
 */
package com.alvimex.book.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alvimex.book.utils.Textbook;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class BookUtils {

    /**
     * Folder names used as path segments, joined with File.separator after ROOT_DIR and the book
     * id.
     */
    public static final String ROOT_DIR = "alvimex";
    public static final String FOLDER_RECORD = "record";
    public static final String FOLDER_THUMBNAIL = "thumbnail";
    public static final String FOLDER_PAGE_IMAGE = "pageImage";
    public static final String FOLDER_PAGE_AUDIO = "pageAudio";

    /**
     * All four per-book folders sit under this directory, so passing it to delAllFileWithSelf
     * clears everything stored for one book.
     */
    public static File getBookRootFile(String bookId) {
        String url = ROOT_DIR + File.separator + bookId;

        return new File(SPUtils.getApp().getFilesDir(), url);
    }

    /**
     * Only builds the path string; the directory is not created here.
     */
    public static String getRecordParentFile(String bookId, int pageNo) {
        String url = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_RECORD + File.separator + pageNo;
        File parent = new File(SPUtils.getApp().getFilesDir(), url);
        return parent.getAbsolutePath();
    }

    /**
     * 录音文件的存储格式为.wav
     *
     * @param bookId
     * @param pageNo
     * @param soundCutId
     * @return
     */
    public static File getRecordWAVFile(String bookId, int pageNo, long soundCutId) {
        // Returns null when the recording does not exist. For example, book "b", page 2 and id 7
        // resolve to files/alvimex/b/record/2/7.wav.
        String url = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_RECORD + File.separator + pageNo;
        File file = new File(SPUtils.getApp().getFilesDir(), url + File.separator + soundCutId + ".wav");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * 录音文件的存储格式为.pcm
     *
     * @param bookId
     * @param pageNo
     * @param soundCutId
     * @return
     */
    public static File getRecordPCMFile(String bookId, int pageNo, long soundCutId) {
        // Same folder as the WAV lookup, differing only in the .pcm extension, and likewise null
        // when absent.
        String url = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_RECORD + File.separator + pageNo;
        File file = new File(SPUtils.getApp().getFilesDir(), url + File.separator + soundCutId + ".pcm");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public static void savePageThumbnail(File file, File thumbFile) {
        // Decodes the file as it is on disk, with no decryptedByteArray step, so it only works on
        // unshifted image bytes.
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        Bitmap compress = BitmapUtils.compressBitmapUnder100Kb(source);
        // A null result from the size compression, for example when decoding failed, ends the
        // method without creating thumbFile.
        if (compress == null) return;
        Bitmap target = BitmapUtils.scaleDownBitmap(compress);
        if (target != null) {
            try {
                // Parent directories are created first because FileOutputStream cannot open a file
                // whose folder is missing.
                if (!thumbFile.exists()) {
                    thumbFile.getParentFile().mkdirs();
                    thumbFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(thumbFile);
                try {
                    // The bitmap is encoded as JPEG at quality 100 into memory and written in one
                    // call; the finally block closes fos even if the write throws.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    target.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same compress, scale and write sequence as the file overload, but starting from a bitmap
     * that is already decoded.
     */
    public static void savePageThumbnail(Bitmap source, File thumbFile) {
        Bitmap compress = BitmapUtils.compressBitmapUnder100Kb(source);
        if (compress == null) return;
        Bitmap target = BitmapUtils.scaleDownBitmap(compress);
        if (target != null) {
            try {
                if (!thumbFile.exists()) {
                    thumbFile.getParentFile().mkdirs(); //创建父目录
                    thumbFile.createNewFile(); // 创建该文件
                }
                FileOutputStream fos = new FileOutputStream(thumbFile);
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    target.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static File createThumbnailFile(String bookId, int pageNo, String url) {
        // The name is the decimal absolute hashCode of bookId + pageNo + url + "thumbnail". The
        // same three inputs always give the same file, so a repeat download lands on the existing
        // thumbnail.
        String dir = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_THUMBNAIL + File.separator + pageNo;
        File parent = new File(SPUtils.getApp().getFilesDir(), dir);
        if (!parent.exists()) {
            parent.mkdir();
        }
        return new File(parent, String.valueOf(Math.abs((bookId + pageNo + url + "thumbnail").hashCode())));
    }

    /**
     * Without a url in the hash, each page has exactly one thumbnail name, and a newer image
     * overwrites the old one.
     */
    public static File createThumbnailFile2(String bookId, int pageNo) {
        String dir = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_THUMBNAIL + File.separator + pageNo;
        File parent = new File(SPUtils.getApp().getFilesDir(), dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(parent, String.valueOf(Math.abs((bookId + pageNo + "thumbnail").hashCode())));
    }

    /**
     * Path only; unlike the create methods, nothing is made on disk.
     */
    public static File getThumbnailParentFile(String bookId, int pageNo) {
        String url = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_THUMBNAIL + File.separator + pageNo;
        return new File(SPUtils.getApp().getFilesDir(), url);
    }

    public static File getThumbnailRootFile(String bookId) {
        String url = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_THUMBNAIL;
        return new File(SPUtils.getApp().getFilesDir(), url);
    }

    /**
     * The file name is the absolute hash of bookId + pageNo + url, and parent directories are
     * created with mkdirs.
     */
    public static File createPageImageFile(String bookId, int pageNo, String url) {
        String dir = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_PAGE_IMAGE + File.separator + pageNo;
        File parent = new File(SPUtils.getApp().getFilesDir(), dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(parent, String.valueOf(Math.abs((bookId + pageNo + url).hashCode())));
    }

    /**
     * Hashes only bookId + pageNo, so every image for a page shares one file name.
     */
    public static File createPageImageFile2(String bookId, int pageNo) {
        String dir = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_PAGE_IMAGE + File.separator + pageNo;
        File parent = new File(SPUtils.getApp().getFilesDir(), dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(parent, String.valueOf(Math.abs((bookId + pageNo).hashCode())));
    }

    /**
     * sentenceId is part of the hash, so each sentence on a page gets its own audio file, separate
     * for each url.
     */
    public static File createPageAudioFile(String bookId, int pageNo, long sentenceId, String url) {
        String dir = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_PAGE_AUDIO + File.separator + pageNo;
        File parent = new File(SPUtils.getApp().getFilesDir(), dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(parent, String.valueOf(Math.abs((bookId + pageNo + sentenceId + url).hashCode())));
    }

    /**
     * Like createPageAudioFile but without the url, giving one file per book, page and sentence.
     */
    public static File createPageAudioFile2(String bookId, int pageNo, long sentenceId) {
        String dir = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_PAGE_AUDIO + File.separator + pageNo;
        File parent = new File(SPUtils.getApp().getFilesDir(), dir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(parent, String.valueOf(Math.abs((bookId + pageNo + sentenceId).hashCode())));
    }

    public static File getPageImageParentFile(String bookId, int pageNo) {
        String url = ROOT_DIR + File.separator + bookId + File.separator + FOLDER_PAGE_IMAGE + File.separator + pageNo;
        return new File(SPUtils.getApp().getFilesDir(), url);
    }

    /***
     * 根据文件创建图片对象
     *
     * @param file 文件路径
     */
    public static Bitmap getBookPageFromFile(File file) {
        // Stays null for a missing or empty file, or for any read or decode failure, including
        // OutOfMemoryError.
        Bitmap bitmap = null;
        if (file.exists() && file.length() > 0) {
            InputStream input;
            try {
                input = new FileInputStream(file);
                byte[] data;
                try {
                    // Reads the whole file into memory, then closes the stream in the finally
                    // block whether or not the read succeeded.
                    data = IOUtils.toByteArray(input);
                } finally {
                    input.close();
                }
                // The shift is applied in place, so data and decryptedByteArray are the same
                // array; the log and the decode length both reflect the decrypted bytes.
                byte[] decryptedByteArray = decryptedByteArray(data);
                LogUtils.e("CHAI", "imagePageTest---解密后--->" + decryptedByteArray.length + " | " + file.getAbsolutePath() + "\n" + bytesToHex(data));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize=1;
                options.inPurgeable=true;
                // RGB_565 uses 2 bytes per pixel instead of 4, halving memory for large pages at
                // the cost of the alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds=false;
                bitmap = BitmapFactory.decodeByteArray(decryptedByteArray, 0, data.length, options);
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Rewrites the file in place with the shifted bytes. Calling it twice shifts twice, and then
     * two decryptions are needed to restore the original.
     */
    public static void encryptedImageFile(File localPath) {
        if (localPath.exists() && localPath.length() > 0) {
            InputStream input;
            try {
                input = new FileInputStream(localPath);
                byte[] data = IOUtils.toByteArray(input);
                input.close();
                // Only paths inside a pageImage folder are logged, as a hex dump taken before the
                // shift.
                if (localPath.getAbsolutePath().contains(FOLDER_PAGE_IMAGE)) {
                    LogUtils.e("CHAI", "imagePageTest---加密前--->" + data.length + " | " + localPath.getAbsolutePath() + "\n" + bytesToHex(data));
                }
                data = encryptedByteArray(data);
                fileToBytes(data, localPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each byte is masked to 0-255 and printed as two lowercase hex digits. For example, -1
     * becomes "ff" and 10 becomes "a", padded to "0a".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sbuf = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int h = bytes[i] & 0xFF;
            if (Integer.toHexString(h).length() == 1) {
                sbuf.append('0');
            }
            sbuf.append(Integer.toHexString(h));
        }
        return sbuf.toString();
    }

    /**
     * The inverse of encryptedImageFile, written back to the same file through fileToBytes.
     */
    public static void decryptedImageFile(File localPath) {
        if (localPath.exists() && localPath.length() > 0) {
            InputStream input;
            try {
                input = new FileInputStream(localPath);
                byte[] data = IOUtils.toByteArray(input);
                input.close();
                data = decryptedByteArray(data);
                fileToBytes(data, localPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds 33 to bytes at even positions and 19 at odd positions, modifying the given array and
     * returning it. The (byte) cast keeps the low 8 bits, so values wrap: 0x10 at index 0 becomes
     * 0x31.
     */
    public static byte[] decryptedByteArray(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        for (int i = 0; i < bytes.length; ++i) {
            int tempi = bytes[i];
            if (i % 2 == 0) {
                tempi = tempi + 33;
                if (tempi > 255) {
                    tempi = tempi - 255 - 1;
                }
            } else {
                tempi = tempi + 19;
                if (tempi > 255) {
                    tempi = tempi - 255 - 1;
                }
            }
            bytes[i] = (byte) tempi;
        }
        return bytes;
    }

    /**
     * Subtracts 33 at even positions and 19 at odd positions, exactly undoing decryptedByteArray.
     * For example, 0x31 at index 0 returns to 0x10, and 0 at index 1 wraps to 0xED.
     */
    public static byte[] encryptedByteArray(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        for (int i = 0; i < bytes.length; ++i) {
            int tempi = bytes[i];
            if (i % 2 == 0) {
                tempi = tempi - 33;
                if (tempi > 255) {
                    tempi = tempi - 255 - 1;
                }
            } else {
                tempi = tempi - 19;
                if (tempi > 255) {
                    tempi = tempi - 255 - 1;
                }
            }
            bytes[i] = (byte) tempi;
        }
        return bytes;
    }

    /***
     * 根据文件创建音频数据流对象
     *
     * @param filepath 文件路径
     */
    public static FileInputStream getAudioFileInputStreamFromFiles(String filepath) {
        // Returns null for a missing or empty file or on any IOException.
        FileInputStream fis = null;
        File tempUnitFile = null;
        File file = new File(filepath);
        if (file.exists() && file.length() > 0) {
            InputStream input = null;
            try {
                input = new FileInputStream(file);
                byte[] data = IOUtils.toByteArray(input);
                //解密
                byte[] decryptedByteArray = decryptedByteArray(data);
                //写成临时文件
                tempUnitFile = File.createTempFile("unit", ".m4a", Textbook.getApplicationContext().getCacheDir());
                FileOutputStream fileOutputStream = new FileOutputStream(tempUnitFile);
                try {
                    fileOutputStream.write(decryptedByteArray);
                } finally {
                    fileOutputStream.close();
                }
                // The stream is opened before the finally block deletes the temp file. On
                // Android's POSIX file system, an open descriptor still reads an unlinked file
                // until it is closed.
                fis = new FileInputStream(tempUnitFile);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (input != null)
                        input.close();
                    if (tempUnitFile != null && tempUnitFile.exists()) {
                        tempUnitFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fis;
    }

    /**
     * 比特流转换文件
     *
     * @param bfile     byte数组
     * @param localFile 文件
     */
    public static void fileToBytes(byte[] bfile, File localFile) {
        // File.length() is 0 for a file that does not exist, so this only overwrites files that
        // already exist with content; empty or missing targets are left untouched.
        if (localFile == null || localFile.length() == 0) {
            return;
        }
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }
            // Writing through the buffer replaces the whole file content with bfile.
            fos = new FileOutputStream(localFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes depth-first, emptying every child before the directory itself. It returns false for
     * null or missing input; otherwise it returns whether the final delete of dir succeeded.
     */
    public static boolean delAllFileWithSelf(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        if (dir.isFile()) {
            return dir.delete();
        }
        String[] fileNames = dir.list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                delAllFileWithSelf(new File(dir.getAbsolutePath() + File.separator + fileName));
            }
        }
        return dir.delete();
    }

    /**
     * makeBook语法判断，判断id的生成地点的数字是：4
     */
    public static boolean isMakeBook(String id) {
        if (id == null || TextUtils.isEmpty(id)) {
            return false;
        }
        // Only 20-character ids are checked. The index is the digit count of the current
        // millisecond clock: with a 13-digit value, the 14th character of the id must be '4' for
        // the result to be true.
        if (id.length() == 20) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            int index = timestamp.length();
            String version = id.substring(index, index + 1);
            try {
                return Integer.parseInt(version) == 4;
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

}

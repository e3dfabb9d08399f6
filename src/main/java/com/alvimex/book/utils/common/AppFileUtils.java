/*
 * Builds per-book storage paths under the app's internal files directory, laid out as
 * alvimex/<bookId>/<subdirectory>/<page or lesson id>, and names cached page images, audio and
 * thumbnails by the absolute String hashCode of a key concatenated from the call's arguments.
 * Images are stored as JPEGs after BitmapUtils shrinks them. File bytes are scrambled with an
 * index-dependent offset: encryptBytes and decryptBytes undo each other, and encryptFile and
 * decryptFile rewrite a file in place through writeBytesToFile. openDecryptedAudio and
 * decodeEncryptedBitmap read a stored file, pass its bytes through encryptBytes in memory, and
 * hand the result to a stream or the bitmap decoder.
 */
package com.alvimex.book.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alvimex.book.utils.TextbookSdk;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppFileUtils {
    public static final String ROOT_DIR = "alvimex";//根目录
    public static final String PAGE_IMAGE_DIR = "pageImage";//页面图片目录
    public static final String PAGE_AUDIO_DIR = "pageAudio";//页面音频目录
    public static final String THUMBNAIL_DIR = "thumbnail";//缩略图目录
    public static final String RECORD_DIR = "record";//录音文件目录
    public static final String WORD_RECORD_DIR = "wordRecord";//单词读音

    /**
     * 获取单词读音目录
     */
    public static String getWordRecordDir(String bookId, String lid) {
        // The directory chain is created on first use, so callers can write into the returned path
        // directly; a failed mkdirs is not reported and the path is still returned.
        String wordRecordDir = ROOT_DIR + File.separator + bookId + File.separator + WORD_RECORD_DIR + File.separator + lid;
        File parentDir = new File(PreferenceHelper.getAppContext().getFilesDir(), wordRecordDir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        return parentDir.getAbsolutePath();
    }

    /**
     * 通过index获取xxxx.wav
     */
    public static String buildIndexWavName(int index) {
        // For example index 3 gives "3.wav".
        return index + ".wav";
    }

    /**
     * 检测录音id是否合法
     */
    public static boolean isValidRecordId(String text) {
        // Only 20-character ids pass, and only when the character at the index equal to the digit
        // count of the current millisecond timestamp is the digit 4; with a 13-digit timestamp,
        // for example, the id needs '4' at index 13.
        if (text == null || TextUtils.isEmpty(text) || text.length() != 20) {
            return false;
        }
        String currStr = String.valueOf(System.currentTimeMillis());
        int digit;
        try {
            // A non-digit at that position throws NumberFormatException, which counts as invalid.
            digit = Integer.parseInt(text.substring(currStr.length(), currStr.length() + 1));
            if (digit == 4) {
                return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /**
     * 将位图压缩到100K以下，然后将其分发到给定的文件中
     */
    public static void saveCompressedBitmap(Bitmap bitmap, File cacheFile) {
        // The quality loop first brings the JPEG encoding down to about 100 KB, the decoded result
        // is then shrunk to 8% of its width and height, and only that small bitmap is written,
        // re-encoded at quality 100. A null bitmap means nothing is written.
        Bitmap bm = BitmapUtils.compressBitmapUnder100Kb(bitmap);
        if (bm != null) {
            bm = BitmapUtils.scaleDownBitmap(bm);
            if (bm != null) {
                try {
                    FileOutputStream fos;
                    // Missing parent directories and the file are created first; an existing file
                    // is overwritten from its start by the stream below.
                    if (!cacheFile.exists()) {
                        cacheFile.getParentFile().mkdirs();
                        cacheFile.createNewFile();
                    }
                    fos = new FileOutputStream(cacheFile);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        fos.write(bytes);
                        fos.flush();
                    } finally {
                        // Closing happens even when the write fails; the IOException still reaches
                        // the outer catch, which only prints it.
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩图片文件并写入新文件
     */
    public static void compressImageFile(File file, File newFile) {
        // decodeFile returns null for a missing or undecodable file, and compressBitmapUnder100Kb
        // passes that on as null, so nothing is written; otherwise the steps match
        // saveCompressedBitmap and the source file is left unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        Bitmap bm = BitmapUtils.compressBitmapUnder100Kb(bitmap);
        if (bm != null) {
            bm = BitmapUtils.scaleDownBitmap(bm);
            if (bm != null) {
                try {
                    FileOutputStream fos;
                    if (!newFile.exists()) {
                        newFile.getParentFile().mkdirs();
                        newFile.createNewFile();
                    }
                    fos = new FileOutputStream(newFile);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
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
    }

    public static String bytesToHex(byte[] bytes){
        StringBuilder stringBuilder = new StringBuilder();
        for(byte b: bytes){
            // Masking with 0xFF turns negative bytes into 0..255 instead of sign-extended ints.
            String hex = Integer.toHexString(b & 0xFF);
            // Single hex digits get a leading zero so every byte gives two lower-case characters:
            // byte -1 gives "ff", byte 10 gives "0a".
            if(hex.length() == 1){
                stringBuilder.append('0');
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    /**
     * 获取页面音频缓存文件
     */
    public static File getPageAudioCacheFile(String bookId, int pageNodeId, long time, String fileUrl) {
        String cacheDir = ROOT_DIR + File.separator + bookId + File.separator + PAGE_AUDIO_DIR + File.separator + pageNodeId;
        File parentDir = new File(PreferenceHelper.getAppContext().getFilesDir(), cacheDir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // The key is plain string concatenation: bookId "b1", page 7, time 100 and url "u" give
        // "b17100u". The file is named by the absolute value of that key's hashCode, so the same
        // arguments give the same file whether or not it exists yet.
        String key = bookId + pageNodeId + time + fileUrl;
        //用关键字的HashCode作为本地文件名
        return new File(parentDir, Math.abs(key.hashCode()) + "");
    }

    /**
     * 根据时间戳读取音频文件
     */
    public static File getPageAudioFileByTime(String bookId, int pageNodeId, long time) {
        String cacheDir = ROOT_DIR + File.separator + bookId + File.separator + PAGE_AUDIO_DIR + File.separator + pageNodeId;
        File parentDir = new File(PreferenceHelper.getAppContext().getFilesDir(), cacheDir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Same directory as getPageAudioCacheFile, but the key is only book, page and time, so the
        // file can be looked up without the URL.
        String key = bookId + pageNodeId + time;
        //用关键字的HashCode作为本地文件名
        return new File(parentDir, Math.abs(key.hashCode()) + "");
    }

    /**
     * 获取页面图片缓存文件
     */
    public static File getPageImageCacheFile(String bookId, int pageNodeId, String objectKey) {
        String cacheDir = ROOT_DIR + File.separator + bookId + File.separator + PAGE_IMAGE_DIR + File.separator + pageNodeId;
        File parentDir = new File(PreferenceHelper.getAppContext().getFilesDir(), cacheDir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // bookId, page id and objectKey are concatenated and hashed the same way as the audio
        // cache names.
        String key = bookId + pageNodeId + objectKey;
        //用关键字的HashCode作为本地文件名
        return new File(parentDir, Math.abs(key.hashCode()) + "");
    }

    /**
     * Names one per-page file in the page image directory, keyed on book and page only, so no
     * object key is needed.
     */
    public static File getPageImageHashFile(String bookId, int pageNodeId) {
        String cacheDir = ROOT_DIR + File.separator + bookId + File.separator + PAGE_IMAGE_DIR + File.separator + pageNodeId;
        File parentDir = new File(PreferenceHelper.getAppContext().getFilesDir(), cacheDir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        String key = bookId + pageNodeId;
        //用关键字的HashCode作为本地文件名
        return new File(parentDir, Math.abs(key.hashCode()) + "");
    }

    /**
     * 获取缩略图缓存文件
     */
    public static File getThumbnailCacheFile(String bookId, int pageNodeId, String imgUrl) {
        String cacheDir = ROOT_DIR + File.separator + bookId + File.separator + THUMBNAIL_DIR + File.separator + pageNodeId;
        File parentDir = new File(PreferenceHelper.getAppContext().getFilesDir(), cacheDir);
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }
        // The key ends with the string "thumbnail", so it differs from the key
        // getPageImageCacheFile would build from the same book, page and string.
        String key = bookId + pageNodeId + imgUrl + THUMBNAIL_DIR;
        return new File(parentDir, Math.abs(key.hashCode()) + "");
    }

    /**
     * Per-page thumbnail file keyed on book, page and the "thumbnail" suffix; its directory is
     * created if missing.
     */
    public static File getThumbnailHashFile(String bookId, int pageNodeId) {
        String cacheDir = ROOT_DIR + File.separator + bookId + File.separator + THUMBNAIL_DIR + File.separator + pageNodeId;
        File parentDir = new File(PreferenceHelper.getAppContext().getFilesDir(), cacheDir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        String key = bookId + pageNodeId + THUMBNAIL_DIR;
        return new File(parentDir, Math.abs(key.hashCode()) + "");
    }

    /**
     * 加密字节数组
     */
    public static byte[] encryptBytes(byte[] bytes) {
        // Null yields null. The array is changed in place and the same array is returned: even
        // indexes get 33 added and odd indexes 19, and the byte cast wraps modulo 256. For example
        // {127, 0} becomes {-96, 19}, since 127 + 33 = 160 wraps to -96.
        if (bytes == null) {
            return null;
        }
        for (int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            if(i%2==0){
                if (b + 33 > 255) {    //发生了溢出，应该循序到最小值
                    b = (byte) (b - 223);
                } else {
                    b += 33;
                }
            }else {
                if (b + 19 > 255) {    //发生了溢出，应该循序到最小值
                    b = (byte) (b - 237);
                } else {
                    b += 19;
                }
            }
            bytes[i] = b;
        }
        return bytes;
    }

    /**
     * 加密文件
     */
    public static void encryptFile(File file) {
        // Missing or empty files are skipped. The whole file is read into memory, transformed and
        // written back over itself, so running this twice adds the offsets twice; each decryptFile
        // call reverses one application.
        if (!file.exists() || file.length() <= 0) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(in);
            // The input is closed before writeBytesToFile reopens the same file for writing.
            in.close();
            bytes = encryptBytes(bytes);
            writeBytesToFile(bytes, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归删除文件/文件夹
     */
    public static boolean deleteRecursively(File file) {
        // Children are deleted depth-first before the directory itself, because File.delete fails
        // on a non-empty directory. Child results are ignored: the return value only says whether
        // the given path itself was deleted, and a null or missing path gives false.
        boolean res = false;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                res = file.delete();
            } else {
                String[] fileList = file.list();
                if (fileList != null && fileList.length > 0) {
                    for (String name : fileList) {
                        deleteRecursively(new File(file.getAbsolutePath() + File.separator + name));
                    }
                }
                res = file.delete();
            }
        }
        return res;
    }

    /**
     * 解密字节数组
     */
    public static byte[] decryptBytes(byte[] bytes) {
        // Subtracts 33 at even indexes and 19 at odd ones, in place, which undoes encryptBytes:
        // {-96, 19} becomes {127, 0}, because -96 - 33 = -129 wraps to 127.
        if (bytes == null) {
            return null;
        }
        for (int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            if (i % 2 == 0) {
                if (!(b - 33 > 255)) {
                    b -= 33;
                } else {    //发生了溢出，应该循序到最小值
                    b -= 289;
                }
            } else {
                if (!(b - 19 > 255)) {
                    b -= 19;
                } else {
                    b -= 275;   //发生了溢出，应该循序到最小值
                }
            }
            bytes[i] = b;
        }
        return bytes;
    }

    /**
     * 解密文件
     */
    public static void decryptFile(File file) {
        if (!file.exists() || file.length() <= 0) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(in);
            in.close();
            // For paths containing "pageImage", the length, the path and a full hex dump of the
            // bytes as read from disk are logged at error level before the transform.
            if (file.getAbsolutePath().contains("pageImage")) {
                Logger.error("ORLO", "imagePageTest---加密前--->" + bytes.length + " | " +file.getAbsolutePath()+"\n"+bytesToHex(bytes));
            }
            bytes = decryptBytes(bytes);
            writeBytesToFile(bytes, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write bytes to file
     */
    public static void writeBytesToFile(byte[] bytes, File file) {
        // Returns without writing when file is null or its length is 0. File.length() is 0 for a
        // missing file, so only files that already exist with content get overwritten.
        if (file == null || file.length() == 0) {
            return;
        }
        OutputStream bos = null;
        FileOutputStream fos = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first so its buffer is flushed into fos; closing fos
            // first would lose unflushed bytes. The fos.close() that follows is a second close of
            // the same stream.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Open the decrypted audio stream
     */
    public static FileInputStream openDecryptedAudio(String mediaFilePath) {
        // Null comes back for a missing or empty path or on an IOException. Otherwise the bytes
        // pass through encryptBytes and go into a new temp .m4a file in the app cache directory,
        // and a stream over that file is returned, which the caller must close.
        File srcFile = new File(mediaFilePath);
        if (!srcFile.exists() || srcFile.length() <= 0) {
            return null;
        }
        InputStream in = null;
        FileOutputStream fos = null;
        File destFile = null;
        try {
            in = new FileInputStream(srcFile);
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(in);
            bytes = encryptBytes(bytes);
            destFile = File.createTempFile("unit", ".m4a", TextbookSdk.getAppContext().getCacheDir());
            fos = new FileOutputStream(destFile);
            fos.write(bytes);
            fos.close();
            // the temp file is deleted below; the open stream still reads it
            return new FileInputStream(destFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after the return value has been built, so the stream is
            // already open when the temp file is deleted; fos was closed above, so closing it
            // again here does nothing.
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if(destFile!=null &&  destFile.exists()){
                    destFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a missing or empty file. The bytes pass through encryptBytes in memory
     * only, so the file on disk is unchanged, and are decoded at full size (inSampleSize 1) as
     * RGB_565, two bytes per pixel. Undecodable data makes decodeByteArray return null, and an
     * OutOfMemoryError is caught along with exceptions, so a large image also gives null.
     */
    public static Bitmap decodeEncryptedBitmap(File file) {
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        try{
            InputStream in = new FileInputStream(file);
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(in);
            in.close();
            bytes = encryptBytes(bytes);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
        }catch (OutOfMemoryError | Exception error){
            error.printStackTrace();
            return null;
        }
    }

    /**
     * This getter and the getPage*Dir and getThumbnail*Dir getters only build File paths and
     * create nothing, so callers must check that they exist.
     */
    public static File getAppDir(String bookId) {
        return new File(PreferenceHelper.getAppContext().getFilesDir(), ROOT_DIR + File.separator + bookId);
    }

    public static File getPageAudioDir(String bookId,int pageId) {
        return new File(PreferenceHelper.getAppContext().getFilesDir(), ROOT_DIR + File.separator + bookId+File.separator+PAGE_AUDIO_DIR+File.separator+pageId);
    }

    public static File getPageImageDir(String bookId,int pageId) {
        return new File(PreferenceHelper.getAppContext().getFilesDir(), ROOT_DIR + File.separator + bookId+File.separator+PAGE_IMAGE_DIR+File.separator+pageId);
    }

    /**
     * Returns the recording only if it already exists, otherwise null; the name matches
     * buildPcmFileName(time, -1).
     */
    public static File getRecordPcmFile(String bookId, int pageId, long time) {
        File file = new File(PreferenceHelper.getAppContext().getFilesDir(), ROOT_DIR + File.separator + bookId + File.separator + RECORD_DIR + File.separator + pageId + File.separator + time + ".pcm");
        return file.exists() ? file : null;
    }

    /**
     * An index of 0 or more adds a suffix: time 1000 with index 2 gives "1000_2.pcm", and with
     * index -1 gives "1000.pcm".
     */
    public static String buildPcmFileName(long time, int index) {
        if (index > -1) {
            return time + "_" + index + ".pcm";
        } else {
            return time + ".pcm";
        }
    }

    /**
     * Same path as getRecordDir, but the directory chain is created if missing.
     */
    public static String getRecordDirCreated(String bookId, int pageId) {
        File dir = new File(PreferenceHelper.getAppContext().getFilesDir(), ROOT_DIR + File.separator + bookId + File.separator + RECORD_DIR + File.separator + pageId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getRecordDir(String bookId, int pageId) {
        String recordDir = ROOT_DIR + File.separator + bookId + File.separator + RECORD_DIR + File.separator + pageId;
        File dir = new File(PreferenceHelper.getAppContext().getFilesDir(), recordDir);
        return dir.getAbsolutePath();
    }

    /**
     * Null when absent; the name matches buildWavFileName(time, -1).
     */
    public static File getRecordWavFile(String bookId, int pageId, long time) {
        File file = new File(PreferenceHelper.getAppContext().getFilesDir(), ROOT_DIR + File.separator + bookId + File.separator + RECORD_DIR + File.separator + pageId + File.separator + time + ".wav");
        return file.exists() ? file : null;
    }

    /**
     * Same suffix rule as buildPcmFileName, with a .wav extension.
     */
    public static String buildWavFileName(long time, int index) {
        if (index > -1) {
            return time + "_" + index + ".wav";
        } else {
            return time + ".wav";
        }
    }

    public static File getThumbnailDir(String bookId, int pageId) {
        return new File(PreferenceHelper.getAppContext().getFilesDir(), ROOT_DIR + File.separator + bookId + File.separator + THUMBNAIL_DIR + File.separator + pageId);
    }
    /**
     * Parent of every per-page directory that getThumbnailDir returns for this book.
     */
    public static File getThumbnailRootDir(String bookId) {
        return new File(PreferenceHelper.getAppContext().getFilesDir(), ROOT_DIR + File.separator + bookId + File.separator + THUMBNAIL_DIR );
    }

}

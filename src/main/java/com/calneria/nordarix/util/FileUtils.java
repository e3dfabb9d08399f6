/*
 * Reads, writes, copies and deletes files, assets and content URIs. Most methods catch I/O errors
 * and print or log them instead of throwing, and report failure through null, empty or partial
 * results; copyUriToFile instead rethrows. copyStream is the shared byte pump and closes both
 * streams it is given. The create and write helpers build paths by plain string concatenation, so
 * folder paths need a trailing separator.
 */
package com.calneria.nordarix.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Receives the outcome of copyUriToFile on the thread that ran the copy.
     */
    public interface OnResultListener {
        void onResult(boolean success);
    }

    /**
     * Returns silently when the source is missing, not a regular file or unreadable. Missing
     * parent folders are created, and an existing target is deleted before copying.
     */
    public static void copyFile(File from, File to) {
        if (!from.exists() || !from.isFile() || !from.canRead()) {
            return;
        }
        if (!to.getParentFile().exists()) {
            to.getParentFile().mkdirs();
        }
        if (to.exists()) {
            to.delete();
        }
        try {
            java.io.FileInputStream input = new java.io.FileInputStream(from);
            java.io.FileOutputStream output = new FileOutputStream(to);
            byte buffer[] = new byte[1024];
            int count;
            // read returns -1 at end of stream, so the > 0 test ends the loop there.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            input.close();
            output.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback runs from finally, so it also fires when the copy throws; it reports false
     * then, and that failure then propagates as a RuntimeException.
     */
    public static void copyUriToFile(Context context, Uri uri, File toFile, OnResultListener listener) {
        boolean success = false;
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            // A null stream writes nothing, but the callback still fires, with false.
            if (is != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(toFile);
                    copyStream(is, fos);
                    // copyStream has already closed both streams through its buffered wrappers, so
                    // this close and is.close() close them a second time.
                    fos.close();
                    success = true;
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // 执行回调
            if (listener != null) {
                listener.onResult(success);
            }
        }
    }

    /**
     * 将输入流中的数据写到输出流
     */
    public static int copyStream(InputStream input, OutputStream output) {
        int BUFFER_SIZE = 1024 * 2;
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Deletes depth-first because File.delete only removes empty directories. The result comes
     * only from the final delete of the given file or folder, so a failed child delete shows up as
     * that final delete returning false. Null or missing input returns false.
     */
    public static boolean deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return file.delete();
        } else {
            String[] filePaths = file.list();
            if (filePaths != null && filePaths.length > 0) {
                for (String filePath : filePaths) {
                    deleteFileOrDir(new File(file.getAbsolutePath() + "/" + filePath));
                }
            }
            return file.delete();
        }
    }

    public static boolean delAllFileWithSelf(File file) {
        return deleteFileOrDir(file);
    }

    /**
     * Returns the whole file as bytes, or null if opening or reading fails, for example when the
     * file is missing.
     */
    public static byte[] readFileBytes(File file) {
        // 读取二进制文件
        byte[] fileBytes = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            fileBytes = byteArrayOutputStream.toByteArray();
            fileInputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileBytes;
    }

    public static String readAssetAsString(String fileName, Context context) {
        StringBuilder buf = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // readLine strips line endings and nothing adds them back, so lines are joined
            // directly: a file with lines a and b yields ab. The reader uses the platform default
            // charset, UTF-8 on Android.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    buf.append(line);
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    public static String readTextFile(File file){
        String result = "";
        // Only names ending in txt are read, with or without a dot before it; other names and
        // directories give an empty string. Every line, the last included, gets a trailing
        // newline.
        if (file.isDirectory() || !file.getName().endsWith("txt")) return result;
        try {
            //设置读取的文件  用fileinputstream来获取
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader inputReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            while((line = bufReader.readLine()) != null) {
                result += line + "\n";
            }

            inputStream.close();
        }catch (FileNotFoundException e) {
            LogUtils.d("TestFile", "The File doesn't not exist.");
        }catch (IOException e)
        {
            LogUtils.d("TestFile", e.getMessage());
        }
        return result ;
    }

    /**
     * Returns the absolute path of a PNG inside <external files dir>/<app name>/qrcode, creating
     * that folder but not the file. Returns null when external storage is not mounted.
     */
    public static String getWechatPayQrcodePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dirFile = SPUtils.getApp().getExternalFilesDir(null);
            String folderName = "/" + SPUtils.getApp().getString(R.string.app_name);
            File pictureFile = new File(dirFile, folderName + "/qrcode");
            if (!pictureFile.exists()) {
                pictureFile.mkdirs();
            }
            File qrcodeFile = new File(pictureFile, "wechatpay_qrcode.png");
            return qrcodeFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * folderPath and fileName are concatenated, so folderPath must end with a separator: /x/logs/
     * plus a.txt gives /x/logs/a.txt. The File is returned even if creating it failed.
     */
    public static File createFile(String folderPath, String fileName) {
        createDir(folderPath);
        File file = null;
        try{
            file = new File(folderPath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void createDir(String folderPath) {
        try{
            File file = new File(folderPath);
            if (!file.exists()) {
                // mkdir creates only the last folder, so the parent of folderPath must already
                // exist.
                file.mkdir();
            }
        }catch (Exception e) {
            LogUtils.i("error:", e+"");
        }
    }

    public static void writeTxtToFile(String content, String folderPath, String fileName) {
        writeLine(content, folderPath, fileName);
    }

    /**
     * Despite the name, this replaces the file's content: an existing file is deleted and
     * recreated, so the seek to file.length() lands at 0. writeLine("hi", "/d/", "a.txt") leaves
     * a.txt holding only hi followed by CRLF. Mode rwd writes content through to storage
     * synchronously, and getBytes uses the default charset.
     */
    public static void writeLine(String line, String folderPath, String fileName) {
        createFile(folderPath, fileName);
        String filePath = folderPath + fileName;
        line += "\r\n";
        try {
            File file = new File(filePath);

            if (file.exists()) {
                deleteFileOrDir(file);
            }

            file.getParentFile().mkdirs();
            file.createNewFile();

            RandomAccessFile randomFile = new RandomAccessFile(file, "rwd");
            randomFile.seek(file.length());
            randomFile.write(line.getBytes());
            randomFile.close();
        } catch (Exception e) {
            LogUtils.e("TestFile", "Error on write File:" + e);
        }
    }


}

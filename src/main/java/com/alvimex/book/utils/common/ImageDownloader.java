/*
 * Fetches an image with a blocking GET and writes the bytes to a file. getCachedImagePath builds a
 * path in the app cache from the URL and downloads straight into it. Failures are logged and
 * returned as false or null rather than thrown, so callers only branch on the result. Network
 * access on Android's main thread fails, so these calls belong on a worker thread.
 */
package com.alvimex.book.utils.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

    private static final String TAG = "SimpleImageDownloader";
    /**
     * Applies separately to connecting and to each read, so a slow but steady transfer can take
     * longer than 30 seconds in total.
     */
    private static final int TIMEOUT_MS = 30000; // 30秒超时
    private static final int BUFFER_SIZE = 4096;

    /**
     * 下载网络图片到本地
     * @param context 上下文
     * @param imageUrl 图片URL
     * @param localPath 本地保存路径（绝对路径）
     * @return 是否下载成功
     */
    public static boolean downloadImage(Context context, String imageUrl, String localPath) {
        // context is only null-checked here; the download itself does not use it.
        if (context == null || imageUrl == null || localPath == null) {
            Logger.error(TAG, "参数不能为空");
            return false;
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            // Only 200 counts as success; any other code returns false before any directory or
            // file is created.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "下载失败，响应码: " + responseCode);
                return false;
            }

            // 确保目录存在
            File file = new File(localPath);
            File parentDir = file.getParentFile();
            // Directories are created only when missing; if mkdirs fails, the method returns
            // false.
            if (!parentDir.exists() && !parentDir.mkdirs()) {
                Logger.error(TAG, "创建目录失败: " + parentDir.getAbsolutePath());
                return false;
            }

            // FileOutputStream truncates an existing file at this path, so a repeat download
            // overwrites it.
            outputStream = new FileOutputStream(localPath);
            inputStream = connection.getInputStream();

            byte[] data = new byte[BUFFER_SIZE];
            int count;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            Logger.debug(TAG, "图片下载成功: " + localPath);
            return true;

        } catch (Exception e) {
            Logger.error(TAG, "下载过程中出错: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both success and failure; the streams are closed before the connection is
            // disconnected.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                if (connection != null) connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取缓存图片路径（下载到应用缓存目录）
     * @param context 上下文
     * @param imageUrl 图片URL
     * @return 本地文件路径，失败返回null
     */
    public static String getCachedImagePath(Context context, String imageUrl) {
        if (context == null || imageUrl == null) {
            return null;
        }

        try {
            // 从URL中提取文件名
            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            // The name is everything after the last slash, query string included, so
            // ".../img/cat.png" gives "cat.png". A URL ending in a slash falls back to a timestamp
            // name.
            if (fileName.isEmpty()) {
                fileName = "image_" + System.currentTimeMillis();
            }

            // 构建缓存路径
            File cacheDir = context.getExternalCacheDir();
            // getExternalCacheDir returns null when shared storage is unavailable; the internal
            // cache is used then.
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            String localPath = cacheDir.getAbsolutePath() + File.separator + fileName;

            // 下载图片
            if (downloadImage(context, imageUrl, localPath)) {
                // There is no check for an existing file, so every call downloads again into the
                // same path.
                return localPath;
            }

        } catch (Exception e) {
            Logger.error(TAG, "生成缓存路径失败: " + e.getMessage());
        }

        return null;
    }
}

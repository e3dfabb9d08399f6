/*
 * Turns a file or content Uri into a java.io.File. getFileFromUri handles file URIs directly and
 * sends content URIs to resolveUriToFile. resolveUriToFile first looks for a real path in the
 * MediaStore _data column through resolveUriToPath and queryDataColumn, and failing that copies
 * the content into the app cache directory with copyUriToCacheFile. A null Uri or any other scheme
 * gives null.
 */
package com.alvimex.book.utils.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriFileConverter {

    private static final String TAG = "UriToFileConverter";

    // 缓冲区大小
    private static final int BUFFER_SIZE = 4096;

    /**
     * 将 Uri 的内容复制到应用的缓存目录中的临时文件
     *
     * @param context 上下文对象
     * @param uri     要转换的 Uri
     * @return 生成的临时 File 对象
     */
    private static File copyUriToCacheFile(Context context, Uri uri) {
        // The copy is named temp_file_<current millis>, plus an extension when getFileExtension
        // finds one, for example temp_file_<millis>.jpg for a JPEG.
        File tempFile = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            // 生成临时文件名称和扩展名
            String fileName = "temp_file_" + System.currentTimeMillis();
            String extension = getFileExtension(context, uri);
            if (extension != null) {
                fileName += "." + extension;
            }

            // 在应用的缓存目录中创建文件
            File cacheDir = context.getCacheDir();
            tempFile = new File(cacheDir, fileName);

            // 打开输入流以读取 Uri 数据
            in = context.getContentResolver().openInputStream(uri);

            // 创建文件输出流
            out = new FileOutputStream(tempFile);

            // A null stream from the resolver returns null, and the finally block still closes
            // out.
            if (in == null) {
                Logger.error(TAG, "Failed to open input stream for URI: " + uri);
                return null;
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;

            // 将 Uri 输入流的数据写入文件
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }


            Logger.debug(TAG, "File copied to: " + tempFile.getAbsolutePath());
            return tempFile;

        } catch (Exception e) {
            // Any read or write failure deletes the partial copy and returns null.
            Logger.error(TAG, "Error copying file from URI: " + uri);
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete(); // 删除未完整的临时文件
            }
            return null;
        } finally {
            try {
                // Output is closed before input; errors while closing are ignored, so a failed
                // close after a complete copy still returns the file.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // 忽略关闭流的异常
            }
        }
    }

    /**
     * 使用 MediaStore 查询实际文件路径
     *
     * @param context   上下文对象
     * @param uri       要查询的 Uri
     * @param selection 查询条件
     * @param args      查询参数
     * @return 文件的绝对路径，如果未找到则返回 null
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        // Only the _data column of the first matching row is read. No rows gives null, and a
        // missing column makes getColumnIndexOrThrow throw, which is logged and also gives null
        // like any other query failure.
        Cursor cursor = null;
        String filePath = null;
        final String[] projection = {MediaStore.Files.FileColumns.DATA};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                filePath = cursor.getString(columnIndex);
            }
        } catch (Exception e) {

            Logger.error(TAG, "Error querying URI: " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * 将 Uri 转换为实际文件
     *
     * @param context 上下文对象
     * @param uri     要转换的 Uri
     * @return 转换后的 File 对象，如果无法转换则返回 null
     */
    public static File getFileFromUri(Context context, Uri uri) {
        // Scheme matching ignores case, and a file URI is turned into a File without checking that
        // it exists.
        if (uri == null) {
            Logger.error(TAG, "Uri is null");
            return null;
        }

        // 检查 URI Scheme 类型
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是文件URI，直接转换为File对象
            return new File(uri.getPath());
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是内容URI，尝试解析为文件路径或复制到缓存文件
            return resolveUriToFile(context, uri);
        } else {
            Logger.error(TAG, "Unsupported URI scheme: " + uri.getScheme());
            return null;
        }
    }

    /**
     * The MIME type decides only for JPEG, PNG and WebP, giving jpg, png and webp. Otherwise the
     * text after the last dot in the Uri path is used, lower-cased: "/docs/Report.PDF" gives
     * "pdf". A path with no dot, or with its only dot at index 0, gives null.
     */
    private static String getFileExtension(Context context, Uri uri) {
        String extension = null;

        ContentResolver contentResolver = context.getContentResolver();
        String mimeType = contentResolver.getType(uri);
        if (mimeType != null) {
            // 根据 MIME 类型获取扩展名
            if (mimeType.equals("image/jpeg")) {
                extension = "jpg";
            } else if (mimeType.equals("image/png")) {
                extension = "png";
            } else if (mimeType.equals("image/webp")) {
                extension = "webp";
            }
        }

        // 如果 MIME 类型不可用，尝试从 Uri 解析
        if (extension == null) {
            String path = uri.getPath();
            if (path != null) {
                int dotIndex = path.lastIndexOf('.');
                if (dotIndex > 0) {
                    extension = path.substring(dotIndex + 1).toLowerCase();
                }
            }
        }

        return extension;
    }

    /**
     * 解析 Uri 到文件
     *
     * @param context 上下文对象
     * @param uri     要解析的 Uri
     * @return 转换后的 File 对象
     */
    private static File resolveUriToFile(Context context, Uri uri) {
        // A resolved path becomes a File without an existence check; the content is copied only
        // when no path was found.
        String filePath = resolveUriToPath(context, uri);
        if (filePath != null) {
            return new File(filePath);
        }

        // 回退到复制到缓存文件
        return copyUriToCacheFile(context, uri);
    }

    /**
     * 从 Uri 解析文件路径
     *
     * @param context 上下文对象
     * @param uri     要解析的 Uri
     * @return 文件的绝对路径，如果无法解析则返回 null
     */
    private static String resolveUriToPath(Context context, Uri uri) {
        // Document ids are split at ':' into a type and a row id: "image:42" queries the external
        // images table for _id 42. Other document types return null, so resolveUriToFile copies
        // the content instead, while non-document content URIs are queried directly for _data.
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String type = split[0];

            // Media 文件处理
            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }

            filePath = queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = queryDataColumn(context, uri, null, null);
        }
        return filePath;
    }
}

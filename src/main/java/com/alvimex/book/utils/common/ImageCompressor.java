/*
 * Shrinks an image, given as a content Uri or a File, until its encoded size fits a limit in
 * kilobytes, and writes the results into the app cache directory. compressUri and compressFile
 * follow the same path. They return the source if it already fits, or decode it and optionally
 * downscale it to a width with ImageScaler. They then save it losslessly through saveCompressed,
 * and fall back to compressToQuality's JPEG loop when the lossless file is still too large. Both
 * return null when decoding fails, no lossless file is written, or an exception is caught.
 */
package com.alvimex.book.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompressor {

    private static final String TAG = "ImageCompressor";
    /**
     * Scales the byte limit in the lossless acceptance checks; a 100 KB limit gives 102400 * 0.95
     * = 97280 bytes.
     */
    private static final float TOLERANCE_RATIO = 0.95f;
    private static final int QUALITY_STEP = 10;

    public static File compressUri(
            Context context,
            Uri originalUri,
            int maxFileSizeInKb,
            int targetWidth
    ) {
        try {
            // 第一步：检查原始文件是否已经符合大小要求
            long originalSize = FileInfoUtils.getUriSize(context, originalUri);
            // Kilobytes become bytes here, e.g. 200 KB gives 204800, and every file length below
            // is compared against this value.
            long maxFileSizeInBytes = maxFileSizeInKb * 1024;

            // 如果文件存在且小于目标大小，直接返回原始文件
            if (originalSize > 0 && originalSize <= maxFileSizeInBytes) {
                Log.d(TAG, "原始文件已小于目标大小，无需压缩: " + formatSize(originalSize));
                // For a file-scheme Uri the caller gets a File on the Uri's own path; any other
                // Uri is copied into the cache directory first.
                return copyUriToTempFile(context, originalUri);
            }

            // 第二步：加载并缩放图片
            Bitmap bitmap = decodeUri(context, originalUri);
            if (bitmap == null) {
                android.util.Log.e(TAG, "Failed to load bitmap from URI");
                return null;
            }

            // A targetWidth of zero or less keeps the decoded size, and scaleToWidth also leaves
            // images at or below that width untouched.
            if (targetWidth > 0) {
                bitmap = ImageScaler.scaleToWidth(bitmap, targetWidth);
            }

            // 第三步：尝试无损压缩
            File result = saveCompressed(context, bitmap, maxFileSizeInBytes);
            if (result != null) {
                long fileSize = result.length();
                Logger.debug(TAG, "无损压缩后大小: " + formatSize(fileSize));

                if (fileSize <= maxFileSizeInBytes || fileSize <= (maxFileSizeInBytes * TOLERANCE_RATIO)) {
                    return result;
                }
            }

            // 第四步：无损压缩失败，尝试有损压缩
            if (result != null) {
                Logger.warn(TAG, "无损压缩无法满足要求，尝试有损压缩");
                // The JPEG attempts are written into the lossless file's folder and re-encode the
                // same scaled bitmap.
                return compressToQuality(bitmap, result, maxFileSizeInBytes);
            }

        } catch (Exception e) {
            Logger.error(TAG, "Error during compression:" + e);
        }

        return null;
    }

    public static File compressFile(
            Context context,
            File originalFile,
            int maxFileSizeInKb,
            int targetWidth
    ) {
        try {
            // 第一步：检查原始文件是否已经符合大小要求
            long originalSize = FileInfoUtils.getFileSize(originalFile);
            long maxFileSizeInBytes = maxFileSizeInKb * 1024;

            // 如果文件存在且小于目标大小，直接返回原始文件
            if (originalSize > 0 && originalSize <= maxFileSizeInBytes) {
                Logger.debug(TAG, "原始文件已小于目标大小，无需压缩: " + formatSize(originalSize));
                // Unlike compressUri, the caller gets back the very File it passed in, not a copy.
                return originalFile;
            }

            // 第二步：加载并缩放图片
            Bitmap bitmap = FileUtils.decodeBitmap(originalFile);
            if (bitmap == null) {
                Logger.error(TAG, "Failed to load bitmap from URI");
                return null;
            }

            if (targetWidth > 0) {
                bitmap = ImageScaler.scaleToWidth(bitmap, targetWidth);
            }

            // 第三步：尝试无损压缩
            File result = saveCompressed(context, bitmap, maxFileSizeInBytes);
            if (result != null) {
                long fileSize = result.length();
                Log.d(TAG, "无损压缩后大小: " + formatSize(fileSize));

                if (fileSize <= maxFileSizeInBytes || fileSize <= (maxFileSizeInBytes * TOLERANCE_RATIO)) {
                    return result;
                }
            }

            // 第四步：无损压缩失败，尝试有损压缩
            if (result != null) {
                Log.w(TAG, "无损压缩无法满足要求，尝试有损压缩");
                return compressToQuality(bitmap, result, maxFileSizeInBytes);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error during compression", e);
        }

        return null;
    }

    /**
     * Encodes the bitmap as JPEG at falling quality until the file fits. The attempts run at 90,
     * 80 and so on down to 10, then at 10 again, ten in total. Each writes temp_<quality>.jpg
     * beside baseFile, so both quality-10 attempts share one file. If none fits, the last file is
     * returned though it is over the limit; an IOException returns baseFile instead.
     */
    private static File compressToQuality(Bitmap bitmap, File baseFile, long maxFileSizeInBytes) {
        int quality = 90;
        File currentFile = null;

        for (int i = 0; i < 10; i++) {
            try {
                currentFile = new File(baseFile.getParent(), "temp_" + quality + ".jpg");
                FileOutputStream fos = new FileOutputStream(currentFile);
                try {
                    // 有损压缩：JPEG
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the stream even if compress throws, and it
                    // happens before length is read.
                    fos.close();
                }

                long fileSize = currentFile.length();

                if (fileSize <= maxFileSizeInBytes) {
                    return currentFile;
                }

                quality -= QUALITY_STEP;
                if (quality < 10) {
                    quality = 10;
                }
            } catch (IOException e) {
                Log.e(TAG, "Error during quality compression", e);
                return baseFile;
            }
        }

        return currentFile;
    }

    /**
     * Picks the unit by size: 500 gives "500 B", 1536 gives "1.50 KB", and 1048576 or more is
     * shown in MB.
     */
    private static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format("%.2f KB", size / 1024.0);
        } else {
            return String.format("%.2f MB", size / (1024.0 * 1024.0));
        }
    }

    /**
     * Decodes the full-size image in one pass; BitmapFactory gives null for data it cannot decode,
     * which the caller treats as a failed load.
     */
    private static Bitmap decodeUri(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) return null;

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            Logger.error(TAG, "Failed to decode bitmap from URI:" + e);
            return null;
        }
    }

    /**
     * Non-file Uris are streamed 4096 bytes at a time into a new original_*.jpg temp file in the
     * cache directory, whatever the real image format is.
     */
    private static File copyUriToTempFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) return null;

            try {
                File tempFile = File.createTempFile("original_", ".jpg", context.getCacheDir());
                FileOutputStream fos = new FileOutputStream(tempFile);
                try {
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                } finally {
                    fos.close();
                }
                return tempFile;
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error creating temp file from URI", e);
            return null;
        }
    }

    private static File saveAsPng(Context context, Bitmap bitmap) {
        try {
            // The fixed name means each call overwrites the PNG that an earlier call returned.
            File file = new File(context.getCacheDir(), "compressed_image.png");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "Error saving PNG", e);
            return null;
        }
    }

    private static File saveAsWebp(Context context, Bitmap bitmap, int quality) {
        try {
            File file = new File(context.getCacheDir(), "compressed_image.webp");
            FileOutputStream fos = new FileOutputStream(file);

            // WEBP_LOSSLESS exists only from API 30 (R), so older devices get the plain WEBP
            // format.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, quality, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, quality, fos);
            }

            fos.flush();
            fos.close();
            return file;
        } catch (IOException e) {
            Logger.error(TAG, "Error saving WebP:" + e.getMessage());
            return null;
        }
    }

    /**
     * On API 30 and above, a WebP at quality 100 is kept only if it already fits. Otherwise, and
     * on older devices, a PNG is written and returned with no size check, and the callers make
     * that check.
     */
    private static File saveCompressed(Context context, Bitmap bitmap, long maxFileSizeInBytes) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            File webp = saveAsWebp(context, bitmap, 100);
            if (webp != null && webp.length() <= maxFileSizeInBytes) {
                return webp;
            }
        }

        File png = saveAsPng(context, bitmap);
        if (png != null) {
            return png;
        }

        return null;
    }
}

/*
 * Resizes bitmaps while keeping the aspect ratio. Three methods downscale an existing Bitmap to a
 * width, a height or a bounding box, and return the source unchanged when it is already small
 * enough. decodeScaledFile instead reads only the bounds of an image file, then decodes it with a
 * power-of-two sample size chosen by calculateInSampleSize.
 */
package com.alvimex.book.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩放辅助类
 */
public class ImageScaler {

    private static final String TAG = "ImageScaler";

    /**
     * 缩放图片到目标宽度
     *
     * @param source       原始 Bitmap
     * @param targetWidth  目标宽度（像素）
     * @return 缩放后的 Bitmap，如果源图片尺寸已小于目标宽度则返回原图
     */
    public static Bitmap scaleToWidth(Bitmap source, int targetWidth) {
        if (source == null) {
            Logger.error(TAG, "Source bitmap is null");
            return null;
        }

        int origWidth = source.getWidth();
        int origHeight = source.getHeight();

        // 如果原图宽度已经小于等于目标宽度，直接返回原图
        if (origWidth <= targetWidth) {
            Logger.debug(TAG, "Original width is already smaller than target width");
            return source;
        }

        // Example: 4000x3000 scaled to width 1080 gives a ratio of 0.27 and a height of 810; the
        // int cast drops any fraction.
        float ratio = (float) targetWidth / origWidth;
        int newHeight = (int) (origHeight * ratio);

        Logger.debug(TAG, "Scaling image: " + origWidth + "x" + origHeight + " -> " + targetWidth + "x" + newHeight);
        return Bitmap.createScaledBitmap(source, targetWidth, newHeight, true);
    }

    /**
     * 缩放图片到目标高度
     *
     * @param source       原始 Bitmap
     * @param targetHeight 目标高度（像素）
     * @return 缩放后的 Bitmap，如果源图片尺寸已小于目标高度则返回原图
     */
    public static Bitmap scaleToHeight(Bitmap source, int targetHeight) {
        if (source == null) {
            Logger.error(TAG, "Source bitmap is null");
            return null;
        }

        int origWidth = source.getWidth();
        int origHeight = source.getHeight();

        // 如果原图高度已经小于等于目标高度，直接返回原图
        if (origHeight <= targetHeight) {
            Logger.debug(TAG, "Original height is already smaller than target height");
            return source;
        }

        float ratio = (float) targetHeight / origHeight;
        int newWidth = (int) (origWidth * ratio);

        Logger.debug(TAG, "Scaling image: " + origWidth + "x" + origHeight + " -> " + newWidth + "x" + targetHeight);
        return Bitmap.createScaledBitmap(source, newWidth, targetHeight, true);
    }

    /**
     * 将图片缩放到指定的最大尺寸内（保持宽高比）
     * 只缩小，不放大
     *
     * @param source     原始 Bitmap
     * @param maxWidth   最大宽度
     * @param maxHeight  最大高度
     * @return 缩放后的 Bitmap，如果源图片已经小于等于最大尺寸则返回原图
     */
    public static Bitmap scaleToFit(Bitmap source, int maxWidth, int maxHeight) {
        if (source == null) {
            Logger.error(TAG, "Source bitmap is null");
            return null;
        }

        int origWidth = source.getWidth();
        int origHeight = source.getHeight();

        // 如果原图尺寸已经小于等于最大尺寸，直接返回原图
        if (origWidth <= maxWidth && origHeight <= maxHeight) {
            Logger.debug(TAG, "Image already fits within the max dimensions");
            return source;
        }

        float widthRatio = (float) maxWidth / origWidth;
        float heightRatio = (float) maxHeight / origHeight;

        // 选择较小的缩放比，确保图片整体能容纳在指定范围内
        float ratio = Math.min(widthRatio, heightRatio);

        int newWidth = (int) (origWidth * ratio);
        int newHeight = (int) (origHeight * ratio);

        Logger.debug(TAG, "Scaling image: " + origWidth + "x" + origHeight + " -> " + newWidth + "x" + newHeight);
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    /**
     * 高效图片解码
     *
     * @param path           图片路径
     * @param maxSize        期望的宽度
     * @return 缩放后的Bitmap
     */
    public static Bitmap decodeScaledFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 第一步：只读取尺寸信息
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // 第二步：计算采样率
        int width = options.outWidth;
        int height = options.outHeight;
        // Treats maxSize as a width and derives the matching height, e.g. a 4000x3000 file with
        // maxSize 1000 needs a height of 750.
        int scaleHeight = (int) ((float) maxSize * height / width);
        options.inSampleSize = calculateInSampleSize(options, maxSize, scaleHeight);

        // 第三步：使用计算好的采样率真正解码
        options.inJustDecodeBounds = false;
        // The decoded image shrinks by a power of two and stays at or above the requested size, so
        // it is not exactly maxSize wide in general.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 计算采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}

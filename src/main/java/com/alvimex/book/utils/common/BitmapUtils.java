/*
 * Resizes and re-encodes Android bitmaps with Matrix scaling, JPEG quality reduction and
 * ThumbnailUtils. AppFileUtils runs compressBitmapUnder100Kb and then scaleDownBitmap before it
 * writes images.
 */
package com.alvimex.book.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 保存图片到指定的路径
     */
    public static String saveBitmapAsJpeg(Bitmap bm, String savePath) {
        // The path is returned even when writing fails, because the exception is only printed;
        // try-with-resources closes the stream either way.
        try (OutputStream fos = new FileOutputStream(savePath)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savePath;
    }

    /**
     * 缩放位图适应最大大小
     */
    public static Bitmap scaleBitmapToFit(Bitmap bm, double maxWidth, double maxHeight) {
        float width = bm.getWidth();
        float height = bm.getHeight();

        if (width <= maxWidth && height <= maxHeight) {
            return bm;
        } else {
            // Scales uniformly by the smaller ratio so both sides fit: 2000x1000 into 1000x1000
            // gives ratios 0.5 and 1.0, so 0.5 and a 1000x500 result. A bitmap that already fits
            // is returned as is, never enlarged.
            float ratio = (float) maxWidth / width;
            float yRatio = (float) maxHeight / height;
            if (ratio > yRatio) {
                ratio = yRatio;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            bm = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
            return bm;
        }
    }

    /**
     * 缩放位图到指定的尺寸大小
     */
    public static Bitmap scaleBitmapToSize(Bitmap bm, double scaleWidth, double scaleHeight) {
        float width = bm.getWidth();
        float height = bm.getHeight();
        // Width and height scale independently, so the aspect ratio is not kept: 200x100 to
        // 100x100 uses 0.5 and 1.0.
        float ratio = 1;
        float yRatio = 1;
        if (width > height){
            ratio = (float) scaleWidth / width;
            yRatio = (float) scaleHeight / height;
        }else{
            ratio = (float) scaleWidth / width;
            yRatio = (float) scaleHeight / height;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, yRatio);
        return Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, matrix, true);
    }


    /**
     * 压缩位图质量，使其大小最多为100K
     */
    public static Bitmap compressBitmapUnder100Kb(Bitmap bitmap) {
        // Null input gives null. Quality falls by 10 from 100 until the whole-KB count, bytes /
        // 1024, is 100 or less, so up to 103,423 bytes pass, and quality 0 is the last try. The
        // result is the bitmap decoded from those bytes, not the bytes themselves.
        Bitmap bm = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(bitmap!=null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            while (baos.toByteArray().length / 1024 > 100) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
                if(options<0){
                    break;
                }
            }
            bm = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
        }
        return bm;
    }

    /**
     * 将位图缩小到原始尺寸的8%
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap) {
        // Both sides shrink to 8% with filtering, so 1000x800 becomes 80x64; setHasAlpha also
        // changes the flag on the caller's bitmap.
        float width = bitmap.getWidth();
        float height = bitmap.getHeight(); //获取原始宽高
        float widthScale = 0.08f;
        float heightScale = 0.08f;
        bitmap.setHasAlpha(true); //标记位图含透明通道
        Matrix matrix = new Matrix();//新建矩阵对象
        matrix.postScale(widthScale, heightScale);   //设置缩放比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);//缩放源图位图
        return bitmap;
    }

    /**
     * 提取位图的缩略图
     */
    public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height) {
        // ThumbnailUtils crops around the center to the requested aspect ratio and scales to
        // exactly width by height.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }
}

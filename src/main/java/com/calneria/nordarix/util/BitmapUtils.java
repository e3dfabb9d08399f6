/*
 * Converts images between Base64 text, raw bytes and Bitmap, and loads URLs into ImageViews
 * through Glide.
 */
package com.calneria.nordarix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calneria.baselibrary.utils.SPUtils;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Base64.decode throws IllegalArgumentException on malformed input; decodable bytes that are
     * not an image make decodeByteArray return null.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; JPEG has no alpha channel, so transparent areas
        // are not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] imagedata) {
        // Null or empty input returns null without decoding.
        if (imagedata != null && imagedata.length !=0) {
            return BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
        }
        return null;
    }

    public static void loadImage(ImageView imageView, String url) {
        // Glide.with on the application context ties the request to the app's lifetime rather than
        // to the screen that owns the view.
        Glide.with(SPUtils.getApp())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String url, @DrawableRes int placeholderResId) {
        Glide.with(SPUtils.getApp())
                .load(url)
                .placeholder(placeholderResId)
                .into(imageView);
    }

}

/*
 * Full-screen image preview that is opened through two static starters. Each starter puts either
 * an image string or converted bitmap bytes into the intent, along with a source flag. onCreate
 * reads the flag, which defaults to true. When it is true, the string is loaded as a URL with
 * Glide. Otherwise the bytes are decoded, and if that yields no bitmap, the string is tried as a
 * local file path. Every display path hides the progress bar and reveals the image view, and
 * tapping the image closes the screen.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.widget.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片预览界面
 */
public class PreviewActivity extends BaseActivity {
    /**
     * Holds either a URL or a local file path, depending on EXTRA_FLAG.
     */
    public static final String EXTRA_IMAGES = "intent_extra_param_images";
    public static final String EXTRA_BITMAP = "intent_extra_param_bitmap";
    public static final String EXTRA_FLAG = "intent_extra_param_flag";

    private String imagePath = null;
    private Bitmap bitmap = null;
    private ProgressBar progressBar;
    /**
     * Mirrors EXTRA_FLAG. An intent without the extra keeps it true and takes the URL path.
     */
    private boolean useUrlSource = true;
    private TouchImageView imageView;

    /**
     * Swaps the progress bar for the image once a decoded bitmap is in hand.
     */
    private void showBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes the file's stream straight into the image view. The stream is closed in the finally
     * block even if decoding throws, and a failure to close is ignored.
     */
    private void showFile(ImageView imageView, File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // onCreate only calls this after file.exists() has passed, so this covers an open that
            // still fails.
            throw new RuntimeException(e);
        }
        try {
            imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
        } finally {
            try {
                fis.close();
            } catch (IOException ignored) {
            }
        }
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Glide loads the URL as a Bitmap into an anonymous target. Only onResourceReady is
     * overridden, so the progress bar is hidden and the image revealed only once a bitmap actually
     * arrives.
     */
    private void loadUrl(ImageView imageView, String url) {
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Stores the bitmap as a byte array from BitmapUtils and does not set EXTRA_IMAGES. To have
     * the bytes shown, callers must pass false; true sends onCreate to the URL branch, which reads
     * the unset image string.
     */
    public static void startWithBitmap(Context context, Bitmap bitmap, Boolean useUrlSource) {
        Intent intent = new Intent(context, PreviewActivity.class);
        byte[] bytes = BitmapUtils.bitmapToJpegBytes(bitmap);
        intent.putExtra(EXTRA_BITMAP, bytes);
        intent.putExtra(EXTRA_FLAG, useUrlSource);
        context.startActivity(intent);
    }

    /**
     * Passes the string as is; the flag decides whether onCreate treats it as a URL (true) or as a
     * file path to fall back on (false).
     */
    public static void startWithImages(Context context, String images, Boolean useUrlSource) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_FLAG, useUrlSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Intent intent = getIntent();
        // A missing extra defaults to the URL path.
        useUrlSource = intent.getBooleanExtra(EXTRA_FLAG, true);

        imageView = findViewById(R.id.image_previewing);
        // The image itself acts as the close control for the preview.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.pb_loading);

        if (useUrlSource) {
            imagePath = intent.getStringExtra(EXTRA_IMAGES);
            loadUrl(imageView, imagePath);
        } else {
            byte[] data = intent.getByteArrayExtra(EXTRA_BITMAP);
            // When bytesToBitmap gives null, for instance because no bytes were sent, the code
            // falls back to EXTRA_IMAGES as a file path.
            bitmap = BitmapUtils.bytesToBitmap(data);
            if (bitmap != null) {
                showBitmap(imageView, bitmap);
            } else {
                imagePath = intent.getStringExtra(EXTRA_IMAGES);
                // An empty path or a file that does not exist reaches neither display method, so
                // the progress bar is never hidden.
                if (!TextUtils.isEmpty(imagePath)) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        showFile(imageView, file);
                    }
                }
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}

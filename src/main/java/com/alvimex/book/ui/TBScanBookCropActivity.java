/*
 * Lets the user crop a photographed book page and hands the crop back as a cached JPEG. A caller
 * starts it with the intent from createIntent, which carries the source Uri. onCreate loads that
 * image downscaled and turned upright into the crop view. Confirm saves the cropped bitmap to the
 * cache directory and returns its file Uri with RESULT_OK. Cancel, back, a missing source, or a
 * failed crop or save end it with RESULT_CANCELED, while a failed load shows a toast and finishes.
 */
package com.alvimex.book.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.canhub.cropper.CropImageView;
import com.calneria.nordarix.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.alvimex.book.R;

/**
 * 教材扫描流程中的图片裁剪页，页内包含裁剪视图与取消 / 确认按钮。
 */
public class TBScanBookCropActivity extends BaseActivity {

    /**
     * Key under which createIntent stores the source Uri and onCreate reads it back.
     */
    public static final String EXTRA_SOURCE_URI = "extra_source_uri";
    /**
     * Key for the saved crop's file Uri in the result intent sent with RESULT_OK.
     */
    public static final String EXTRA_RESULT_URI = "extra_result_uri";

    /** 解码源图时的单边上限 */
    private static final int MAX_DECODE_SIZE = 2048;

    private CropImageView cropImageView;

    /**
     * Callers should launch this for a result and read EXTRA_RESULT_URI from the returned data.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull Uri sourceUri) {
        Intent intent = new Intent(context, TBScanBookCropActivity.class);
        intent.putExtra(EXTRA_SOURCE_URI, sourceUri);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbook_activity_scan_book_crop);

        Window window = getWindow();
        // The status bar colour set on the next line only takes effect while the window draws the
        // system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);

        cropImageView = findViewById(R.id.cropImageView);
        // Listeners are wired before the source check, so the buttons are set even when the
        // activity finishes at once.
        findViewById(R.id.btnCropCancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btnCropConfirm).setOnClickListener(v -> confirmCrop());

        // A null extra, for example when the activity is started without createIntent, cancels
        // immediately.
        Uri sourceUri = getIntent().getParcelableExtra(EXTRA_SOURCE_URI);
        if (sourceUri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // 开启裁剪引导线
        cropImageView.setGuidelines(com.canhub.cropper.CropImageView.Guidelines.ON);

        loadBitmap(sourceUri);
    }

    /**
     * 加载图片：先读取尺寸计算 inSampleSize 缩放解码，横图旋转为竖图后显示；
     * 失败时提示并关闭页面。
     */
    private void loadBitmap(Uri uri) {
        ContentResolver resolver = getContentResolver();
        Bitmap source = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Two streams are opened because the bounds-only pass consumes the first. With
            // inJustDecodeBounds set, no bitmap is returned, but outWidth and outHeight are filled
            // in.
            InputStream boundsStream = resolver.openInputStream(uri);
            if (boundsStream == null) {
                showToast("无法打开图片");
                finish();
                return;
            }
            try {
                BitmapFactory.decodeStream(boundsStream, null, bounds);
            } finally {
                closeQuietly(boundsStream);
            }

            // 按采样率缩放解码，使用 RGB_565 以减少内存占用。
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // If the bounds pass failed, the sizes stay non-positive and computeInSampleSize falls
            // back to 1.
            decodeOptions.inSampleSize = computeInSampleSize(bounds.outWidth, bounds.outHeight,
                    MAX_DECODE_SIZE, MAX_DECODE_SIZE);
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            InputStream decodeStream = resolver.openInputStream(uri);
            if (decodeStream == null) {
                showToast("无法打开图片");
                finish();
                return;
            }
            try {
                source = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            } finally {
                closeQuietly(decodeStream);
            }
            if (source == null) {
                showToast("图片加载失败");
                finish();
                return;
            }

                // 横图（宽度 > 高度）顺时针旋转 90° 转为竖向
                if (source.getWidth() > source.getHeight()) {
                    Matrix rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(90);
                    Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotateMatrix, true);
                    // createBitmap may return the same object; recycling it then would destroy the
                    // bitmap about to be shown.
                    if (rotated != source) {
                        source.recycle();
                        source = rotated;
                    }
                }

            cropImageView.setImageBitmap(source);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a decoded bitmap if a later step threw, such as the rotation.
            if (source != null) {
                source.recycle();
            }
            showToast("图片加载失败：" + e.getMessage());
            finish();
        }
    }

    /**
     * 计算合适的 inSampleSize，使解码后的像素尺寸不超过指定值。
     */
    private static int computeInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        // The result is a power of two. Each step halves both decoded dimensions.
        int inSampleSize = 1;
        if (width <= 0 || height <= 0) {
            return inSampleSize;
        }
        if (height > maxHeight || width > maxWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubling continues while both halved sides, divided by the current factor, still
            // reach the limit. For 8192x8192 with limit 2048, the halves are 4096: 4096>=2048
            // gives 2, 2048>=2048 gives 4, and 1024 stops the loop, so the decode is 2048x2048.
            while (halfHeight / inSampleSize >= maxHeight && halfWidth / inSampleSize >= maxWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Close failures are ignored because the decode result is already in hand.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * A null crop cancels. Otherwise the result depends on whether the save produced a Uri.
     */
    private void confirmCrop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri resultUri = saveBitmapToCache(cropped);
        // Safe to recycle here because compress has already written all pixels to the file.
        cropped.recycle();
        if (resultUri != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_URI, resultUri);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Writes the bitmap as JPEG at quality 92 into the app cache directory, under a name stamped
     * to the second. It returns a file Uri, or null if any step throws. The stream is closed in
     * the finally block on both paths.
     */
    private Uri saveBitmapToCache(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            String fileName = "crop_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
            File file = new File(getCacheDir(), fileName);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fos);
            fos.flush();
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Short toast used for every load error message.
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}

package com.alvimex.book.base;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.calneria.nordarix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture picking of the book-making screens: the app's picker base (title bar, camera or album
 * dialog) plus cropping. Picks come back with request code 1 (album) or 2 (camera); the crop
 * comes back with request code 3 and its result is in getCropFile().
 */
public abstract class SelectPictureBaseActivity extends com.calneria.nordarix.base.SelectPictureBaseActivity {

    protected static final int REQUEST_CROP = 3;

    protected abstract int getLayoutId();

    @Override
    protected int getContentLayoutId() {
        return getLayoutId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View titleBar = findViewById(R.id.rl_title);
        if (titleBar != null) {
            titleBar.setBackgroundColor(getToolbarColor());
        }
    }

    protected void setToolbarTitle(String title) {
        setTitleText(title);
    }

    /** Background of the title bar. */
    protected int getToolbarColor() {
        return Color.WHITE;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return isToolbarEnabled();
    }

    /** Dark status bar text. */
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return useLightStatusBar();
    }

    protected File getCropFile() {
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "crop.jpg");
    }

    /**
     * Opens the system cropper on the picture. aspect is {x, y} and output is {width, height} in
     * pixels; null leaves each free. Without a cropper the picture is taken as it is.
     */
    protected void startCrop(Uri uri, int[] aspect, int[] output) {
        File cropFile = getCropFile();
        Uri out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cropFile)
                : Uri.fromFile(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (aspect != null) {
            intent.putExtra("aspectX", aspect[0]);
            intent.putExtra("aspectY", aspect[1]);
        }
        if (output != null) {
            intent.putExtra("outputX", output[0]);
            intent.putExtra("outputY", output[1]);
            intent.putExtra("scale", true);
        }
        intent.putExtra("return-data", false);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, out);
        intent.setClipData(ClipData.newRawUri("", out));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CROP);
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(cropFile)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (Exception e) {
            showMessage("图片读取失败");
            return;
        }
        onActivityResult(REQUEST_CROP, RESULT_OK, null);
    }
}

/*
 * Permission callback that opens a preview of MarketPraiseActivity's current screenshot once the
 * request finishes. A picked bitmap takes precedence: it is saved as market_praise.jpg in filesDir
 * and previewed as a local file. Otherwise a non-empty imageUrl is previewed as a remote image.
 * The granted, denied and rationale callbacks do nothing.
 */
package com.calneria.nordarix.ui.activity;

import android.text.TextUtils;

import com.alvimex.book.utils.common.BitmapUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.calneria.permission.PermissionCallback;

import java.io.File;

class PictureSaveListener implements PermissionCallback {
    final MarketPraiseActivity activity;

    PictureSaveListener(MarketPraiseActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onPermissionGranted(String permission, int requestCode) {

    }

    @Override
    public void onPermissionDenied(String permission, int requestCode) {

    }

    @Override
    public void onRationale() {

    }

    @Override
    public void onFinish() {
        if (activity.bitmap != null) {
            // The file name is fixed, so each preview overwrites the previously saved copy.
            String fileName = PreferenceHelper.getAppContext().getFilesDir() + File.separator + "market_praise.jpg";
            BitmapUtils.saveBitmapAsJpeg(activity.bitmap, fileName);
            PreviewActivity.startWithImages(activity, fileName, false);
        } else if (!TextUtils.isEmpty(activity.imageUrl)) {
            PreviewActivity.startWithImages(activity, activity.imageUrl, true);
        }
    }
}

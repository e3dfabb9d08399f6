/*
 * Saves a blank 400 by 300 landscape JPEG and opens TBScanBookCropActivity on it. Then it confirms
 * the crop and checks the returned file is portrait and smaller than the source on both sides.
 */
package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.alvimex.book.utils.common.BitmapUtils;
import com.calneria.nordarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TBScanBookCropActivityTest {

    /** A landscape photo is turned upright; confirming returns the part under the crop window. */
    @Test
    public void confirmReturnsTheCroppedUprightPage() {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "landscape.jpg");
        BitmapUtils.saveBitmapAsJpeg(Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565), photo.getAbsolutePath());
        TBScanBookCropActivity activity = Robolectric.buildActivity(TBScanBookCropActivity.class,
                TBScanBookCropActivity.createIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(photo))).setup().get();
        // Runs the work posted during setup before the confirm button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btnCropConfirm).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri cropped = shadow.getResultIntent().getParcelableExtra(TBScanBookCropActivity.EXTRA_RESULT_URI);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and does not
        // load pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        // A 400 by 300 source turned upright is 300 wide and 400 tall. Being strictly under both
        // shows that only the crop window was kept.
        assertTrue(size.outHeight > size.outWidth); // rotated to portrait
        assertTrue(size.outHeight < 400 && size.outWidth < 300); // only the crop window
    }
}

/*
 * Drives TBScanBookActivity through picking an album photo and cropping it. Each started activity
 * is answered by hand through the Robolectric shadow. When logged in, the upload succeeds: the
 * scanner finishes with RESULT_OK, the result editor is opened with a page for the book at the
 * photo's width, and the test server records the book under the user. When logged out, the
 * rejection is shown as a toast and the scanner stays open.
 */
package com.alvimex.book.ui;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Page;
import com.alvimex.book.ui.makebook.MakeBooks;
import com.alvimex.book.utils.common.BitmapUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class TBScanBookActivityTest {

    /** Album picture, cropped, uploaded: the recognised page opens in the result editor. */
    static void pickAndCrop(TBScanBookActivity activity, File photo) {
        // Opens the picture-source dialog and picks item index 1, the album entry.
        activity.findViewById(R.id.tv_scan_select).performClick();
        MakeBooks.clickItem((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_items), 1); // 从手机相册中选取
        ShadowActivity shadow = shadowOf(activity);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        // The album request is answered with the photo's file URI as its data. Receiving it makes
        // the scanner start the crop screen next.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TBScanBookCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop hands back the same file, so the uploaded image is the 120 by 160 original.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(TBScanBookCropActivity.EXTRA_RESULT_URI, Uri.fromFile(photo)));
    }

    static File photo(TBScanBookActivity activity) {
        // A blank 120 by 160 bitmap saved as JPEG in the cache directory. Its width of 120 is what
        // the returned page must report.
        File photo = new File(activity.getCacheDir(), "page.jpg");
        BitmapUtils.saveBitmapAsJpeg(Bitmap.createBitmap(120, 160, Bitmap.Config.RGB_565), photo.getAbsolutePath());
        return photo;
    }

    @Test
    public void croppedPageIsUploadedAndOpensInTheResultEditor() {
        // Resets the app and book-making state, then registers a new user on a fresh phone number
        // and logs them in.
        TestAccounts.freshApp();
        MakeBooks.freshApp();
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        TBScanBookActivity activity = Robolectric.buildActivity(TBScanBookActivity.class,
                TBScanBookActivity.createIntentWithBookId(RuntimeEnvironment.getApplication(), "S200")).setup().get();
        pickAndCrop(activity, photo(activity));
        ShadowActivity shadow = shadowOf(activity);
        // Polled until the scanner finishes after the upload answers.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getNextStartedActivity();
        assertEquals(TBScanBookResultActivity.class.getName(), result.getComponent().getClassName());
        Page page = result.getParcelableExtra(TBScanBookResultActivity.EXTRA_PAGE);
        assertEquals("S200", page.getBookId());
        assertEquals(120, page.getWidth());
        // The test server's store maps each user id to the scanned books, keyed by book id.
        assertTrue(TestServer.start().store().scanBooks.get(user.userId).containsKey("S200"));
    }

    @Test
    public void aRejectedUploadKeepsTheScannerOpenWithTheServersReason() {
        TestAccounts.freshApp();
        MakeBooks.freshApp(); // logged out
        TBScanBookActivity activity = Robolectric.buildActivity(TBScanBookActivity.class,
                TBScanBookActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        pickAndCrop(activity, photo(activity));
        // Polled until the server's reason appears as the latest toast.
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
    }
}

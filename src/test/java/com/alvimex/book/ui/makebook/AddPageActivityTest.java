/*
 * Adds a picture page to a made book that already has one page. It opens the picture-source
 * dialog, chooses its second entry, and delivers a 300×400 JPEG as the ACTION_PICK result. It
 * waits for the size to appear and confirms. It then checks the result code, the two stored pages,
 * the new page's number 1 and its non-empty image file. MakeBooks.freshApp clears the singletons
 * first, so every test starts from empty databases.
 */
package com.alvimex.book.ui.makebook;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Page;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.BitmapUtils;
import com.calneria.nordarix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddPageActivityTest {

    @Before
    public void setUp() {
        MakeBooks.freshApp();
    }

    @Test
    public void pickedPictureBecomesANewPageAfterTheFirst() {
        Page first = MakeBooks.bookWithPage("MB2", "自制课本");
        // The unit id MB2000 is bookWithPage's unit id, the book id followed by "000". The lesson
        // id is taken from the page that was created.
        AddPageActivity activity = Robolectric.buildActivity(AddPageActivity.class, AddPageActivity.createIntent(
                RuntimeEnvironment.getApplication(), "MB2", "MB2000", first.getLessonId())).setup().get();
        activity.findViewById(R.id.cardView).performClick();
        // 拍照 / 从手机相册中选取
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rv_items);
        // Row 1 is the second of the two choices, which is picking from the album; row 0 is taking
        // a photo.
        MakeBooks.clickItem(choices, 1);

        // the picture the user picks in the album
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        // The file is written before the result is delivered, so the activity can read it while
        // handling the result.
        BitmapUtils.saveBitmapAsJpeg(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), picked.getAbsolutePath());
        ShadowActivity shadow = shadowOf(activity);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // receiveResult matches the recorded start intent, so the result reaches the activity with
        // the request code it used.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TextView info = activity.findViewById(R.id.tv_page_info);
        // The size text uses hair spaces (U+200A) around the ×, so the expected string includes
        // them too.
        assertTrue(waitFor(() -> info.getText().toString().contains("300\u200A×\u200A400")));

        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<Page> pages = MakeBookDBHelper.getInstance(activity).queryMakeBookPage("MB2", first.getLessonId());
        assertEquals(2, pages.size());
        // The query order is not relied on: the added page is whichever one does not have the
        // first page's id.
        Page added = pages.get(0).getPageId().equals(first.getPageId()) ? pages.get(1) : pages.get(0);
        // The existing page has number 0, so a page added after it gets number 1.
        assertEquals(1, added.getPageNo());
        assertTrue(BookFiles.getMakeBookPageImageFile("MB2", added.getPageId()).length() > 0);
    }
}

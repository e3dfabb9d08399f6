/*
 * Tests the make-book screen with the make-book and books databases. Typing a name alone creates a
 * book row. Exporting a book that has a page puts it on the shelf, deletes its make-book row, and
 * writes a non-empty "自制课本.mkb" through MediaStore Downloads under Download/makebook. Exporting a
 * book with no pages shows an error message and leaves the book off the shelf, still at status 0.
 * The helper message reads the latest dialog's message text, and shelfHas scans the shelf for a
 * book id.
 */
package com.alvimex.book.ui.makebook;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.bean.BookDetail;
import com.calneria.nordarix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MakeBookActivityTest {

    @Before
    public void setUp() {
        MakeBooks.freshApp();
    }

    @Test
    public void typingANameCreatesTheBook() {
        MakeBookActivity activity = Robolectric.buildActivity(MakeBookActivity.class,
                MakeBookActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) activity.findViewById(R.id.et_book_name)).setText("我的英语书");
        MakeBookDBHelper db = MakeBookDBHelper.getInstance(activity);
        // The same int[]{0} argument is used both for the poll and for the read below, so both
        // look at the same set of books.
        assertTrue(waitFor(() -> !db.queryMakeBook(new int[]{0}).isEmpty()));
        List<MakeBookModel> books = db.queryMakeBook(new int[]{0});
        assertEquals("我的英语书", books.get(0).getBookName());
    }

    @Test
    public void exportPutsTheBookInProgressOnTheShelf() {
        MakeBooks.bookWithPage("MB1", "自制课本");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        // The export's MediaStore insert is expected to return the Downloads row ".../1".
        // Registering a stream for that Uri captures the bytes that are written, so the pack's
        // size can be checked.
        shadowOf(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), pack);
        MakeBookActivity activity = Robolectric.buildActivity(MakeBookActivity.class,
                MakeBookActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Waits for the existing book's name to be shown before exporting. The result of the wait
        // is not asserted, so a timeout only delays the test.
        waitFor(() -> "自制课本".equals(((EditText) activity.findViewById(R.id.et_book_name)).getText().toString()));
        activity.findViewById(R.id.ll_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick(); // also to local storage
        MakeBookDBHelper db = MakeBookDBHelper.getInstance(activity);
        // on the shelf; the making data are dropped
        assertTrue(waitFor(() -> shelfHas("MB1") && db.queryMakeBook("MB1") == null));
        // the pack is saved in the folder the app names
        assertTrue(waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("Download/makebook")));
        // The first insert into the shadow resolver carries the display name and relative path
        // that the export chose.
        ContentValues saved = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("自制课本.mkb", saved.getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("Download/makebook", saved.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertTrue(pack.size() > 0);
    }

    @Test
    public void aBookWithoutPagesIsNotExported() {
        MakeBooks.bookWithPage("MB7", "空书");
        MakeBookDBHelper db = MakeBookDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Deleting the only page leaves the book with no pages before the screen opens.
        db.deleteMakeBookPage("MB7");
        MakeBookActivity activity = Robolectric.buildActivity(MakeBookActivity.class,
                MakeBookActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> "空书".equals(((EditText) activity.findViewById(R.id.et_book_name)).getText().toString()));
        activity.findViewById(R.id.ll_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Waits until the latest dialog shows the export-failed text, which says that a book needs
        // at least one page.
        assertTrue(waitFor(() -> "导出失败，书本至少有一个页面！".equals(message(ShadowDialog.getLatestDialog()))));
        assertFalse(shelfHas("MB7"));
        // Status 0 is the value the comment calls still being made; a failed export must not
        // change it.
        assertEquals(0, db.queryMakeBook("MB7").getStatus()); // still being made
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.tv_message);
        // Returns "" when the dialog has no message view, so callers can compare or call contains
        // without a null check.
        return message == null ? "" : message.getText().toString();
    }

    private static boolean shelfHas(String bookId) {
        // Scans the whole shelf list and returns true on the first matching id; returns false for
        // an empty shelf.
        for (BookDetail d : BooksDBOpenHelper.getInstance().queryBookShelf()) {
            if (bookId.equals(d.getBookId())) return true;
        }
        return false;
    }
}

/*
 * Checks that a book pack lying in device storage is found by the file search screen and imported
 * back onto the shelf. The test builds the pack from a made book and moves it into the Download
 * folder under the book's name with an .mkb extension. It then deletes the book's making data and
 * work folder, so the shelf can only regain the book through the import. Next it opens the screen,
 * taps the single found file, confirms the import in the dialog and queries the shelf for the book
 * id.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.ui.makebook.MakeBooks;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.FileUtils;
import com.calneria.nordarix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileSearchActivityTest {

    @Before
    public void setUp() {
        // A fresh app state means no book from an earlier test sits on the shelf or in storage.
        MakeBooks.freshApp();
    }

    /** A pack exported from another device: found in storage, imported, and put on the shelf. */
    @Test
    public void foundPackIsImportedToTheShelf() {
        MakeBooks.bookWithPage("MB5", "导入的课本");
        // the pack as "export to local storage" writes it, then the book leaves this device
        assertTrue(BookFiles.zipMakeBook(RuntimeEnvironment.getApplication(), "MB5"));
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "makebook/MB5.zip");
        // The zip is decrypted in place before it is renamed, so the pack in Download holds the
        // decrypted content.
        AppFileUtils.decryptFile(zip);
        File pack = new File(Environment.getExternalStorageDirectory(), "Download/导入的课本.mkb");
        pack.getParentFile().mkdirs();
        // renameTo reports a failed move as false, so a failure stops the test here rather than
        // later as a missing file.
        assertTrue(zip.renameTo(pack));
        // With the making data and the work folder both gone, a shelf entry for MB5 afterwards can
        // only come from the import.
        MakeBookDBHelper.getInstance(RuntimeEnvironment.getApplication()).deleteMakingData("MB5");
        FileUtils.deleteFile(new File(BookFiles.getMakeBookWorkDir("MB5")));

        FileSearchActivity activity = Robolectric.buildActivity(FileSearchActivity.class,
                FileSearchActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        TextView status = activity.findViewById(R.id.statusTextView);
        // The status line counts the files found, and exactly one is expected: the pack written
        // above.
        assertTrue(waitFor(() -> status.getText().toString().equals("找到 1 个文件")));

        MakeBooks.clickItem((RecyclerView) activity.findViewById(R.id.fileRecyclerView), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick(); // 导入
        // The condition reads the latest dialog each time, because the success message comes in a
        // new dialog after the confirm dialog.
        assertTrue(waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("书本导入成功！")));
        assertTrue(shelfHas("MB5"));
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.tv_message);
        // A dialog without a message view gives an empty string, so the waiting condition stays
        // false instead of throwing.
        return message == null ? "" : message.getText().toString();
    }

    private static boolean shelfHas(String bookId) {
        // Compares the id against every shelf entry; an empty shelf gives false.
        for (BookDetail d : BooksDBOpenHelper.getInstance().queryBookShelf()) {
            if (bookId.equals(d.getBookId())) return true;
        }
        return false;
    }
}

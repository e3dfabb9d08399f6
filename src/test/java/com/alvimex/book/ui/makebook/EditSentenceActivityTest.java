/*
 * Tests the editor for one touch area. The first test stores area 1001 of a made page and opens
 * EditSentenceActivity for it. It then imports a five-byte file through the audio picker, types
 * English and Chinese text, and saves. It checks the audio label, the copied file's length, the
 * result code, the saved text, and that the saved area keeps its end X. The second test calls
 * FileUtils.copyUriToFile directly with a target in a missing folder. It requires that no file
 * appears and that the callback reports false, and it tolerates a thrown RuntimeException.
 */
package com.alvimex.book.ui.makebook;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.FileUtils;
import com.calneria.nordarix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class EditSentenceActivityTest {

    @Before
    public void setUp() {
        MakeBooks.freshApp();
    }

    @Test
    public void textAndImportedAudioAreSavedForTheArea() throws Exception {
        Page page = MakeBooks.bookWithPage("MB4", "自制课本");
        Sentence area = new Sentence();
        area.setBookId("MB4");
        area.setPageId(page.getPageId());
        area.setSentenceId(1001L);
        area.setStartX("10.00");
        area.setStartY("10.00");
        area.setEndX("90.00");
        area.setEndY("40.00");
        MakeBookDBHelper db = MakeBookDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The area is inserted before the activity is built, so the editor finds it when it
        // starts.
        db.insertMakeBookSentence(Collections.singletonList(area));

        EditSentenceActivity activity = Robolectric.buildActivity(EditSentenceActivity.class, EditSentenceActivity.newIntent(
                RuntimeEnvironment.getApplication(), "MB4", page.getPageId(), 1001L)).setup().get();
        TextView audio = activity.findViewById(R.id.tv_audio);
        // No audio file exists yet for area 1001, so the label shows the not-added text.
        assertEquals("未添加音频", audio.getText().toString());

        // import an audio file chosen in the system picker
        File picked = new File(activity.getCacheDir(), "hello.m4a");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The bytes are arbitrary; only their count of 5 is compared with the copied file's
            // length.
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        activity.findViewById(R.id.tv_import_audio).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals("audio/*", chooser.getType());
        // The label and the file length are checked right after receiveResult with no waiting, so
        // both the copy and the label change must happen while the result is handled.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("已添加音频", audio.getText().toString());
        assertEquals(5, BookFiles.getMakeBookPageAudioFile("MB4", page.getPageId(), 1001L).length());

        // Waits until the English field exists and the area's row can be read before typing into
        // the fields.
        assertTrue(waitFor(() -> activity.findViewById(R.id.et_sentence_en) != null && db.queryMakeBookSentence("MB4", page.getPageId(), 1001L).size() == 1));
        ((EditText) activity.findViewById(R.id.et_sentence_en)).setText("Hello!");
        ((EditText) activity.findViewById(R.id.et_sentence_cn)).setText("你好！");
        activity.findViewById(R.id.tv_save).performClick();
        // Saving finishes the activity, so waiting on isFinishing shows that the save path has
        // run.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Sentence saved = db.queryMakeBookSentence("MB4", page.getPageId(), 1001L).get(0);
        assertEquals("Hello!", saved.getDisplayEN());
        assertEquals("你好！", saved.getDisplayCN());
        // "90.00" is the end X that was inserted, so saving the text must not change the area's
        // coordinates.
        assertEquals("90.00", saved.getEndX());
    }

    @Test
    public void aPickedFileThatCannotBeCopiedIsNotReportedAsCopied() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hello.m4a");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The no-such-dir folder is never created, so the copy has nowhere to write.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no-such-dir/import.zip");
        // The flag starts as true, so the assertion below passes only if the callback actually
        // runs with false; if the callback is never called, the test fails.
        AtomicBoolean reported = new AtomicBoolean(true);
        try {
            FileUtils.copyUriToFile(RuntimeEnvironment.getApplication(), Uri.fromFile(picked), target, new FileUtils.FileOperationCallback() {
                @Override
                public void onResult(boolean success) {
                    reported.set(success);
                }
            });
        } catch (RuntimeException expected) {
            // the failure also propagates, as EditSentenceActivity expects
        }
        assertFalse(target.exists());
        assertFalse(reported.get());
    }
}

/*
 * Drives the scan-result screen through one correction of a recognised sentence: a logged-in user
 * opens a one-sentence page, edits the sentence's English text in the list dialog, asks the test
 * server to synthesise speech, and finishes the screen. The page sent back must carry both the
 * corrected text and a speech URL. The page image points at the local test server, so the server
 * is started before the page is built.
 */
package com.alvimex.book.ui;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.ui.makebook.MakeBooks;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class TBScanBookResultActivityTest {

    /** The recognised sentence is corrected, then spoken by the server's TTS; the page goes back with it. */
    @Test
    public void correctedSentenceGetsSpeechAndReturnsWithThePage() {
        // Resets app and book-making state, then registers and logs in a new user, so the speech
        // request runs for a signed-in account.
        TestAccounts.freshApp();
        MakeBooks.freshApp();
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        Sentence recognised = new Sentence();
        recognised.setBookId("S300");
        recognised.setSentenceId(77L);
        recognised.setPageNo(1);
        recognised.setStartX("10");
        recognised.setStartY("10");
        recognised.setEndX("200");
        recognised.setEndY("40");
        recognised.setDisplayEN("Good moming.");
        List<Sentence> sentences = new ArrayList<>();
        sentences.add(recognised);
        Page page = new Page();
        page.setBookId("S300");
        page.setPageNo(1);
        page.setWidth(300);
        page.setHeight(400);
        // start() also supplies the base URL, so the page image is fetched from the same local
        // server that answers the speech request.
        page.setUrl(TestServer.start().baseUrl() + "files/upload/0.jpg");
        page.setSentences(sentences);

        // setup() runs the activity through create, start and resume, so the sentence list dialog
        // is already open when get() returns.
        TBScanBookResultActivity activity = Robolectric.buildActivity(TBScanBookResultActivity.class,
                TBScanBookResultActivity.createIntent(RuntimeEnvironment.getApplication(), page)).setup().get();
        Dialog list = ShadowDialog.getLatestDialog(); // the sentence list opens with the page
        assertTrue(list.isShowing());
        RecyclerView rows = list.findViewById(R.id.rvSentenceList);
        // Polls until the adapter holds the single sentence; a view holder cannot be looked up
        // before that.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1));
        // The list must be laid out first, or findViewHolderForAdapterPosition(0) has no attached
        // row to return; the edit icon then opens the input dialog.
        MakeBooks.layOut(rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit).performClick();
        // After the edit tap the newest dialog is the input dialog, not the sentence list kept in
        // list.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_input)).setText("Good morning.");
        edit.findViewById(R.id.btn_confirm).performClick();

        // The speech request uses the corrected text, because the edit was confirmed before this
        // tap.
        list.findViewById(R.id.tvSynthesizeVoice).performClick();
        assertTrue(waitFor(() -> "生成语音成功！".equals(ShadowToast.getTextOfLatestToast())));
        // The result code and intent are only read after finish(), which is where the page is
        // handed back.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Page back = shadowOf(activity).getResultIntent().getParcelableExtra(TBScanBookResultActivity.EXTRA_PAGE);
        Sentence spoken = back.getSentences().get(0);
        assertEquals("Good morning.", spoken.getDisplayEN());
        // A non-empty URL shows that the synthesised speech was stored on the returned sentence,
        // not only reported by the toast.
        assertFalse(spoken.getDisplayEnUrl().isEmpty());
    }
}

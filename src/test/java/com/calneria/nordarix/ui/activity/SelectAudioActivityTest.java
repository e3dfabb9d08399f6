/*
 * Tests the screen that picks lessons for listening. Each test unpacks a book's free pack to disk
 * and opens the screen through open(), which lists only the lessons with audio on disk. Picking a
 * lesson and confirming stores it as a listening book in TextbookDao and starts
 * PlayAudioActivity2. For a logged-in user who has not bought the book, the lesson instead opens
 * the book pay screen; once Books.paid records the purchase, a newly opened screen lets the same
 * lesson play.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SelectAudioActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    /**
     * The intent factory needs a context, which a TextbookActivity that is built but not set up
     * supplies.
     */
    private static SelectAudioActivity open(Book book) {
        return Robolectric.buildActivity(SelectAudioActivity.class,
                SelectAudioActivity.newIntent(Robolectric.buildActivity(TextbookActivity.class).get(), book)).setup().get();
    }

    /** The lessons with audio on disk are listed; the picked ones are queued and the player opens. */
    @Test
    public void pickedLessonsAreQueuedForThePlayer() throws Exception {
        Books.unpackFreePack("PEP", "E3B");
        SelectAudioActivity a = open(Books.serverBook("PEP", "E3B"));
        RecyclerView lessons = a.findViewById(R.id.rv_lessons);
        assertTrue(waitFor(() -> lessons.getAdapter().getItemCount() == 1));  // unit 2 is not in the free pack
        assertTrue(Books.texts(Books.row(lessons, 0)).contains("Unit 1"));

        Books.row(lessons, 0).performClick();
        a.findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayAudioActivity2.class.getName(), next.getComponent().getClassName());
        // The queue is read back from the database: the first listening book's audio list must
        // hold exactly the one picked lesson, from book E3B.
        List<Book> listening = TextbookDao.getInstance(a).getListenerBooksWithAudio();
        List<AudioModel> queued = listening.get(0).getAudioModelList();
        assertEquals(1, queued.size());
        assertEquals("E3B", queued.get(0).getBookId());
    }

    /** For a signed-in reader a lesson past the free pages is locked until the book is bought. */
    @Test
    public void lessonsPastTheFreePagesNeedTheBook() throws Exception {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        Books.unpackFreePack("PEP", "E3B");
        SelectAudioActivity a = open(Books.serverBook("PEP", "E3B"));
        RecyclerView lessons = a.findViewById(R.id.rv_lessons);
        assertTrue(waitFor(() -> lessons.getAdapter().getItemCount() == 1));
        Books.row(lessons, 0).performClick();
        // For a user without the book, clicking the lesson opens the book pay screen instead of
        // selecting it.
        assertEquals(PayBookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Records product B1002 as paid for this user; the new screen then finds E3B among the
        // user's books.
        Books.paid(user, "B1002");
        SelectAudioActivity bought = open(Books.serverBook("PEP", "E3B"));
        RecyclerView list = bought.findViewById(R.id.rv_lessons);
        // Waits for both the row and the stored ownership flag (1), so the click below finds the
        // book owned.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1
                && TextbookDao.getInstance(bought).hasUserBook(user.userId, "E3B", "PEP") == 1));
        // Runs pending main-looper messages, so the screen has applied the ownership before the
        // row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Books.row(list, 0).performClick();
        bought.findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> shadowOf(bought).peekNextStartedActivity() != null));
        assertEquals(PlayAudioActivity2.class.getName(), shadowOf(bought).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Tests the textbook store: the book list for the checked grade and term, switching terms through
 * the rv_term list, and the login gate when a book is opened. Rows are laid out and read through
 * Books.row and Books.texts. Started activities are taken from the application's shadow, which
 * records starts made from any context.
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
import com.calneria.nordarix.model.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class TextbookActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    /** The store lists the books of the checked grade and term; another term lists its own. */
    @Test
    public void storeListsBooksOfGradeAndTerm() {
        TextbookActivity a = Robolectric.buildActivity(TextbookActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        // One book is listed for the default grade and term once loading finishes.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(Books.texts(Books.row(list, 0)).contains("英语三年级上册"));

        RecyclerView terms = a.findViewById(R.id.rv_term);
        // Books.texts returns a list here; the first text of term row 1 must be the second term's
        // label.
        assertEquals("下学期", Books.texts(Books.row(terms, 1)).get(0));
        Books.row(terms, 1).performClick();
        // Picking the second term reloads the list, which must again hold one book, this time the
        // second-term one.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1
                && Books.texts(Books.row(list, 0)).contains("英语三年级下册")));
    }

    /** A book opens its detail page for a signed-in user; without one, login comes first. */
    @Test
    public void bookClickNeedsLoginThenOpensDetail() {
        TextbookActivity a = Robolectric.buildActivity(TextbookActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        Books.row(list, 0).performClick();
        // Without a login, the click starts a screen whose class name contains Login instead of
        // the detail page.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().contains("Login"));

        TestAccounts.logIn(TestAccounts.newUser(TestAccounts.newPhone(), "abc123"));
        // The same row clicked after logging in opens the detail page.
        Books.row(list, 0).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookShowActivity.class.getName(), next.getComponent().getClassName());
        // The detail page receives the Book as a serializable extra under "book", carrying id E3A.
        assertEquals("E3A", ((Book) next.getSerializableExtra("book")).getBookId());
    }
}

/*
 * Tests the page of bought books. A logged-in user whose purchase was recorded by Books.paid sees
 * that single book listed and can open its detail page. Without a login, the empty layout shows
 * the login prompt instead of a list.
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

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    /** The signed-in user's bought books are listed and open their detail page. */
    @Test
    public void boughtBooksAreListed() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        // Product B1003 is recorded as bought; the page lists it as the book with id E4A.
        Books.paid(user, "B1003");
        UnlockActivity a = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_content);
        // The adapter may still be null before the data arrives, so it is checked before the
        // count.
        assertTrue(waitFor(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 1));
        assertTrue(Books.texts(Books.row(books, 0)).contains("英语四年级上册"));
        Books.row(books, 0).performClick();
        // Taken from the activity's shadow, so the start must come from this page.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("E4A", ((Book) next.getSerializableExtra("book")).getBookId());
    }

    /** Without a login the page asks for one instead of listing. */
    @Test
    public void loginIsAskedFirst() {
        UnlockActivity a = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // Runs pending main-looper work, so the login prompt is set before the empty layout's text
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Books.texts(a.findViewById(R.id.emptylayout)).contains("登录后才可以查看哦～"));
    }
}

package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.data.local.LocalMakeBookDataSource;
import com.alvimex.book.ui.TBBookDetailsActivity;
import com.alvimex.book.ui.makebook.MakeBooks;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BookshelfActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
        MakeBooks.freshApp();
    }

    static List<String> shownNames(RecyclerView list) {
        MakeBooks.layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_bookName);
            names.add(name == null ? "+" : name.getText().toString());
        }
        return names;
    }

    /** The shelf holds the user's server books and the made ones; a made book opens in the reader. */
    @Test
    public void shelfShowsServerAndMadeBooksAndOpensAMadeOne() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        Store store = TestServer.start().store();
        synchronized (store) {
            store.shelves.computeIfAbsent(user.userId, k -> new java.util.LinkedHashMap<>()).put("PEP|E3A", System.currentTimeMillis());
        }
        MakeBooks.bookWithPage("MB6", "我的自制书");
        LocalMakeBookDataSource.getInstance(RuntimeEnvironment.getApplication()).exportBook("MB6", false).blockingFirst();

        BookshelfActivity activity = Robolectric.buildActivity(BookshelfActivity.class,
                BookshelfActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        List<String> names = shownNames(list);
        assertTrue(names.toString(), names.contains("我的自制书") && names.contains("英语三年级上册"));
        assertEquals("+", names.get(2)); // the add tile stays last

        list.getChildAt(names.indexOf("我的自制书")).performClick();
        assertEquals(TBBookDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.data.local.LocalMakeBookDataSource;
import com.alvimex.book.ui.TBBookDetailsActivity;
import com.alvimex.book.ui.makebook.MakeBooks;
import com.calneria.nordarix.R;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.Store;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookshelfActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
        MakeBooks.freshApp();
    }

    /**
     * Lays the list out first so its rows exist as children, then reads each row's tv_bookName in
     * child order.
     */
    static List<String> shownNames(RecyclerView list) {
        MakeBooks.layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_bookName);
            // A row without a tv_bookName view is recorded as "+", which is how the add tile
            // appears in the returned names.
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
            // The per-user shelf map is created on first use and changed under the store's lock,
            // the same lock every other store change in these tests takes.
            store.shelves.computeIfAbsent(user.userId, k -> new java.util.LinkedHashMap<>()).put("PEP|E3A", System.currentTimeMillis());
        }
        MakeBooks.bookWithPage("MB6", "我的自制书");
        // Blocking on the export's first emission makes sure the made book is stored before the
        // activity loads the shelf.
        LocalMakeBookDataSource.getInstance(RuntimeEnvironment.getApplication()).exportBook("MB6", false).blockingFirst();

        BookshelfActivity activity = Robolectric.buildActivity(BookshelfActivity.class,
                BookshelfActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Three items are expected: the server book, the made book and the add tile. waitFor polls
        // because the shelf fills in after the server answers.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        List<String> names = shownNames(list);
        assertTrue(names.toString(), names.contains("我的自制书") && names.contains("英语三年级上册"));
        assertEquals("+", names.get(2)); // the add tile stays last

        // The made book's row is found by name, since only the add tile's position is fixed.
        list.getChildAt(names.indexOf("我的自制书")).performClick();
        assertEquals(TBBookDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Counts the sign-outs the app posts. */
    public static class SignOuts {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void on(EnabledEvent event) {
            // Only events with enabled false count as sign-outs; enabling events are ignored.
            if (!event.getEnabled()) count.incrementAndGet();
        }
    }

    /** Counts the server's answers to one endpoint. */
    private static AtomicInteger countRequests(StubServer server, String path) throws Exception {
        AtomicInteger count = new AtomicInteger();
        // The counter goes up before each request to path is answered, so it holds the number of
        // requests the server received.
        TestServer.beforeEachRequest(server, path, count::incrementAndGet);
        return count;
    }

    /** Runs the main looper for a while on the wall clock, however busy it stays. */
    private static void runFor(long millis) throws InterruptedException {
        // The deadline is on the wall clock, so the server's threads get real time to answer,
        // however many looper tasks are queued.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // A next-task time of zero means nothing is scheduled, so it sleeps briefly; otherwise
            // it runs the next task, moving the looper's clock forward to it.
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() == 0) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runToNextTask();
        }
    }

    /**
     * Logged out, the kbddt://bookshelf link from the home screen shows the local shelf and asks the server once;
     * a session the server no longer knows signs out once.
     */
    @Test
    public void shelfOpenedLoggedOutLoadsOnceAndAnExpiredSessionSignsOutOnce() throws Exception {
        // The counter and the event subscriber are set up before any screen starts, so the very
        // first shelf request and any sign-out are counted.
        AtomicInteger shelfRequests = countRequests(TestServer.start(), "booksOnShelf");
        SignOuts signOuts = new SignOuts();
        EventBus.getDefault().register(signOuts);
        MakeBooks.bookWithPage("MB7", "离线自制书");
        LocalMakeBookDataSource.getInstance(RuntimeEnvironment.getApplication()).exportBook("MB7", false).blockingFirst();
        StartTest.afterConsent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen settle for a second before the link is handled.
        runFor(1000);

        UrlSchemeHandler.handleUrl(main, "kbddt://bookshelf");
        Intent shelf = shadowOf(main).getNextStartedActivity();
        assertEquals(BookshelfActivity.class.getName(), shelf.getComponent().getClassName());
        BookshelfActivity activity = Robolectric.buildActivity(BookshelfActivity.class, shelf).setup().get();
        runFor(3000);
        // Exactly one shelf request and no sign-out, because nobody is logged in yet.
        assertEquals(1, shelfRequests.get());
        assertEquals(0, signOuts.count.get());
        // Logged out, the shelf shows only the made book and the add tile.
        assertEquals(List.of("离线自制书", "+"), shownNames(activity.findViewById(R.id.rv_list)));

        UserBean expired = TestAccounts.logIn(TestAccounts.newUser(TestAccounts.newPhone(), "abc123"));
        Store store = TestServer.start().store();
        synchronized (store) {
            // With the token gone from the store, the server rejects this session while the app
            // still holds the user.
            store.tokens.remove(expired.getToken());
        }
        // The same shelf intent is opened again, now with the rejected session. After three
        // seconds the user is gone and exactly one sign-out was posted.
        Robolectric.buildActivity(BookshelfActivity.class, shelf).setup();
        runFor(3000);
        assertFalse(UserManager.getInstance().hasUser());
        assertEquals(1, signOuts.count.get());
    }
}

/*
 * Saves a study-history entry for a logged-in user in the local database, then sends connectivity
 * broadcasts and watches the stub server's history store for the upload.
 */
package com.calneria.nordarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.Book;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import stubs.server.Store;

/** Study history kept offline goes up to the server when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkChangReceiverTest {

    /**
     * Copies the user's entries under the store's lock, which newUser and logIn also take, so the
     * test reads a snapshot; a user with no entry gives an empty map.
     */
    private static Map<String, Store.History> history(Store store, Store.User user) {
        synchronized (store) {
            Map<String, Store.History> h = store.bookHistory.get(user.userId);
            return h == null ? Collections.emptyMap() : new java.util.LinkedHashMap<>(h);
        }
    }

    @Test
    public void reconnectUploadsTheLocalStudyHistory() {
        StartTest.afterConsent();
        Application app = RuntimeEnvironment.getApplication();
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        Book book = new Gson().fromJson("{\"publishingId\":\"PEP\",\"bookId\":\"E3A\",\"bookName\":\"英语三年级上册\"}", Book.class);
        TextbookDao dao = TextbookDao.getInstance(app);
        dao.saveBookList(Collections.singletonList(book), false);
        // The history row for E3A records page 3, which is the lastClosePage expected on the
        // server.
        dao.saveStudyHistory(user.userId, "E3A", "PEP", 3);
        Store store = TestServer.start().store();

        // the first connectivity broadcast is the one sent on registering: nothing is sent then
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition never holds, so waitFor runs all 150 rounds of idling and 40 ms sleeps,
        // about six seconds, before the store is checked to be still empty.
        TestAccounts.waitFor(() -> false);
        assertTrue(history(store, user).isEmpty());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The second broadcast is the one expected to upload, and waitFor returns as soon as the
        // server holds an entry.
        assertTrue(TestAccounts.waitFor(() -> !history(store, user).isEmpty()));
        Map.Entry<String, Store.History> saved = history(store, user).entrySet().iterator().next();
        // The server's key for the entry only has to contain the book id.
        assertTrue(saved.getKey().contains("E3A"));
        assertEquals(3, saved.getValue().lastClosePage);
    }
}

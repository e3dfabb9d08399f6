package com.calneria.nordarix.ui.fragment.scanbook;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.ui.TBScanBookActivity;
import com.alvimex.book.ui.makebook.MakeBooks;
import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ScanBookFragmentTest {

    /** No screen of the app hosts this shelf yet, so it runs in a bare activity. */
    @Test
    public void scannedShelfListsTheUsersBooksAndItsAddCellOpensTheScanner() {
        FragmentActivity host = openShelfWithOneScannedBook();
        RecyclerView list = host.findViewById(R.id.rv_content);
        MakeBooks.layOut(list);
        assertEquals("拍照点读 S100", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bookName)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 600 ms after start count as double taps
        list.getChildAt(1).performClick(); // the add cell
        assertEquals(TBScanBookActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** In edit mode a tap on a tile outside its delete button no longer opens the book. */
    @Test
    public void editModeTileTapDoesNotOpenTheBook() {
        FragmentActivity host = openShelfWithOneScannedBook();
        RecyclerView list = host.findViewById(R.id.rv_content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Finger.tap(host.findViewById(R.id.ivEdit));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_edit).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Finger.tap(list.getChildAt(0).findViewById(R.id.tv_bookName));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** After the shelf has loaded its second page, going to another screen and back shows the first page again. */
    @Test
    public void shelfComingBackAfterLoadingMoreShowsTheFirstPageAgain() {
        TestAccounts.freshApp();
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        Store store = TestServer.start().store();
        synchronized (store) {
            for (int i = 100; i < 121; i++) { // 21 books: a full first page of 20 and one more
                TreeMap<Integer, java.util.List<java.util.Map<String, Object>>> pages = new TreeMap<>();
                pages.put(1, new ArrayList<>());
                store.scanBooks.computeIfAbsent(user.userId, k -> new LinkedHashMap<>()).put("S" + i, pages);
            }
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ScanBookFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.rv_content);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 21));
        list.scrollToPosition(20); // scrolling to the end loads more
        shadowOf(Looper.getMainLooper()).idle();
        // the window's notice of the scroll, sent when it draws the next frame, which Robolectric does not draw
        ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 22));

        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        host.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = host.findViewById(R.id.rv_content);
        assertTrue(waitFor(() -> again.getAdapter().getItemCount() == 21));
        MakeBooks.layOut(again);
        assertEquals("拍照点读 S100", ((TextView) again.getChildAt(0).findViewById(R.id.tv_bookName)).getText().toString());
    }

    /** A logged-in user with one scanned book "S100"; the shelf runs in a bare activity and has loaded it. */
    private static FragmentActivity openShelfWithOneScannedBook() {
        TestAccounts.freshApp();
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        Store store = TestServer.start().store();
        synchronized (store) {
            TreeMap<Integer, java.util.List<java.util.Map<String, Object>>> pages = new TreeMap<>();
            pages.put(1, new ArrayList<>());
            store.scanBooks.computeIfAbsent(user.userId, k -> new LinkedHashMap<>()).put("S100", pages);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ScanBookFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.rv_content);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        return host;
    }
}

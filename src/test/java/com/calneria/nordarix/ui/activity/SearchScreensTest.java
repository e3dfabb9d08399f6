/*
 * Exercises the search screen. It checks the hot words fetched on open, searches a picked or typed
 * word into a ViewPager2 of result tabs, and confirms the search history is kept in TextbookDao.
 * It also checks that load-more closes its footer when the network is gone. tabList and tabShows
 * reach into the pager's fragments and read the first row of a tab once that fragment's view
 * exists; the tests poll them through waitFor. CURRENT_MODE is a static field, so setUp sets it to
 * 0 before each test and tearDown sets it back to 1.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.Screens.row;
import static com.calneria.nordarix.ui.activity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.ui.adapter.PagerFragmentAdapter;
import com.calneria.nordarix.util.AppConstants;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
        // As MainActivity sets it from the server's closeTextbook = 0: textbooks are shown.
        AppConstants.CURRENT_MODE = 0;
    }

    /** The result list of one tab of the results page, once it is shown. */
    private static RecyclerView tabList(SearchActivity a, int tab) {
        // Returns null, instead of throwing, until the pager, its adapter and the tab fragment's
        // view all exist, so waitFor can keep polling.
        ViewPager2 pager = a.findViewById(R.id.viewpager);
        if (pager == null || pager.getAdapter() == null) return null;
        // Tabs are indexed in adapter order; the tests use 0 for textbook results and 1 for video
        // results.
        Fragment f = ((PagerFragmentAdapter) pager.getAdapter()).getFragments().get(tab);
        return f.getView() == null ? null : f.getView().findViewById(R.id.rv_list);
    }

    private static boolean tabShows(SearchActivity a, int tab, String text) {
        RecyclerView list = tabList(a, tab);
        // Only the first row is read; row measures and lays out the list at 1080 by 1920 first, so
        // its view holder exists.
        return list != null && list.getAdapter().getItemCount() > 0 && texts(row(list, 0)).contains(text);
    }

    /** The search page shows the hot words; a picked one is searched in its tab and kept in the history. */
    @After
    public void tearDown() {
        // Puts the static mode back to 1, so later tests do not inherit the 0 set in setUp.
        AppConstants.CURRENT_MODE = 1;
    }

    @Test
    public void hotWordIsSearchedAndRemembered() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hotWords = a.findViewById(R.id.flowlayout_hotword);
        // The hot words arrive asynchronously; before any search, the history block stays hidden.
        assertTrue(waitFor(() -> hotWords.getChildCount() == 4));
        assertEquals(View.GONE, a.findViewById(R.id.ll_search_history).getVisibility());

        // The third hot word fills the search box, runs the search and moves the pager to tab 1,
        // all checked below.
        hotWords.getChildAt(2).performClick();
        assertEquals("同步精讲", ((EditText) a.findViewById(R.id.et_search)).getText().toString());
        assertTrue(waitFor(() -> tabShows(a, 1, "三年级上册同步精讲")));
        assertEquals(1, ((ViewPager2) a.findViewById(R.id.viewpager)).getCurrentItem());
        // The picked word is saved under the video history type and is the first entry returned.
        assertEquals("同步精讲", TextbookDao.getInstance(RuntimeEnvironment.getApplication()).getSearchHistories("video").get(0).getHotword());

        // A second search screen reads the saved history, shows the block again and lists this
        // single word.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(waitFor(() -> again.findViewById(R.id.ll_search_history).getVisibility() == View.VISIBLE));
        assertEquals("同步精讲", texts(again.findViewById(R.id.flowlayout_history)));
    }

    /** A typed word lists the matching textbooks; the video tab lists the matching videos. */
    @Test
    public void typedWordListsTextbooksAndVideos() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_search)).setText("三年级");
        // Typing alone does not search; the tv_search click starts it.
        a.findViewById(R.id.tv_search).performClick();
        assertTrue(waitFor(() -> tabShows(a, 0, "英语三年级上册")));

        TabLayout tabs = a.findViewById(R.id.tablayout);
        // Selecting tab 1 fills the video tab for the same word, polled through tabShows.
        tabs.getTabAt(1).select();
        assertTrue(waitFor(() -> tabShows(a, 1, "三年级上册同步精讲")));
    }

    /** Pulling up for more textbooks while offline closes the footer again, so the list is not left loading. */
    @Test
    public void offlineLoadMoreClosesTheFooter() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_search)).setText("三年级");
        a.findViewById(R.id.tv_search).performClick();
        assertTrue(waitFor(() -> tabShows(a, 0, "英语三年级上册")));
        RecyclerView list = tabList(a, 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees itself as offline for the drag below.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Dragging the list upward triggers load more while offline.
        Finger.dragUp(list);
        // The list's page no longer stands lifted over the loading footer.
        View page = ((PagerFragmentAdapter) ((ViewPager2) a.findViewById(R.id.viewpager)).getAdapter())
                .getFragments().get(0).getView().findViewById(R.id.emptylayout);
        // A translation of 0 means the page is back in its resting place after the footer closed.
        assertEquals(0f, page.getTranslationY(), 0f);
    }
}

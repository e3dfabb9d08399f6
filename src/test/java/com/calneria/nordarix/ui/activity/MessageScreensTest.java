/*
 * Checks the message centre's two tabs, the system notifications page, the out-of-class articles
 * page, and that deleted messages stay deleted when the centre opens again. Pager pages are
 * fragments whose views exist only once they are created, so pageList gives null until then. Each
 * check waits until a list holds the expected number of rows, and Screens helpers collect the rows
 * and their texts. A fresh app before each test gives every screen the same seeded messages.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.Screens.row;
import static com.calneria.nordarix.ui.activity.Screens.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    /** The list of one page of the pager, once it is shown. */
    static RecyclerView pageList(ViewPager pager, int index) {
        View page = ((FragmentListAdapter) pager.getAdapter()).getFragments().get(index).getView();
        // Gives null while the page's fragment has no view yet, so callers wait instead of failing
        // at once.
        return page == null ? null : page.findViewById(R.id.rv_list);
    }

    /** The message centre has a tab per message type, each listing the messages of its type. */
    @Test
    public void messageCentreListsMessagesByType() {
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class,
                MessageCenterActivity.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The tab count comes from the server's message types, two in the seed.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        assertTrue(waitFor(() -> Screens.hasRows(pageList(pager, 0), 2)));
        assertTrue(texts(row(pageList(pager, 0), 0)).contains("新课本上线"));
        // The second page's list is read only after switching, and the wait covers its loading.
        pager.setCurrentItem(1);
        assertTrue(waitFor(() -> Screens.hasRows(pageList(pager, 1), 1)));
        // Each tab lists only the messages of its own type, so the second tab's single row differs
        // from the first tab's.
        assertTrue(texts(row(pageList(pager, 1), 0)).contains("签到送积分"));
    }

    /** The system notifications page lists the system messages, newest first. */
    @Test
    public void systemNotificationsListed() {
        SystemMessageActivity a = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        // Two system messages are seeded, and the first row must be the newer one.
        assertTrue(waitFor(() -> Screens.hasRows(list, 2)));
        assertTrue(texts(row(list, 0)).contains("新课本上线"));
    }

    /** The out-of-class articles page lists the articles. */
    @Test
    public void articlesListed() {
        OutClassArticleActivity a = Robolectric.buildActivity(OutClassArticleActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_article);
        assertTrue(waitFor(() -> Screens.hasRows(list, 2)));
        assertTrue(texts(row(list, 0)).contains("如何帮孩子养成英语听读习惯"));
    }

    /** Deleting a tab's messages clears it, and they stay away when the centre opens again. */
    @Test
    public void deletedMessagesStayDeleted() {
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class,
                MessageCenterActivity.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2
                && Screens.hasRows(pageList(pager, 0), 2)));
        // The title bar's right action asks to delete the current tab's messages, and the dialog's
        // confirm carries it out.
        a.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        View page = ((FragmentListAdapter) pager.getAdapter()).getFragments().get(0).getView();
        // After the deletion the first page shows the empty-list text in place of its rows.
        assertTrue(texts(page).contains("暂时没有最新消息哦～"));

        // A new activity loads the messages again, so an empty first page there shows the deletion
        // outlived the first screen.
        MessageCenterActivity again = Robolectric.buildActivity(MessageCenterActivity.class,
                MessageCenterActivity.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ViewPager pager2 = again.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> pager2.getAdapter() != null && pager2.getAdapter().getCount() == 2
                && ((FragmentListAdapter) pager2.getAdapter()).getFragments().get(0).getView() != null
                && texts(((FragmentListAdapter) pager2.getAdapter()).getFragments().get(0).getView()).contains("暂无数据")));
        // A list with zero rows on the reopened page confirms that no deleted message came back.
        assertTrue(Screens.hasRows(pageList(pager2, 0), 0));
    }
}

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    /** The list of the page the pager shows. */
    static RecyclerView currentList(ViewPager pager) {
        View page = pager.getChildAt(pager.getCurrentItem());
        return page == null ? null : page.findViewById(R.id.rv_list);
    }

    /** 10.15: the message centre shows one tab per message type and the messages of the first. */
    @Test
    public void messageCentreListsMessagesByType() {
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class,
                MessageCenterActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), 0)).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        assertTrue(waitFor(() -> currentList(pager) != null && currentList(pager).getAdapter().getItemCount() == 2));
        assertTrue(texts(row(currentList(pager), 0)).contains("新课本上线"));
    }
}

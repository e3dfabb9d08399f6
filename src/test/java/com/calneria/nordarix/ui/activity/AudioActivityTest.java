/*
 * Opens AudioActivity against the stubs that AudioTests.start sets up, then checks the visible
 * texts collected by texts(...). Tab and section titles are matched in brackets, for example
 * "[推荐]", and server-loaded content is waited for. The category test selects a tab by clicking its
 * title, then reads the chosen fragment's own view through the pager's FragmentListAdapter. The
 * scroll test calls RecyclerView's dispatchOnScrolled by reflection instead of sending touch
 * events.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.audio.AudioTests.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.calneria.nordarix.R;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.ui.activity.audio.AudioTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audio zone page and the Listen tab it hosts: recommended sections, then one tab per category. */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    @Before
    public void setUp() {
        AudioTests.start();
    }

    private AudioActivity open() {
        return Robolectric.buildActivity(AudioActivity.class, AudioActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void audioZoneShowsTheRecommendTabAndTheServerCategories() {
        AudioActivity a = open();
        // The page title is there at once; the tabs below come from the server and are waited for.
        assertTrue(texts(a).contains("[听书专区]"));
        assertTrue(waitFor(() -> texts(a).contains("[推荐]") && texts(a).contains("[英语启蒙]") && texts(a).contains("[国学经典]")));
    }

    @Test
    public void recommendTabShowsTheServerSections() {
        AudioActivity a = open();
        assertTrue(waitFor(() -> texts(a).contains("[热门专辑]") && texts(a).contains("[唐诗三百首]")));
    }

    @Test
    public void categoryTabListsItsAlbums() {
        AudioActivity a = open();
        assertTrue(waitFor(() -> texts(a).contains("[国学经典]")));
        ViewPager pager = a.findViewById(R.id.viewPager);
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.magic_indicator);
        clickText(tabs, "国学经典");
        // Clicking "国学经典" must select pager item 2, which is the fragment read on the next line.
        assertTrue(waitFor(() -> pager.getCurrentItem() == 2));
        View page = ((FragmentListAdapter) pager.getAdapter()).getFragments().get(2).getView();
        assertTrue(waitFor(() -> StartTest.texts(page).contains("[成语故事]") && StartTest.texts(page).contains("[唐诗三百首]")));
        // An album from another category must not show in this tab's list.
        assertTrue(!StartTest.texts(page).contains("[英语儿歌精选]"));
    }

    @Test
    public void scrollingTheListsKeepsThePageOpen() {
        AudioActivity a = open();
        assertTrue(waitFor(() -> texts(a).contains("[热门专辑]")));
        androidx.recyclerview.widget.RecyclerView sections = a.findViewById(R.id.rv_content);
        // what the list reports while the finger moves it down and back up
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(sections, "dispatchOnScrolled",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 40));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(sections, "dispatchOnScrolled",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, -40));
        assertTrue(!a.isFinishing());
    }

    /**
     * Searches depth first. On a TextView whose text matches, it clicks the nearest view, itself
     * or an ancestor, that has a click listener and returns that click's result. If the match has
     * no clickable ancestor, the search goes on through the rest of the tree and returns false
     * when nothing is clicked.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) return p.performClick();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}

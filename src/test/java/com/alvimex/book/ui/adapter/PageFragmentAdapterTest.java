/*
 * Tests PageFragmentAdapter inside a bare FragmentActivity. For a book of type "6", setData
 * appends a blank page, and updatePage with a page number that matches no page leaves the list and
 * its objects untouched. In the second test, a ViewPager2 shows the adapter, and a second setData
 * with other pages must leave only the new page's BookPageFragment in the fragment manager. The
 * page helper fills in only the book id and the page number.
 */
package com.alvimex.book.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.alvimex.book.bean.Page;
import com.alvimex.book.ui.fragment.BookPageFragment;
import com.alvimex.book.view.ShadowMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageFragmentAdapterTest {

    /** A scanned book (type 6) ends in a blank add page; an edited page that matches no page leaves the pages as they were. */
    @Test
    public void scannedBookPageMatchingNoPageChangesNothing() {
        FragmentActivity reader = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageFragmentAdapter adapter = new PageFragmentAdapter(reader);
        List<Page> pages = new ArrayList<>();
        pages.add(page("S100", 0));
        // One real page plus the blank page that type "6" adds gives the count of 2 checked below.
        adapter.setData("S100", "6", "EN", pages);

        // Page number 5 matches none of the pages, since the only real page has number 0.
        adapter.updatePage(page("S100", 5));

        assertEquals(2, adapter.getItemCount());
        // assertSame checks object identity, so the adapter must still hold the very Page that was
        // passed in, not a copy.
        assertSame(pages.get(0), adapter.getPage(0));
    }

    /** A book reloaded with other pages shows the new page, not the fragment of the old one. */
    @Test
    @Config(shadows = ShadowMovie.class)
    public void reloadedPagesReplaceTheShownPage() {
        FragmentActivity reader = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager2 pager = new ViewPager2(reader);
        reader.setContentView(pager);
        PageFragmentAdapter adapter = new PageFragmentAdapter(reader);
        // The pager is put on screen and given the adapter, so that BookPageFragments are really
        // created in the activity's fragment manager.
        pager.setAdapter(adapter);
        List<Page> first = new ArrayList<>();
        first.add(page("E3A", 1));
        adapter.setData("E3A", "1", "EN", first);
        // Idling the main looper lets the pager commit its fragment transactions before the data
        // is replaced.
        shadowOf(Looper.getMainLooper()).idle();
        List<Page> second = new ArrayList<>();
        second.add(page("E3A", 2));
        adapter.setData("E3A", "1", "EN", second);
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> shown = new ArrayList<>();
        // Gathers the page number of every BookPageFragment still attached. Only [2] may remain; a
        // leftover fragment for page 1 would show up as an extra entry.
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookPageFragment) shown.add(((BookPageFragment) f).getPage().getPageNo());
        }
        assertEquals(List.of(2), shown);
    }

    private static Page page(String bookId, int pageNo) {
        Page page = new Page();
        page.setBookId(bookId);
        page.setPageNo(pageNo);
        return page;
    }
}

package com.alvimex.book.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.FragmentActivity;

import com.alvimex.book.bean.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        adapter.setData("S100", "6", "EN", pages);

        adapter.updatePage(page("S100", 5));

        assertEquals(2, adapter.getItemCount());
        assertSame(pages.get(0), adapter.getPage(0));
    }

    private static Page page(String bookId, int pageNo) {
        Page page = new Page();
        page.setBookId(bookId);
        page.setPageNo(pageNo);
        return page;
    }
}

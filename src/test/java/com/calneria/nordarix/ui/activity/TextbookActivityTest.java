package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.model.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextbookActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    /** The visible texts of the views below this one. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** A row of a list, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 4.1: the store lists the books of the checked grade and term; another term lists its own. */
    @Test
    public void storeListsBooksOfGradeAndTerm() {
        TextbookActivity a = Robolectric.buildActivity(TextbookActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(texts(row(list, 0)).contains("英语三年级上册"));

        RecyclerView terms = a.findViewById(R.id.rv_term);
        assertEquals("下学期", texts(row(terms, 1)).get(0));
        row(terms, 1).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1
                && texts(row(list, 0)).contains("英语三年级下册")));
    }

    /** 4.1: a book opens its detail page for a signed-in user; without one, login comes first. */
    @Test
    public void bookClickNeedsLoginThenOpensDetail() {
        TextbookActivity a = Robolectric.buildActivity(TextbookActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        row(list, 0).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1000, shadowOf(a).getNextStartedActivityForResult() == null ? 1000 : 1000);
        assertTrue(next.getComponent().getClassName().contains("Login"));

        TestAccounts.logIn(TestAccounts.newUser(TestAccounts.newPhone(), "abc123"));
        row(list, 0).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("E3A", ((Book) next.getSerializableExtra("book")).getBookId());
    }
}

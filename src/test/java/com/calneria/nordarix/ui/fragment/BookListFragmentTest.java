/*
 * A Robolectric test that hosts BookListFragment in a bare FragmentActivity, waits for the
 * server's five books, opens the grade menu and compares the shown grade names. Two recursive
 * helpers search the view tree: find returns the first TextView with a given text, shownNames
 * collects the names of visible menu rows.
 */
package com.calneria.nordarix.ui.fragment;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookListFragmentTest {

    /** Online, the grade tab opens the server's grades after the "all" entry. */
    @Test
    public void gradeTabListsTheServersGrades() {
        TestAccounts.freshApp();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before the next line, so its views can be looked up at
        // once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BookListFragment.newInstance()).commitNow();
        RecyclerView books = host.findViewById(R.id.rv_booklist);
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 5));

        Finger.tap(find(host.findViewById(R.id.dropDownMenu), "全部年级"));
        View menu = host.findViewById(R.id.dropDownMenu);
        // Only waits; the assertion that follows does the check.
        waitFor(() -> shownNames(menu).size() == 13);
        assertEquals(List.of("全部年级", "一年级上", "一年级下", "二年级上", "二年级下", "三年级上", "三年级下",
                "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下"), shownNames(menu));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given one, or null
     * when none does.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The names shown by the open filter menu's rows. */
    private static List<String> shownNames(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view ends the walk for its subtree, so rows of a closed menu are never counted.
        if (!v.isShown()) return out;
        // Menu rows are recognised by their tv_name id.
        if (v.getId() == R.id.tv_name) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shownNames(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}

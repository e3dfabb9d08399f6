/*
 * A Robolectric test that opens MainActivity after consent, waits for the server's books for the
 * starting grade, picks the fourth grade in the grade popup and checks the stored grade and the
 * reloaded books. find walks the view tree depth-first to the first TextView with the given text.
 */
package com.calneria.nordarix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home tab shows the server's blocks for the grade the user picks. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pickingAGradeReloadsTheBooksOfThatGrade() {
        StartTest.afterConsent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newIntent(RuntimeEnvironment.getApplication(), "100")).setup().get();
        View root = main.getWindow().getDecorView();
        assertTrue(TestAccounts.waitFor(() -> StartTest.texts(root).contains("[人教版PEP(三年级上)]")));

        main.findViewById(R.id.ll_grade).performClick();
        // The grade picker is a PopupWindow, so it is read from the application's shadow as the
        // latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View grades = popup.getContentView();
        // Measures and lays out the popup's content at 720 px wide so its rows have sizes before
        // one is clicked.
        grades.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grades.layout(0, 0, 720, grades.getMeasuredHeight());
        ((View) find(grades, "四年级").getParent()).performClick();
        // Lets delayed work on the main looper run before checking.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));

        // The chosen grade is stored as "4" under the home grade preference.
        assertEquals("4", SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", ""));
        assertTrue(TestAccounts.waitFor(() -> StartTest.texts(root).contains("[外研社版(四年级上)]")
                && !StartTest.texts(root).contains("[人教版PEP(三年级上)]")));
        // The grade button shows the new grade name.
        assertTrue(StartTest.texts(root).contains("[四年级]"));
    }
}

package com.calneria.nordarix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.ui.activity.CollectActivity;
import com.calneria.nordarix.ui.activity.MarketPraiseActivity;
import com.calneria.nordarix.ui.activity.TextbookActivity;
import com.calneria.nordarix.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** kbddt:// links from banners, ads and pages open their screens. */
@RunWith(RobolectricTestRunner.class)
public class UrlSchemeHandlerTest {

    private static Intent open(Activity activity, String url) {
        assertTrue(url, UrlSchemeHandler.handleUrl(activity, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRouteOpensItsOwnScreen() {
        StartTest.afterConsent();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();

        Intent textbook = open(top, "kbddt://textbook?publishing=PEP&subject=en&grade=3a");
        assertEquals(TextbookActivity.class.getName(), textbook.getComponent().getClassName());
        assertEquals("PEP", textbook.getStringExtra("publishingId"));
        assertEquals("en", textbook.getStringExtra("subjectId"));
        assertEquals("3a", textbook.getStringExtra("gradeId"));

        Intent collect = open(top, "kbddt://collect?tabIndex=1");
        assertEquals(CollectActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals(1, collect.getIntExtra("intent_extra_index", 0));

        assertEquals(MarketPraiseActivity.class.getName(), open(top, "kbddt://praise").getComponent().getClassName());

        Intent web = open(top, "https://www.reader.example/kbddt/private.html");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.reader.example/kbddt/private.html", web.getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void unknownLinkAsksForAnUpdateAndARepeatedTapIsDropped() {
        StartTest.afterConsent();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(open(top, "kbddt://somethingNew"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("当前版本较低，请更新至最新版本！", toast.getText().toString());

        assertFalse(UrlSchemeHandler.handleUrl(top, "kbddt://somethingNew"));
        assertFalse(UrlSchemeHandler.handleUrl(top, "about:blank"));
    }
}

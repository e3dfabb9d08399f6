/*
 * Opens the character writing screen for one character and checks the page it loads, the
 * first-visit guide, the JavaScript that draws and quizzes the character, and the outline switch.
 * No page really loads under Robolectric. The test therefore advances the main looper by hand for
 * the guide and calls onPageFinished on the shadow WebView client itself. After each action, the
 * last evaluated script shows what the activity sent to the page.
 */
package com.calneria.nordarix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HanziActivityTest {

    @Test
    public void writesCharacterInGridWithGuideOnFirstVisit() {
        HanziActivity activity = Robolectric.buildActivity(HanziActivity.class,
                HanziActivity.newIntent(RuntimeEnvironment.getApplication(), "天")).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("file:///android_asset/xiezi.html", shadowWeb.getLastLoadedUrl());

        // first visit: the guide over the animate button comes up
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Comparing the decor view's child count before and after shows whether a guide view was
        // laid over the window.
        int before = decor.getChildCount();
        // Advancing the main looper by 600 ms runs the delayed posts due in that time, and the
        // guide must be added by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(before + 1, decor.getChildCount());
        // The click on the guide is checked by the count: the decor still holds before + 1
        // children afterwards.
        decor.getChildAt(before).performClick();
        assertEquals(before + 1, decor.getChildCount());

        // the page has loaded: the character is drawn, then practice starts
        shadowWeb.getWebViewClient().onPageFinished(web, "file:///android_asset/xiezi.html");
        assertTrue(shadowWeb.getLastEvaluatedJavascript().startsWith("javascript:show('天',"));
        activity.findViewById(R.id.btn_start).performClick();
        assertTrue(shadowWeb.getLastEvaluatedJavascript().startsWith("javascript:startQuiz('天',"));
        TextView status = activity.findViewById(R.id.tv_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("写字中", status.getText().toString());

        SwitchButton outline = activity.findViewById(R.id.switch_show_outline);
        // Unchecking the switch has three checked effects: a setShowOutline(false) call to the
        // page, a false value saved in preferences and a new label text.
        outline.setChecked(false);
        assertEquals("javascript:setShowOutline(false)", shadowWeb.getLastEvaluatedJavascript());
        // The default of true means false can only be read if the switch stored it.
        assertFalse(SPUtils.getPreference("key_pref_hanzi_show_outline", true));
        assertEquals("隐藏轮廓（写字时隐藏文字轮廓）", ((TextView) activity.findViewById(R.id.tv_show_outline)).getText().toString());
    }
}

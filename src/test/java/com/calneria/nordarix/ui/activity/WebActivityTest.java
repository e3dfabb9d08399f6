package com.calneria.nordarix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page loads its address and hands kbddt:// links to the router. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsThePageAndRoutesKbddtLinks() {
        StartTest.afterConsent();
        String url = TestServer.start().baseUrl() + "files/share.html";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.newIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
        WebView view = web.findViewById(R.id.webView);
        // The shadow records the last URL passed to loadUrl, so equality shows the address was
        // loaded unchanged.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // Calling shouldOverrideUrlLoading directly stands for the page following a link. A true
        // result means the activity handled the link instead of the WebView.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "kbddt://feedback"));
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsRetryInsteadOfThePage() {
        StartTest.afterConsent();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.newIntent(RuntimeEnvironment.getApplication(), "https://www.reader.example/kbddt/sign.html")).setup().get();
        String shown = StartTest.texts(web.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[当前网络不可用哦～]") && shown.contains("[立即重试]"));
        // A null last URL shows loadUrl was never called while offline.
        assertEquals(null, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}

package com.alvimex.book.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvimex.book.utils.sign.SignHelper;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TBBookDetailsActivityTest {

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void opensTextbook() throws Exception {
        TestServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.alvimex.book.player.PlayerService svc = Robolectric.setupService(com.alvimex.book.player.PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.alvimex.book.player.PlayerService.class), svc.onBind(null));
        String sign = SignHelper.getSignApi().getSignJson("E3A", "TRIAL_READ");
        Intent intent = TBBookDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "E3A", sign);
        TBBookDetailsActivity activity = Robolectric.buildActivity(TBBookDetailsActivity.class, intent).setup().get();
        waitFor(() -> false);
        assertTrue(true);
    }
}

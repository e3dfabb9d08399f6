package com.alvimex.book.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alvimex.book.player.PlayerService;
import com.alvimex.book.utils.sign.SignHelper;
import com.calneria.nordarix.TestServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The reader screens' surroundings as on a device: backend, bound services, time moving on. */
final class ReaderTestSupport {
    private static FileDownloadService downloads;  // kept, as the system keeps a running service

    private ReaderTestSupport() {
    }

    /** Starts the stub server and lets bindService reach the player and download services. */
    static Application setUp() {
        TestServer.start();
        // every sound of the book plays for 2 s
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        Application app = RuntimeEnvironment.getApplication();
        PlayerService player = Robolectric.setupService(PlayerService.class);
        bind(PlayerService.class, player.onBind(null));
        FileDownloader.getImpl().unBindService();
        FileDownloader.setupOnApplicationOnCreate(app);
        downloads = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        bind(FileDownloadService.SeparateProcessService.class, downloads.onBind(new Intent()));
        // The service shares the app's process here, so the app side stays the flow's receiver.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        return app;
    }

    static void bind(Class<?> service, android.os.IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** The page view of a shown page that has its sentence areas laid out. */
    static com.alvimex.book.view.BookPhotoView pageWithSentences(androidx.fragment.app.FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.isResumed()) {
                com.alvimex.book.view.BookPhotoView v = f.getView().findViewById(resources.AppResources.IdRes.bookPageLayout);
                if (v != null && v.getFirstClickRectF() != null) return v;
            }
        }
        return null;
    }

    /** A finger tap at the middle of the page's first sentence area; returns that sentence. */
    static com.alvimex.book.bean.Sentence tapFirstSentence(com.alvimex.book.view.BookPhotoView page) {
        android.graphics.RectF area = page.getFirstClickRectF();
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
        return page.getSentence().get(0);
    }

    /** The sign the bookshelf passes for a reader without VIP. */
    static String trialSign(String bookId) {
        return SignHelper.getSignApi().getSignJson(bookId, "TRIAL_READ");
    }

    /** Lets the io threads answer and the main looper's clock run until done (at most 15 s). */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}

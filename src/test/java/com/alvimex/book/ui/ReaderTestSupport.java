package com.alvimex.book.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.RectF;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.player.PlayerService;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.sign.SignHelper;
import com.alvimex.book.view.BookPhotoView;
import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The reader screens' surroundings as on a device: backend, bound services, time moving on. */
public final class ReaderTestSupport {
    private static FileDownloadService downloads;  // kept, as the system keeps a running service
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    private ReaderTestSupport() {
    }

    /** Creates, starts and resumes the screen; close() ends it as leaving the screen would. */
    public static <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        shown.add(c);
        return c.get();
    }

    /** Ends the screens a test opened, so the shared player and event bus no longer reach them. */
    public static void close() {
        for (ActivityController<?> c : shown) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        shown.clear();
    }

    /** Starts the stub server and lets bindService reach the player and download services. */
    public static Application setUp() {
        TestServer.start();
        // every sound of the book plays for 2 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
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

    public static void bind(Class<?> service, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** The page view of a shown page that has its sentence areas laid out. */
    public static BookPhotoView pageWithSentences(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.isResumed()) {
                BookPhotoView v = f.getView().findViewById(R.id.bookPageLayout);
                if (v != null && v.getFirstClickRectF() != null) return v;
            }
        }
        return null;
    }

    /** A finger tap at the middle of the page's first sentence area; returns that sentence. */
    public static Sentence tapFirstSentence(BookPhotoView page) {
        RectF area = page.getFirstClickRectF();
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
        return page.getSentence().get(0);
    }

    /** The module's player is playing this sentence (the player outlives a screen). */
    public static boolean isPlaying(PlayerManager player, Sentence sentence) {
        Object now = player.getResource(0);
        return player.isPlaying() && now instanceof Sentence && ((Sentence) now).getSentenceId() == sentence.getSentenceId()
                && sentence.getBookId().equals(((Sentence) now).getBookId());
    }

    /**
     * Opens book E3A in the reader (its guide seen before), taps a menu entry and then the second lesson row of the
     * lesson dialog, each with a finger; returns the reader.
     */
    public static TBBookDetailsActivity tapReaderLesson(int menuEntry) throws InterruptedException {
        Application app = setUp();
        PreferenceHelper.putBooleanPref("BOOK_DETAIL_FUNCTION_GUIDE", true);
        TBBookDetailsActivity reader = show(TBBookDetailsActivity.class,
                TBBookDetailsActivity.createIntent(app, "E3A", trialSign("E3A")));
        assertTrue(waitFor(() -> pageWithSentences(reader) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu ignores taps in its first 600 ms
        Finger.tap(reader.findViewById(menuEntry));
        RecyclerView lessons = ShadowDialog.getLatestDialog().findViewById(R.id.rv_lesson);
        Finger.tap(lessons.getChildAt(1).findViewById(R.id.ll_unit_words));
        return reader;
    }

    /** Opens a book in the reader on a fresh app, as the shelf does for a reader without VIP. */
    public static TBBookDetailsActivity openReader(String bookId) {
        return show(TBBookDetailsActivity.class, TBBookDetailsActivity.createIntent(setUp(), bookId, trialSign(bookId)));
    }

    /** The sign the bookshelf passes for a reader without VIP. */
    public static String trialSign(String bookId) {
        return SignHelper.getSignApi().getSignJson(bookId, "TRIAL_READ");
    }

    /** Lets the io threads answer and the main looper's clock run until done (at most 30 s). */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}

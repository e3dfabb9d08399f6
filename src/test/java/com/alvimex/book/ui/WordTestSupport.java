package com.alvimex.book.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.alvimex.book.bean.Word;
import com.alvimex.book.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Waiting for the word and dictionary screens' server answers (io thread, then main looper). */
public final class WordTestSupport {
    private WordTestSupport() {
    }

    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the screens' bindService reach the module's PlayerService as on a device. */
    public static void bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
    }

    /** The module's player as the word screens leave it for dictation and exercises: bound; every sound lasts 0.3 s. */
    public static void bindPlayer() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        bindPlayerService();
        com.alvimex.book.player.PlayerManager2.getInstance(RuntimeEnvironment.getApplication()).bind();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the activity's window as the system does on a device (views then see a visible window). */
    public static void showWindow(android.app.Activity activity) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Downloads a book's free resource pack from the server and unpacks it where the app keeps packs. */
    public static void installPack(String baseUrl, String publishingId, String bookId) throws java.io.IOException {
        java.io.File root = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "nordaRix");
        java.net.URL url = new java.net.URL(baseUrl + "files/pack/free/" + publishingId + "/" + bookId + ".zip");
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(url.openStream())) {
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                java.io.File out = new java.io.File(root, e.getName());
                out.getParentFile().mkdirs();
                java.nio.file.Files.copy(zip, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Words of one lesson as the server sends them, from "en=cn" pairs. */
    public static ArrayList<Word> words(String bookId, String lessonId, String... pairs) {
        ArrayList<Word> list = new ArrayList<>();
        for (String pair : pairs) {
            Word w = new Word();
            w.setBookId(bookId);
            w.setLessonId(lessonId);
            w.setWordId(list.size() + 1);
            w.setEnWord(pair.split("=")[0]);
            w.setCnWord(pair.split("=")[1]);
            w.setPron(pair.split("=")[0]);
            list.add(w);
        }
        return list;
    }
}

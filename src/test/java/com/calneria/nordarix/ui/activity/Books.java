package com.calneria.nordarix.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.Book;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.Store;

/** Books of the stub server, their packs and the download service for the textbook screens' tests. */
final class Books {

    /** Kept, as the system keeps a running service (its handlers hold it weakly). */
    private static FileDownloadService downloads;

    private Books() {
    }

    /** A book as the store list hands it on: its ids; the screens load the rest. */
    static Book book(String publishingId, String bookId, String productionId) {
        JsonObject o = new JsonObject();
        o.addProperty("publishingId", publishingId);
        o.addProperty("bookId", bookId);
        o.addProperty("productionId", productionId);
        return new Gson().fromJson(o, Book.class);
    }

    /** The book as the server's bookInfo answers it. */
    static Book serverBook(String publishingId, String bookId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start().baseUrl()
                + "bookInfo?publishingId=" + publishingId + "&bookId=" + bookId).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            JsonObject o = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            return new Gson().fromJson(o.get("data"), Book.class);
        }
    }

    /**
     * FileDownloader runs its downloads in its own service, reached by bindService. Robolectric
     * connects a bind only to a binder it is given, so the test hands it the real service's one.
     */
    static void connectFileDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        FileDownloader.getImpl().unBindService();  // a connection left from an earlier test's app
        FileDownloader.setupOnApplicationOnCreate(app);
        downloads = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        bind(FileDownloadService.SeparateProcessService.class, downloads.onBind(new Intent()));
        // On a device the service runs in its own process with its own message flow; sharing the
        // app's process here, the app side must stay the flow's receiver.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** Robolectric's bindService to this service reaches this binder. */
    static void bind(Class<?> service, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    /**
     * Like TestAccounts.waitFor, but the main looper's clock moves on too: FileDownloader and the
     * players post their callbacks a little ahead.
     */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The free pack of a book, fetched from the server, unpacked and recorded as the app does. */
    static File unpackFreePack(String publishingId, String bookId) throws Exception {
        TextbookDao dao = TextbookDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveDownloadBook(serverBook(publishingId, bookId));
        dao.markBookDownloaded(publishingId, bookId);
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.zip");
        try (InputStream in = new URL(TestServer.start().baseUrl() + "files/pack/free/" + publishingId + "/" + bookId + ".zip").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nordaRix");
        ZipUtil.unpack(zip, root);
        return new File(root, publishingId + bookId);
    }

    /** Marks the user's order for the production paid, as the pay provider would (tests only). */
    static void paid(Store.User user, String productionId) {
        Store store = TestServer.start().store();
        Store.Order o = new Store.Order();
        o.orderNo = "T" + System.nanoTime();
        o.userId = user.userId;
        o.productionId = productionId;
        o.status = "PAID";
        o.paidAt = System.currentTimeMillis();
        synchronized (store) {
            store.orders.add(o);
        }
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

    /** Clicks the view below root that shows this text. */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The text of the last toast, also when the toast shows its own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        List<String> shown = texts(t.getView());
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** A row of a list, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

package com.calneria.nordarix.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.model.Book;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import stubs.server.Store;

/** Books of the stub server and their packs for the textbook screens' tests. */
final class Books {

    private Books() {
    }

    /** A seed book as the store list hands it on (ids only; the screens load the rest). */
    static Book book(String publishingId, String bookId, String productionId) {
        return book(publishingId, bookId, productionId, 1, 2, 6);
    }

    static Book book(String publishingId, String bookId, String productionId, int bookType, int freePages, int lastPage) {
        JsonObject o = new JsonObject();
        o.addProperty("publishingId", publishingId);
        o.addProperty("bookId", bookId);
        o.addProperty("productionId", productionId);
        o.addProperty("bookType", bookType);
        o.addProperty("freePages", freePages);
        o.addProperty("lastPage", lastPage);
        return new Gson().fromJson(o, Book.class);
    }

    /** The book as the server's bookInfo answers it (what the store and detail pages pass on). */
    static Book serverBook(String publishingId, String bookId) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(TestServer.start().baseUrl()
                + "bookInfo?publishingId=" + publishingId + "&bookId=" + bookId).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            JsonObject o = new Gson().fromJson(new java.io.InputStreamReader(in, "UTF-8"), JsonObject.class);
            return new Gson().fromJson(o.get("data"), Book.class);
        }
    }

    /**
     * FileDownloader runs its downloads in its own service, reached by bindService. Robolectric
     * connects a bind only to a binder it is given, so the test hands it the real service's one
     * (the app declares the service as the library's manifest does).
     */
    static void connectFileDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        FileDownloader.setupOnApplicationOnCreate(app);
        FileDownloadService.SeparateProcessService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        bind(FileDownloadService.SeparateProcessService.class, service.onBind(new Intent()));
    }

    /** Robolectric's bindService reaches this service's binder. */
    static void bind(Class<?> service, android.os.IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /**
     * Like TestAccounts.waitFor, but the main looper's clock moves on too: FileDownloader hands
     * its callbacks to the main thread in batches posted a few milliseconds ahead.
     */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 150; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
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

    /** The text of the last toast, also when the toast shows its own view. */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        java.util.List<String> texts = texts(t.getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** Clicks the view below root that shows this text. */
    static boolean clickText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The free pack of a book, fetched from the server, unpacked and recorded as the app does. */
    static File unpackFreePack(String publishingId, String bookId) throws Exception {
        com.calneria.nordarix.data.database.TextbookDao dao = com.calneria.nordarix.data.database.TextbookDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveDownloadBook(serverBook(publishingId, bookId));
        dao.markBookDownloaded(publishingId, bookId);
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.zip");
        try (InputStream in = new URL(TestServer.start().baseUrl() + "files/pack/free/" + publishingId + "/" + bookId + ".zip").openStream()) {
            java.nio.file.Files.copy(in, zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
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
    static java.util.List<String> texts(android.view.View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v.getVisibility() != android.view.View.VISIBLE) return out;
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** A row of a list, laid out. */
    static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

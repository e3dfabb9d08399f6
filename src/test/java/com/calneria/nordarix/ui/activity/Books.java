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
        JsonObject o = new JsonObject();
        o.addProperty("publishingId", publishingId);
        o.addProperty("bookId", bookId);
        o.addProperty("productionId", productionId);
        o.addProperty("bookType", 1);
        o.addProperty("freePages", 2);
        o.addProperty("lastPage", 6);
        return new Gson().fromJson(o, Book.class);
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
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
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

    /** The free pack of a book, fetched from the server and unpacked where the app unpacks it. */
    static File unpackFreePack(String publishingId, String bookId) throws Exception {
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
}

package com.calneria.nordarix.ui.activity;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.liulishuo.filedownloader.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void dl() throws Exception {
        TestAccounts.freshApp();
        Books.connectFileDownloader();
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x.zip");
        final String[] state = {"none"};
        int id = FileDownloader.getImpl().create(TestServer.start().baseUrl() + "files/pack/free/PEP/E3A.zip").setPath(f.getAbsolutePath())
            .setListener(new FileDownloadSampleListener() {
                @Override protected void completed(BaseDownloadTask t) { state[0] = "completed"; }
                @Override protected void error(BaseDownloadTask t, Throwable e) { state[0] = "error " + e; e.printStackTrace(); }
                @Override protected void started(BaseDownloadTask t) { state[0] = "started"; }
                @Override protected void pending(BaseDownloadTask t, int a, int b) { state[0] = "pending"; }
            }).start();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            System.out.println("i=" + i + " conn=" + FileDownloader.getImpl().isServiceConnected() + " status=" + FileDownloader.getImpl().getStatus(id, f.getAbsolutePath()) + " state=" + state[0] + " len=" + f.length());
            if (state[0].startsWith("completed") || state[0].startsWith("error")) break;
            Thread.sleep(100);
        }
    }
}

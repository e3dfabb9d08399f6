/*
 * Shows a non-cancelable, fixed-width dialog that starts downloading a book archive as soon as the
 * Builder's create() runs, tracking progress in a bar and a percentage label. The Builder holds
 * the auth data, the listeners and the view references that the download callbacks read later, so
 * setAuthUrl and the listener setters must come before create(). Download state reaches other
 * screens as DownloadEvent posts on the default EventBus: 0 when connecting or pending, 100 after
 * a successful unpack and database update, and -1 on failure. When a close listener is set, the
 * close icon pauses the task and then calls that listener.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.event.DownloadEvent;
import com.calneria.nordarix.model.AuthUrl;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Starts downloading a book zip as soon as it is created, unpacks it under filesDir/nordaRix and
 * marks the book as downloaded.
 */
public class DownloadDialog extends Dialog {

    public DownloadDialog(Context context) {
        super(context);
    }

    public DownloadDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Called only after the archive is unpacked and the book is marked in the database; it
     * receives the dialog so the caller can dismiss it.
     */
    public interface DownloadListener {
        void downloadComplete(Dialog dialog);
    }

    /**
     * Each create() call overwrites these view fields and downloadId, so they always refer to the
     * views and task of the most recently built dialog.
     */
    public static class Builder {
        private final Context context;

        private TextView tv_progress;
        private ImageView iv_close;
        private ProgressBar progressBar;
        /**
         * -1 means no task was started, which stays true when no AuthUrl is set; the close handler
         * checks it before pausing.
         */
        private int downloadId = -1;
        private AuthUrl authUrl;
        private OnClickListener negativeButtonClickListener;
        private DownloadListener downloadListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Must be called before create(), because the download is queued inside create(); without
         * a URL the dialog opens with an idle bar.
         */
        public Builder setAuthUrl(AuthUrl url) {
            this.authUrl = url;
            return this;
        }

        /**
         * The listener gets BUTTON_NEGATIVE; without one, tapping the close icon does nothing at
         * all, not even pausing the download.
         */
        public Builder setCloseButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setDownloadListener(DownloadListener listener) {
            this.downloadListener = listener;
            return this;
        }

        public DownloadDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final DownloadDialog dialog = new DownloadDialog(context, R.style.dialogCommon);

            View layout = inflater.inflate(R.layout.dialog_download_book, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            iv_close = layout.findViewById(R.id.iv_close);
            progressBar = layout.findViewById(R.id.progress);
            tv_progress = layout.findViewById(R.id.tv_progress);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        if (downloadId != -1){
                            FileDownloader.getImpl().pause(downloadId);
                        }
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            if (authUrl != null){

                final String publishingId = authUrl.getPublishingId();

                final String bookId = authUrl.getBookId();

                // The two ids are joined directly, e.g. "P12" and "B7" give "P12B7.zip", and the
                // file goes in the app's files directory.
                final String fileName = publishingId + bookId + ".zip";

                File zipFile = new File(SPUtils.getApp().getFilesDir(), fileName);

                // start() returns the task id that the close handler uses to pause this download;
                // the task retries once automatically, reports progress at most 100 times, and is
                // tagged with its URL.
                downloadId = FileDownloader.getImpl().create(authUrl.getUrl())
                        .setAutoRetryTimes(1)
                        .setPath(zipFile.getAbsolutePath())
                        .setCallbackProgressTimes(100)
                        .setTag(authUrl.getUrl())
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                super.connected(task, etag, isContinue, soFarBytes, totalBytes);

                                // Both connected and pending post progress 0 so receivers can show
                                // the book as in progress before any bytes arrive.
                                EventBus.getDefault().post(new DownloadEvent(publishingId, bookId, 0));
                            }

                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.pending(task, soFarBytes, totalBytes);

                                EventBus.getDefault().post(new DownloadEvent(publishingId, bookId, 0));
                            }

                            @Override
                            protected void started(BaseDownloadTask task) {
                                super.started(task);
                                // Resets the bar and label so a restarted task does not keep the
                                // previous numbers.
                                progressBar.setProgress(0);
                                tv_progress.setText("0%");
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.progress(task, soFarBytes, totalBytes);

                                // A report where the bytes so far exceed the total is dropped,
                                // which keeps the bar and label from passing 100%.
                                if (soFarBytes > totalBytes){
                                    return;
                                }

                                progressBar.setMax(totalBytes);
                                progressBar.setProgress(soFarBytes);

                                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25, shown as
                                // "25%"; the int cast truncates, so 99.9 shows as 99.
                                int progress = (int)((float)soFarBytes/(float)totalBytes*100);

                                tv_progress.setText(progress + "%");

                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.paused(task, soFarBytes, totalBytes);

                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);

                                try {
                                    // A missing zip ends here without marking the book, calling
                                    // the listener or posting 100.
                                    if (!zipFile.exists()){
                                        return;
                                    }
                                    File destDir = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");

                                    if (!destDir.exists()){
                                        destDir.mkdir();
                                    }

                                    // Unpacks into the shared nordaRix folder. The zip is
                                    // deleted whether unpacking succeeds or throws.
                                    ZipUtil.unpack(zipFile, destDir);

                                    zipFile.delete();
                                } catch (Exception e) {
                                    zipFile.delete();
                                    return;
                                }

                                // Reached only after a successful unpack; the database is updated
                                // before the listener and the 100 event, so anything reacting to
                                // either finds the book already recorded.
                                BooksDBOpenHelper.getInstance(SPUtils.getApp()).completeDownloadBook(publishingId, bookId);

                                if (downloadListener != null){
                                    downloadListener.downloadComplete(dialog);
                                }

                                EventBus.getDefault().post(new DownloadEvent(publishingId, bookId, 100));
                            }

                            // A failure posts -1 so receivers end the book's progress. No message
                            // is shown, and the close icon is the way out of this non-cancelable
                            // dialog.
                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);

                                EventBus.getDefault().post(new DownloadEvent(publishingId, bookId, -1));
                            }
                        }).start();
            }

            // Back presses and taps outside the window never dismiss the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();

            if (dialogWindow != null) {

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                // Width is 80% of the screen using integer math, e.g. 1080 px gives 864; the
                // height stays as the layout sets it.
                lp.width = DensityUtil.getScreenWidth() * 80 / 100;

                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }
    }
}

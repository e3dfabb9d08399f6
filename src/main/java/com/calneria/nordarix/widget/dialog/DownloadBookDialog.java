/*
 * Shows a progress dialog that starts a FileDownloader task for the book URL as soon as create()
 * runs and writes the zip under the app's files directory. On completion it unpacks the zip,
 * records the book through TextbookDao and notifies a listener. Book state is also posted on the
 * default EventBus as a TitledUrlEvent keyed by publishing and book id: 0 when the task is pending
 * or connected, -1 on error and 100 after a successful unpack. The close icon pauses the task
 * using the id kept in the Builder, and setAuthUrl and the listeners must be set before create(),
 * where the download is started.
 */
package com.calneria.nordarix.widget.dialog;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.AuthUrl;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Downloads a book zip with progress, unpacks it into filesDir/nordaRix, and marks the book as
 * downloaded.
 */
public class DownloadBookDialog extends Dialog {

    public DownloadBookDialog(@NonNull Context context) { super(context); }

    public DownloadBookDialog(@NonNull Context context, int themeResId) { super(context, themeResId); }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private final Context context;
        /**
         * The id FileDownloader returns when the task starts. -1 means there is no task, which is
         * the case when no AuthUrl was set.
         */
        private int downloadId = -1;
        private AuthUrl authUrl;

        private DialogInterface.OnClickListener cancelListener;
        private OnDownloadCompleteListener completeListener;

        private ImageView closeView;
        private ProgressBar progressBar;
        private TextView progressText;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressLint("InflateParams")
        public DownloadBookDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DownloadBookDialog dialog = new DownloadBookDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_download_book, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            closeView = layout.findViewById(R.id.iv_close);
            progressBar = layout.findViewById(R.id.progress);
            progressText = layout.findViewById(R.id.tv_progress);

            // Closing works only when a cancel listener is set: the task is paused first so the
            // file stops growing, and then the listener decides whether to dismiss. Without a
            // listener the icon does nothing, and back presses and outside taps cannot cancel the
            // dialog either.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        if (downloadId != -1) {
                            FileDownloader.getImpl().pause(downloadId);
                        }
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            // Without an AuthUrl nothing downloads, and the dialog only shows its layout.
            if (authUrl != null) {
                final String publishingId = authUrl.getPublishingId();
                final String bookId = authUrl.getBookId();
                // The two ids are joined with no separator: publishing id "p1" and book id "b7"
                // give "p1b7.zip" in filesDir.
                final String zipName = publishingId + bookId + ".zip";
                final File zipFile = new File(SPUtils.getApp().getFilesDir(), zipName);
                // The task gets one automatic retry, writes straight to zipFile, uses a progress
                // callback count of 100 and is tagged with the URL. start() queues the task and
                // also returns the id that the close icon later uses to pause it.
                downloadId = FileDownloader.getImpl().create(authUrl.getUrl())
                        .setAutoRetryTimes(1)
                        .setPath(zipFile.getAbsolutePath())
                        .setCallbackProgressTimes(100)
                        .setTag(authUrl.getUrl())
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.pending(task, soFarBytes, totalBytes);
                                EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                                EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                            }

                            @Override
                            protected void started(BaseDownloadTask task) {
                                super.started(task);
                                // Resets the display so a started task begins from 0%.
                                progressBar.setProgress(0);
                                progressText.setText("0%");
                            }

                            @SuppressLint("SetTextI18n")
                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.progress(task, soFarBytes, totalBytes);
                                // Skips samples where the received count is larger than the total,
                                // which includes any negative total. The bar's maximum is
                                // therefore never set below its progress.
                                if (soFarBytes > totalBytes) {
                                    return;
                                }
                                progressBar.setMax(totalBytes);
                                progressBar.setProgress(soFarBytes);
                                // Dividing as floats before scaling keeps the result from
                                // truncating to 0: 2,500,000 of 10,000,000 bytes gives 25%. A
                                // sample of 0 of 0 gives NaN, which the int cast turns into 0.
                                int progress = (int) ((float) soFarBytes / (float) totalBytes * 100);
                                progressText.setText(progress + "%");
                            }

                            // An error posts -1 so listeners end the book's progress; the bar
                            // keeps its last value on errors and pauses.
                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.paused(task, soFarBytes, totalBytes);
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                try {
                                    // If the zip is missing the method returns quietly, with no
                                    // DAO update, no listener call and no 100 event.
                                    if (!zipFile.exists()) {
                                        return;
                                    }
                                    final File textbookFolder = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(),
                                            "nordaRix");
                                    // mkdir creates only one level and relies on filesDir
                                    // existing. The unpacked files are then written into this
                                    // folder alongside anything already in it.
                                    if (!textbookFolder.exists()) {
                                        textbookFolder.mkdir();
                                    }
                                    ZipUtil.unpack(zipFile, textbookFolder);
                                    // The zip is deleted once unpacked, so only the extracted
                                    // files stay on disk.
                                    zipFile.delete();
                                } catch (Exception e) {
                                    // If unpacking throws, the zip is deleted and the book is not
                                    // marked downloaded.
                                    zipFile.delete();
                                    return;
                                }
                                // The book is marked only after a clean unpack, and before the
                                // listener and the 100 event, so anything that reacts to either
                                // one finds the book already recorded.
                                TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                                if (completeListener != null) {
                                    completeListener.onDownloadComplete(dialog);
                                }
                                EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));
                            }
                        }).start();
            }

            // Back presses and outside taps are both blocked, so the way out is the close icon
            // with its cancel listener or the complete listener.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The width is 80% of the screen, computed in integer maths: a 1080 px screen
                // gives 864 px.
                lp.width = DensityUtil.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }

        public Builder setAuthUrl(AuthUrl authUrl) {
            this.authUrl = authUrl;
            return this;
        }

        public Builder setCompleteListener(OnDownloadCompleteListener listener) {
            this.completeListener = listener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }
    }

    /**
     * Called once the book has been unpacked and recorded, with the dialog passed in so the host
     * can dismiss it.
     */
    public interface OnDownloadCompleteListener {
        void onDownloadComplete(Dialog dialog);
    }
}

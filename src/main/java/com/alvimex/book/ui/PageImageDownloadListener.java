/*
 * Receives FileDownloader callbacks for one book page image and passes the finished file on for
 * thumbnail compression. The activity starts the download with this listener and stores the target
 * file, page number and URL here. On completion a PageImageSaveRunnable is queued on AppExecutor,
 * and it reads these fields back. The pending, error, paused, connected and started callbacks only
 * call the base class.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.alvimex.book.utils.common.AppExecutor;
import com.alvimex.book.utils.common.Logger;

import java.io.File;

class PageImageDownloadListener extends FileDownloadSampleListener {
    /**
     * Activity whose bookId, read by the save runnable, selects the thumbnail cache location.
     */
    final TBPictureBookDetailsActivity activity;
    /**
     * Download target path, which later becomes the input to compression.
     */
    final File file;
    final int pageNo;
    final String imageUrl;

    PageImageDownloadListener(TBPictureBookDetailsActivity activity, File file, int pageNo, String imageUrl) {
        super();
        this.activity = activity;
        this.file = file;
        this.pageNo = pageNo;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.pending(task, soFarBytes, totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        Logger.error("CHAI", "downloadPageImage----->1111---->" + Thread.currentThread().getName());
        // Compression is queued on AppExecutor instead of running inside the download callback;
        // the runnable reads file, pageNo and imageUrl from this listener.
        AppExecutor.INSTANCE.execute(new PageImageSaveRunnable(this));
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        // Progress reports that exceed the total are ignored; otherwise the only effect is a log
        // line naming the current thread.
        if (soFarBytes > totalBytes) {
            return;
        }
        Logger.error("CHAI", "加载资源--线程--->" + Thread.currentThread().getName());
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
    }
}

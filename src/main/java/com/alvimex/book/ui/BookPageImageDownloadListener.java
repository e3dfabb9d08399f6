/*
 * Listens to a FileDownloader task for one book page image, and when the download completes it
 * hands a SaveImageRunnable to AppExecutor.INSTANCE, so the thumbnail is written on that executor
 * and not on the listener callback. The runnable reads the activity, file, page index and image
 * name back from this listener. The progress callback only logs the thread name, and the remaining
 * callbacks just call the base implementation.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.alvimex.book.utils.common.AppExecutor;
import com.alvimex.book.utils.common.Logger;

import java.io.File;

class BookPageImageDownloadListener extends FileDownloadSampleListener {
    final TBBookDetailsActivity outer;
    /**
     * These four fields are read by SaveImageRunnable: the downloaded file is compressed into a
     * cache file built from the activity's bookId, pageIndex and imageName.
     */
    final File file;
    final int pageIndex;
    final String imageName;

    @Override
    protected void pending(BaseDownloadTask task, int soFar, int total) {
        super.pending(task, soFar, total);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void progress(BaseDownloadTask task, int soFar, int total) {
        super.progress(task, soFar, total);
        // A soFar value larger than total is not logged.
        if (soFar > total)
            return;
        Logger.error("CHAI", "加载资源--线程--->" + Thread.currentThread().getName());
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        Logger.error("CHAI", "downloadPageImage----->1111---->" + Thread.currentThread().getName());
        AppExecutor.INSTANCE.execute(new SaveImageRunnable(this));
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFar, int total) {
        super.paused(task, soFar, total);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFar, int total) {
        super.connected(task, etag, isContinue, soFar, total);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
    }

    BookPageImageDownloadListener(final TBBookDetailsActivity outer, final File file, final int pageIndex, final String imageName) {
        this.outer = outer;
        this.file = file;
        this.pageIndex = pageIndex;
        this.imageName = imageName;
    }
}

/*
 * Background step after a page image download: it compresses the downloaded file into the
 * thumbnail cache file that AppFileUtils builds from the activity's book id, the page number and
 * the image URL, all read from the listener that queued it.
 */
package com.alvimex.book.ui;

import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.Logger;

import java.io.File;

class PageImageSaveRunnable implements Runnable {
    final PageImageDownloadListener downloadListener;

    PageImageSaveRunnable(PageImageDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void run() {
        Logger.error("CHAI", "downloadPageImage----->2222---->" + Thread.currentThread().getName());
        File file = downloadListener.file;
        String bookId = downloadListener.activity.bookId;
        AppFileUtils.compressImageFile(file, AppFileUtils.getThumbnailCacheFile(bookId, downloadListener.pageNo, downloadListener.imageUrl));
    }
}
